/*
 * Loads a properties-format hosts file from the user's home directory on every call, either to
 * read HOST_NAME or to map host names to the keys they appear under.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class HostsConfig {
	File hosts_conf =  new File(System.getProperty("user.home"), "/HOME/data/hosts.conf");

	public String getHostName() throws IOException {
		Properties config = new Properties();
		FileReader r = new FileReader(hosts_conf);
		try {
			config.load(r);
		} finally {
			r.close();
		}

		return config.getProperty("HOST_NAME");
	}
	
	// Maps each host name to the address key it is listed under
	public Map<String, String> hostsMap() throws IOException {
		
		Map<String, String> hostsMap = new HashMap<String, String>(); 
		
		Properties config = new Properties();
		FileReader r = new FileReader(hosts_conf);
		try {
			config.load(r);
		} finally {
			r.close();
		}

		for (String key : config.stringPropertyNames()) {
			// Only keys starting with a digit count. A line "1a alpha beta" maps alpha and beta to
			// "1a"; a name listed under two keys keeps whichever is read last.
			if(!Character.isDigit(key.charAt(0))){
				continue;
			}
			String val = config.getProperty(key);
			if(StringUtils.isEmpty(val)){
				continue;
			}
			String[] hosts = val.split("\\s");
			for (String host : hosts) {
				hostsMap.put(host, key);
			}
		}

		return hostsMap;
	}
	
	public static void main(String[] args) throws Exception {
		HostsConfig hostsConfig = new HostsConfig();
		System.out.println(hostsConfig.hostsMap());
	}

}
