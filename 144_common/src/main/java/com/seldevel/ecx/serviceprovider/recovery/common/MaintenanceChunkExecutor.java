/*
 * Runs one recovery-policy maintenance pass as a chunk job for the service that the subclass
 * names. beforeExecution binds the task context and run-as user, and next hands out one
 * placeholder item. process then deletes expired on-demand policies, resumes pending job sessions
 * as a best-effort cleanup, waits for them, and purges deleted policies, counting what it found
 * and purged. Stop and cancel requests are checked between steps and end the pass early through
 * StopException. afterExecution turns the stop/cancel flags, the exception flag and the two counts
 * into the task's final status.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ResumePolicyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);
	
	@Autowired
	private PolicyUtils policyUtils;

	private RecoveryTaskContext tc;

	private UserContext userId;

	/**
	 * Set as soon as process starts, so the next call to next returns null and the chunk loop ends
	 * after a single item.
	 */
	private boolean isProcessed = false;
	/**
	 * Set only when process catches an unexpected exception; afterExecution turns it into FAILED.
	 */
	private boolean isException = false;
	
	/**
	 * Both counts feed afterExecution: 4 deleted and 4 purged gives COMPLETED, 4 and 2 gives
	 * PARTIAL, and 4 and 0 gives FAILED.
	 */
	int deletedPolicySize = 0;
	int purgedPolicySize = 0;
	
	public abstract String getServiceId(String taskType);
	public abstract Set<String> getResumeActions();

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	@Override
	public void beforeExecution(TaskContext context) {
		// Must run before next, process and afterExecution, which all read tc without a null
		// check.
		this.tc = RecoveryTaskContext.getContext(context);
		tc.resetStatus();
		this.userId = context.getJobsessionContext().getRunAsUserContext();

	}

	/*
	 * The chunks don't carry any data, so next() returns an object one time
	 * and nothing the second time.
	 * 
	 * @see com.syncsort.dp.xsb.job.executor.ChunkExecutor#next()
	 */
	@Override
	public Object next() {
		// A cancel request ends the chunk loop before any work and marks the task FAILED with a
		// CANCELLED result.
		if (tc.isCancelling()) {
			tc.setStatus(XSBStatus.FAILED);
			tc.setResult(XSBStatus.CANCELLED.name());
			return null;
		}

		if (!isProcessed) {
			return new Object();
		} else {
			return null;
		}
	}

	@Override
	public Object process(Object item) {
		// Set before any work so the placeholder item is handed out once, whatever the outcome.
		isProcessed = true;
		
		String serviceId = getServiceId(tc.getTaskType());

		String taskName = tc.getTaskDisplayName();
		
		try {
			Set<String> resumeActions = getResumeActions();
			ResumePolicyHelper rph = policyUtils.getResumePolicyHelper(serviceId, resumeActions, userId);
			// Zero or less skips deletion; getOnDemandRetentionDays also returns 0 when the
			// preference is unset or can't be read.
			int onDemandRetentionDays = getOnDemandRetentionDays();
			// Remove expired on-demand policies first
			if (onDemandRetentionDays <= 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ONDEMAND_RETENTION_SKIPPING, onDemandRetentionDays, taskName);
			} else {
				Set<String> deletedJobIds = rph.deleteOnDemandPolicies(onDemandRetentionDays);
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ONDEMAND_RETENTION_DELETED, deletedJobIds.size(), deletedJobIds, onDemandRetentionDays, taskName);
			}
			checkIfStopping();
			List<String> pendingJobSessionNames = rph.findPendingJobSessions();
			List<String> deletedPolicyNames = rph.getDeletedPolicyNames();
			deletedPolicySize = deletedPolicyNames.size();
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_FOUND_DELETED_POLICIES, deletedPolicySize, deletedPolicyNames, taskName); 
			// With no pending sessions the code goes straight to purging.
			if (!pendingJobSessionNames.isEmpty()) {
				checkIfStopping();
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_FOUND_PENDING_SESSIONS, pendingJobSessionNames.size(), taskName);
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_RESUMING_SESSIONS, serviceId);
				// Try to resume pending sessions as a best-effort cleanup
				List<String> params = new ArrayList<String>();
				// The option travels as a "key=value" string, here "isBestEffortCleanup=true".
				params.add("isBestEffortCleanup" + "=" + Boolean.TRUE.toString());
				rph.resumeJobPendingSessions(params);
				List<String> resumedPolicyNamesNames = rph.getResumedPolicyNames();
				if (!resumedPolicyNamesNames.isEmpty()) {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_RESUMED_SESSIONS, resumedPolicyNamesNames.size(), resumedPolicyNamesNames, taskName);
				}
				// Lets wait for the session to complete
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_WAITING_SESSIONS, taskName);
				// Loops until the helper reports that the sessions are done; a stop or cancel
				// request is the only other way out.
				while (!rph.waitForJobSessionsToComplete()) {
					checkIfStopping();
				}
			}
			
			List<String> purgedPolicyNames = rph.purgePolicies();
			purgedPolicySize = purgedPolicyNames.size();
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INFO_PURGED_DELETED_POLICIES, purgedPolicySize, purgedPolicyNames, taskName);
		} catch (StopException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.INFO_MAINTENANCE_TASK_STOPPING, taskName);
		} catch (Exception e) {
			logger.info("Exception occured in recovery policy cleanup " + e);
			isException = true;
		}
		return null;
	}
	
	/**
	 * Only an Integer value counts; a missing value, another type or a lookup failure all give 0,
	 * which disables on-demand deletion.
	 */
	private int getOnDemandRetentionDays() {
		try {
			PreferenceService ps = preferenceServiceFactory.getService();
			Object obj = ps.getValue("pref.job.maintenance.ondemandrecovery");
			
			if (!(obj instanceof Integer)) {
				return 0;  // Not configured, so on-demand retention is skipped.
			} else { 
				return ((Integer) obj).intValue();
			}
		} catch (Exception e) {
			logger.info("Failed to get " + "pref.job.maintenance.ondemandrecovery", e);
			return 0;
		}
	}
	
	static public class StopException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Thrown rather than returned so that process can abandon its remaining steps from any point,
	 * including inside the wait loop.
	 */
	private void checkIfStopping() throws StopException {
		if (tc.isStopping() || tc.isCancelling()) {
			throw new StopException();
		}
	}
	
	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// The order sets priority: stopping, then cancelling, then an exception, then the policy
		// counts.
		if(tc.isStopping()) {
			tc.setStatus(XSBStatus.STOPPED);
		} else if(tc.isCancelling()) {
			tc.setStatus(XSBStatus.FAILED);
		} else if(isException) {
			tc.setStatus(XSBStatus.FAILED);
		} else if ((deletedPolicySize > 0) && (purgedPolicySize == 0)) {
			tc.setStatus(XSBStatus.FAILED);
		} else if ((deletedPolicySize > 0) && (purgedPolicySize < deletedPolicySize)) {
			tc.setStatus(XSBStatus.PARTIAL);
		} else {
			tc.setStatus(XSBStatus.COMPLETED);
		}
		
		// The result is cleared and then overwritten if a cancel arrived, so cancellation always
		// ends as FAILED with a CANCELLED result, matching next.
		tc.setResult("");
		if (tc.isCancelling()) {
			tc.setStatus(XSBStatus.FAILED);
			tc.setResult(XSBStatus.CANCELLED.name());
		}
	}
}
