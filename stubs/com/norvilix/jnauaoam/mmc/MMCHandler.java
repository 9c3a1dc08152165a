/*
 * Stand-in for the platform's com.norvilix.jnauaoam.mmc.MMCHandler: runs the registered operator
 * command for a command line and appends "<command line> OK", "FAIL" or "UNKNOWN" to
 * `mmc/<processName>.out` under uams.home (see UamsHome).
 */
package com.norvilix.jnauaoam.mmc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.jnauaoam.UamsHome;
import com.sun.jna.Pointer;

public class MMCHandler {
	private final UalibContext context;
	private final Map<String, ManMachineCommand> commands = new ConcurrentHashMap<String, ManMachineCommand>();

	public MMCHandler(UalibContext context) {
		this.context = context;
	}

	public void register(String name, ManMachineCommand command) {
		commands.put(name, command);
	}

	public String getCommandName(Pointer mmlIn) {
		return mmlIn.getString(0).trim().split("\\s+")[0];
	}

	public void run(Pointer mmlIn) {
		ManMachineCommand command = commands.get(getCommandName(mmlIn));
		String result = command == null ? "UNKNOWN" : command.exec(mmlIn) ? "OK" : "FAIL";
		UamsHome.write("mmc/" + context.getProcessName() + ".out", mmlIn.getString(0) + " " + result + "\n", true);
	}
}
