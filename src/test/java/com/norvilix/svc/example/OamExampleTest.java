/*
 * Starts the example's Spring context on a temporary uams.home and checks its wiring. The
 * heartbeat file must get a stamp, and once the dispatcher runs, a queued dis-example line must be
 * answered with OK.
 */
package com.norvilix.svc.example;

import com.norvilix.svc.oam.Await;
import com.norvilix.svc.oam.MMCDispatcher;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The Spring wiring of the README's example. */
public class OamExampleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void heartbeatStampsAndQueuedCommandRuns() throws Exception {
		// This is set before the context is built, so the beans' files land in the temporary
		// folder.
		System.setProperty("uams.home", tmp.getRoot().getPath());
		try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(OamExample.class)) {
			Await.text(new File(tmp.getRoot(), "example.hb"), t -> !t.isEmpty(), 2000);
			spring.getBean(MMCDispatcher.class).init();
			Await.write(tmp.getRoot(), "mmc/example/0001", "dis-example 1");
			Await.text(new File(tmp.getRoot(), "mmc/example.out"), "dis-example 1 OK\n");
		}
	}
}
