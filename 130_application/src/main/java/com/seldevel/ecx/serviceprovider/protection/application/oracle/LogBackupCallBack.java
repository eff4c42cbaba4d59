/*
 * A callback for an application operation that supplies cancellation and a timeout. isCancelled
 * reports whether the task's job has a cancel request. The timeout is the value given to the
 * two-argument constructor, or 0 with the one-argument one. Status updates are accepted and
 * ignored.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBackWithTimeOut;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBackupCallBack implements ApplicationCallBackWithTimeOut {
	private static final Logger logger = LoggerFactory.getLogger(LogBackupCallBack.class);
	private TaskContext taskContext;
	private long timeOut;
	
	public LogBackupCallBack(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public LogBackupCallBack(TaskContext taskContext, Long logBackupTimeout) {
		this(taskContext);
		this.timeOut = logBackupTimeout;
	}

	@Override
	public boolean isCancelled() {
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
		return this.timeOut;
	}
	
}
