/*
 * Callback that reports a cancel request on the job to an application provider call and ignores
 * status updates.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreSnapshotCallBack implements ApplicationCallBack {
	private static final Logger logger = LoggerFactory.getLogger(PreSnapshotCallBack.class);
	private TaskContext taskContext;
	
	public PreSnapshotCallBack(TaskContext taskContext) {
		this.taskContext = taskContext;
	}
	
	/**
	 * Returns true whenever the job has a cancel request, logging each time it does so.
	 */
	@Override
	public boolean isCancelled() {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info("Cancelling discovery operation...");
			return true;
		}
		return false;
	}

	/**
	 * Status updates are discarded.
	 */
	@Override
	public void statusUpdate(ApplicationStatus status) {
	}

}
