/*
 * Stand-in for the platform's com.norvilix.jnauaoam.stat.Uastat, one UAMS statistic: each stat
 * call appends "group statName key v1 v2 ..." to `stat.log` under uams.home (see UamsHome).
 */
package com.norvilix.jnauaoam.stat;

import com.norvilix.jnauaoam.UamsHome;

public class Uastat {
	private final String group;
	private final String statName;
	private volatile boolean open;

	public Uastat(String group, String statName) {
		this(group, statName, 0);
	}

	public Uastat(String group, String statName, int timeout) {
		this.group = group;
		this.statName = statName;
	}

	public int open() {
		open = true;
		return 0;
	}

	/** Returns 0, or -1 when the stat is not open. */
	public int stat(String key, int[] values) {
		if (!open) {
			return -1;
		}
		StringBuilder line = new StringBuilder(group + " " + statName + " " + key);
		for (int value : values) {
			line.append(' ').append(value);
		}
		UamsHome.write("stat.log", line.append('\n').toString(), true);
		return 0;
	}
}
