/*
 * Checks the time buckets of Statistics directly. It then checks UaStatisticsDeprecated and
 * UaStatistics through the lines they leave in stat.log under a temporary uams.home.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void uamsHome() {
		System.setProperty("uams.home", tmp.getRoot().getPath());
	}

	@Test
	public void statTakesOneBucketAndDropsOlderOnes() {
		// Buckets of 5 s start at multiples of 5000 ms: 10000 and 14999 share bucket 10000, and
		// 15000 and 20000 fall into the next two.
		Statistics statistics = new Statistics(Statistics.TimeUnit.SECOND, 5);
		statistics.count(new Date(10000), "A", "TOTAL");
		statistics.count(new Date(14999), "A", "TOTAL");
		statistics.count(new Date(15000), "A", "FAIL");
		statistics.count(new Date(20000), "B", "TOTAL");
		// 19999 selects bucket 15000, and stat drops it together with bucket 10000, so a later
		// stat at 12000 finds nothing.
		Map<String, Map<String, Number>> bucket = statistics.stat(new Date(19999));
		assertEquals("{A={FAIL=1}}", bucket.toString());
		assertTrue(statistics.stat(new Date(12000)).isEmpty());
		// Bucket 20000 is newer than any stat time so far, so it survived and is returned.
		assertEquals("{B={TOTAL=1}}", statistics.stat(new Date(21000)).toString());
	}

	@Test
	public void timerPushesFinishedBucketAndInitSendsZeros() throws Exception {
		// Values follow this item order, so A's line reads TOTAL 2, SUCCESS 1, FAIL 0.
		UaStatisticsDeprecated us = new UaStatisticsDeprecated("G5", "N5", Arrays.asList("TOTAL", "SUCCESS", "FAIL"));
		us.init("Z");
		Date now = new Date();
		us.count(now, "A", "TOTAL");
		us.count(now, "A", "TOTAL");
		us.count(now, "A", "SUCCESS");
		us.count(now, "B", "FAIL");
		// Waits up to 15 s for the timer's push; the first line must hold zeros for the init key
		// Z.
		String log = Await.text(new File(tmp.getRoot(), "stat.log"), t -> t.contains("B 0 0 1"), 15000);
		assertTrue(log, log.startsWith("G5 N5 Z 0 0 0\n"));
		assertTrue(log, log.contains("G5 N5 A 2 1 0\n"));
	}

	@Test
	public void uaStatisticsReachesStatLog() throws Exception {
		new UaStatistics("G", "N").stat("k", new int[] { 1, 2 });
		Await.text(new File(tmp.getRoot(), "stat.log"), "G N k 1 2\n");
	}
}
