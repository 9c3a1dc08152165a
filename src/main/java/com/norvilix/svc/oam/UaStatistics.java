/*
 * Wraps one Uastat handle for a group and stat name, opening it in the constructor and forwarding
 * each key and value row through stat. The native open and stat calls run only on Linux; on other
 * systems rows are only trace-logged.
 */
package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.stat.Uastat;
import com.norvilix.svc.util.OS;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UaStatistics
{
    final static Logger log = LoggerFactory.getLogger(UaStatistics.class);

    /**
     * Timeout used by the two-argument constructor and handed to Uastat unchanged; its unit is
     * whatever Uastat expects.
     */
    final static int DEFAULT_TIMEOUT = 300;
    private Uastat uastat;
    String group;
    String statName;

    public UaStatistics(String group, String statName)
    {
        this(group, statName, DEFAULT_TIMEOUT);
    }

    public UaStatistics(String group, String statName, int timeout)
    {
        this.group = group;
        this.statName = statName;
        uastat = new Uastat(group, statName, timeout);
        log.debug("open stat : " + group + "," + statName);
        if (OS.isLinux())
        {
        	int rc = uastat.open();
        	// A negative return code counts as a failed open, but it is only logged: construction
        	// still completes and later stat calls still go to the same handle.
        	boolean isOpen = (rc >= 0);
        	if (!isOpen) {
        		log.error("stat " + group + "::" + statName + " is not open : " + rc);
        	}
        }
    }

    public void stat(String key, int[] values)
    {
        // The guard skips building the array string when trace logging is off.
        if (log.isTraceEnabled())
        {
            log.trace(group + ":" + statName + " << " + key + " " + Arrays.toString(values));
        }
        if (OS.isLinux()) uastat.stat(key, values);
    }

}
