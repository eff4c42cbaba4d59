/*
 * Drives one application-protection job session through its life and reacts to policy lifecycle
 * events. Per run, createJobTaskParameters logs in as the run-as user, builds the job helper and
 * storage-workflow helper, and works out which sub-policy to run. It flags the session as a
 * duplicate when a clashing session is live, then returns a resolve task wrapped with pre-script
 * tasks. beforeExecution then attaches catalog providers, and afterExecution ends the login
 * session and hands back statistics. Separately, notify maps CREATE, CREATED, DELETE and UPDATE
 * events to job actions, helper calls and schedule changes. Most state is shared through named
 * properties on the session context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.schema.SchemaNameValue;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobSchedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Schedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a fresh instance on each lookup, so the per-session fields
 * below belong to one executor instance and are not shared across sessions.
 */
@Component("protectApplicationJobExecutorCal")
@Scope("prototype")
public class ProtectionJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(ProtectionJobExecutor.class);
	/**
	 * Built lazily by getJobOptions and then reused, so later calls adjust the same object.
	 */
	private JobOptions jobOptions;
	/**
	 * Set by createJobTaskParameters or resumeExecution. Every later method reads properties from
	 * it, so one of those two must run first.
	 */
	private JobsessionContext jobSessionContext;
	/**
	 * When positive, raises the thread limit in getJobOptions. It starts at zero, which leaves the
	 * default.
	 */
	private int replicationMaxTasks = 0;
	private Long startTime;
	/**
	 * Taken from the first entry of the storage-workflow map. If that map is empty, this and
	 * swfName stay null.
	 */
	private String swfID;
	private String swfName;
	/**
	 * Sub-policy type chosen for this run. createJobTasks reads it to build post-script tasks, so
	 * it must be set before post-processing.
	 */
	private String subPolicyType;
	/**
	 * Collects the sub-policy selected for this run. It is published under
	 * JOB_CONTEXT_SWF_POLICY_INFO.
	 */
	private SWFPolicyInfo swfPolicyInfo = new SWFPolicyInfo();
	/**
	 * Created at most once per instance. Repeated beforeExecution calls reuse it and only
	 * re-publish it on the context.
	 */
	private ProtectionCatalogProviderContext recoveryCatalogProvider;
	/**
	 * This same list object goes on the context as JOB_STATISTICS, so entries that tasks add to it
	 * there show up here. afterExecution reads the context value back.
	 */
	private List<JobSessionResourceStatistics> statistics = new ArrayList<JobSessionResourceStatistics>();
	/**
	 * Maps a sub-policy type to the label offered in the start action. Types not listed fall back
	 * to the raw type string, and both VMCOPY and BACKUP show as Backup.
	 */
	private static final Map<String, String> subPolicyDisplayNames;

	static {
		subPolicyDisplayNames = new HashMap<String, String>();
		subPolicyDisplayNames.put("VMCOPY", "Backup");
		subPolicyDisplayNames.put("BACKUP", "Backup");
		subPolicyDisplayNames.put("REPLICATION", "Replicate");
		subPolicyDisplayNames.put("SPPOFFLOAD", "Copy");
		subPolicyDisplayNames.put("SPPARCHIVE", "Archive");
		subPolicyDisplayNames.put("SNAPSHOT", "Snapshot");
	}

	/**
	 * Rebuilt by createApplicationJobHelperInstance on every start or resume. It answers
	 * sub-policy type, subtype and id lookups by sub-policy name.
	 */
	private ProtectionJobHelper jobHelper;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
	
	@Autowired
	private AuthService authService;

	@SuppressWarnings("unchecked")
	@Override
	public JobTaskParameters createJobTaskParameters(
			JobsessionContext jobContext) {
		// The context must be stored before createApplicationJobHelperInstance, which reads the
		// policy snapshot, job id and userSessionId from it.
		jobSessionContext = jobContext;
		startTime = System.currentTimeMillis();
		// Seeds shared containers on the context that later tasks fill in. The statistics list is
		// this instance's own field.
		jobContext.setProperty("SUMMARY_TASK_INFO",
				new ArrayList<Map<String, String>>(0));
		jobContext.setProperty("JOB_STATISTICS", this.statistics);
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());

		// The login must come first because createApplicationJobHelperInstance reads userSessionId
		// back from the context. afterExecution deletes this session.
		SessionIdentifier sessionId = authService.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionId);
		createApplicationJobHelperInstance();

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(
						jobContext.getPolicySnapshot().getSpec(), jInfo);
		jobSessionContext.setProperty("SWF_HELPER", swfHelper);
		
		// A TRIGGER property marks a triggered run carrying a map with subpolicy_id. Without it
		// the run is manual and resolved from the actionname property.
		Object triggerData = jobContext.getProperty("TRIGGER");
		// Sub-policies filtered by policy subtype. This map's size decides the single-sub-policy
		// rule below.
		Map<String, String> allSubPolicies = getSubPolicies(
				swfHelper.getSubPolicies(), jobSessionContext
						.getPolicySnapshot().getSubType());

		Map<String, String> swfs = swfHelper.getStorageWorkFlows();
		Iterator<Map.Entry<String, String>> iterator = swfs.entrySet()
				.iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, String> swf = iterator.next();
			swfID = swf.getKey();
			swfName = swf.getValue();
		}

		// A duplicate is flagged, not rejected. Three cases set it: only one sub-policy exists
		// while any live session runs, a live session's action cannot be read, or a live session
		// runs the same action, compared case-insensitively.
		boolean duplicate = false;
		String subPolicyName = null;
		String actionName = null;
		if (triggerData != null) {
			// The trigger is cast to a map without checking, so a trigger of any other type fails
			// here with ClassCastException.
			Map<?, ?> metadata = (Map<?, ?>) triggerData;
			subPolicyName = (String) metadata.get("subpolicy_id");
			actionName = subPolicyName;
			List<JobsessionDTO> jobSessions = jobContext.getLiveJobsessions();
			int sessionCount = jobSessions.size();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.JOBSESSION_COUNT, new Object[] { jobSessions
							.size() }));
			// With a single sub-policy every live session must be running it, so any live session
			// counts as a duplicate.
			if (allSubPolicies.entrySet().size() == 1) {
				if (sessionCount > 0) {
					logger.info(messageSource.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.POLICY_SINGLE_SUBPOLICY_TRYING_RUN));
					duplicate = true;
				}
			}

			for (JobsessionDTO jobDTO : jobSessions) {
				String dtoActionName = getAction(jobDTO);
				// A live session whose action cannot be determined is treated as a clash, so
				// unknown work blocks this run.
				if (dtoActionName == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_DETERMINE_JOBS_RUNNING_POLICY
									.toString(), new Object[] {});
					duplicate = true;
				}
				if (dtoActionName != null
						&& dtoActionName.equalsIgnoreCase(actionName))
					duplicate = true;
			}
		} else {
			actionName = (String) jobSessionContext.getProperty("actionname");
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ACTION, new Object[] { actionName }));
			// Maps the requested action name to a sub-policy name among the filtered sub-policies.
			// A null result means the action matches none of them and ends the run below.
			subPolicyName = PolicyUtils
					.getSubPolicyNameFromActionName(jobSessionContext,
							allSubPolicies);
			actionName = subPolicyName != null ? subPolicyName : actionName;

			// The exception message uses the raw action name here, because subPolicyName is null.
			if (subPolicyName == null)
				throw new XSBException("Operational Protection Type "
						+ actionName + " is not supported by " + swfName);

			List<JobsessionDTO> jobSessions = jobContext.getLiveJobsessions();
			int sessionCount = jobSessions.size();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.JOBSESSION_COUNT, new Object[] { jobSessions
							.size() }));
			if (allSubPolicies.entrySet().size() == 1) {
				if (sessionCount > 0) {
					logger.info(messageSource.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.POLICY_SINGLE_SUBPOLICY_TRYING_RUN));
					duplicate = true;
				}
			}

			for (JobsessionDTO jobDTO : jobSessions) {

				String dtoActionName = getAction(jobDTO);

				if (dtoActionName == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_DETERMINE_JOBS_RUNNING_POLICY
									.toString(), new Object[] {});
					duplicate = true;
				}
				if (dtoActionName != null
						&& dtoActionName.equalsIgnoreCase(actionName))
					duplicate = true;
			}
		}

		// Both branches above leave subPolicyName set, so these helper lookups run for either kind
		// of run.
		String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
		this.subPolicyType = subPolicyType;
		String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
		

		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName(), jobContext
						.getPolicySnapshot().getId(), subPolicySubType);

		String subpolicyId = jobHelper.getSubPoilicyId(subPolicyName);

		// Replication sub-policies are recorded with the fixed subtype REPLICATION. Every other
		// type keeps the helper's subtype.
		if (subPolicyType.equals("REPLICATION")) {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType,
					"REPLICATION", subPolicyName);
		} else {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType,
					subPolicySubType, subPolicyName);
		}
		jobSessionContext.setProperty(
				"JOB_CONTEXT_SWF_POLICY_INFO",
				swfPolicyInfo);
		// Later tasks read the duplicate flag from the context and decide whether to go on.
		jobSessionContext.setProperty("duplicate", duplicate);
		jobSessionContext.setProperty("action", subPolicyType);
		jobSessionContext.setProperty("storageworkflowname",
				swfName);
		jobSessionContext.setProperty("storageworkflowid", swfID);

		// The workflow name and id go into both the transient and the persistent properties, so
		// they outlive the in-memory session.
		jobSessionContext.setPersistentProperty(
				"storageworkflowname", swfName);
		jobSessionContext.setPersistentProperty("storageworkflowid",
				swfID);

		// The resolve task carries the workflow name and id as task parameters too. Pre-script
		// tasks for the chosen sub-policy type are then added around it.
		JobTaskParameters jp = new JobTaskParameters();
		createResolveJobTaskParameters(jp);
		jp.setParameter("storageworkflowname", swfName);
		jp.setParameter("storageworkflowid", swfID);
		return JobAndTaskContextUtils.addPreScriptJobTask(jobSessionContext, jp,
				subPolicyType);
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobsessionContext) {
		// The recovery provider is created only once, but the application catalog provider is
		// created new on each call. Both are published on the context for tasks to use.
		initRecoveryCatalogProvider();
		initHLOCatProvider();
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		// MULTIPLEINSTANCE launch mode and pre and post event notification are set on every call.
		// The thread limit is raised only when replicationMaxTasks is positive: for example 4
		// gives 6 threads.
		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}
		if (replicationMaxTasks > 0) {
			jobOptions.setMaxThreads(replicationMaxTasks + 2);
		}
		jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobsessionContext) {
		// A resumed session may reach a new instance, so the login, job helper and workflow helper
		// are rebuilt here in the same order as at start.
		jobSessionContext = jobsessionContext;
		
		SessionIdentifier sessionId = authService.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionId);
		createApplicationJobHelperInstance();
		
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(
						jobsessionContext.getPolicySnapshot().getSpec(), jInfo);
		jobSessionContext.setProperty("SWF_HELPER", swfHelper);
		Object triggerData = jobSessionContext.getProperty("TRIGGER");
		// The sub-policy is chosen the same way as at start, from the trigger or else from the
		// action name. Only subPolicyType is restored, which is what post-processing needs.
		String subPolicyName = triggerData != null
				? (String) ((Map<?, ?>) triggerData).get("subpolicy_id")
				: PolicyUtils.getSubPolicyNameFromActionName(jobSessionContext,
						getSubPolicies(swfHelper.getSubPolicies(), jobSessionContext
								.getPolicySnapshot().getSubType()));
		subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName,
			int existingTaskCount) {

		// Only the post-processing action produces tasks, the post-script ones for the current
		// sub-policy type. Any other action name, including null, returns null.
		if (actionName != null && actionName.equals("JobPostProcessingAction")) {
			return JobAndTaskContextUtils.addPostScriptJobTask(jobSessionContext, subPolicyType);
		}
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return jobSessionContext;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		ExecutionResult result = new ExecutionResult();
		// Ends the login made at start or resume. It reads the identifier back from the context,
		// so the property must not be replaced in between.
		authService.deleteSession((SessionIdentifier) jobSessionContext.getProperty("userSessionId"));
		// Reads the list back from the context, which may differ from the one placed there if a
		// task replaced the property. It is returned under the key statistics.
		statistics = (List<JobSessionResourceStatistics>) jobSessionContext
				.getProperty("JOB_STATISTICS");
		Map<String, Object> tmp = new HashMap<String, Object>();
		tmp.put("statistics", statistics);
		result.setProperties(tmp);
		return result;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobsessionContext) {
		return null;
	}

	/**
	 * Event names are matched exactly and case-sensitively, and other events are only logged. A
	 * new helper is built for every event, so no state carries over from one event to the next.
	 */
	public void notify(JobEvent jobEvent) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.NOTIFY_EVENT, new Object[] { jobEvent.getEvent() }));

		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent,
				storageWorkflowPolicyHelperFactory, messageSource);

		// CREATE only attaches start and cancel actions to the job. CREATED calls the helper's
		// create and then makes one schedule per sub-policy.
		if (jobEvent.getEvent().equals("CREATE"))
			setJobActions(job, jobEvent);

		if (jobEvent.getEvent().equals("CREATED"))
			jobCreateActions(job, jobEvent);

		if (jobEvent.getEvent().equals("DELETE"))
			jobDeleteActions(job, jobEvent);

		if (jobEvent.getEvent().equals("UPDATE"))
			jobUpdateActions(job, jobEvent);
	}

	private void jobCreateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		job.create();

		// Schedules are keyed by the filtered sub-policy keys. Each key is resolved to a name
		// before its schedule object is built.
		Map<String, Object> schedules = getSubPolicySchedules(job, jobEvent
				.getJob().getSubType());
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SCHEDULES_CREATE, new Object[] { schedules }));

		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();

			Schedule sched = new ProtectionJobSchedule(schedule,
					jobEvent.getSessionId(), jobEvent.getJob().getId()
							.toString(), subPolicyId, subPolicyName);
			sched.createSchedule();
		}
	}

	private void jobDeleteActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// The helper delete uses the admin session, while the schedule deletions below use the
		// event's session id.
		job.delete(jobEvent.getAdminSessionId());

		Map<String, Object> schedules = getSubPolicySchedules(job, jobEvent
				.getJob().getSubType());
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SCHEDULES_DELETE, new Object[] { schedules }));
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();

			Schedule sched = new ProtectionJobSchedule(schedule,
					jobEvent.getSessionId(), jobEvent.getJob().getId()
							.toString(), subPolicyId, subPolicyName);
			sched.deleteSchedule();
		}
	}

	/**
	 * Builds a synthetic event from the policy snapshot, the job id and the user session, so the
	 * same helper type serves both lifecycle events and job runs. The job id string must parse as
	 * a long.
	 */
	private void createApplicationJobHelperInstance() {
		JobEvent jobEvent = new JobEvent();
		jobEvent.setPolicy(jobSessionContext.getPolicySnapshot());
		SessionIdentifier sessionId = (SessionIdentifier) jobSessionContext.getProperty("userSessionId");
		jobEvent.setSessionId(sessionId.getID());
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(jobSessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl("http://localhost:8082/api/endeavour/job/");
		this.jobHelper = new ProtectionJobHelperSWF(jobEvent,
				storageWorkflowPolicyHelperFactory, messageSource);
		jobSessionContext.setProperty("JOB_HELPER", jobHelper);
	}

	private Map<String, Object> getSubPolicySchedules(ProtectionJobHelper job,
			String subType) {
		// Holds one entry per filtered sub-policy. A sub-policy with no schedule still gets an
		// entry holding whatever the helper returned for it.
		Map<String, Object> backupSchedules = new HashMap<String, Object>();

		Map<String, String> subPolicies = getSubPolicies(job.getSubPolicies(),
				subType);
		for (Map.Entry<String, String> subPolicyEntry : subPolicies.entrySet()) {
			String subPolicyName = subPolicyEntry.getKey();
			Object backupSchedule = job.getSubPolicySchedule(subPolicyName);
			backupSchedules.put(subPolicyName, backupSchedule);
		}

		return backupSchedules;
	}

	private void jobUpdateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// The job's action set is rebuilt before the helper update runs. Each schedule then
		// updates with the admin session when there is one, else the event's session.
		setJobActions(job, jobEvent);
		job.update(jobEvent.getAdminSessionId());

		Map<String, Object> schedules = getSubPolicySchedules(job, jobEvent
				.getJob().getSubType());
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SCHEDULES_UPDATE, new Object[] { schedules }));
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();

			Schedule sched = new ProtectionJobSchedule(schedule,
					(jobEvent.getAdminSessionId() != null) ? jobEvent
							.getAdminSessionId() : jobEvent.getSessionId(),
					jobEvent.getJob().getId().toString(), subPolicyId,
					subPolicyName);
			sched.updateSchedule();
		}
	}

	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent) {

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());

		Map<String, String> subPolicies = getSubPolicies(
				job.getSubPolicies(), jobEvent.getJob().getSubType());

		Set<JobAction> jobActions = null;
		// More than one sub-policy gives a start action that asks which one to run. A single
		// sub-policy, or none, gives a plain start with no parameters. Both cases add the cancel
		// action.
		if (subPolicies.size() > 1) {
			jobActions = new HashSet<JobAction>();
			JobAction jobAction = getJobAction(job, jobEvent);
			jobActions.add(jobAction);
			JobAction jobAction2 = getJobActionCancel(subPolicies);
			jobActions.add(jobAction2);
		} else {
			jobActions = new HashSet<JobAction>();
			JobAction jobAction = getJobStartAction(subPolicies);
			jobActions.add(jobAction);
			JobAction jobAction2 = getJobActionCancel(subPolicies);
			jobActions.add(jobAction2);

		}

		jobEvent.getJob().updateActions(jobActions);
	}

	public final JobAction getJobActionCancel(Map<String, String> wfs) {

		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		// The cancel action carries one boolean parameter, built by getJobCancelParameters, which
		// defaults to true.
		action.setParameters(getJobCancelParameters(wfs));
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;
	}

	public final JobAction getJobAction(ProtectionJobHelper jobHelper,
			JobEvent jobEvent) {

		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setParameters(getJobActionParameters(jobHelper, jobEvent));
		action.setActionType(JobAction.JobActionType.START);

		return action;
	}

	public final JobAction getJobStartAction(Map<String, String> wfs) {

		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	/**
	 * True only when the sub-policy's destination resource type is cloud, compared
	 * case-insensitively. A missing target, a missing type or any exception gives false, and the
	 * exception is logged at info level.
	 */
	private boolean isObjectStorageBackup(ProtectionJobHelper jobHelper,
			String subPolicyName) {
		try {
			Map<String, Object> destinationTarget = jobHelper
					.getDestinationTarget(subPolicyName);
			if (destinationTarget == null) {
				return false;
			}
			String destinationResourceType = jobHelper
					.getResourceType(destinationTarget);
			if (destinationResourceType == null) {
				return false;
			}
			return destinationResourceType.equalsIgnoreCase("cloud");
		} catch (Exception e) {
			logger.info("Failed to check if object storage backup:", e);
			return false;
		}
	}

	public Map<String, Object> getJobActionParameters(
			ProtectionJobHelper jobHelper, JobEvent jobEvent) {

		List<Object> nameValueList = new ArrayList<Object>();

		// Entries follow the filtered map's order, which is the order of the helper's map because
		// getSubPolicies keeps insertion order.
		Map<String, String> wfs = this.getSubPolicies(jobHelper.getSubPolicies(),
				jobEvent.getJob().getSubType());

		boolean hasSnapshot = false;
		// Snapshot goes to the front and Backup right after it, while others keep their order. For
		// example, BACKUP, SNAPSHOT, REPLICATION gives [Backup], then [Snapshot, Backup], then
		// [Snapshot, Backup, Replicate]. Index 1 is valid whenever hasSnapshot is true, since a
		// snapshot entry is already in the list.
		for (Map.Entry<String, String> entry : wfs.entrySet()) {
			String displayName = subPolicyDisplayNames.get(entry.getValue());
			if (displayName == null)
				displayName = entry.getValue();

			if (displayName.equalsIgnoreCase("Snapshot")) {
				nameValueList.add(0, new SchemaNameValue(displayName, entry
						.getKey()));
				hasSnapshot = true;
			} else if (displayName.equalsIgnoreCase("Backup")) {
				if (isObjectStorageBackup(jobHelper, entry.getKey())) {
					displayName = "Backup to object storage";
				}
				if (hasSnapshot) {
					nameValueList.add(1, new SchemaNameValue(displayName, entry
							.getKey()));
				} else {
					nameValueList.add(0, new SchemaNameValue(displayName, entry
							.getKey()));
				}
			} else {
				nameValueList.add(new SchemaNameValue(displayName, entry.getKey()));
			}
		}

		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(Boolean.TRUE);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(Boolean.FALSE);
		// The first entry, normally the snapshot or backup, becomes the default. An empty list
		// leaves no default.
		if (nameValueList.size() > 0) {
			si.setDefaultValue(nameValueList.get(0));
		}
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("actionname", si);

		return parameters;
	}

	public Map<String, Object> getJobCancelParameters(Map<String, String> wfs) {

		SchemaItem si = new SchemaItem();
		si.setType("boolean");

		// The prompt text comes from the message catalog. The parameter is a required yes or no
		// choice under the key catalogCompletedObjects.
		String message = LogUtil.getMessage(null,
				LogMessages.JOBACTION_PROMPT_CATALOGCOMPLETEDOBJECTS, new Object[] {});
		si.setPromptText(message);
		si.setRequired(Boolean.TRUE);
		si.setName("Cancel");
		si.setValues(new ArrayList<Object>(Arrays.asList(Boolean.TRUE,
				Boolean.FALSE)));
		si.setAllowMultipleValue(Boolean.FALSE);
		si.setDefaultValue(Boolean.TRUE);
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("catalogCompletedObjects", si);

		return parameters;
	}

	private void createResolveJobTaskParameters(JobTaskParameters jp) {

		// The resolve task has weight zero and names the resolve task executor type. The policy
		// description lines are logged as a side effect.
		jp.setJobsessionId(jobSessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		// the session id stands in as a placeholder resource id
		jp.setResourceId(jobSessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("APPLICATION_PROTECTION_CAL_RESOLVE_TASK");
		protectionApplicationPolicyDescription(jobSessionContext
				.getPolicySnapshot().getName());

	}

	private void protectionApplicationPolicyDescription(String policyName) {
		// Only the text before the first underscore picks the description. For example, file_daily
		// gives file, and a name with no underscore is used whole. Matching is case-sensitive, so
		// any other prefix takes the default lines.
		policyName = policyName.split("_")[0];
		switch (policyName) {
		case "sql":
		case "oracle":
		case "db2":
		case "mongo":
		case "exchange":
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.SQL_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[] {});
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.SQL_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[] {});
			break;
			
		case "k8s":
		case "openshift":
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.CONTAINERS_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[] {});
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[] {});
			break;
		case "office365":
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.OFFICE365_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[] {});
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.OFFICE365_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[] {});
			break;
		case "file":
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.FILESYSTEM_PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[] {});
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[] {});
			break;

		default:
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[] {});
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[] {});
			break;
		}
	}

	private void initRecoveryCatalogProvider() {
		if (recoveryCatalogProvider == null) {
			// Connects to the catalog named recovery and casts the result. The connection is
			// opened only when no provider exists yet.
			recoveryCatalogProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog(
							("recovery"), null).connect(null), jobSessionContext,
					messageSource);
		}
		jobSessionContext.setProperty("RECOVERY_CATALOG_PROVIDER",
				this.recoveryCatalogProvider);
	}

	private String getAction(JobsessionDTO jobDTO) {
		// Prefers a string actionname parameter, then falls back to the subpolicy_id in a TRIGGER
		// map. If the trigger map has no subpolicy_id the result is still null, and the caller
		// counts that as a clash.
		Object dtoActionName = jobDTO.getParams().get("actionname");
		if (dtoActionName != null && dtoActionName instanceof String) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_ACTIONNAME_GET_SUBPOLICYNAME));
			return (String) dtoActionName;
		}

		Object trigger = jobDTO.getParams().get("TRIGGER");
		if (trigger != null && trigger instanceof Map<?, ?>) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_TRIGGER_GET_SUBPOLICYNAME));
			return (String) ((Map<?, ?>) trigger).get("subpolicy_id");
		}

		return null;
	}

	private void initHLOCatProvider() {

		// Opens the catalog named application and wraps it with the session context. The result is
		// published as appCatalogProvider.
		String dbNamePrefix = "application";
		AppCatalogProviderContext appCatalogProviderContext = new AppCatalogProviderContext(
				(ApplicationCatalogProvider) catalogFactory
						.getCatalog(dbNamePrefix, null).connect(null),
				jobSessionContext, messageSource);

		jobSessionContext.setProperty("appCatalogProvider",
				appCatalogProviderContext);
	}

	// LOGBACKUP sub-policies are kept only for the sql subtype
	private Map<String, String> getSubPolicies(
			Map<String, String> subPolicies, String subType) {
		// Builds a new LinkedHashMap and leaves the input untouched. For example, with subtype
		// file, {a: BACKUP, b: LOGBACKUP, c: SNAPSHOT} becomes {a: BACKUP, c: SNAPSHOT}, and with
		// subtype SQL in any case all three are kept.
		Map<String, String> sp = new LinkedHashMap<String, String>();

		for (Map.Entry<String, String> entry : subPolicies.entrySet()) {
			if (!subType.equalsIgnoreCase("sql")) {
				if (entry.getValue().equalsIgnoreCase("LOGBACKUP"))
					continue;
			}
			sp.put(entry.getKey(), entry.getValue());
		}
		return sp;
	}
}
