/*
 * Adapts a job's TaskContext to ApplicationCallBack so application work can poll for cancellation;
 * status updates are accepted and ignored.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationCatalogCallBack implements ApplicationCallBack {
	private TaskContext taskContext;
    private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogCallBack.class);
    
    public ApplicationCatalogCallBack(TaskContext taskCtx) {
    	this.taskContext = taskCtx;
    }
    
	@Override
	public boolean isCancelled() {
		// The context is checked on every call, so a cancel requested mid-operation is seen at the
		// next poll, with one log line per positive check.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info("Cancelling operation...");
			return true;
		}
		return false;
	}

	@Override
	public void statusUpdate(ApplicationStatus status) {
	}

}
