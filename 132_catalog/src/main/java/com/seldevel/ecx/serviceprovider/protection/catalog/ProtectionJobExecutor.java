/*
 * Runs a catalog protection job and handles its lifecycle events. createJobTaskParameters records
 * the session context and start time, logs in as the run-as user, and stores a storage workflow
 * helper, a job helper and the chosen sub-policy as session properties. It returns a Resolve task,
 * passed through the pre-script utility; beforeExecution then publishes a recovery catalog
 * provider. afterExecution writes the closing job log and may send a notification mail. notify
 * handles CREATE, CREATED, DELETE and UPDATE events by setting start and cancel actions and
 * creating, deleting or updating one schedule per sub-policy. beforeExecution needs
 * jobSessionContext, set by createJobTaskParameters or resumeExecution.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.PolicyUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.schema.SchemaNameValue;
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
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobSchedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Schedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
 * Prototype scope gives every getBean call its own instance, so per-job fields such as
 * jobSessionContext, startTime and jobHelper are not shared between jobs.
 */
@Component("catalogProtectionJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutor implements JobExecutor {
	private static final Logger logger = LoggerFactory
			.getLogger(ProtectionJobExecutor.class);

	/**
	 * Created lazily by getJobOptions and reused on later calls.
	 */
	private JobOptions jobOptions;

	private JobsessionContext jobSessionContext;
	/**
	 * When positive, getJobOptions sets max threads to this value plus two.
	 */
	private int replicationMaxTasks = 0;


	/**
	 * Set by createJobTaskParameters and passed to the end-of-job log in afterExecution.
	 */
	private Long startTime;
	
	/**
	 * Built by createApplicationJobHelperInstance, which also stores it as the JOB_HELPER session
	 * property.
	 */
	private ProtectionJobHelperSWF jobHelper;

	
	/**
	 * Created once per executor instance by createCatalogProvider.
	 */
	private ProtectionCatalogProviderContext recoveryCatalogProvider;


	private static final String BACKUP = "BACKUP";

	/**
	 * Static, so shared by all instances; maps sub-policy type values to labels for the start
	 * action's choices. It is filled in the static block.
	 */
	private static final Map<String, String> subPolicyDisplayNames = new HashMap<String, String>();

	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private AuthService authService;
	
	/**
	 * Starts from the job.notification.status property and may be replaced by the stored
	 * preference in init. The value "failed" stops mail for completed jobs.
	 */
	@Autowired 
	@Value("${job.notification.status}")
	private String notificationEnableStatus;
	
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
	
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * init reads the factory only once, after injection, so a later call does not change
	 * notificationEnableStatus.
	 */
	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	
	
	

	/**
	 * Runs once after injection. Any exception from the preference lookup, including a non-String
	 * value failing the cast, is ignored and the property value stays.
	 */
	@PostConstruct
	private void init() {
		try {
			// override the configured notification status with the stored
			// preference, if any
			PreferenceService preferenceService = preferenceServiceFactory
					.getService();
			String notificationFromDb = (String) preferenceService
					.getValue("pref.job.notification.status");
			if (notificationFromDb != null) {
				this.notificationEnableStatus = notificationFromDb;
			}
		} catch (Exception e) {
		}

	}

	
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		// Set first because createResolveJobTaskParameters, createApplicationJobHelperInstance and
		// the later callbacks all read this field.
		this.jobSessionContext = jobContext;
		this.startTime = System.currentTimeMillis();

		jobContext.getPolicySnapshot().getSpec();

		// log copyright info for parent policy
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName(), jobContext
						.getPolicySnapshot().getId(), null);

		// Fresh per session: an empty summary list that afterExecution passes to the end-of-job
		// log, and a new stats object.
		jobContext.setProperty("SUMMARY_TASK_INFO",
				new ArrayList<>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());

		// Resolve Task.
		JobTaskParameters jp = new JobTaskParameters();

		createResolveJobTaskParameters(jp);
		
		// The login must come before createApplicationJobHelperInstance, which reads userSessionId
		// back from the context and would fail on null.
		SessionIdentifier sessionId = authService
		.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionId);
		
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());
		
		//initialize the swf helper instance
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext.getPolicySnapshot().getSpec() , jInfo);
		// Kept on the context under SWF_HELPER so later steps of this session can reach the same
		// helper.
		jobSessionContext.setProperty("SWF_HELPER", swfHelper);
		
		createApplicationJobHelperInstance();

		// set the subpolicy and action name passed on by trigger
		Object triggerData = jobContext.getProperty("TRIGGER");

		Map<String, String> allSubPolicies = swfHelper
				.getSubPolicies();
		boolean duplicate = false;

		String subPolicyName = null;
		String actionName = null;
		// With trigger data, the sub-policy comes from its subpolicy_id entry and also serves as
		// the action name.
		if (triggerData != null) {

			 Map<?,?> data = (Map)triggerData;
			 
			 subPolicyName = (String) data.get("subpolicy_id");
			 actionName = subPolicyName;
			List<JobsessionDTO> jobSessions = jobContext
					.getLiveJobsessions();
			
			for (JobsessionDTO jobDTO : jobSessions) {
				String dtoActionName = (String) jobDTO.getParams().get(
						"actionname");
				if (dtoActionName != null && dtoActionName.equalsIgnoreCase(actionName)) {
					duplicate = true;
				}
			}
		} else {
			// Without a trigger, a session actionname names the sub-policy only when there are two
			// or more sub-policies. Otherwise the loop keeps the last key seen: for {Gold} with no
			// actionname it picks Gold, and for an empty map it stays null.
			actionName = (String) jobSessionContext.getProperty("actionname");
			logger.info("Action name: " + actionName);
			if (actionName != null && allSubPolicies.entrySet().size() > 1) {
				subPolicyName = actionName;
			} else {
				for (Map.Entry<String, String> sp : allSubPolicies.entrySet()) {
					subPolicyName = sp.getKey();
				}
			}

			List<JobsessionDTO> jobSessions = jobContext
					.getLiveJobsessions();
			for (JobsessionDTO jobDTO : jobSessions) {
				String dtoActionName = (String) jobDTO.getParams().get(
						"actionname");
				if (dtoActionName != null && dtoActionName.equalsIgnoreCase(actionName)) {
					duplicate = true;
				}

			}
		}

		// Type, subtype and id come from the job helper built above, so they describe the policy
		// snapshot of this session.
		String subPolicyType = jobHelper
				.getSubPolicyType(subPolicyName);
		String subPolicySubType = jobHelper
				.getSubPolicySubType(subPolicyName);
		String subpolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			
		
		SWFPolicyInfo swfPolicyInfo = new SWFPolicyInfo();
		// A REPLICATION type always records the subtype REPLICATION, whatever the helper reports
		// as subtype.
		if (subPolicyType.equals("REPLICATION")) {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType, "REPLICATION", subPolicyName);
		} else {
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType,
					subPolicySubType, subPolicyName);
		}
		// Holds just the one selected sub-policy for the tasks of this session.
		jobSessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO", swfPolicyInfo);
		
		
		
		
		// The Resolve parameters are handed to addPreScriptJobTask, and its result is returned in
		// place of jp.
		return JobAndTaskContextUtils.addPreScriptJobTask(jobSessionContext,jp);
		

	}

	/**
	 * Builds a JobEvent from the session: policy snapshot, the user session id stored under
	 * userSessionId, and the job id parsed with Long.valueOf. A non-numeric id throws
	 * NumberFormatException.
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

		
		jobHelper = new ProtectionJobHelperSWF(jobEvent ,storageWorkflowPolicyHelperFactory, messageSource);
		jobSessionContext.setProperty("JOB_HELPER", jobHelper);
	}

	/**
	 * Only publishes the recovery catalog provider on the context; the null result leaves
	 * execution to the framework.
	 */
	@Override
	public com.syncsort.dp.xsb.job.ExecutionResult beforeExecution(
			JobsessionContext jobContext) {
		createCatalogProvider();

		
		return null;
	}

	/**
	 * Always asks for pre and post events. With replicationMaxTasks at 3 it would set max threads
	 * to 5; at 0 the thread count is left as is.
	 */
	@Override
	public JobOptions getJobOptions() {
		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}

		if (replicationMaxTasks > 0) {
			jobOptions.setMaxThreads(replicationMaxTasks + 2);
		}
		
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		
		return jobOptions;
	}

	/**
	 * Only rebinds the context; startTime, jobHelper and the session properties set by
	 * createJobTaskParameters are not rebuilt here.
	 */
	@Override
	public com.syncsort.dp.xsb.job.ExecutionResult resumeExecution(
			JobsessionContext jobContext) {
		this.jobSessionContext = jobContext;

		return null;
	}

	/**
	 * Returns no task list for any action name or task count.
	 */
	@Override
	public List<JobTaskParameters> createJobTasks(String actionName,
			int existingTaskCount) {
		return null;
	}

	public JobsessionContext getJobsessionContext() {
		return jobSessionContext;
	}

	/**
	 * A null status becomes UNKNOWN before use. A failure in the job log step only logs a warning,
	 * and a failed notification marks the result PARTIAL.
	 */
	@Override
	public com.syncsort.dp.xsb.job.ExecutionResult afterExecution(XSBStatus status) {

		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);

		try {
			CommonJobLogs
					.jobLogEnd(
							logger,
							jobSessionContext.getSessionId(),
							startTime,
							jobSessionContext.getPolicySnapshot().getName(),
							(List) jobSessionContext
									.getProperty("SUMMARY_TASK_INFO"),
							status.toString());
		} catch (Exception e) {
			// The warning carries only the message; the stack trace goes to the info log.
			String eMsg = getClass().getName() + " joblog entry failed: "
					+ e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}

		try {
			sendJobNotification(status);
		} catch (Exception e) {
			// Only the status becomes PARTIAL; the results keep the job's own status set above.
			result.setStatus(XSBStatus.PARTIAL);
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.EMAIL_NOTIFICATION_FAILED)
					+ e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Duty of this routine is just to react to job events
	 * 
	 * @param jobEvent
	 */
	@Override
	public void notify(JobEvent jobEvent) {
		logger.info("Notify event received:" + jobEvent.getEvent());
		 // A fresh helper per event, built from the event rather than from jobSessionContext, so
		 // notify does not depend on createJobTaskParameters. Event names are matched
		 // case-sensitively, and any other event is only logged.
		 ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(
				jobEvent,storageWorkflowPolicyHelperFactory, messageSource);
		// if this is app job creation request
		if (jobEvent.getEvent().equals("CREATE")) {

			// set action parameters information
			setJobActions(job, jobEvent);
		}

		// get scheduling information
		if (jobEvent.getEvent().equals("CREATED")) {
			jobCreateActions(job, jobEvent);
		}

		// delete job
		if (jobEvent.getEvent().equals("DELETE")) {
			jobDeleteActions(job, jobEvent);
		}

		// update job
		if (jobEvent.getEvent().equals("UPDATE")) {
			jobUpdateActions(job, jobEvent);
		}
	}

	/**
	 * Returns without sending when no session context is set, or when the policy spec has no
	 * notification configured. With the preference value "failed", a COMPLETED job sends no mail;
	 * any other status or preference value sends it.
	 */
	private void sendJobNotification(XSBStatus status) {

		if (jobSessionContext == null) {
			return;
		}

		EndeavourPolicyDTO policy = jobSessionContext.getPolicySnapshot();

		String policyName = policy.getName();
		Long jobsessionId = jobSessionContext.getSessionId();
		
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		if(!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)){
			return ;
		}
		
		
		
		// For policy Nightly, session 42 and status COMPLETED the subject ends "Nightly
		// (ID:42):COMPLETED".
		mail.setSubject("Job status of Application catalog job policy "
				+ policyName + " (ID:" + jobsessionId + "):" + status);

		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent bodyMessage = new MessageContent(
				MessageContent.MessageContentName.STORAGE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyMessage);
		mail.setBody(bodyList);

		// joblog as an attachment
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// The attachment has no name; it names the JOBLOG type and the session id as its info.
		MessageContent attachmentMessage = new MessageContent(null,
				MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		attachmentList.add(attachmentMessage);

		mail.setAttachment(attachmentList);

		NotificationService notificationService = notificationServiceFactory
				.getService();
		
		// send mail unless notifications are limited to failures and the job completed
		if(!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED){
			notificationService.sendNotification(mail);
		}

	}

	/**
	 * The helper's create runs first, then one ProtectionJobSchedule per sub-policy key is built
	 * with the event's session id and job id and created.
	 */
	private void jobCreateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// Job creation actions
		job.create();

		Map<String, Object> schedules = getSubPolicySchedules(job);

		logger.info("Schedules to create:" + schedules);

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

	/**
	 * The helper is deleted with the admin session, but each schedule is removed using the event's
	 * regular session id.
	 */
	private void jobDeleteActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// Job cleanup actions unschedule all schedules
		job.delete(jobEvent.getAdminSessionId());

		Map<String, Object> schedules = getSubPolicySchedules(job);
		logger.info("Schedules to delete:" + schedules);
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
	 * Keys are those of job.getSubPolicies(), each mapped to the helper's schedule for it. Being a
	 * HashMap, iteration order is unspecified.
	 */
	private Map<String, Object> getSubPolicySchedules(ProtectionJobHelper job) {
		Map<String, Object> backupSchedules = new HashMap<String, Object>();

		Map<String, String> subPolicies = job.getSubPolicies();
		for (Map.Entry<String, String> subPolicyEntry : subPolicies.entrySet()) {
			String subPolicyName = subPolicyEntry.getKey();

			Object backupSchedule = job.getSubPolicySchedule(subPolicyName);
			backupSchedules.put(subPolicyName, backupSchedule);
		}

		return backupSchedules;

	}

	/**
	 * Actions are reset before the helper update. Schedules use the admin session when present,
	 * else the event session.
	 */
	private void jobUpdateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		// Job update actions

		// set action parameters
		setJobActions(job, jobEvent);
		job.update(jobEvent.getAdminSessionId());

		Map<String, Object> schedules = getSubPolicySchedules(job);
		logger.info("Schedules to update:" + schedules);
		for (Map.Entry<String, Object> scheduleEntry : schedules.entrySet()) {
			String subPolicyId = scheduleEntry.getKey();
			String subPolicyName = job.getSubPolicyName(subPolicyId);

			Object schedule = scheduleEntry.getValue();
			Schedule sched = new ProtectionJobSchedule(
					schedule,
					jobEvent.getAdminSessionId() != null ? jobEvent
							.getAdminSessionId() : jobEvent.getSessionId(),
					jobEvent.getJob().getId().toString(), subPolicyId,
					subPolicyName);
			sched.updateSchedule();
		}
	}

	/**
	 * Two or more sub-policies give a start action with a sub-policy choice; zero or one gives a
	 * start action without parameters. A cancel action is added in both cases.
	 */
	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent) {

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());

		Map<String, String> subPolicies = job.getSubPolicies();

		Set<JobAction> jobActions = null;
		if (subPolicies.size() > 1) {
			jobActions = new HashSet<JobAction>();

			JobAction jobAction = getJobAction(subPolicies);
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

	/**
	 * Cancel action whose one boolean parameter is catalogCompletedObjects; the wfs map is passed
	 * along but the parameter does not use it.
	 */
	final public JobAction getJobActionCancel(Map<String, String> wfs) {

		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);

		action.setParameters(getJobCancelParameters(wfs));
		action.setActionType(JobAction.JobActionType.CANCEL);

		return action;
	}

	/**
	 * Start action whose parameter lists every sub-policy as a choice.
	 */
	final public JobAction getJobAction(Map<String, String> wfs) {

		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);

		action.setParameters(getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);

		return action;
	}

	/**
	 * Start action with no parameters, used when there is at most one sub-policy.
	 */
	final public JobAction getJobStartAction(Map<String, String> wfs) {

		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);

		return action;
	}

	static {
		// Values not listed here are shown unchanged by getJobActionParameters.
		subPolicyDisplayNames.put("VMCOPY", "Backup");
		subPolicyDisplayNames.put("SPPOFFLOAD", "Copy");
		subPolicyDisplayNames.put("SPPARCHIVE", "Archive");

	}

	/**
	 * Each entry becomes a name/value pair of display label and key, and the first pair becomes
	 * the default. For {g1:VMCOPY, c1:SPPOFFLOAD}, Backup→g1 is put at index 0 whatever the map
	 * order, so g1 is the default. An empty map leaves no default. The item is stored under
	 * actionname, the same key createJobTaskParameters reads from the context.
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {

		List<Object> nameValueList = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : wfs.entrySet()) {

			String displayName = subPolicyDisplayNames.get(entry.getValue());
			if (displayName == null) {
				displayName = entry.getValue();
			}

			// Matches any casing, so the Backup label from VMCOPY counts. With several Backup
			// entries, each is inserted at 0, so the last one seen ends up first.
			if (displayName.equalsIgnoreCase(BACKUP)) {
				nameValueList.add(0,
						new SchemaNameValue(displayName, entry.getKey()));
			} else {
				nameValueList.add(new SchemaNameValue(displayName, entry
						.getKey()));
			}
		}

		SchemaItem si = new SchemaItem();
		si.setType("string");

		si.setPromptText("SLA Policy");
		si.setRequired(true);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(false);

		// populate default value
		if (nameValueList.size() > 0) {

			// set the first value from name value list
			si.setDefaultValue(nameValueList.get(0));
		}

		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("actionname", si);

		return parameters;
	}

	/**
	 * A required yes/no prompt with values true and false, defaulting to true. The prompt text
	 * comes from LogUtil with a null first argument.
	 */
	public Map<String, Object> getJobCancelParameters(Map<String, String> wfs) {

		SchemaItem si = new SchemaItem();
		si.setType("boolean");

		String message = LogUtil.getMessage(null,
				LogMessages.JOBACTION_PROMPT_CATALOGCOMPLETEDOBJECTS, new Object[0]);
		si.setPromptText(message);

		si.setRequired(true);
		si.setName("Cancel");
		si.setValues(new ArrayList<Object>(Arrays.asList(true, false)));
		si.setAllowMultipleValue(false);
		si.setDefaultValue(true);

		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("catalogCompletedObjects",
				si);

		return parameters;
	}

	@Override
	public JobStatus inquiry(Long jobId) {

		return null;
	}
	
	public JobStats getJobStatistics(JobsessionContext jobContext){
		return null;
	}

	
	/**
	 * The session id serves as both jobsession id and resource id. Weight 0 and the
	 * CATALOG_PROTECTION_RESOLVE_TASK executor type mark the Resolve step.
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {
		jp.setJobsessionId(jobSessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jobSessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("CATALOG_PROTECTION_RESOLVE_TASK");

		// Any non-null datamasking property selects the data masking description lines; otherwise
		// the two protection lines are logged.
		if (jobSessionContext.getProperty("datamasking") != null) {
			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_ONE
							.toString(), new Object[0]);
			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_TWO
							.toString(), new Object[0]);
		} else {
			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,
					"PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE", new Object[0]);
			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,
					"PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO", new Object[0]);
		}

	}
	
	 /**
	  * The provider is built once per instance from the "recovery" catalog and cast to
	  * RecoveryVmwareCatalogProvider; any other type throws ClassCastException. It is put back on
	  * the context on every call.
	  */
	 private void createCatalogProvider() {
		 
		 
	        if (recoveryCatalogProvider == null) {
	            recoveryCatalogProvider = new ProtectionCatalogProviderContext(
	                    (RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null),
	                    jobSessionContext, messageSource);
	        }
	        jobSessionContext.setProperty("RECOVERY_CATALOG_PROVIDER", recoveryCatalogProvider);
	    }
}
