/*
 * Runnable that calls protect() on one ProtectionContext on a worker thread, using the logging MDC
 * captured from the thread that created it. It counts down the shared latch when done so the
 * waiting caller can continue.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionContext;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class CatalogProtectionTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(CatalogProtectionTask.class);

	private CountDownLatch latch;
	private ProtectionContext context;
	/**
	 * Captured at construction on the submitting thread, so worker log lines keep its MDC values.
	 */
	private Map<String, String> contextMap = MDC.getCopyOfContextMap();

	CatalogProtectionTask(CountDownLatch latch, ProtectionContext context) {
		this.latch = latch;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			MDC.setContextMap(contextMap);
			context.protect();
		} catch (Exception e) {
			logger.info("", e);
		}

		// Reached even after a caught Exception, so the latch still reaches zero.
		latch.countDown();
	}
}
