/*
 * Callback handed to database discovery that supplies a timeout and lets discovery stop once the
 * job's cancel flag is set in the task context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBackWithTimeOut;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database discovery call back with a time out. Call back has an abort option using the task context.
 */
public class DatabaseDiscoverCallBack implements ApplicationCallBackWithTimeOut {

	private static final Logger	logger	     = LoggerFactory.getLogger(DatabaseDiscoverCallBack.class);
	private TaskContext	taskContext;
	private long	    timeOut;

	public DatabaseDiscoverCallBack(TaskContext taskContext, Long discoveryTimeout) {
		this.taskContext = taskContext;
		// The Long is unboxed here, so a null timeout throws NullPointerException at construction.
		this.timeOut = discoveryTimeout;
	}

	@Override
	public boolean isCancelled() {
		// Only the cancel flag is checked, not the stop flag; it is read on every call and logged
		// each time it is true.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info("Cancelling discovery operation...");
			return true;
		}

		return false;
	}

	@Override
	public void statusUpdate(ApplicationStatus status) {

	}

	@Override
	public long getTimeOut() {
		return timeOut;
	}

}
