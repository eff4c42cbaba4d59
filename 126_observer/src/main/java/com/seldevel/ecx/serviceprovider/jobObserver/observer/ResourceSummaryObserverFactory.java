/*
 * Creates a new ResourceSummaryObserver on each call; the job id is only logged, not stored in the
 * observer.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceSummaryObserverFactory {
	private final static Logger logger = LoggerFactory.getLogger(ResourceSummaryObserverFactory.class);

	public ResourceSummaryObserver getSummaryObserver(String jobId) {
		logger.info("Vm Summary Observer created for job " + jobId);
		return new ResourceSummaryObserver();
	}

}
