/*
 * Stand-in for the platform's com.norvilix.jnauaoam.Uahastatus: the HA states that UAMS reports.
 */
package com.norvilix.jnauaoam;

public enum Uahastatus {
	ACTIVE, STANDBY, STANDALONE
}
