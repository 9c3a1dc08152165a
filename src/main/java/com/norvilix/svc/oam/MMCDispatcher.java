/*
 * Polls context.getMessage() every 100 ms on a daemon thread and passes each non-null message to
 * mmcHandler, logging its command name first. init starts that thread and must be called after
 * both collaborators are set. When OS.isLinux() is false, init only logs.
 */
package com.norvilix.svc.oam;

import com.sun.jna.Pointer;
import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.jnauaoam.mmc.MMCHandler;
import com.norvilix.jnauaoam.mmc.ManMachineCommand;
import com.norvilix.svc.util.OS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MMCDispatcher implements Runnable {
	static final Logger log = LoggerFactory.getLogger(MMCDispatcher.class);
	@Autowired(required=false)
	UalibContext context;

	@Autowired(required=false)
	MMCHandler mmcHandler;

	Thread thread;

	public MMCDispatcher() {
	}
	
	public MMCDispatcher(UalibContext ualibContext, MMCHandler mmcHandler) {
		this.context = ualibContext;
		this.mmcHandler = mmcHandler;
	}

	public void init() {
		log.info("MMC Disatcher start");
		if (!OS.isLinux())
			return;

		// Each call starts another thread and keeps only the newest in thread.
		thread = new Thread(this);
		thread.setName("MMCDisatcher");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		// Any Throwable from polling or a handler is logged and the inner loop restarts, so the
		// thread keeps going. Interrupts are swallowed, so it ends only with the JVM.
		while (true) {
			try {
				while (true) {
					Pointer p = context.getMessage();
					if (p != null) {
						String cmd = mmcHandler.getCommandName(p);
						log.info("MMC = " + cmd);
						mmcHandler.run(p);
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} catch (Throwable e) {
				log.error("MMC dispatcher fail", e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		UalibContext ualibContext = new UalibContext("acswf");
		ualibContext.initMessage();
		MMCHandler mmcHandler = new MMCHandler(ualibContext);

		mmcHandler.register("dis-aiif-server", new ManMachineCommand() {
			public boolean exec(Pointer mmlIn) {
				log.info("rmi !!!!!!!!!!!!!!!!");
				return true;
			}
		});

		MMCDispatcher mmcDispatcher = new MMCDispatcher(ualibContext, mmcHandler);
		mmcDispatcher.init();
		Thread.sleep(111111111);
	}
}
