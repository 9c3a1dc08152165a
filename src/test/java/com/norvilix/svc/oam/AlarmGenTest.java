/*
 * Drives AlarmGen against a file and checks the lines it writes. Each line has the form
 * 'key,level,reason'. A two-part key is joined by a space, level 0 marks a cancel, and the file
 * ends with END_DATA. Every check polls through assertAlarms, which waits for the expected set of
 * lines rather than reading the file once.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AlarmGenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Waits until the file holds these alarm lines, in any order, then END_DATA. */
	private void assertAlarms(File file, String... lines) throws Exception {
		Await.text(file, text -> {
			// trim drops the final line break so that the last element is END_DATA, and the split
			// also accepts CRLF; for example, 'HB,1,down\nEND_DATA\n' gives [HB,1,down, END_DATA].
			String[] got = text.trim().split("\r?\n");
			// Order is ignored because all lines before END_DATA are compared as a set, so a
			// duplicate line would count only once.
			return got[got.length - 1].equals("END_DATA")
					&& new HashSet<String>(Arrays.asList(got).subList(0, got.length - 1))
							.equals(new HashSet<String>(Arrays.asList(lines)));
		}, 5000);
	}

	@Test
	public void raiseAndCancelOneAndTwoPartKeys() throws Exception {
		File file = new File(tmp.getRoot(), "alarm/hb.alarm");
		AlarmGen gen = new AlarmGen(file);
		gen.alarm("HB", Level.MIN, "down");
		gen.alarm("LINK", "2", Level.CRI, "lost");
		// MIN is written as level 1 and CRI as 3, and the key LINK with part 2 becomes 'LINK 2'.
		assertAlarms(file, "HB,1,down", "LINK 2,3,lost");
		assertTrue(gen.cancel("HB", "up"));
		// Cancelling a key that is already cancelled must return false.
		assertFalse(gen.cancel("HB", "again"));
		assertTrue(gen.cancel("LINK", "2", "back"));
		assertAlarms(file, "HB,0,up", "LINK 2,0,back");
	}

	@Test
	public void cancelByFirstKeyPartCancelsEveryAlarmUnderIt() throws Exception {
		File file = tmp.newFile();
		AlarmGen gen = new AlarmGen(file);
		gen.alarm("LINK", "1", Level.MAJ, "a");
		gen.alarm("LINK", "2", Level.MIN, "b");
		gen.alarm("DB", "1", Level.MIN, "c");
		// Cancelling by the first key part alone cancels both LINK 1 and LINK 2 with this reason,
		// and DB 1 stays raised.
		assertTrue(gen.cancel("LINK", "ok"));
		assertAlarms(file, "LINK 1,0,ok", "LINK 2,0,ok", "DB 1,1,c");
	}

	@Test
	public void raiseAfterCancelOrWithNewReasonIsWritten() throws Exception {
		File file = tmp.newFile();
		AlarmGen gen = new AlarmGen(file);
		gen.alarm("HB", Level.MIN, "down");
		gen.cancel("HB", "up");
		assertAlarms(file, "HB,0,up");
		gen.alarm("HB", Level.MIN, "down again");
		assertAlarms(file, "HB,1,down again");
		// The same level with a new reason still replaces the line.
		gen.alarm("HB", Level.MIN, "still down");
		assertAlarms(file, "HB,1,still down");
	}

	@Test
	public void cancelAfterDelayUnlessReplaced() throws Exception {
		File file = tmp.newFile();
		AlarmGen gen = new AlarmGen(file);
		gen.alarm("HB", "1", Level.MIN, "down");
		gen.alarm("HB", "2", Level.MIN, "down");
		gen.cancelAfter("HB", "1", "expired", 1);
		gen.cancelAfter("HB", "2", "expired", 1);
		// Raising HB 2 again after its delayed cancel was scheduled keeps it raised past the
		// delay, while HB 1 is cancelled.
		gen.alarm("HB", "2", Level.MAJ, "worse");
		assertAlarms(file, "HB 1,1,down", "HB 2,2,worse");
		// Sleeps longer than the delay of 1 passed to cancelAfter above.
		Thread.sleep(1500);
		assertAlarms(file, "HB 1,0,expired", "HB 2,2,worse");
	}

	@Test
	public void clearAllCancelsEveryAlarm() throws Exception {
		File file = tmp.newFile();
		AlarmGen gen = new AlarmGen(file);
		gen.alarm("HB", Level.MIN, "down");
		gen.alarm("LINK", "1", Level.MAJ, "lost");
		gen.clearAll();
		// Each cancel line keeps the alarm's last reason.
		assertAlarms(file, "HB,0,down", "LINK 1,0,lost");
	}

	@Test
	public void recoverReloadsActiveAlarms() throws Exception {
		File file = tmp.newFile();
		// recover must skip the line with four fields and everything after END_DATA.
		Files.write(file.toPath(), "HB,2,down\nbad,line,with,four\nLINK 1,1,lost\nEND_DATA\nAFTER,1,end\n"
				.getBytes(StandardCharsets.UTF_8));
		AlarmGen gen = new AlarmGen(file);
		gen.recover();
		gen.alarm("NEW", Level.MIN, "n");
		assertAlarms(file, "HB,2,down", "LINK 1,1,lost", "NEW,1,n");

		// 7 is not a known level, so recover must throw.
		Files.write(file.toPath(), "HB,7,down\n".getBytes(StandardCharsets.UTF_8));
		try {
			gen.recover();
			fail("unknown level");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void levelFromValue() {
		assertEquals(Level.MAJ, Level.fromValue(2));
		try {
			// 4 has no Level, so fromValue throws.
			Level.fromValue(4);
			fail("unknown level");
		} catch (IllegalArgumentException expected) {
		}
	}
}
