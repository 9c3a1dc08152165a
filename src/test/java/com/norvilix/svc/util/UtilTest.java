/*
 * Checks DateUtils formatting, parsing and its settable reference clock. It also checks
 * StreamCopier's file helpers: save, write, copy, download from a file URL, unzip and rmdir. Files
 * go under a temporary folder, and each helper is expected to create missing parent folders.
 */
package com.norvilix.svc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** DateUtils and StreamCopier as callers use them. */
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formatAndParse() throws Exception {
		// GregorianCalendar counts months from 0, so 7 is the eighth month.
		assertEquals("20260801", DateUtils.format("yyyyMMdd", new GregorianCalendar(2026, 7, 1).getTime()));
		assertEquals("2026-08-01 12:34:56", DateUtils.stdFormat(DateUtils.parse("2026-08-01 12:34:56")));
		long t = 1785000000000L;
		// local and utc must undo each other for this instant.
		assertEquals(t, DateUtils.utc(DateUtils.local(t)));
	}

	@Test
	public void referenceClock() throws Exception {
		try {
			// After a reference time is set, now() runs from that instant; the drift must be at
			// least 0 and under one second.
			DateUtils.setReferenceTimeGMT("2020-01-01T00:00:00Z");
			long drift = DateUtils.now().getTime() - 1577836800000L;
			assertTrue("drift " + drift, drift >= 0 && drift < 1000);
		} finally {
			// Puts the reference back to the current time even when the assert fails, so other
			// tests read a current clock.
			DateUtils.setReferenceTime(new java.util.Date());
		}
	}

	@Test
	public void saveWriteCopyAndRead() throws Exception {
		File saved = new File(tmp.getRoot(), "a/b/saved.bin");
		// The parent folders a/b do not exist yet, so save must create them.
		StreamCopier.save(new byte[] { 1, 2, 3 }, saved.getPath());
		assertArrayEquals(new byte[] { 1, 2, 3 }, StreamCopier.read(saved));

		File written = new File(tmp.getRoot(), "c/written.txt");
		StreamCopier.write(new StringReader("text"), written);
		File copied = new File(tmp.getRoot(), "copied.txt");
		StreamCopier.copy(written, copied);
		assertEquals("text", new String(StreamCopier.read(copied), StandardCharsets.UTF_8));

		File downloaded = new File(tmp.getRoot(), "d/downloaded.txt");
		// A file URL lets download run without a network.
		StreamCopier.download(copied.toURI().toURL(), downloaded);
		assertEquals("text", new String(StreamCopier.read(downloaded), StandardCharsets.UTF_8));
	}

	private File zip(String entry) throws IOException {
		File zip = tmp.newFile();
		// Closing the stream in try-with-resources finishes the zip, whose one entry holds 'data'.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("data".getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	@Test
	public void unzipKeepsEntriesInsideTarget() throws Exception {
		File target = tmp.newFolder("out");
		StreamCopier.unzip(zip("d/e.txt").getPath(), target.getPath());
		assertEquals("data", new String(StreamCopier.read(new File(target, "d/e.txt")), StandardCharsets.UTF_8));

		try {
			// An entry named ../x would land beside the target, so unzip must throw and create
			// nothing there.
			StreamCopier.unzip(zip("../x").getPath(), target.getPath());
			fail("entry outside the target");
		} catch (IOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void rmdirRemovesEmptyTree() throws Exception {
		File top = new File(tmp.getRoot(), "top");
		new File(top, "a/b").mkdirs();
		new File(top, "c").mkdirs();
		// top holds only empty folders, nested two deep; rmdir must remove them all and return
		// true.
		assertTrue(StreamCopier.rmdir(top));
		assertFalse(top.exists());
	}
}
