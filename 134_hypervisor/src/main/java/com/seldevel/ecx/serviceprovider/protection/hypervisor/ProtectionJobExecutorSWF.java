/*
 * Runs the hypervisor protection job through its lifecycle for a policy that has exactly one
 * storage workflow. createJobTaskParameters (or resumeExecution on a resumed session) logs in as
 * the run-as user, builds the job helper, works out which subpolicy is being run and returns the
 * resolve task wrapped with a pre-script task. beforeExecution attaches the catalog providers and
 * the job description. afterExecution settles the final status, sends the notification, releases
 * locks and writes per-VM summary lines. These phases pass data to each other through
 * JobsessionContext properties and instance fields, so one of the two entry methods must run
 * first. notify handles policy CREATE/CREATED/UPDATE/DELETE events on its own, building
 * start/cancel actions and one scheduler entry per subpolicy.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLockHolder;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.PolicyUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.schema.SchemaNameValue;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.executor.notify.NotificationRequest;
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
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each job run its own instance. This matters because sessionContext,
 * jobHelper, swfPolicyInfo and the catalog providers are per-run fields that earlier phases fill
 * and later phases read.
 */
@SuppressWarnings("unchecked")
@Component("hypervisorProtectionJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutorSWF implements JobExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorSWF.class);
	/**
	 * Persistent property key that afterExecution sets to true when a rerun session ends, next to
	 * the flag PolicyUtils.setJobAlreadyReRun records.
	 */
	private static final String HAS_JOBSESSION_ALREADY_RERUN = "hasJobAlreadyRerun";
	/**
	 * Assigned only by createJobTaskParameters and resumeExecution. The notification methods
	 * return early while it is still null, and every other phase dereferences it.
	 */
	private JobsessionContext sessionContext;
	/**
	 * Taken when the job starts or resumes. afterExecution hands it to the end-of-job log.
	 */
	private Long startTime;
	private JobOptions jobOptions;
	/**
	 * Built by createVmwareJobHelperInstance from the policy snapshot. It answers type, subtype,
	 * label, id and child lookups keyed by subpolicy name.
	 */
	private ProtectionJobHelper jobHelper;
	/**
	 * Each of the three catalog providers below is created at most once per instance. Later calls
	 * only put the same object into the session context again.
	 */
	private ProtectionCatalogProviderContext catalogProtectionProvider;
	private HypervisorCatalogProviderContext catalogHypervisorProvider;
	private StorageCatalogProviderContext catalogStorageProvider;
	/**
	 * Filled by createJobDescription and copied into the context by beforeExecution.
	 */
	private String jobDescription;
	/**
	 * swfID and swfName hold the key and value of the policy's single storage workflow entry.
	 */
	private String swfID;
	private String swfName;
	/**
	 * Collects id, type, subtype and name of the subpolicies being run. It is published as
	 * JOB_CONTEXT_SWF_POLICY_INFO, and printSummaryLogs uses its type to decide whether to log.
	 */
	private SWFPolicyInfo swfPolicyInfo = new SWFPolicyInfo();
	/**
	 * Read only in getJobOptions. A positive value sets max threads to value + 1; the initial 0
	 * leaves the thread count untouched.
	 */
	private int replicationMaxTasks = 0;
	/**
	 * The same list object is stored as JOB_STATISTICS so tasks can add to it. afterExecution
	 * reads the property back and returns whatever list it then holds.
	 */
	private List<JobSessionResourceStatistics> statistics = new ArrayList<JobSessionResourceStatistics>();
	/**
	 * Maps a subpolicy type to the label shown in the start-action menu. getJobActionParameters
	 * shows an unmapped type as the raw type string.
	 */
	private static final Map<String, String> subPolicyDisplayNames = new java.util.HashMap<String, String>();

	static {
		// VMCOPY and BACKUP both map to "Backup", so either type is moved to the front of the
		// start menu.
		subPolicyDisplayNames.put("VMCOPY", "Backup");
		subPolicyDisplayNames.put("BACKUP", "Backup");
		subPolicyDisplayNames.put("SPPOFFLOAD", "Copy");
		subPolicyDisplayNames.put("SPPARCHIVE", "Archive");
		subPolicyDisplayNames.put("REPLICATION", "Replicate");
		subPolicyDisplayNames.put("SP", "IBM Spectrum Protect Offload");
	}

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * Holds the default from the job.notification.status property, which init may replace.
	 * sendJobNotification only checks whether it equals "failed".
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;


	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs once the bean is injected. A non-null preference value replaces the configured default.
	 * A null value, or any exception from the preference service, leaves the default in place.
	 */
	@PostConstruct
	private void init() {
		try {
			String value = (String) (preferenceServiceFactory.getService())
				.getValue("pref.job.notification.status");
			if (value != null)
				notificationEnableStatus = value;
		} catch (Exception e) {
			// Keep the configured default if the preference service cannot
			// provide a value.
		}
	}

	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
	@Autowired
	private AuthService authService;
	@Autowired
	private JobObserverHandler jobObserverHandler;

	/**
	 * Create the depedency task parameter for resolve task.
	 *
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {
		// The resolve task uses the session id as its resource id and has weight 0. The caller
		// adds the workflow name and id as parameters afterwards.
		jp.setJobsessionId(sessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("HYPERVISOR_PROTECTION_RESOLVE_TASK");
	}

	/**
	 * Needs the userSessionId property to be set before it runs, because it calls getID on it. The
	 * same ID serves as both the user and the admin session. The job id string goes through
	 * Long.valueOf, so a non-numeric id throws NumberFormatException. The helper is also published
	 * as JOB_HELPER.
	 */
	private void createVmwareJobHelperInstance() {
		JobEvent jobEvent = new JobEvent();
		jobEvent.setPolicy(sessionContext.getPolicySnapshot());
		SessionIdentifier sessionId = (SessionIdentifier) sessionContext.getProperty("userSessionId");
		jobEvent.setSessionId(sessionId.getID());
		jobEvent.setAdminSessionId(sessionId.getID());
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(sessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl("http://localhost:8082/api/endeavour/job/");
		jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
		sessionContext.setProperty("JOB_HELPER", jobHelper);
	}

	/**
	 * Builds the job description shown in the UI:
	 *
	 * <subpolicy type>(<subpolicy label or name>), <followup subpolicy type>(<followup subpolicy name>)
	 *
	 * A follow-up subpolicy is a child marked to run after its parent.
	 *
	 * @param subPolicyName
	 * @param subPolicyType
	 * @param subPolicyLabel
	 */
	private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel) {
		// Example: type BACKUP, label "Gold", and one run-after-parent child entry rep1 →
		// REPLICATION give "BACKUP(Gold), REPLICATION(rep1)". With a null label the subpolicy name
		// goes inside the first parentheses.
		List<String> subPolicies = new ArrayList<String>();
		getSubPolicies(subPolicyName, subPolicies);
		StringBuilder description = new StringBuilder();
		if (subPolicyLabel != null) {
			description.append(subPolicyType + "(" + subPolicyLabel + ")");
		}
		else {
			description.append(subPolicyType + "(" + subPolicyName + ")");
		}

		for (String subPolicy : subPolicies) {
			description.append(", ");
			description.append(subPolicy);
		}
		jobDescription = description.toString();
	}

	private void getSubPolicies(String subPolicyName, List<String> subPolicies) {
		// Adds every direct run-after-parent child as value(key), then recurses into each of them.
		// All direct children of a node therefore come before any grandchild. Order among siblings
		// follows HashMap iteration, so it is not fixed.
		Map<String, String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);
		// Strip out the subpolicy which does not have "run_after_parent" in it.
		Map<String, String> subPoliciesMap = new java.util.HashMap<String, String>();
		for (Map.Entry<java.lang.String, java.lang.String> entry : allSubPoliciesMap.entrySet()) {
			if (jobHelper.isRunAfterParent(entry.getKey())) {
				subPoliciesMap.put(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<java.lang.String, java.lang.String> entry : subPoliciesMap.entrySet()) {
			subPolicies.add(entry.getValue() + "(" + entry.getKey() + ")");
		}

		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
			getSubPolicies(entry.getKey(), subPolicies);
		}
	}

	/**
	 * Changes the given map in place and removes every entry whose value equals LOGBACKUP,
	 * ignoring case. Entries with null values are kept.
	 */
	private void filterOutLogbacupSubPolicy(Map<String, String> subPolicies) {
		final String LOGBACKUP = "LOGBACKUP";
		java.util.Iterator<Map.Entry<String, String>> iterator = subPolicies.entrySet().iterator();
		while (iterator.hasNext()) {
			String subPolicyValue = iterator.next().getValue();
			if (subPolicyValue != null && subPolicyValue.equalsIgnoreCase(LOGBACKUP)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Finds which subpolicy a live session runs. An explicit string actionname wins; otherwise the
	 * subpolicy_id inside a TRIGGER map is used. Null means neither is present, and the callers
	 * then mark the new run as a duplicate.
	 */
	private String getAction(JobsessionDTO jobDTO) {
		final String ACTIONNAME = "actionname";
		final String TRIGGER = "TRIGGER";
		final String SUBPOLICYID = "subpolicy_id";
		Object dtoActionName = jobDTO.getParams().get(ACTIONNAME);
		if (dtoActionName != null && dtoActionName instanceof String) {
			logger.info(LogUtil.getMessage(null, LogMessages.USING_ACTIONNAME_GET_SUBPOLICYNAME));
			return (String) dtoActionName;
		}

		Object trigger = jobDTO.getParams().get(TRIGGER);
		if (trigger != null && trigger instanceof Map) {
			logger.info(LogUtil.getMessage(null, LogMessages.USING_TRIGGER_GET_SUBPOLICYNAME));
			return (String) ((Map<String, Object>) trigger).get(SUBPOLICYID);
		}
		return null;
	}

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		startTime = new Long(System.currentTimeMillis());
		// to track any summarytask errors thrown by job tasks
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Object>(0));
		// to push Job statistics to job options.
		jobContext.setProperty("JOB_STATISTICS", statistics);

		// This login identifies the job helper and workflow helper calls. afterExecution deletes
		// the session again.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);

		createVmwareJobHelperInstance();
		// Build PolicyJobInfo for getting swf, subpolicy info.
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());

		StorageWorkFlowHelper sWfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext
			.getPolicySnapshot()
			.getSpec(), jInfo);
		// SWF to trigger.
		Map<String, String> swfs = sWfHelper.getStorageWorkFlows();
		// We allow only one storageworkflow in the policy.
		if (swfs.size() != 1) {
			throw new InvalidPolicyDefinitionException("Invalid policy: Only one storage work flow is supported: "
				+ swfs.size());
		}
		Iterator<?> iterator = swfs.entrySet().iterator();
		if (iterator.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry swf = (Map.Entry) iterator.next();
			this.swfID = (String) swf.getKey();
			this.swfName = (String) swf.getValue();
		}
		sessionContext.setProperty("SWF_HELPER", sWfHelper);
		// A TRIGGER property means a scheduler started the run, and the subpolicy comes from its
		// subpolicy_id. Without it the run was started by hand, and the name comes from the
		// actionname property.
		Object triggerData = jobContext.getProperty("TRIGGER");
		Map<String, String> allSubPolicies = null;
		// making sure the log backup is not triggered directly.
		allSubPolicies = sWfHelper.getSubPolicies();
		// Filtering happens before the count checks below. A policy with one backup plus a log
		// backup subpolicy therefore counts as single-subpolicy.
		filterOutLogbacupSubPolicy(allSubPolicies);
		String subPolicyName = null;
		// The duplicate flag is only stored in the context under "duplicate". Nothing in this
		// method stops the job because of it.
		boolean duplicate = false;
		String actionName = "";
		if (triggerData != null) {
			Map<?, ?> metadata = (Map<?, ?>) triggerData;
			subPolicyName = (String) metadata.get("subpolicy_id");
			logger.info(String.format("trigger name: %s", subPolicyName));

			// Later comparisons use the triggered subpolicy name as the action name.
			actionName = subPolicyName;

			// Chances that both single subpolicy and multiple subpolicies can
			// be triggered via scheduler. Catering for that.
			List<JobsessionDTO> jobSessions = jobContext.getLiveJobsessions();

			int sessionCount = jobSessions.size();
			logger.info(String.format("jobSession count %s", sessionCount));
			// For a single subpolicy only only one schedule to run, try to run
			// another.
			if (allSubPolicies.entrySet().size() == 1 && sessionCount > 0) {
				logger.info(LogUtil.getMessage(null, LogMessages.POLICY_SINGLE_SUBPOLICY_TRYING_RUN));
				// Raise the duplicate exception.
				duplicate = true;
			}

			// check the jobsession to ensure there is no other job running for
			// same action.
			for (JobsessionDTO jobDTO : jobSessions) {
				// For each live session, an action that cannot be determined, or one that matches
				// ignoring case (trigger "Gold" against live "gold"), sets the duplicate flag.
				// There is no early exit, so every session is logged.
				String dtoActionName = getAction(jobDTO);
				logger.info(String.format("DTO Action name: %s", dtoActionName));

				if (dtoActionName == null) {
					logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_JOBS_RUNNING_POLICY));
					// Rais the duplicate flag.
					duplicate = true;
				}

				if (dtoActionName != null && dtoActionName.equalsIgnoreCase(actionName)) {
					// Raise the duplicate exception.
					duplicate = true;
				}
			}
		}
		else {
			// Manual start: PolicyUtils maps the context's action to a subpolicy name. Null means
			// no subpolicy matches, and the run fails naming the workflow.
			actionName = (String) sessionContext.getProperty("actionname");
			logger.info(String.format("Action name: %s", actionName));

			subPolicyName = PolicyUtils.getSubPolicyNameFromActionName(jobContext, allSubPolicies);
			// Once a subpolicy is resolved, its name replaces the raw action for the duplicate
			// checks below.
			actionName = (subPolicyName != null) ? subPolicyName : actionName;

			if (subPolicyName == null)
				throw new XSBException("Job operation protection type " + actionName + " is not supported by "
					+ swfName);

			// Chances that both single subpolicy and multiple subpolicies can
			// be triggered via scheduler. Catering for that.
			List<JobsessionDTO> jobSessions = jobContext.getLiveJobsessions();

			int sessionCount = jobSessions.size();
			logger.info(String.format("jobSession count %s", sessionCount));
			// For a single subpolicy only only one schedule to run, try to run
			// another.
			if (allSubPolicies.entrySet().size() == 1 && sessionCount > 0) {
				logger.info(LogUtil.getMessage(null, LogMessages.POLICY_SINGLE_SUBPOLICY_TRYING_RUN));
				// Raise the duplicate exception.
				duplicate = true;
			}

			// check the jobsession to ensure there is no other job running for
			// same action.
			for (JobsessionDTO jobDTO : jobSessions) {
				String dtoActionName = getAction(jobDTO);
				logger.info(String.format("DTO Action name: %s", dtoActionName));

				if (dtoActionName == null) {
					logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_JOBS_RUNNING_POLICY));
					// Rais the duplicate flag.
					duplicate = true;
				}

				if (dtoActionName != null && dtoActionName.equalsIgnoreCase(actionName)) {
					// Raise the duplicate exception.
					duplicate = true;
				}
			}
		}
		// Type, subtype, id and label are all looked up through the helper by the resolved
		// subpolicy name.
		String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName(), jobContext.getPolicySnapshot().getId(), subPolicyType);
		String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
		String subpolicyId = jobHelper.getSubPoilicyId(subPolicyName);
		createJobDescription(subPolicyName, subPolicyType, jobHelper.getLabel(subPolicyName));
		// REPLICATION and SP subpolicies record their type as the subtype as well. All other types
		// use the subtype the helper reports.
		if (subPolicyType.equals("REPLICATION")) {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType, "REPLICATION",
				subPolicyName);
		}
		else if (subPolicyType.equals("SP")) {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType, "SP", subPolicyName);
		}
		else {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType, subPolicySubType, subPolicyName);
		}

		// fail the job if a live session of the same job is already running
		// with the same subpolicy type.
		checkForConflictingJobs(jobContext, subPolicyType);

		sessionContext.setProperty("storageworkflowname", swfName);
		sessionContext.setProperty("storageworkflowid", swfID);
		sessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO", swfPolicyInfo);
		sessionContext.setProperty("duplicate", duplicate);
		sessionContext.setProperty("action", subPolicyType);

		// Only the workflow name and id are persisted, so resumeExecution can read them back after
		// the in-memory properties are gone.
		sessionContext.setPersistentProperty("storageworkflowname", swfName);
		sessionContext.setPersistentProperty("storageworkflowid", swfID);

		// The resolve task carries the workflow name and id as task parameters too, next to the
		// copies in the context.
		JobTaskParameters resolveJobTask = new JobTaskParameters();
		createResolveJobTaskParameters(resolveJobTask);
		resolveJobTask.setParameter("storageworkflowname", swfName);
		resolveJobTask.setParameter("storageworkflowid", swfID);

		// creating a pre script job task for the whole job
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, resolveJobTask);
	}

	/**
	 * Does nothing when the context holds a non-empty source list or the type is null. Otherwise
	 * it throws on the first live session with the same job id and exactly the same subpolicy type
	 * (case-sensitive).
	 */
	private void checkForConflictingJobs(JobsessionContext jobContext, String subPolicyType) {

		// if source was modified before job execution, we will bypass this check
		List<?> sources = (List<?>) jobContext.getProperty("source");
		if (sources != null && sources.size() > 0)
			return;

		if (subPolicyType == null) {
			logger.info("Skip checkForConflictingJobs, reason: subPolicyType is null");
			return;
		}
		List<JobsessionDTO> jobsessions = jobContext.getLiveJobsessions();
		for (JobsessionDTO jobsession : jobsessions) {
			// same job already running with the same subpolicy type.
			if (jobsession.getJobId().equals(jobContext.getJobId()) && jobsession.getSubPolicyType() != null && subPolicyType.equals(jobsession.getSubPolicyType())) {
				String msg = LogUtil.getMessage(null, LogMessages.DUPLICATE_JOB_RUNNING);
				throw new XSBException(msg);
			}
		}
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		createCatalogProtectionProvider();
		createCatalogHypervisorProvider();
		createCatalogStorageProvider();
		jobContext.setDescription(jobDescription);
		return null;
	}

	/**
	 * The recovery catalog connection is cast to RecoveryVmwareCatalogProvider, so any other
	 * provider type fails here with ClassCastException.
	 */
	private void createCatalogProtectionProvider() {
		if (catalogProtectionProvider == null) {
			catalogProtectionProvider = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
				sessionContext, messageSource);
		}
		sessionContext.setProperty("catalogProvider", catalogProtectionProvider);
	}

	private void createCatalogHypervisorProvider() {
		if (catalogHypervisorProvider == null) {
			catalogHypervisorProvider = new HypervisorCatalogProviderContext(catalogFactory
				.getCatalog("hypervisor", null)
				.connect(null), sessionContext, messageSource);
		}
		sessionContext.setProperty("catalogHypervisorProvider", catalogHypervisorProvider);
	}

	private void createCatalogStorageProvider() {
		if (catalogStorageProvider == null) {
			catalogStorageProvider = new StorageCatalogProviderContext(catalogFactory.getCatalog("storage", null)
				.connect(null), sessionContext);
		}
		sessionContext.setProperty("catalogStorageProvider", catalogStorageProvider);
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		startTime = new Long(System.currentTimeMillis());
		this.sessionContext = jobContext;
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);
		createVmwareJobHelperInstance();
		// Build PolicyJobInfo for getting swf, subpolicy info.
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());
		StorageWorkFlowHelper sWfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext
			.getPolicySnapshot()
			.getSpec(), jInfo);
		sessionContext.setProperty("SWF_HELPER", sWfHelper);
		// SWF ID has been persisted. Fetch it.
		String swfName = (String) sessionContext.getPersistentProperty("storageworkflowname");
		String swfID = (String) sessionContext.getPersistentProperty("storageworkflowid");
		List<Object> subPolicies = sWfHelper.getRootSubPoliciesForTrigger(swfID);
		// Iterate through all the subpolices and add subpolicy type.
		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException(
				"Invalid policy : No subpolicies to start or missing SLA policy ");
		}
		// createJobDescription runs once per root subpolicy and overwrites jobDescription each
		// time. The last subpolicy in list order decides the stored text.
		for (Object subPolicy : subPolicies) {
			String subPolicyName = (String) ((Map<String, Object>) subPolicy).get("name");
			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			String subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			swfPolicyInfo.addSubPolicy(subPolicyId, subPolicyType, subPolicySubType, subPolicyName);
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
		}
		sessionContext.setProperty("storageworkflowname", swfName);
		sessionContext.setProperty("storageworkflowid", swfID);
		sessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO", swfPolicyInfo);
		// to track any summarytask errors thrown by job tasks
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Object>(0));
		createCatalogProtectionProvider();
		createCatalogHypervisorProvider();
		createCatalogStorageProvider();
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = new ExecutionResult();
		// for replication, we don't have per vmid level, we use
		// job_jobsessionid_vm_compliant as a vmid.
		// so we use normal jobsessionid for catalog tables.
		// for hypervisor, during rerun job, we need to unset this flag so that
		// hypervisor doesn't re-run
		// if there is any VM failed rather than all VMs.
		// no need it for replication. but it doesn't matter to set it in
		// replication jobs.
		if (PolicyUtils.isJobReRunFromSessionContext(sessionContext)) {
			PolicyUtils.setJobAlreadyReRun(sessionContext);
			sessionContext.setPersistentProperty(HAS_JOBSESSION_ALREADY_RERUN, true);

			// set job as completed after all objects are backed up successfully
			// from a rerun job
			List<String> failedVms = VmAndVolumeUtils.getFailedVMsPkForJobSession(sessionContext.getSessionId(),
				sessionContext);
			if (failedVms != null && failedVms.size() == 0) {
				status = XSBStatus.COMPLETED;
				result.setStatus(status);
			}
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.OVERALL_JOB_STATUS, status.name());
		// A notification failure does not fail the job. The result is set to PARTIAL and the error
		// is logged.
		try{
		sendJobNotification(status);
		}
		 catch (Exception e)
	   {
	    result.setStatus(XSBStatus.PARTIAL);
	    String message = LogUtil.getMessage(null, LogMessages.EMAIL_NOTIFICATION_FAILED);
		 logger.error(message + e.getLocalizedMessage());
	   }
		// Clear the user session
		authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));

		// Release all acquired locks.
		ResourceLockHolder.get(sessionContext).release();
		printSummaryLogs();
		CommonJobLogs.jobLogEndExecutor(logger, sessionContext.getSessionId(), startTime, sessionContext
			.getPolicySnapshot()
			.getName(), (List) sessionContext.getProperty("SUMMARY_TASK_INFO"), status
			.toString(), sessionContext.getJobId());
		// The observer key is jobId_sessionId. For example, job "12" with session 345 gives
		// "12_345".
		jobObserverHandler.cleanResourceSummaryInfoByJobId(sessionContext.getJobId()+"_"+Long.toString(sessionContext.getSessionId()));
		// Re-read from the context so the returned list is the one stored under JOB_STATISTICS.
		statistics = (List<JobSessionResourceStatistics>) sessionContext.getProperty("JOB_STATISTICS");
		Map<String, Object> tmp = new HashMap<String, Object>();
		tmp.put("statistics", statistics);
		result.setProperties(tmp);
		return result;
	}

	/**
	 * Takes the notification settings from the policy spec's "notification" entry and sends the
	 * status name.
	 */
	public void sendJobNotification(XSBStatus status) {
		if (sessionContext == null) {
			return;
		}
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		sendJobNotification(policyName, status.name(), (List<Object>) policy.getSpec().get("notification"));
	}

	/**
	 * Builds a mail request with the job log attached by session id and a body from the default
	 * storage template. PolicyUtil.isNotificationConfigured decides whether to go on; false
	 * returns without sending.
	 */
	public void sendJobNotification(String policyName, String status, List<Object> notification) {
		if (sessionContext == null) {
			return;
		}
		Long jobsessionId = sessionContext.getSessionId();
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status);
		if (!PolicyUtil.isNotificationConfigured(notification, mail)) {
			return;
		}
		String subject = LogUtil.getMessage(null, LogMessages.NOTIFICATION_SUBJECT, policyName, jobsessionId, status);
		mail.setSubject(subject);
		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent body = new MessageContent(MessageContent.MessageContentName.STORAGE.name(),
			MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(body);
		mail.setBody(bodyList);
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		MessageContent attachment = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		attachmentList.add(attachment);
		mail.setAttachment(attachmentList);
		NotificationService notificationService = notificationServiceFactory.getService();
		// With the setting "failed", a COMPLETED job sends no mail; any other status or setting
		// sends it.
		if (!notificationEnableStatus.equals("failed") || !status.equals(XSBStatus.COMPLETED.name())) {
			notificationService.sendNotification(mail);
		}
	}

	/**
	 * The job is created before its schedules. Each schedule key is treated as a subpolicy id, and
	 * the matching name comes from the helper.
	 */
	private void jobCreateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// create the job and its schedules
		job.create();
		Map<String, Object> schedules = getSubPolicySchedules(job);
		logger.info(String.format("Schedules to update: %s", schedules));
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();
			Schedule sched = new ProtectionJobSchedule(schedule,
				jobEvent.getSessionId(),
				jobEvent.getJob().getId().toString(),
				subPolicyId,
				subPolicyName);
			// Update the schedules in scheduler table.
			sched.createSchedule();
		}
	}

	/**
	 * The job is deleted with the admin session first. After that, a schedule is built for each
	 * remaining subpolicy and deleted from the scheduler.
	 */
	private void jobDeleteActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// delete the job and its schedules.
		job.delete(jobEvent.getAdminSessionId());
		Map<String, Object> schedules = getSubPolicySchedules(job);
		logger.info(String.format("Schedules to update: %s", schedules));
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();
			Schedule sched = new ProtectionJobSchedule(schedule,
				jobEvent.getSessionId(),
				jobEvent.getJob().getId().toString(),
				subPolicyId,
				subPolicyName);
			// delete the schedules from scheduler table.
			sched.deleteSchedule();
		}
	}

	/**
	 * Actions are recomputed before job.update so the update carries them. Schedules use the admin
	 * session id when present and fall back to the user session id.
	 */
	private void jobUpdateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// update the schedules used.
		setJobActions(job, jobEvent);
		job.update(jobEvent.getAdminSessionId());
		// Update the schedules in scheduler.
		Map<String, Object> schedules = getSubPolicySchedules(job);
		logger.info(String.format("Schedules to update: %s", schedules));
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);
			Object schedule = scheduleEntry.getValue();
			Schedule sched = new ProtectionJobSchedule(schedule,
				jobEvent.getAdminSessionId() != null ? jobEvent.getAdminSessionId() : jobEvent.getSessionId(),
				jobEvent.getJob().getId().toString(),
				subPolicyId,
				subPolicyName);
			sched.updateSchedule();
		}
	}

	/**
	 * Log backup subpolicies are removed first, so they never get a schedule. Each entry maps the
	 * subpolicy key to whatever schedule object the helper returns, which may be null.
	 */
	private Map<String, Object> getSubPolicySchedules(ProtectionJobHelper job) {
		Map<String, Object> BackupSchedules = new HashMap<String, Object>();
		Map<String, String> subPolicies = job.getSubPolicies();
		filterOutLogbacupSubPolicy(subPolicies);

		for (Map.Entry<String, String> subPolicyEntry : subPolicies.entrySet()) {
			String subPolicyName = subPolicyEntry.getKey();
			Object backupSchedule = job.getSubPolicySchedule(subPolicyName);
			BackupSchedules.put(subPolicyName, backupSchedule);
		}

		return BackupSchedules;
	}

	@Override
	public void notify(JobEvent jobEvent) {
		logger.info(String.format("Notify event received: %s", jobEvent.getEvent()));
		// Initialize the new helper instance.
		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent,
			storageWorkflowPolicyHelperFactory,
			messageSource);
		if (jobEvent.getEvent().equals("CREATE")) {
			setJobActions(job, jobEvent);
		}
		if (jobEvent.getEvent().equals("CREATED")) {
			jobCreateActions(job, jobEvent);
		}
		if (jobEvent.getEvent().equals("DELETE")) {
			jobDeleteActions(job, jobEvent);
		}
		if (jobEvent.getEvent().equals("UPDATE")) {
			jobUpdateActions(job, jobEvent);
		}
	}

	/**
	 * With more than one runnable subpolicy, the start action gets a selectable list of
	 * subpolicies. With one or none it is a plain start with no parameters. Both cases add the
	 * cancel action.
	 */
	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// Build PolicyJobInfo for getting swf, subpolicy info.
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());
		Map<String, String> subPolicies = job.getSubPolicies();
		// making sure the log backup is not triggered directly.
		filterOutLogbacupSubPolicy(subPolicies);
		Set<JobAction> jobActions = null;

		if (subPolicies.size() > 1) {
			jobActions = new HashSet<JobAction>();
			JobAction jobAction = getJobAction(subPolicies);
			jobActions.add(jobAction);
			JobAction cancelAction = getJobActionCancel(subPolicies);
			jobActions.add(cancelAction);
		}

		else {
			jobActions = new HashSet<JobAction>();
			JobAction jobAction = getJobStartAction(subPolicies);
			jobActions.add(jobAction);
			JobAction cancelAction = getJobActionCancel(subPolicies);
			jobActions.add(cancelAction);
		}
		jobEvent.getJob().updateActions(jobActions);
	}

	/**
	 * Cancel always carries the catalogCompletedObjects prompt. The wfs map is passed along but
	 * does not change the result.
	 */
	public final JobAction getJobActionCancel(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setParameters(getJobCancelParameters(wfs));
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;
	}

	/**
	 * A start action whose parameters let the user pick which subpolicy to run.
	 */
	public final JobAction getJobAction(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setParameters(getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	/**
	 * Ignores wfs and produces a start action with no parameters.
	 */
	public final JobAction getJobStartAction(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	/**
	 * Example: {gold→BACKUP, rep→REPLICATION} gives [Backup→gold, Replicate→rep]. Backup entries
	 * are inserted at index 0, so they come first, with later Backup entries ahead of earlier
	 * ones. The first element becomes the default, and with an empty map there is no default.
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {
		List<Object> nameValueList = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : wfs.entrySet()) {
			String displayName = subPolicyDisplayNames.get(entry.getValue());
			if (displayName == null)
				displayName = entry.getValue();

			// Push Backup to front of the display list.
			if (displayName.equalsIgnoreCase("Backup to vSnap") || displayName.equalsIgnoreCase("Backup")) {
				nameValueList.add(0, new SchemaNameValue(displayName, entry.getKey()));
			}
			else {
				nameValueList.add(new SchemaNameValue(displayName, entry.getKey()));
			}
		}
		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(true);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(false);
		if (nameValueList.size() > 0) {
			si.setDefaultValue(nameValueList.get(0));
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("actionname", si);
		return parameters;
	}

	/**
	 * Boolean cancel option that is required and defaults to true.
	 */
	public Map<String, Object> getJobCancelParameters(Map<String, String> wfs) {
		SchemaItem si = new SchemaItem();
		si.setType("boolean");
		String message = LogUtil.getMessage(null, LogMessages.JOBACTION_PROMPT_CATALOGCOMPLETEDOBJECTS);
		si.setPromptText(message);
		si.setRequired(true);
		si.setName("Cancel");
		si.setValues(new ArrayList<Object>(Arrays.asList(true, false)));
		si.setAllowMultipleValue(false);
		si.setDefaultValue(true);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("catalogCompletedObjects", si);
		return parameters;
	}

	@Override
	// For vmware, we do not store any status, So we return nothing.
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		if (catalogProtectionProvider == null) {
			catalogProtectionProvider = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
				sessionContext, messageSource);
		}
		StorageWorkFlowHelper swfhelper = storageWorkflowPolicyHelperFactory
			.getStorageWorkflowHelper(jobContext.getPolicySnapshot().getSpec(), null);
		List<SubPolicyStatistics> subPolicyStats = swfhelper.getSubPolicyStatistics(jobContext.getJobId(),
			catalogProtectionProvider);

		JobStats jobStatus = new JobStats();
		String jobId = jobContext.getJobId();
		jobStatus.setJobId(jobId != null && !jobId.isEmpty() ? Long.valueOf(jobId) : null);
		Map<String, Object> subPolicies = new HashMap<String, Object>();
		subPolicies.put("subpolicy", subPolicyStats);
		jobStatus.setStatistics(subPolicies);
		return jobStatus;
	}

	@Override
	public JobOptions getJobOptions() {
		// The same JobOptions object is returned on every call. Example: replicationMaxTasks 4
		// gives 5 max threads. Multiple instances are allowed, and pre and post events are
		// requested.
		if (jobOptions == null) {
			this.jobOptions = new JobOptions();
		}

		// For replication, we create one host task plus n number of primary
		// disk tasks.
		// After post script execution, it creates additional n number of
		// secondary disks tasks.
		// Plus n tasks will be queued up for each host tasks. However, we do
		// not want to create
		// n secondary disk tasks. We can have only restricted number of disk or
		// host tasks
		// executed in parallel. The rest of them will be queued in this case,
		// So in order to avoid
		// unnecessary queued tasks waiting for worker threads, we limit the max
		// threads to
		// num of primary disk tasks + 1. 1 is for additional host task we need
		// to create after
		// All the primary disk tasks are done. This will allow us to create n
		// parallel primary disks and
		// 1 host task and they all can be in parallel. After that, when
		// secondary disks are created, it can also
		// run in parallel with the last finished host task which was queued
		// after completing the first host task.
		// Finally, there is only one host task to complete and no disk task
		// will be waiting for worker threads.
		if (this.replicationMaxTasks > 0) {
			jobOptions.setMaxThreads(replicationMaxTasks + 1);
		}

		jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// Only JobPostProcessingAction produces tasks, namely the post-script task. Any other
		// action, including null, returns null.
		if (actionName != null && actionName.equals("JobPostProcessingAction")) {
			// creating a post script job task for the whole job
			return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext);
		}
		return null;
	}

    /**
	 * Helper to print summary logs.
	 */
	public void printSummaryLogs() {
		if (sessionContext.getPolicySnapshot() != null && sessionContext.getPolicySnapshot().getSubType() != null && sessionContext.getPolicySnapshot().getSubType().equals("awsec2"))
			return;

		if (swfPolicyInfo != null && swfPolicyInfo.getAnySubPolicyType() != null && !swfPolicyInfo.getAnySubPolicyType().toLowerCase().equals("backup"))
			return;
		Long sessionId = sessionContext.getSessionId();
		String jobId = sessionContext.getJobId();
		ResourceSummaryObserver jobObserver = null;
		Map<String, ResourceSummaryInfo> vmSummaryInfoMap = null;
		if (jobObserverHandler != null && jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobId+"_"+Long.toString(sessionId))) {
			jobObserver = jobObserverHandler.getResourcesSummaryByJobId(jobId+"_"+Long.toString(sessionId));
			vmSummaryInfoMap = jobObserver.getResourcesSummaryObserver();
		}

		if (vmSummaryInfoMap != null) {
			for (Map.Entry<String, ResourceSummaryInfo> entry : vmSummaryInfoMap.entrySet()) {
				ResourceSummaryInfo vmSummaryInfo = entry.getValue();
				long queuedTime = vmSummaryInfo.getQueueTimeEnd() - vmSummaryInfo.getQueueTimeStart();
				String queuedTimeToString = ByteConversionUtil.formatDuration(queuedTime);
				String bytesPerSecTp = "0 B";
				if (vmSummaryInfo.getThroughPut() != null) {
					bytesPerSecTp = ByteConversionUtil.byteToSize(Long.parseLong(vmSummaryInfo.getThroughPut()), 2);
				}
				LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.VM_SUMMARY_INFO.toString(), vmSummaryInfo.getResourceName(), vmSummaryInfo.getProxyUsed(), vmSummaryInfo.getvSnapUsed(),
					vmSummaryInfo.isBase() ? "Base" : "Incremental", vmSummaryInfo.getTransportMethod(),
					vmSummaryInfo.getTotalDataTransferred(), bytesPerSecTp, queuedTimeToString,
					vmSummaryInfo.getProtectedVmdkCount(), vmSummaryInfo.getVmdkCount(), vmSummaryInfo.getSummaryStatus());
			}
		}
	}
}
