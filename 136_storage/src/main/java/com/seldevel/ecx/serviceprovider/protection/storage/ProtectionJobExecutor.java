/*
 * Runs storage protection (SLA policy workflow) jobs for the job framework. It is a prototype
 * bean, so each job session gets its own instance and its own state fields.
 * createJobTaskParameters must run first: it stores the session context, logs in as the run-as
 * user, builds the job and workflow helpers, picks the storage workflow, builds the job
 * description and returns the resolve task. beforeExecution attaches the catalog provider and
 * description, resumeExecution rebuilds login, helper and catalog provider for a resumed session,
 * and afterExecution sends the notification, ends the login session and writes the end log. notify
 * handles policy lifecycle events apart from any session, giving the job start and cancel actions.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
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
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

import java.util.ArrayList;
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
 * Job executor which is returned by the ProtectionJobExecutorInstanceFactory
 * based on the job Type
 * 
 * @see ProtectionJobExecutorInstanceFactory
 *
 */
@SuppressWarnings("unchecked")
@Component("storageJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutor.class);

	/**
	 * Base job URL handed both to the JobEvent built for the job helper and to PolicyJobInfo as
	 * the platform URL.
	 */
	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

	// Context information for the session
	private JobsessionContext sessionContext;

	/**
	 * Set in createJobTaskParameters and again in resumeExecution; afterExecution passes it to the
	 * end log, so elapsed time counts from the latest start or resume.
	 */
	private Long startTime; 

	// Maximum number of tasks, taken from the first root sub policy
	private int maxTasks = 0;
	
	/**
	 * Created lazily in getJobOptions and then reused, so repeated calls update the same object.
	 */
	private JobOptions jobOptions;

	/**
	 * Built by createStorageHelperInstance; getSubPolicies and the sub-policy lookups in
	 * createJobTaskParameters read it, so it must exist before the job description is formed.
	 */
	private ProtectionJobHelper jobHelper;
	
	/**
	 * Id of the storage workflow this session runs, taken from trigger metadata or, without a
	 * trigger, from the "actionname" session property.
	 */
	private String swfID;
	
	/**
	 * Workflow name; besides the session properties it prefixes the policy name used in
	 * notifications.
	 */
	private String swfName;
	
	/**
	 * Grows once per root sub policy; beforeExecution copies it into the session description.
	 */
	private String jobDescription = "";
	
	private String storageType;
	
	/**
	 * Mail setting read from configuration and possibly replaced by a preference in init; the
	 * value "failed" suppresses mail for completed jobs.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	
	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Created on first need and then shared by beforeExecution, resumeExecution and
	 * getJobStatistics.
	 */
	private ProtectionCatalogProviderContext catProvider;

	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	// Authentication service
	@Autowired
	private AuthService authService;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory; 
	
	/**
	 * init reads the factory only at post-construct time, so a factory set afterwards does not
	 * change notificationEnableStatus.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	@PostConstruct
	private void init(){
		// A non-null preference value wins over the configured one; any exception while reading it
		// leaves the configured value in place.
		try {
			PreferenceService prefService = preferenceServiceFactory.getService();
			String notificationEnableStatusFromPref = (String)prefService.getValue("pref.job.notification.status");	
			if (notificationEnableStatusFromPref != null)
			this.notificationEnableStatus = notificationEnableStatusFromPref;
		}catch(Exception ex)
		{
			// Keep the configured notification status
		}
	}

	/**
	 * Fills the single resolve task: resource id is the session id as text, weight 0, and the
	 * STORAGE_RESOLVE_TASK executor type picks the task implementation.
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {
		jp.setJobsessionId(this.sessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(this.sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("STORAGE_RESOLVE_TASK");
	}

	/**
	 * Builds a JobEvent carrying the policy snapshot, the user login id and the numeric job id, so
	 * the helper acts on this job; sessionContext must already be set. Storing it under JOB_HELPER
	 * lets later code on the same session reuse the instance.
	 */
	private void createStorageHelperInstance(SessionIdentifier sessionId) {
		
		// Storage Job Helper Object need to be created before use
		JobEvent jobEvent= new JobEvent();
		jobEvent.setPolicy(sessionContext.getPolicySnapshot());
		jobEvent.setSessionId(sessionId.getID());
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(sessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl(JOBURL);
	
		jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
	
		// Storage Job Helper Object needs to be stored as a session property to
		// be used later
		sessionContext.setProperty("JOB_HELPER", jobHelper);
	}
	
	/**
	 * Appends "type(label)" for the root, falling back to the name when there is no label, then ",
	 * entry" for each run-after-parent descendant. Example: type "Backup", label "Gold" and one
	 * qualifying child named "rep1" whose map value is "Replicate" give "Backup(Gold),
	 * Replicate(rep1)".
	 */
	private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel) {
		List<String> subPolicies = new ArrayList<String>();
		getSubPolicies(subPolicyName, subPolicies);
		// Form job description
		StringBuilder description = new StringBuilder();
		if (subPolicyLabel != null)
			description.append(subPolicyType + "(" + subPolicyLabel + ")");
		else
			description.append(subPolicyType + "(" + subPolicyName + ")");
		
		for(String subPolicy : subPolicies) {
			description.append(", ");
			description.append(subPolicy);
		}
		// Several roots add their parts one after another onto the same field with no separator
		// between them.
		jobDescription += description.toString();
	}
	
	/**
	 * Walks descendants level by level within each branch: all qualifying direct children of the
	 * node are added first, then each is recursed into. A child that does not run after its parent
	 * is dropped together with its whole subtree. Order follows HashMap iteration.
	 */
	private void getSubPolicies(String subPolicyName, List<String> subPolicies) {
		Map<String, String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);
		Map<String, String> subPoliciesMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : allSubPoliciesMap.entrySet()) {
			if (jobHelper.isRunAfterParent(entry.getKey()))
				subPoliciesMap.put(entry.getKey(), entry.getValue());
		}
		
		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) { 
			subPolicies.add((entry.getValue() + "(" + entry.getKey() + ")"));
		}
		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet())
			getSubPolicies(entry.getKey(), subPolicies);
	}
	
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		// Must be stored first; createStorageHelperInstance, createCatalogProvider and
		// sendJobNotification all read this field.
		sessionContext = jobContext;

		startTime = System.currentTimeMillis();
		
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName(), jobContext.getPolicySnapshot().getId(), null);
		
		// Marks the job as a storage protection job
        jobContext.setProperty("protectionPolicyStorage", true);

		// Empty list under SUMMARY_TASK_INFO; afterExecution reads it back for the end-of-job log.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Map<Object, Object>>(0));

		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(JOBURL);
		// Login runs as the policy's run-as user; the id is kept under userSessionId so
		// afterExecution can delete that session.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);
		jInfo.setSessionId(sessionId.getID());
		
		createStorageHelperInstance(sessionId);

		// Workflow helper is built from the policy spec and the login, and stored under SWF_HELPER
		// on the session.
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext.getPolicySnapshot().getSpec(), jInfo);
		this.sessionContext.setProperty("SWF_HELPER", swfHelper);
		
		Map<?, ?> metadata = null;

		// Retrieve required properties from the Trigger details
		Object triggerData = jobContext.getProperty("TRIGGER");

		// A triggered run carries the workflow id and name in the TRIGGER map. A start without a
		// trigger must supply the workflow id as "actionname", and the name is then looked up; a
		// missing action rejects the policy.
		if (triggerData != null) {
			metadata = (Map<?, ?>) triggerData;
			swfID = (String) metadata.get("storageworkflowid");
			swfName = (String) metadata.get("storageworkflowname");
		} else {
			String actionName = (String)this.sessionContext.getProperty("actionname");
			logger.info("Action name: " + actionName);
			if (actionName == null) {
				throw new InvalidPolicyDefinitionException("Invalid policy : trigger without any actions");
			}
			swfID = actionName;
			swfName = swfHelper.getStorageWorkFlowName(swfID);
		}
		List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);
		// A workflow with no root sub policies rejects the policy; otherwise the first root alone
		// decides maxTasks, which getJobOptions turns into the thread limit.
		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException("Invalid policy : No subpolicies to start or missing SLA policy "); 
		} else {
			maxTasks = jobHelper.getMaxTasksOption((String) ((Map<String, Object>) subPolicies.get(0)).get("name"));
		}

		for (Object subPolicy : subPolicies) {
			String subPolicyName = (String) ((Map<String, Object>) subPolicy).get("name");
			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			// When several roots have a sub type, the last one in list order is kept.
			if (jobHelper.getSubPolicySubType(subPolicyName) != null)
				storageType = jobHelper.getSubPolicySubType(subPolicyName);
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
		}
		
		// Set in transient properties for policy workflow
		jobContext.setProperty("storageworkflowname", swfName);
		// Transient copies serve this run; the persistent copies below survive into a resumed
		// session.
		jobContext.setProperty("storageworkflowid", swfID);
	
		// Set in persistent properties for policy workflow
		jobContext.setPersistentProperty("storageworkflowname", swfName);
		jobContext.setPersistentProperty("storageworkflowid", swfID);

		JobTaskParameters resolveJobTask = new JobTaskParameters();
		createResolveJobTaskParameters(resolveJobTask);
		// The resolve task also carries the workflow name and id as its own parameters.
		resolveJobTask.setParameter("storageworkflowname", swfName);
		resolveJobTask.setParameter("storageworkflowid", swfID);
		
		// The context and the resolve task both go to addPreScriptJobTask, and its result is what
		// the framework receives.
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, resolveJobTask);
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jc) {

		// Catalog provider must be on the session before tasks run; the description formed earlier
		// only now goes onto the session.
		createCatalogProvider();
		jc.setDescription(jobDescription);

		// Logging the policy options is best effort: a failure logs a warning and, at info level,
		// the stack trace, and the job still starts.
		try {
			Map<String, Object> options = (Map<String, Object>) jc.getPolicySnapshot().getSpec().get("option");
			CommonJobLogs.jobLogListPolicyOptions(logger, jc.getSessionId(), options,
					jc.getPolicySnapshot().getDisplayName(), getApplicationType(jc));

		} catch (Exception e) {
			String eMsg = this.getClass().getName() + " jobLogListPolicyOptions failed: " + e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}

		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");

		return result;
	}
	
	
	
	/**
	 * Connects to the "recovery" catalog only once per instance, but puts the provider on the
	 * current sessionContext on every call, so a resumed session also gets it.
	 */
	private void createCatalogProvider() {
		if (catProvider == null) {
			catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(
					null), sessionContext, messageSource);
		}

		this.sessionContext.setProperty("catalogProvider", catProvider);

	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		// A resumed session starts with a fresh summary list and a new start time, so the end log
		// covers only the resumed part.
		startTime = System.currentTimeMillis();
		sessionContext = jobContext;
		
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Map<Object, Object>>(0));
		
		// Sub-policy type, name and label survive only as persistent properties, so they are
		// copied back into transient ones for the resumed run.
		String subPolicyType = (String)sessionContext.getPersistentProperty("subpolicyType");
		String subPolicyName = (String)sessionContext.getPersistentProperty("subpolicyName");
		String subPolicyLabel = (String)sessionContext.getPersistentProperty("subpolicylabel");
		sessionContext.setProperty("subpolicyType", subPolicyType);
		sessionContext.setProperty("subpolicyName", subPolicyName);
		sessionContext.setProperty("subpolicylabel", subPolicyLabel);

		// Fresh login for the resumed run; it replaces userSessionId, which afterExecution later
		// deletes.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);
		
		// Clears any pending cancel request on the context before the helper and catalog provider
		// are rebuilt.
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);

		createStorageHelperInstance(sessionId);
		
		createCatalogProvider();

		// Returns null rather than an ExecutionResult.
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return this.sessionContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		List<Map<Object, Object>> summaryTaskInfo;
		ExecutionResult result = new ExecutionResult();

		// A notification failure only turns the result PARTIAL and logs it; session cleanup and
		// the end log still run.
		try {
			sendJobNotification(status);
		} catch (Exception e) {

			result.setStatus(XSBStatus.PARTIAL);
			String message = LogUtil.getMessage(null, LogMessages.EMAIL_NOTIFICATION_FAILED, new Object[] {});
			logger.error(message + e.getLocalizedMessage());
		}
		// Login session is deleted whatever the notification outcome.
		authService.deleteSession((SessionIdentifier)(sessionContext.getProperty("userSessionId")));

		summaryTaskInfo = (List<Map<Object, Object>>) sessionContext.getProperty("SUMMARY_TASK_INFO");
		CommonJobLogs.jobLogEnd(logger, this.sessionContext.getSessionId(), this.startTime, sessionContext
				.getPolicySnapshot().getName(), summaryTaskInfo, status.toString());

		return result;
	}
	
	public void sendJobNotification(XSBStatus status)
	{
		// sessionContext is null until createJobTaskParameters or resumeExecution has run; nothing
		// is sent then.
		if (sessionContext == null)
			return;
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		// Policy name sent in mail joins workflow and policy: workflow "Gold" and policy "VMs"
		// give "Gold#VMs".
		String policyName = swfName + "#" + policy.getName();
		sendJobNotification(policyName, status.name(), (List<Object>)policy.getSpec().get("notification"));
	}
	
	/**
	 * Nothing is sent unless the policy has notification configured; with the setting "failed", a
	 * COMPLETED job sends nothing.
	 */
	public void sendJobNotification(String policyName, String status, List<Object> notification) {

		// Same guard as the status overload, as this overload is public too.
		if (sessionContext == null)
			return;

		// retrieve basic job information
		Long jobsessionId = sessionContext.getSessionId();

		// NotificationRequest object setup. The email service will get this
		// object as input.
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status);

		// Check whether notification is configured for the policy
		if (!PolicyUtil.isNotificationConfigured(notification, mail))
			return;

		// Mail subject
		String subject = LogUtil.getMessage(null, LogMessages.NOTIFICATION_SUBJECT, new Object[] {policyName, jobsessionId, status});
		mail.setSubject(subject);

		
		// Body is the STORAGE template with default info; the single attachment is the job log of
		// this session.
		List<MessageContent> bList = new ArrayList<MessageContent>();
		String name = MessageContent.MessageContentName.STORAGE.name();
		MessageContent bodyItem = new MessageContent(name,
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(bodyItem);
		mail.setBody(bList);
		
		List<MessageContent> aList = new ArrayList<MessageContent>();
		MessageContent attachmentItem = new MessageContent(null, 
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		
		aList.add(attachmentItem);
		mail.setAttachment(aList);
		

		// sending the job log mail to the user email address
		NotificationService notificationService = notificationServiceFactory.getService();
		// Example: with setting "failed", status COMPLETED sends nothing while FAILED sends; any
		// other setting sends for every status.
		if(!notificationEnableStatus.equals("failed") || !status.equals(XSBStatus.COMPLETED.name()))
			notificationService.sendNotification(mail);
	}

	@Override
	public void notify(JobEvent jobEvent) {
		// Each event gets a new helper built from the event itself, not from any session state of
		// this instance.
		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
		// Event names are checked one by one, so an unknown event does nothing. CREATE only sets
		// actions, CREATED persists via create, DELETE removes, and UPDATE resets actions before
		// updating with the admin session id.
		if (jobEvent.getEvent().equals("CREATE")) {
			setJobActions(job, jobEvent);
		}
		if (jobEvent.getEvent().equals("CREATED")) {
			job.create();
		}
		if (jobEvent.getEvent().equals("DELETE")) {
			job.delete(jobEvent.getAdminSessionId());
		}
		if (jobEvent.getEvent().equals("UPDATE")) {
			setJobActions(job, jobEvent);
			job.update(jobEvent.getAdminSessionId());
		}
	
	}

	/**
	 * Replaces the job's actions with exactly two, start and cancel, both derived from the
	 * workflows the policy spec marks eligible.
	 */
	private void setJobActions(ProtectionJobHelperSWF job, JobEvent jobEvent) {
	
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(JOBURL);
		jInfo.setSessionId(jobEvent.getSessionId());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobEvent.getPolicy().getSpec(), jInfo);

			Map<String, String> wfs = swfHelper.getEligibleSWFs();

			Set<JobAction> jobActions = new HashSet<JobAction>();
			JobAction jobAction = getJobAction(wfs);
			jobActions.add(jobAction);
			JobAction jobActionCancel = getJobActionCancel(wfs);
			jobActions.add(jobActionCancel);
			jobEvent.getJob().updateActions(jobActions);
	}

	
	public final JobAction getJobActionCancel(Map<String, String> wfs) {

		JobAction jobAction = new JobAction();
		jobAction.setName("cancel");
		jobAction.setTitle(JobAction.CommonTitles.CANCEL);
		jobAction.setActionType(JobAction.JobActionType.CANCEL);

		return jobAction;
	}
	
	
	/**
	 * Only the start action carries parameters, which list the eligible workflows to choose from.
	 */
	public final JobAction getJobAction(Map<String, String> wfs) {

		JobAction jobAction = new JobAction();
		jobAction.setName("start");
		jobAction.setTitle(JobAction.CommonTitles.START);
		jobAction.setParameters(getJobActionParameters(wfs));
		jobAction.setActionType(JobAction.JobActionType.START);

		return jobAction;
	}

	/**
	 * Provides parameter details for the start action that gives the option to
	 * select the desired SLA policy (storage workflow) at start time
	 * 
	 * @return parameter details for the start action
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {

		// Each eligible workflow becomes one choice. The prompt is required and single-valued, and
		// its default is the first choice in map order; an empty map leaves no default.
		List<Object> nameValueList = new ArrayList<Object>();
		
		for (Map.Entry<String, String> entry : wfs.entrySet()) {
			nameValueList.add(new SchemaNameValue(entry.getValue(),entry.getKey()));
		}
		
		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(Boolean.TRUE);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(Boolean.FALSE);
		if (nameValueList.size() > 0)
			si.setDefaultValue(nameValueList.get(0));
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Stored under "actionname", the same key createJobTaskParameters reads from the session
		// properties when no trigger is present.
		parameters.put("actionname", si);

		return parameters;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		// Always returns null.
		return null;
	}
	
	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		// Statistics may be requested without a preceding run, so the catalog provider is built
		// here with the passed context if needed. The workflow helper gets no job info.
		if (catProvider == null) {
			catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(
					null), jobContext, messageSource);
		}

		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext
				.getPolicySnapshot().getSpec(), null);
		// Per-sub-policy statistics for the job, looked up through the catalog provider.
		List<SubPolicyStatistics> subPolicyStats = swfHelper.getSubPolicyStatistics(jobContext.getJobId(), catProvider);

		JobStats jobStatus = new JobStats();
		jobStatus.setJobId(Long.valueOf(jobContext.getJobId()));

		Map<String, Object> subPolicies = new HashMap<String, Object>();
		// Framework sees the statistics under the single key "subpolicy".
		subPolicies.put("subpolicy", subPolicyStats);

		jobStatus.setStatistics(subPolicies);
		return jobStatus;
	}

	@Override
	public JobOptions getJobOptions() {

		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}
		
		// Several instances of the job may run at once, and the framework sends both pre- and
		// post-event notifications.
		jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
		
        // Before createJobTaskParameters, maxTasks is still 0, so the thread limit is left as it
        // was.
        if (this.maxTasks > 0) {
			jobOptions.setMaxThreads(this.maxTasks);
		}
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// Only the post-processing action adds tasks (the post-script task); any other name or
		// null gives null.
		if (actionName != null ) {
			if ( actionName.equals("JobPostProcessingAction"))
				return JobAndTaskContextUtils.addPostScriptJobTask(this.sessionContext);
			return null;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Returns the spec's "applicationtype" only when it is a String; a missing or other value
	 * yields "" for the option log.
	 */
	private static String getApplicationType(JobsessionContext jobSessionContext){
		
		String applicationType = "";
		
		EndeavourPolicyDTO policyDTO = jobSessionContext.getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Object objType = policySpec.get("applicationtype");
		if( objType instanceof String ){
			applicationType = (String) objType;
		}
		
		return applicationType;
	}
}
