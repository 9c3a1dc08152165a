/*
 * Appends severity-tagged event lines to a file that rolls over daily. The file work runs on one
 * shared background thread, so generate returns at once.
 */
package com.norvilix.svc.oam;

import com.norvilix.svc.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventGenerator {
	static final Logger log = LoggerFactory.getLogger(EventGenerator.class);

	private String path;
	/**
	 * Static and single-threaded, so events from every instance are written in submission order.
	 * Past 1000 pending, the oldest queued event is dropped.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			1,
			1,
			1000,
			TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(1000),
			new BasicThreadFactory.Builder()
					.namingPattern("EventGenerator").daemon(true).build());
	static {
		executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public EventGenerator(String path) {
		this.path = path;
	}

	public void generate(Level level, String message) {
		executor.execute(() -> {
			// The file name is chosen when the task runs, not when generate is called, so a queued
			// event lands in the file for the day it is actually written.
			synchronized (EventGenerator.class) {
				// For example, MAJ and "disk low" give "[MAJ],disk low".
				String event = "[" + level.toString() + "]," + message;
				File f = new File(getEventFile());

				File dir = f.getParentFile();
				if (dir != null && !dir.exists()) {
					if (!dir.mkdirs()) {
						log.warn("mkdirs fail " + dir);
					}
				}

				log.trace(f + " << " + event);
				PrintStream out = null;
				boolean append = true;
				try {
					// Opens in append mode and closes after every event, so no file handle stays
					// open between events.
					out = new PrintStream(new FileOutputStream(f, append));
					out.println(event);
				} catch (IOException e) {
					log.warn(f + " //" + e.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}
		});
	}

	// Daily event file: <path>.yyyyMMdd
	protected String getEventFile() {
		Date now = new Date();
		return path + "." + DateUtils.format("yyyyMMdd", now);
	}

	public static void main(String[] args) throws Exception {
		EventGenerator g = new EventGenerator("/home/acsems/HOME/event/ai_svc_req_fail.event");
		g.generate(Level.MIN, "01011112222 ai service req fail ");
		Thread.sleep(1000);
		System.out.println("11111111111");
	}
}
