/*
 * Stand-in for the platform's com.norvilix.jnauaoam.UalibContext, a process's handle on UAMS.
 * It keeps the state in plain files under uams.home (see UamsHome): the HA status in `hastatus`,
 * the heartbeat in `<processName>.hb`, and the command queue in the folder `mmc/<processName>/`.
 */
package com.norvilix.jnauaoam;

import java.io.File;
import java.util.Arrays;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

public class UalibContext {
	private final String processName;

	public UalibContext(String processName) {
		this.processName = processName;
	}

	public String getProcessName() {
		return processName;
	}

	/** The word in `hastatus`; STANDALONE when there is no such file. */
	public Uahastatus getHAStatus() {
		String word = UamsHome.read("hastatus");
		return word == null ? Uahastatus.STANDALONE : Uahastatus.valueOf(word.trim());
	}

	public void stamp() {
		UamsHome.write(processName + ".hb", String.valueOf(System.currentTimeMillis()), false);
	}

	public void initMessage() {
		queue().mkdirs();
	}

	public void initTrace() {
		UamsHome.file("").mkdirs();
	}

	/**
	 * Takes the oldest command file of the queue by name and returns its line as a C string, or
	 * null when the queue is empty.
	 */
	public synchronized Pointer getMessage() {
		File[] files = queue().listFiles(File::isFile);
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		String line = UamsHome.read("mmc/" + processName + "/" + files[0].getName()).trim();
		files[0].delete();
		Memory message = new Memory(line.getBytes().length + 1);
		message.setString(0, line);
		return message;
	}

	private File queue() {
		return UamsHome.file("mmc/" + processName);
	}
}
