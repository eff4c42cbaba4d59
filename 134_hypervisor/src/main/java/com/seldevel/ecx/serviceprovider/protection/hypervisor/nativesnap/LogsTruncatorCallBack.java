/*
 * Callback for application operations that reports a cancel once the job of its task context has a
 * cancel request, and ignores status updates.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Logs truncation call back.
 *
 */
public class LogsTruncatorCallBack implements ApplicationCallBack {
	
	@Autowired
	private EnumMessageSource messageSource;

	/** This is the logger instance. */
	private static final Logger logger = LoggerFactory.getLogger (LogsTruncatorCallBack.class);
	
	private TaskContext taskContext;

	public LogsTruncatorCallBack(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	@Override
	public boolean isCancelled() {
		// Queried afresh on every call, and the message is logged each time a cancel is found, so
		// repeated checks repeat the log line.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info(LogUtil.getMessage(null, LogMessages.CANCELLING_DISCOVERY, new Object[0]));
			return true;
		}
		return false;
	}

	/**
	 * Progress reports are discarded; only cancellation matters to this callback.
	 */
	@Override
	public void statusUpdate(ApplicationStatus status) {}
}
