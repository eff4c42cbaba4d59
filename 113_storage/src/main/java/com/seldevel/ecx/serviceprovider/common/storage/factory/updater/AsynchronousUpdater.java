/*
 * Runs a subclass's update repeatedly on one background thread. start, called after construction,
 * runs the beforeStarting hook and then hands the loop to kickOffExecutor, so the caller returns
 * at once.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.updater;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AsynchronousUpdater {

	private static final Logger logger = LoggerFactory.getLogger(AsynchronousUpdater.class);

	private final ExecutorService kickOffExecutor;

	protected AsynchronousUpdater() {
		this.kickOffExecutor = Executors.newSingleThreadExecutor();
	}

	@PostConstruct
	public void start() {
		beforeStarting();
		logger.info("Starting " + toString());
		kickOffExecutor.execute(this::startCycle);
	}

	private void startCycle() {
		try {
			while (true) {
				update();
				// The period is read again after each update, so it can change per cycle; seconds
				// become milliseconds, e.g. 600 gives 600000.
				Thread.sleep(performNextUpdateInSeconds() * 1000);
			}
		} catch (InterruptedException e) {
			logger.info("Interrupted...stopping " + toString());
		}
	}

	protected void beforeStarting() {
	}

	protected abstract void update();

	protected abstract long performNextUpdateInSeconds();

}
