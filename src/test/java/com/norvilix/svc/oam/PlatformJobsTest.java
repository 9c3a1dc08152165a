/*
 * Drives HAGuard, Heartbeat, MMCDispatcher and EventGenerator only through files under a temporary
 * uams.home. These are hastatus for the HA state, the heartbeat file, the mmc queue folder with
 * its .out file, and dated event files. Each check polls with Await, because the results show up
 * in files some time after the call.
 */
package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.jnauaoam.mmc.MMCHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HA switching, heartbeat, operator commands and events, on the stand-in's files. */
public class PlatformJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void uamsHome() {
		// This is set before each test; UamsHome reads the property again on every call.
		System.setProperty("uams.home", tmp.getRoot().getPath());
	}

	private void write(String name, String text) throws Exception {
		// Written whole and then moved into place, so a poller never sees half a file.
		Await.write(tmp.getRoot(), name, text);
	}

	@Test
	public void haGuardCallsInitializersOnEachSwitch() throws Exception {
		// The word is trimmed and parsed as a Uahastatus. It is written before the guard starts,
		// so the first state seen is ACTIVE.
		write("hastatus", "ACTIVE\n");
		HAGuard guard = new HAGuard(new UalibContext("hatest"));
		List<String> calls = new CopyOnWriteArrayList<String>();
		// This initializer throws on both calls, yet the next one must still be called, so one
		// failing initializer must not stop the rest.
		guard.addInitializer(new HAInitializer() {
			public void onActivated() {
				throw new IllegalStateException("fails");
			}

			public void onPassivated() {
				throw new IllegalStateException("fails");
			}
		});
		guard.addInitializer(new HAInitializer() {
			public void onActivated() {
				calls.add("active");
			}

			public void onPassivated() {
				calls.add("standby");
			}
		});
		guard.monitor();
		Await.until(() -> !calls.isEmpty(), 3000);
		// Exactly one call is expected: the first ACTIVE reading is reported once.
		assertEquals(Collections.singletonList("active"), calls);
		assertTrue(guard.isActive());

		write("hastatus", "STANDBY\n");
		Await.until(() -> calls.size() == 2, 3000);
		assertEquals("standby", calls.get(1));
		assertFalse(guard.isActive());

		// After shutdown, a new switch to ACTIVE must reach no initializer; the sleeps give any
		// running poll time to notice.
		guard.shutdown();
		Thread.sleep(300);
		write("hastatus", "ACTIVE\n");
		Thread.sleep(300);
		assertEquals(2, calls.size());
	}

	@Test
	public void heartbeatStampsAgainAndAgain() throws Exception {
		// stamp writes the current time in milliseconds, so a later text that differs shows a
		// newer stamp.
		new Heartbeat(new UalibContext("hbtest")).start();
		File hb = new File(tmp.getRoot(), "hbtest.hb");
		String first = Await.text(hb, t -> !t.isEmpty(), 2000);
		Await.text(hb, t -> !t.equals(first), 2000);
	}

	@Test
	public void dispatcherRunsQueuedCommand() throws Exception {
		UalibContext context = new UalibContext("mmctest");
		context.initMessage();
		MMCHandler handler = new MMCHandler(context);
		List<String> received = new CopyOnWriteArrayList<String>();
		// The lambda returns the result of List.add, which is true, so the line is answered with
		// OK.
		handler.register("set-level", mmlIn -> received.add(mmlIn.getString(0)));
		new MMCDispatcher(context, handler).init();
		// getMessage trims the line, so the trailing newline reaches neither the command nor the
		// .out line, which becomes 'set-level 3 OK'.
		write("mmc/mmctest/0001", "set-level 3\n");
		Await.text(new File(tmp.getRoot(), "mmc/mmctest.out"), "set-level 3 OK\n");
		assertEquals(Collections.singletonList("set-level 3"), received);
	}

	@Test
	public void eventsAppendToTodaysFile() throws Exception {
		String path = new File(tmp.getRoot(), "event/svc.event").getPath();
		EventGenerator events = new EventGenerator(path);
		events.generate(Level.MIN, "first");
		events.generate(Level.MAJ, "second");
		// Events go to the given path plus a dot and today's date as yyyyMMdd.
		File today = new File(path + "." + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// %n is the platform line separator, and each event is expected as [LEVEL],text.
		Await.text(today, String.format("[MIN],first%n[MAJ],second%n"));
	}
}
