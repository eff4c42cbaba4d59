/*
 * Decides which single follow-on task a CAL application protection job should run next, and builds
 * the parameters for it. beforeExecution stores the task context, which consume later reads. next
 * hands out one placeholder item and process passes it through unchanged. consume reads the SWF
 * policy info from the job session, copies the sub-policy fields into the task parameters and
 * picks a task type and executor from the policy flags. It then surrounds that task with pre- and
 * post-snapshot tasks under a temporary native admin session; a Spectrum Protect offload policy
 * instead marks the task failed and schedules nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.resolve;

import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * With prototype scope Spring creates a new instance for each lookup, so the processed flag and
 * taskContext belong to one task only.
 */
@Component("appProtectResolveChunkExecutorCal")
@Scope("prototype")
public class ResolveChunkExecutor implements ChunkExecutor {

	private TaskContext taskContext;
	/**
	 * Makes next() return a non-null item once and null on every later call.
	 */
	private boolean processed = false;
	private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutor.class);
	/**
	 * Static and shared by all instances, filled once by the static block below. Actions that are
	 * not keys here fall back to the raw action string in consume.
	 */
	private static Map<String, String> actionsToMap = new HashMap<>(); 

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private AuthService authService;

	static {
		actionsToMap.put("BACKUP", "Main Policy(Backup to vSnap)");
		actionsToMap.put("REPLICATION", "Replication Policy");
		actionsToMap.put("SPPOFFLOAD", "Additional Protection(Offload)");
		actionsToMap.put("SPPARCHIVE", "Additional Protection(Archive)");
	}
	@Override
	public void beforeExecution(TaskContext context) {
		// Must run before consume, because consume and getTaskParameters both read taskContext.
		this.taskContext = context;
	}

	@Override
	public Object next() {
		if (!processed){
			processed = true;
			return new Object();
		} else {
			return null;
		}
	}

	@Override
	public Object process(Object o) {
		return o;
	}

	@Override
	public List<JobTaskParameters> consume(Object o) {

		List<JobTaskParameters> jobParams = new ArrayList<>();
		// consume needs this job session property to be present, since the branch below calls
		// methods on it.
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) ((this.taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_SWF_POLICY_INFO")));
		// Writes the sub-policy fields into the task parameters, which the next five lines read
		// back, so this call has to come first.
		getSubPolicyNameAndType(swfPolicyInfo);
		String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
		String subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
		String subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
		String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		String subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");
		String policyAction = (String) taskContext.getJobsessionContext().getProperty("action");
		// For example, action "REPLICATION" gives "Replication Policy", while an action that is
		// not mapped, such as "RESTORE", stays "RESTORE".
		String policyActionDisplayStr = actionsToMap.get(policyAction);
		if (policyActionDisplayStr == null) {
			policyActionDisplayStr = policyAction;
		}
		JobTaskParameters jp = this.getTaskParameters();
		// Replication is the default here; the branch below may replace it.
		jp.setTaskType("Replication");
		jp.setTaskExecutorType("APPLICATION_PROTECTION_CAL_REPLICATION_TASK");
		jp.setParameter("subpolicyType", subPolicyType);
		jp.setParameter("subpolicyId", subPolicyId);
		jp.setParameter("subpolicySubType", subPolicySubType);
		jp.setParameter("subpolicyName", subPolicyName);
		jp.setParameter("subpolicylabel", subPolicyLabel);
		// The order of checks sets precedence: replication, offload or archive first, then
		// Spectrum Protect offload, then log backup, otherwise plain protection. A policy flagged
		// as both replication and log backup therefore gets a Replication task.
		if(swfPolicyInfo.isReplicationBackup() || swfPolicyInfo.isSppOffloadBackup() || swfPolicyInfo.isSppArchiveOffloadBackup())
		{
			jp.setTaskType("Replication");
			jp.setTaskExecutorType("APPLICATION_PROTECTION_CAL_REPLICATION_TASK");
		}
		else if(swfPolicyInfo.isSpectrumProtectOffLoad())
		{
			// Spectrum Protect offload is not supported here, so the task fails
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,LogMessages.SPECTRUM_PROTECT_OFFLOAD_SUPPORTED_APPLICATIONS.toString(), new Object[0]);
			// The summary info may be missing, so it is only updated when present. The
			// TASK_COMPLETION_STATUS property is still set, and ResolveTaskExecutor.afterExecution
			// reads it to override the final status.
			SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		if(summaryTaskInfo!=null)
			summaryTaskInfo.setExecutionResult(XSBStatus.FAILED);
			taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
			// An empty list means no follow-on task is scheduled for this job.
			return Collections.emptyList();
		}
		else if(swfPolicyInfo.isLogBackup() )
		{
			jp.setTaskType("Logbackup");
			jp.setTaskExecutorType("APPLICATION_PROTECTION_CAL_LOG_BACKUP_TASK");
		}
		else
		{
			jp.setTaskType("Protection");
			jp.setTaskExecutorType("APPLICATION_PROTECTION_CAL_PROTECTION_TASK");
		}
		jobParams.add(jp);

		List<JobTaskParameters> jtp=null;

		// The admin session id is passed to the snapshot-task helper, and the finally block
		// deletes that session even if the helper throws.
		String sId = authService.loginAsNativeAdminUser().getID();
		try{
			jtp = JobAndTaskContextUtils.addPreAndPostSnapJobTask(this.taskContext.getJobsessionContext(), jobParams, sId);
		}
		finally{
			authService.deleteSession(sId);
		}

		return jtp;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

	/**
	 * Builds the shared base parameters. The resource id is the session id plus "_10", so session
	 * 42 gives "42_10". The weight is 1, and subaction is copied from the job session.
	 */
	private JobTaskParameters getTaskParameters() {
		JobTaskParameters jp = new JobTaskParameters();
		jp.setParameter("subaction", this.taskContext.getJobsessionContext().getProperty("subaction"));
		jp.setJobsessionId(this.taskContext.getSessionId());
		jp.setTaskName("basicOneStepJob");
		String resourceId = new StringBuilder().append(this.taskContext.getSessionId()).append("_")
				.append(10).toString();
		jp.setResourceId(resourceId);
		jp.setWeight(1);
		return jp;
	}

	/**
	 * Chooses one sub-policy name, then looks up its id and subtype by that name, while the type
	 * comes from getAnySubPolicyType.
	 */
	private void getSubPolicyNameAndType(SWFPolicyInfo swfPolicyInfo)
	{
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		this.taskContext.getParameters().setParameter("subpolicyName", subPolicyName);
		this.taskContext.getParameters().setParameter("subpolicyId", swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName));
		this.taskContext.getParameters().setParameter("subpolicyType", swfPolicyInfo.getAnySubPolicyType());
		this.taskContext.getParameters().setParameter("subpolicySubType", swfPolicyInfo.getSubPolicySubType(subPolicyName));
	}
}
