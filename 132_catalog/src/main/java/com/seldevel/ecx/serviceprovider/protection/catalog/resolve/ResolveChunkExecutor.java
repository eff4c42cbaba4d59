/*
 * Decides which catalog task to start for a job session and returns its parameters. next yields
 * one placeholder item and process passes it through, so all the work is in consume. It builds
 * base JobTaskParameters and reads the session's SWF policy info. Replication, SPP offload and SPP
 * archive offload backups become replication tasks and everything else becomes a protection task.
 * JobAndTaskContextUtils then adds pre- and post-snapshot tasks under a native admin session that
 * is deleted afterwards. A protection-kind policy with Spectrum Protect offload fails the task
 * instead.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.resolve;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogResolveChunkExecutor")
@Scope("prototype")
public class ResolveChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutor.class);

	private TaskContext taskContext;
	private boolean						processed	= false;
	@Autowired
	private AuthService authService;

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Create the catalog protection or replication chunk based on the policy type.

		List<JobTaskParameters> jobParams = new ArrayList<>();
		JobTaskParameters jp = this.getTaskParameters();

		// policyAction is only logged; the choice of task depends on swfPolicyInfo alone.
		String policyAction = (String) taskContext.getJobsessionContext().getProperty("action");
		logger.info("Policy Action :" +policyAction);
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

			// The JOB_CONTEXT_SWF_POLICY_INFO session property must be set, or this dereference
			// throws NullPointerException.
			if (isReplicationType(swfPolicyInfo)) {
				jp.setTaskType("Replication");
				jp.setTaskExecutorType("CATALOG_REPLICATION_TASK");
			} else {
				// Checked only on the protection branch; a replication-type policy goes ahead even
				// when this flag is set.
				if(swfPolicyInfo.isSpectrumProtectOffLoad())
				{
					logger.error("Spectrum protect offload is not supported for applications");
					SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
					if(summaryTaskInfo != null){
						summaryTaskInfo.setExecutionResult(XSBStatus.FAILED);
					}
					// This is the key that ResolveTaskExecutor.afterExecution reads last to
					// override its result status, so FAILED reaches the result even though no
					// exception is thrown.
					taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
					return Collections.emptyList();
				}
				jp.setTaskType("Protection");
				jp.setTaskExecutorType("CATALOG_PROTECTION_TASK");
			}
		
		jobParams.add(jp);
		
		List<JobTaskParameters> jtp = null;
		// The session is obtained before the try, so the finally block deletes it whether or not
		// adding the snapshot tasks throws.
		String sId = authService.loginAsNativeAdminUser().getID();
		try {
			jtp = JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(),
					jobParams, sId);
		} finally {
			authService.deleteSession(sId);
		}
		return jtp;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// No action.
	}

	private boolean isReplicationType(SWFPolicyInfo swfPolicyInfo) {
		return swfPolicyInfo.isReplicationBackup() || swfPolicyInfo.isSppOffloadBackup()
				|| swfPolicyInfo.isSppArchiveOffloadBackup();
	}

	/**
	 * Holds the fields that both task kinds share; consume then sets the task type and executor
	 * type.
	 */
	private JobTaskParameters getTaskParameters() {
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskName("basicOneStepJob");
		// Example: session id 42 gives the resource id "42_10".
		String resourceId = "" + (taskContext.getSessionId()) + "_" + 10;
		jp.setResourceId(resourceId);
		jp.setWeight(1);
		return jp;
	}
}
