/*
 * Tracks one protection task through its TaskContext. startTask stores a new ProtectionTaskInfo
 * marked RUNNING under PROTECTION_TASK_INFO, and stopTask reads that same object back to set the
 * final status. The helper keeps no state of its own, so the context property is what links the
 * two calls, and stopTask should follow startTask on the same context.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;

/**
 * Records the start and end of a protection task of a lifecycle (SLA) policy: a ProtectionTaskInfo
 * under the given key, kept with the task (property PROTECTION_TASK_INFO) with the task's sub-policy,
 * its status and time.
 */
public class LifeCyclePolicyHelper {

	private static final Logger logger = LoggerFactory.getLogger(LifeCyclePolicyHelper.class);

	public static final String PROTECTION_TASK_INFO = "PROTECTION_TASK_INFO";

	/**
	 * Reads the sub-policy name and type from the session's subpolicyName and subpolicyType
	 * properties and turns them into strings; without a session context, the job id and sub-policy
	 * stay unset.
	 */
	public void startTask(TaskContext taskContext, String primaryKey) {
		ProtectionTaskInfo info = new ProtectionTaskInfo();
		info.setPrimaryKey(primaryKey);
		if (taskContext.getJobsessionContext() != null) {
			info.setJobId(taskContext.getJobsessionContext().getJobId());
			Object subPolicyName = taskContext.getJobsessionContext().getProperty("subpolicyName");
			Object subPolicyType = taskContext.getJobsessionContext().getProperty("subpolicyType");
			info.setSubPolicyName(subPolicyName == null ? null : subPolicyName.toString());
			info.setSubPolicyType(subPolicyType == null ? null : subPolicyType.toString());
		}
		info.setStatus(XSBStatus.RUNNING.name());
		// Records the start time in epoch milliseconds; stopTask leaves it unchanged.
		info.setProtectionTime(System.currentTimeMillis());
		taskContext.setProperty(PROTECTION_TASK_INFO, info);
		logger.info("Protection task {} started", primaryKey);
	}

	public void stopTask(TaskContext taskContext, XSBStatus status, String errorMessage, String primaryKey) {
		Object o = taskContext.getProperty(PROTECTION_TASK_INFO);
		// Without an earlier startTask on this context, a fresh info is used, so the job id,
		// sub-policy and time stay unset; the error message is only logged, never stored.
		ProtectionTaskInfo info = o instanceof ProtectionTaskInfo ? (ProtectionTaskInfo) o : new ProtectionTaskInfo();
		info.setPrimaryKey(primaryKey);
		info.setStatus(status == null ? null : status.name());
		taskContext.setProperty(PROTECTION_TASK_INFO, info);
		if (errorMessage != null && !errorMessage.isEmpty()) {
			logger.info("Protection task {} ended with {}: {}", primaryKey, status, errorMessage);
		} else {
			logger.info("Protection task {} ended with {}", primaryKey, status);
		}
	}
}
