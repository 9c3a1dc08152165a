/*
 * Polls sharedActive() every 100 ms on its own thread and calls the registered HAInitializer
 * callbacks when the remembered state turns active or standby. monitor and shutdown flip the stop
 * flag with compare-and-set, so repeated calls do nothing extra. The thread field lets a newer
 * monitor thread retire an older one. Callbacks run on the monitor thread and fire only on a
 * change.
 */
package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.Uahastatus;
import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.svc.util.OS;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HAGuard implements Runnable {
	static final Logger log = LoggerFactory.getLogger(HAGuard.class);

	@Autowired(required=false)
	private UalibContext context;

	/**
	 * Null until the first ACTIVE, STANDALONE or STANDBY reading. Only run changes it, and it is
	 * kept across shutdown and monitor, so a restart fires callbacks only on a real change.
	 */
	private Boolean active;

	private AtomicBoolean stop = new AtomicBoolean(true);

	/** The monitor thread last started; an older one that is still sleeping ends on waking. */
	private volatile Thread thread;

	private Set<HAInitializer> initializers = new CopyOnWriteArraySet<HAInitializer>();

	public HAGuard() {
	}
	
	public HAGuard(UalibContext context) {
		this.context = context;
	}

	public void monitor() {
		if (stop.compareAndSet(true, false)) {
			Thread t = new Thread(this, "HAGuard");
			// Non-daemon, so the JVM stays up while monitoring; main relies on this after monitor
			// returns.
			t.setDaemon(false);
			thread = t;
			t.start();
		}
	}

	public void shutdown() {
		if (stop.compareAndSet(false, true)) {
			log.info("HAGuard stop monitor");
		}
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		while (!stop.get() && thread == Thread.currentThread()) {
			Uahastatus hastatus = sharedActive();
			// Any other status leaves the state unchanged and fires nothing.
			if (active == null) {
				if (Uahastatus.ACTIVE == hastatus || Uahastatus.STANDALONE == hastatus) {
					activated();
				} else if (Uahastatus.STANDBY == hastatus) {
					passivated();
				}
			} else if (active == false) {
				if (Uahastatus.ACTIVE == hastatus || Uahastatus.STANDALONE == hastatus) {
					activated();
				}
			} else if (active == true) {
				if (Uahastatus.STANDBY == hastatus) {
					passivated();
				}
			}

			try {
				// Interrupts are ignored; the loop ends only through shutdown or a newer monitor
				// thread, noticed at the next check.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// ignore
			}
			if (log.isTraceEnabled()) {
				long now = System.currentTimeMillis();
				if (now - start > 1000) {
					start = now;
					log.trace("HAGuard status = " + hastatus);
				}
			}
		}
	}

	public Uahastatus sharedActive() {
		// When OS.isLinux() is false, the node counts as ACTIVE without consulting context;
		// otherwise context must be set.
		if (!OS.isLinux())
			return Uahastatus.ACTIVE;
		
		return context.getHAStatus();
	}

	public boolean isActive() {
		Uahastatus hastatus = sharedActive();
		return Uahastatus.ACTIVE == hastatus
				|| Uahastatus.STANDALONE == hastatus;
	}

	private void activated() {
		log.info("HA status is " + sharedActive());
		active = true;
		for (final HAInitializer initializer : initializers) {
			// A failing callback, even with an Error, is logged and does not stop the rest. The
			// copy-on-write set allows adding or removing callbacks during this loop.
			try {
				initializer.onActivated();
			} catch (Throwable e) {
				log.error("onActivated", e);
			}
		}
	}

	private void passivated() {
		log.info("HA status is " + sharedActive());
		active = false;
		for (final HAInitializer initializer : initializers) {
			try {
				initializer.onPassivated();
			} catch (Throwable e) {
				log.error("onPassivated", e);
			}
		}
	}

	public void addInitializer(HAInitializer initializer) {
		initializers.add(initializer);
	}

	public void removeInitializer(HAInitializer initializer) {
		initializers.remove(initializer);
	}

	public static void main(String[] args) throws Exception {
		HAGuard haGuard = new HAGuard(new UalibContext("acswf"));
		haGuard.addInitializer(new HAInitializer() {
			public void onActivated() {
				System.out.println("onActivated");
			}

			public void onPassivated() {
				System.out.println("onPassivated");
			}
		});
		haGuard.monitor();
	}
}
