/*
 * Lets a masking operation check the job for cancellation through the application callback
 * interface. Status updates are accepted and dropped.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMaskingCallBack implements ApplicationCallBack {
	
	private TaskContext taskContext;
	private static final Logger logger = LoggerFactory.getLogger(DataMaskingCallBack.class);
	
	public DataMaskingCallBack(TaskContext taskContext){
		this.taskContext = taskContext;
	}
		
	@Override
	public boolean isCancelled() {
		// Cancellation is read from the task context on every call, so each check made after a
		// cancel request logs the message again.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			logger.info("Cancelling masking operation...");
			return true;
		}
		return false;
	}

	@Override
	public void statusUpdate(ApplicationStatus status) {
	}

}
