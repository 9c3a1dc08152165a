/*
 * Calls context.stamp() every 100 ms on a timer whenever OS.isLinux() is true, starting once the
 * bean is constructed.
 */
package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.svc.util.OS;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Heartbeat {
	/**
	 * A static non-daemon timer shared by all instances keeps the JVM running. Each start call
	 * adds another task.
	 */
	private static Timer timer = new Timer("UaHeartbeat", false);

	@Autowired(required=false)
	UalibContext context;

	long period = 100L;

	public Heartbeat() {
	}
	
	public Heartbeat(UalibContext context) {
		this.context = context;
	}

	@PostConstruct
	public void start() {
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (OS.isLinux())
					context.stamp();
			}
		}, 0, period);
	}

	public static void main(String[] args) throws Exception {
		UalibContext context = new UalibContext("acswf");

		Heartbeat hb = new Heartbeat();
		hb.context = context;
		hb.start();
		Thread.sleep(10000);
	}
}
