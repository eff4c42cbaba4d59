/*
 * Answers a remote executor's polling questions for one task. Cancellation comes from the task
 * context's job cancel request. The callback reports that it cannot be terminated, that the status
 * file should be checked and that successful items should be cataloged, and that status updates
 * are not supported.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusCallBack implements RemoteExecutorCallBack{
	private static final Logger logger = LoggerFactory.getLogger(StatusCallBack.class); 
	
	private TaskContext taskContext;
	
	private EnumMessageSource messageSource;
	
	public StatusCallBack(TaskContext taskContext, EnumMessageSource messageSource){
		this.taskContext=taskContext;
		this.messageSource=messageSource;
		// Without a task context, a localized message is logged once here when a message source is
		// given, and isCancelled will then always return false.
		if(this.taskContext == null && messageSource != null)
             logger.info( messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CONTEXT_CANCELLATION_WORK ));
	}
	
	public boolean isCancelled() {
		if (taskContext==null) return false;
		// Reflects the job-level cancel request at the moment of each call, so it can change from
		// false to true between polls.
		if ( JobAndTaskContextUtils.isJobCancelRequested(taskContext)       )
			return true;
		else
			return false;	
	}

	public boolean canBeTerminated() {
		return false;
	}

	public void statusUpdate(RemoteExecutionStatus status) {
		// Ignores the status it receives and always overwrites it with "InProgress".
		status.setStatus("InProgress");
	}


	public boolean isCheckStatusFile() {
		return true;
	}


	public boolean isStatusUpdateSupported() {
		return false;
	}

	public boolean isCatalogSuccessfulItems() {
		return true;
	}

	/**
	 * Does nothing, so the given wait value is discarded.
	 */
	public void updateWaitBeforeTerminateInMinutes(Long waitBeforeTerminate) {
	}


	
}
