/*
 * Stand-in, not the platform's code: the folder of plain files in which the stand-in for
 * com.norvilix.jnauaoam keeps the UAMS state. The system property uams.home names it (default:
 * the user's home + /HOME/uams); every call reads it again, so a user or a test drives it.
 */
package com.norvilix.jnauaoam;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public final class UamsHome {
	private UamsHome() {
	}

	public static File file(String name) {
		String home = System.getProperty("uams.home", System.getProperty("user.home") + "/HOME/uams");
		return new File(home, name);
	}

	/** The file's text, or null when there is no such file. */
	public static String read(String name) {
		File f = file(name);
		try {
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void write(String name, String text, boolean append) {
		File f = file(name);
		try {
			Files.createDirectories(f.getParentFile().toPath());
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
