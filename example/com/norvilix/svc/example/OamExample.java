/*
 * Builds a Spring context from this class; main then adds a logging HAInitializer to the scanned
 * HAGuard, starts its monitor and starts the MMCDispatcher. The MMCHandler bean knows one command,
 * dis-example, which logs its command line and returns true. Any other command name is answered
 * with UNKNOWN in the output file.
 */
package com.norvilix.svc.example;

import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.jnauaoam.mmc.MMCHandler;
import com.norvilix.svc.oam.HAGuard;
import com.norvilix.svc.oam.HAInitializer;
import com.norvilix.svc.oam.MMCDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * How a service wires this library: HAGuard, Heartbeat and MMCDispatcher come from the component
 * scan, and the service gives them its UalibContext and MMCHandler as beans.
 */
@Configuration
@ComponentScan("com.norvilix.svc.oam")
public class OamExample {
	static final Logger log = LoggerFactory.getLogger(OamExample.class);

	@Bean
	public UalibContext ualibContext() {
		UalibContext context = new UalibContext("example");
		// initMessage creates the folder mmc/example under uams.home, which is where queued
		// command files are taken from.
		context.initMessage();
		return context;
	}

	@Bean
	public MMCHandler mmcHandler(UalibContext context) {
		MMCHandler mmcHandler = new MMCHandler(context);
		// getString(0) is the whole trimmed command line, such as 'dis-example 1'; returning true
		// makes the handler append that line plus ' OK' to mmc/example.out, and false would append
		// FAIL.
		mmcHandler.register("dis-example", mmlIn -> {
			log.info("dis-example ran: " + mmlIn.getString(0));
			return true;
		});
		return mmcHandler;
	}

	public static void main(String[] args) {
		AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(OamExample.class);
		HAGuard haGuard = spring.getBean(HAGuard.class);
		haGuard.addInitializer(new HAInitializer() {
			public void onActivated() {
				log.info("switched to active");
			}

			public void onPassivated() {
				log.info("switched to standby");
			}
		});
		haGuard.monitor();
		spring.getBean(MMCDispatcher.class).init();
		log.info("Heartbeat stamps example.hb under uams.home. Write ACTIVE or STANDBY to hastatus there,"
				+ " and put a line such as 'dis-example 1' in a file of mmc/example/ (result: mmc/example.out).");
	}
}
