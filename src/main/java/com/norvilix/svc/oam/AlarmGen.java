/*
 * Keeps a map of alarms keyed by one or two strings and mirrors it to a text file after each state
 * change. The synchronized alarm, cancel, cancelAfter and clearAll methods change the map, then
 * call fireAlarmChanged, which drops long-cancelled alarms and queues a snapshot write on one
 * shared background thread. recover rebuilds the map from that file format. cancelAfter schedules
 * a delayed cancel on a ClockDaemon that re-enters the same lock.
 */
package com.norvilix.svc.oam;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.norvilix.svc.util.StreamCopier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class AlarmGen {
	static final Logger log = LoggerFactory.getLogger(AlarmGen.class);

	private File file;
	private MultiKeyMap alarms = new MultiKeyMap();
	private ClockDaemon timer = new ClockDaemon();
	/**
	 * One static worker thread serves every instance. When 1000 tasks are queued,
	 * DiscardOldestPolicy drops the oldest pending write; for the same instance, a later queued
	 * snapshot carries newer state.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			1,
			1,
			1000,
			TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(1000),
			new BasicThreadFactory.Builder().namingPattern("AlarmGen")
					.daemon(true).build());
	static {
		executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public AlarmGen(File file) {
		super();
		this.file = file;
	}

	public synchronized void alarm(String key, Level level, String reason) {
		MultiKey multiKey = new MultiKey(new Object[] { key });
		alarm(multiKey, level, reason);
	}

	public synchronized void alarm(String key1, String key2, Level level, String reason) {
		MultiKey multiKey = new MultiKey(key1, key2);
		alarm(multiKey, level, reason);
	}

	protected void alarm(MultiKey multiKey, Level level, String reason) {
		Alarm newAlarm = new Alarm(multiKey, level, reason);
		// put always replaces the stored object, even for an identical re-raise, and that new
		// identity is what makes a pending cancelAfter for this key stand down.
		Object oldAlarm = alarms.put(multiKey, newAlarm);

		// A write is fired when there was no old alarm (equals(null) is false and short-circuiting
		// skips the casts), when the level differs, when the old one was cancelled, or when the
		// reason differs. Re-raising an identical active alarm writes nothing.
		if (!newAlarm.equals(oldAlarm) || ((Alarm) oldAlarm).isCancelled()
				|| !ObjectUtils.nullSafeEquals(reason, ((Alarm) oldAlarm).getReason())) {
			fireAlarmChanged();
		}
	}

	public synchronized boolean cancel(String key, String reason) {
		MultiKey multiKey = new MultiKey(new Object[] { key });
		// The exact one-part key is tried first. A null reason keeps the earlier reason, and true
		// comes back only if the alarm was not already cancelled.
		Alarm alarm = (Alarm) alarms.get(multiKey);
		if (alarm != null) {
			if (alarm.setCancelled(true)) {
				if (reason != null) {
					alarm.setReason(reason);
				}
				fireAlarmChanged();
				return true;
			}
		} else {
			if (alarms.size() > 0) {
				// No single-key alarm: cancel every alarm whose first key matches
				boolean changed = false;
				// Iterates a copy. With ("A","x") and ("A","y") stored, cancel("A", r) cancels
				// both and writes once; it returns false if both were already cancelled.
				for (final Alarm candidate : new ArrayList<Alarm>(
						alarms.values())) {
					if (key.equals(candidate.getKey().getKey(0))) {
						if (candidate.setCancelled(true)) {
							if (reason != null) {
								candidate.setReason(reason);
							}
							changed = true;
						}
					}
				}
				if (changed) {
					fireAlarmChanged();
					return true;
				}
			}
		}
		return false;
	}

	public synchronized boolean cancel(String key1, String key2, String reason) {
		MultiKey multiKey = new MultiKey(key1, key2);
		Alarm alarm = (Alarm) alarms.get(multiKey);
		if (alarm != null) {
			if (alarm.setCancelled(true)) {
				if (reason != null) {
					alarm.setReason(reason);
				}
				fireAlarmChanged();
				return true;
			}
		}
		return false;
	}

	public synchronized void cancelAfter(final String key1, final String key2, final String reason, final int expirationAfter) {
		final MultiKey multiKey = new MultiKey(key1, key2);
		final Alarm alarm = (Alarm) alarms.get(multiKey);
		// Nothing is scheduled when the alarm is absent at call time. The delay in seconds is
		// multiplied as a long so large values do not overflow int.
		if (alarm != null) {
			long now = System.currentTimeMillis();
			timer.executeAt(new Date(now + expirationAfter * 1000L), new Runnable() {
				public void run() {
					synchronized (AlarmGen.this) {
						Alarm current = (Alarm) alarms.get(multiKey);
						// This compares identity, not equals. If alarm() replaced the entry
						// meanwhile, even with the same level and reason, or the entry was
						// removed, the delayed cancel is skipped.
						if (alarm == current) {
							log.info("cancel alarm : " + key(multiKey) + " after " + expirationAfter);
							cancel(key1, key2, reason);
						}
					}
				}
			});
		}
	}

	public synchronized void clearAll() {
		// Writes once even when every alarm was already cancelled. Entries stay in the map until
		// removeExpired drops them.
		if (alarms.isEmpty()) {
			return;
		}
		for (final Alarm candidate : new ArrayList<Alarm>(alarms.values())) {
			candidate.setCancelled(true);
		}
		fireAlarmChanged();
	}

	private void fireAlarmChanged() {
		// Cancelled alarms older than 60 000 ms go first. If that empties the map, nothing is
		// written and the file keeps its previous contents.
		removeExpired(60 * 1000);

		if (alarms.size() < 1) {
			return;
		}

		executor.execute(new Runnable() {
			// This field initializer runs in the calling thread while it holds the lock, so the
			// snapshot is the map at fire time.
			List<Alarm> alarmsCopied = new ArrayList<Alarm>(alarms.values());

			public void run() {
				StringWriter w = new StringWriter();
				for (final Alarm alarm : alarmsCopied) {
					String key = key(alarm.getKey());
					// Writes key,level,reason with key parts joined by a space and a cancelled
					// alarm shown as level 0. For example, ("A","B"), MAJ, "down" gives "A
					// B,2,down"; ordinals equal Level values.
					w.write(String.format("%s,%s,%s%n", key,
							alarm.isCancelled() ? Level.NOR.ordinal()
									: alarm.getLevel().ordinal(), alarm
									.getReason()));
				}
				w.write("END_DATA");

				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					log.info("mkdirs " + dir + " " + dir.mkdirs());
				}

				FileWriter out = null;
				try {
					// FileWriter truncates, so each write replaces the whole file.
					out = new FileWriter(file);
					log.trace(file + "\n" + w);
					StreamCopier.copy(new StringReader(w.toString()), out);
					out.write("\n");
					out.flush();
				} catch (IOException e) {
					log.info(file.getPath(), e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			}
		});
	}

	private void removeExpired(long before) {
		List<Alarm> alarmsCopied = new ArrayList<Alarm>(alarms.values());
		for (final Alarm alarm : alarmsCopied) {
			if (alarm.isCancelled() && alarm.isExpired(before)) {
				// Reentrant, since callers already hold this lock.
				synchronized (this) {
					alarms.remove(alarm.getKey());
				}
			}
		}
	}

	public String key(MultiKey key) {
		return StringUtils.arrayToDelimitedString(key.getKeys(), " ");
	}

	private MultiKey key(String key) {
		if (!key.contains(" ")) {
			return new MultiKey(new Object[] { key });
		}
		// Splits at the first space only: "A B C" becomes ("A", "B C").
		String key1 = org.apache.commons.lang3.StringUtils.substringBefore(key, " ");
		String key2 = org.apache.commons.lang3.StringUtils.substringAfter(key, " ");
		return new MultiKey(key1, key2);
	}

	public synchronized void recover() {
		this.alarms.clear();

		BufferedReader br = null;
		try {
			if (file.exists()) {
				br = new BufferedReader(new FileReader(file));
				String alarm = null;
				while ((alarm = br.readLine()) != null) {
					if (alarm.equals("END_DATA")) {
						break;
					}
					// A reason containing a comma gives more than three fields, so the line is
					// skipped. A bad level number throws out of recover, leaving the alarms read
					// so far.
					String[] fields = alarm.split(",");
					if (fields.length != 3) {
						continue;
					}
					String key = fields[0];
					String status = fields[1];
					String reason = fields[2];

					MultiKey multiKey = key(key);

					Level level = Level.fromValue(Integer.parseInt(status));

					// Restored alarms are all active, so a line written for a cancelled alarm
					// returns as an active NOR alarm; no write is fired.
					this.alarms.put(multiKey, new Alarm(multiKey, level, reason));
				}
			}
		} catch (IOException e) {
			log.error(file.getPath(), e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static void main(String[] args) throws Exception {
		AlarmGen alarmGen = new AlarmGen(new File("/home/acsems/HOME/alarm/hb.alarm"));
		String key = "AIIF_" + 1;
		alarmGen.alarm(key, Level.MIN, "hb disconnected");
		alarmGen.alarm("AIIF_" + 2, Level.MIN, "hb disconnected");
		// The writer thread is a daemon, so this pause lets it write before the JVM exits.
		Thread.sleep(1000);
	}
}
