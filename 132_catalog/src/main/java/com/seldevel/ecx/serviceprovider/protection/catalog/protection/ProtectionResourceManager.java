/*
 * Keeps the ids of running protection jobs in one set that every caller of this default-scoped
 * bean shares. Each method synchronizes on the instance, so adds, removals and checks never
 * interleave. Duplicate ids collapse, so a single remove clears an id that was added twice.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProtectionResourceManager {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionResourceManager.class);

	private final Set<String> activeJobIds = new HashSet<>();

	public ProtectionResourceManager() {
	}

	public synchronized void addJobId(final String jobId) {
		activeJobIds.add(jobId);
		logger.info("Added job id: " + jobId);
	}

	public synchronized void removeJobId(final String jobId) {
		activeJobIds.remove(jobId);
		logger.info("Removed job id: " + jobId);
	}

	public synchronized boolean anyJobActive() {
		logger.info("Number of already running jobs: " + activeJobIds.size());
		// Returns true as soon as at least one id is held.
		return (activeJobIds.size() > 0);
	}
}
