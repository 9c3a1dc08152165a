/*
 * Drives Trace against a trace.conf that registers K1 at level 1 with log flag 0, and K2 at level
 * 2 with log flag 1. Sent messages land in trace.log through sent, and messages passed to write
 * are kept in written.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TraceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> written = new ArrayList<String>();
	private final Trace trace = new Trace() {
		@Override
		protected void write(String message) {
			// Records each message instead of writing it, so tests can count these calls.
			written.add(message);
		}
	};

	@Before
	public void registerKeys() throws Exception {
		System.setProperty("uams.home", tmp.getRoot().getPath());
		Files.write(new File(tmp.getRoot(), "trace.conf").toPath(),
				"K1 1 0\nK2 2 1\n".getBytes(StandardCharsets.UTF_8));
	}

	private String sent() {
		return Await.read(new File(tmp.getRoot(), "trace.log"));
	}

	@Test
	public void levelDecidesHowManyMessagesAreSent() throws Exception {
		trace.log("K1", () -> "one", () -> "two");
		// Level 1 sends only the first supplier's text, prefixed by the key.
		assertEquals("K1 one\n", sent());
		trace.log("K2", () -> "one", () -> "two");
		// Level 2 sends both texts joined by a line break as one message.
		assertEquals("K1 one\nK2 one\ntwo\n", sent());
	}

	@Test
	public void twoKeysSendAtTheHigherLevelAndLogFlagWrites() throws Exception {
		trace.log(new String[] { "K1", null }, () -> "a", () -> "b");
		assertTrue(written.isEmpty());
		trace.log(new String[] { "K1", "K2" }, () -> "a", () -> "b");
		// With two keys the higher level, 2, applies to both. The first 'K1 a' line comes from the
		// call with a null second key, then each key sends both texts.
		assertEquals("K1 a\nK1 a\nb\nK2 a\nb\n", sent());
		assertEquals(1, written.size());
		// The texts are joined with a line break and written once for the pair.
		assertEquals("a\nb", written.get(0));
	}

	@Test
	public void unregisteredKeySendsNothing() throws Exception {
		trace.log(new String[] { "NONE", "OTHER" }, () -> {
			// Neither key is registered, so no supplier may run.
			fail("supplier called");
			return null;
		});
		assertEquals("", sent());
		assertFalse(trace.isTraceEnabled("NONE"));
	}
}
