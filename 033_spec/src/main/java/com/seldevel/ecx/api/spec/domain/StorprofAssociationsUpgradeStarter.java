package com.seldevel.ecx.api.spec.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * Runs {@link StorprofAssociationsUpgrade#upgrade()} once at start-up, after the server is up and
 * on its own thread, since the upgrade calls the association API and retries while it is missing.
 */
public class StorprofAssociationsUpgradeStarter implements ApplicationListener<ApplicationReadyEvent> {
	private static final Logger logger = LoggerFactory.getLogger(StorprofAssociationsUpgradeStarter.class);
	private StorprofAssociationsUpgrade upgrade;

	public void setUpgrade(StorprofAssociationsUpgrade upgrade) {
		this.upgrade = upgrade;
	}

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		new Thread(() -> {
			try {
				upgrade.upgrade();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (RuntimeException e) {
				logger.error("Storage profile associations upgrade failed", e);
			}
		}, "storprof-associations-upgrade").start();
	}
}
