/*
 * Reads the guard XML under the user's home directory and returns either its type attribute or the
 * names of its two members. Each call opens and parses the file anew, so edits show up on the next
 * call.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HAGuardConfig {
	File haguard_xml = new File(System.getProperty("user.home"), "/HOME/oam/data/haguard.xml");

	public String haguardType() throws DocumentException {
		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		Document document = reader.read(haguard_xml);
		// valueOf returns an empty string, not null, when the attribute is absent.
		return document.valueOf("/haguard_conf/haguard/@type");
	}
	
	public List<String> members() throws DocumentException {
		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		Document document = reader.read(haguard_xml);
		String haguard0_name = document.valueOf("/haguard_conf/haguard/haguard0/@name");
		String haguard1_name = document.valueOf("/haguard_conf/haguard/haguard1/@name");
		// Always two entries, haguard0 then haguard1, each empty when its attribute is missing.
		List<String> list = new ArrayList<String>(2);
		list.add(haguard0_name);
		list.add(haguard1_name);
		
		return list;
	}

	// The configuration file never needs external entities or DTDs
	private static void disableExternalEntities(SAXReader reader) {
		try {
			// These are set before read so they apply to this parse. If the parser rejects one
			// feature, the remaining ones in this block are skipped and parsing still goes ahead.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// parser does not support these features
		}
	}

	public static void main(String[] args) throws Exception {
		HAGuardConfig haGuardConfig = new HAGuardConfig();
		String haguardType = haGuardConfig.haguardType();
		System.out.println(haguardType);
		
		List<String> members = haGuardConfig.members();
		System.out.println(Arrays.asList(members));
		
		HostsConfig hostsConfig = new HostsConfig();
		Map<String, String> hostsMap = hostsConfig.hostsMap();
		// Prints each member with the key HostsConfig lists it under, or null.
		for (String host : members) {
			System.out.println(host + " " + hostsMap.get(host));
		}
	}
}
