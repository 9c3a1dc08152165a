/*
 * Holds one alarm: its key, severity, reason and the time it was cancelled. A null cancel time
 * means the alarm is active. Equality compares key and level, but the hash uses the key alone, so
 * alarms with equal keys and different levels share a hash yet are unequal.
 */
package com.norvilix.svc.oam;

import java.util.Date;

import org.apache.commons.collections.keyvalue.MultiKey;

class Alarm {
	private MultiKey key;
	private Level level;
	private Date cancelled;
	private String reason;

	public Alarm() {
		super();
	}

	public Alarm(MultiKey key, Level level, String reason) {
		super();
		this.key = key;
		this.level = level;
		this.reason = reason;
	}

	public boolean isCancelled() {
		return cancelled != null;
	}

	// Returns true only when the cancelled state actually changed
	public boolean setCancelled(boolean value) {
		// Cancelling an alarm that is already cancelled keeps its first timestamp, so isExpired
		// keeps counting from the first cancel.
		boolean changed = false;

		if (!value) {
			if (isCancelled()) {
				changed = true;
				cancelled = null;
			}
		} else if (cancelled == null) {
			changed = true;
			cancelled = new Date();
		}

		return changed;
	}

	public Date cancelled() {
		return cancelled;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public MultiKey getKey() {
		return key;
	}

	public void setKey(MultiKey key) {
		this.key = key;
	}

	public boolean isExpired(long before) {
		// An active alarm never expires. A cancelled one expires once more than before
		// milliseconds have passed: with before = 60000, an alarm cancelled 61 s ago gives true.
		if (!isCancelled()) {
			return false;
		}

		long now = System.currentTimeMillis();
		return now - cancelled.getTime() > before;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (other instanceof Alarm) {
			Alarm otherAlarm = (Alarm) other;
			return key.equals(otherAlarm.getKey())
					&& (level == otherAlarm.getLevel());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	public static void main(String[] args) throws Exception {
		Level level = Level.fromValue(0);
		System.out.println(level);
	}
}
