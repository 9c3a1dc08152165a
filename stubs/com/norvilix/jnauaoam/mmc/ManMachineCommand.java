/*
 * Stand-in for the platform's com.norvilix.jnauaoam.mmc.ManMachineCommand: an operator command,
 * given the command line as a C string.
 */
package com.norvilix.jnauaoam.mmc;

import com.sun.jna.Pointer;

public interface ManMachineCommand {
	boolean exec(Pointer mmlIn);
}
