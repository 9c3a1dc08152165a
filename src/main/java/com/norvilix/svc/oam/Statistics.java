package com.norvilix.svc.oam;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts per key and item in time buckets of a fixed length. count runs on the callers' threads
 * and stat on a timer's, so both hold the instance lock.
 */
public class Statistics {
	public enum TimeUnit {
		SECOND(1000L);

		private final long millis;

		TimeUnit(long millis) {
			this.millis = millis;
		}
	}

	private final long length;

	// bucket start (ms) -> key -> item -> count
	private final TreeMap<Long, Map<String, Map<String, Number>>> buckets = new TreeMap<Long, Map<String, Map<String, Number>>>();

	public Statistics(TimeUnit unit, int amount) {
		// Bucket length in milliseconds: SECOND with 5 gives 5000.
		this.length = unit.millis * amount;
	}

	public synchronized void count(Date time, String key, String item) {
		Map<String, Map<String, Number>> bucket = buckets.computeIfAbsent(start(time), k -> new HashMap<String, Map<String, Number>>());
		// Each count adds 1, so values are Integers starting at 1.
		bucket.computeIfAbsent(key, k -> new HashMap<String, Number>()).merge(item, 1, (a, b) -> a.intValue() + b.intValue());
	}

	/**
	 * Returns the bucket that holds time, empty when nothing was counted there, and drops it with
	 * every older bucket.
	 */
	public synchronized Map<String, Map<String, Number>> stat(Date time) {
		long start = start(time);
		Map<String, Map<String, Number>> bucket = buckets.get(start);
		// The range is inclusive, so the returned bucket leaves the map too, and a second stat for
		// the same time returns an empty map.
		buckets.headMap(start, true).clear();
		if (bucket == null) {
			return Collections.emptyMap();
		}
		return bucket;
	}

	private long start(Date time) {
		// floorMod keeps the start at or before time even below zero. With 5000, 14999 gives 10000
		// and -1 gives -5000.
		return time.getTime() - Math.floorMod(time.getTime(), length);
	}
}
