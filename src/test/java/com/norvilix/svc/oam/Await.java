package com.norvilix.svc.oam;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.fail;

/** Waits for what another thread does, and writes the files it polls. */
public final class Await {
	private Await() {
	}

	public static void until(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// done is checked before each deadline test, so it always runs at least once.
			if (System.currentTimeMillis() > end) {
				fail("not done in " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** The file's text, "" while there is no such file. */
	public static String read(File f) {
		try {
			// Missing file gives "", so a test like !t.isEmpty() waits for the file to appear with
			// content.
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String text(File f, Predicate<String> done, long millis) throws InterruptedException {
		until(() -> done.test(read(f)), millis);
		// Read again, so the text returned may be newer than the text that passed.
		return read(f);
	}

	public static String text(File f, String expected) throws InterruptedException {
		return text(f, t -> t.equals(expected), 5000);
	}

	/** Moved into place whole, so the stand-in's poll never reads it half written. */
	public static void write(File root, String name, String text) throws IOException {
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		// The fixed name "part" sits in root, outside any queue folder, and one file system lets
		// ATOMIC_MOVE succeed.
		Path part = Files.write(new File(root, "part").toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.move(part, f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
