/*
 * Runs one catalog recovery job as a Spring prototype bean driven by the job framework through the
 * JobExecutor callbacks. createJobTaskParameters stores the session context and start time, then
 * puts the summary list, catalog statistics and a logged-in user session into the context as
 * shared properties. It returns the Resolve task, passed through
 * JobAndTaskContextUtils.addPreScriptJobTask. beforeExecution places a recovery catalog provider
 * in the same context, and afterExecution writes the end-of-job log and may send a notification.
 * Both read the context, so createJobTaskParameters or resumeExecution is expected to run first.
 * setJobActions and its helpers build the start and cancel action schemas for a job event.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.seldevel.ecx.serviceprovider.recovery.catalog.messages.LogMessages;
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

@SuppressWarnings("unused")
@Component("catalogRecoveryJobExecutor")
@Scope("prototype")
public class RecoveryJobExecutor implements JobExecutor {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory
			.getLogger(RecoveryJobExecutor.class);
	/**
	 * Created on the first getJobOptions call and then reused, so options set on it carry over
	 * between calls.
	 */
	private JobOptions jobOptions;
	private JobsessionContext jobSessionContext;
	private int replicationMaxTasks = 0;
	/**
	 * Set in createJobTaskParameters and handed to the end-of-job log in afterExecution.
	 */
	private Long startTime;
	/**
	 * Built once per executor instance by createCatalogProvider and reused on later
	 * beforeExecution calls.
	 */
	private ProtectionCatalogProviderContext recoveryCatalogProvider;

	@Autowired
	private NotificationServiceFactory notificationServiceFactory;
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private AuthService authService;
	
	/**
	 * Holds the property default until init runs; sendJobNotification compares it with "failed" to
	 * decide whether a COMPLETED job sends mail.
	 */
	@Autowired
	@Value("${job.notification.status}")
	private String notificationEnableStatus;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * init reads through whichever factory is set when it runs, so a replacement must be set
	 * before post-construction.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory){
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs after injection; a non-null preference value overrides the property, while a null value
	 * or any exception keeps the property value.
	 */
	@PostConstruct
	private void init(){
		try{
			PreferenceService pm = this.preferenceServiceFactory.getService();
			String notificationStatus = (String) pm.getValue("pref.job.notification.status");
			if(notificationStatus != null)
				this.notificationEnableStatus = notificationStatus;
		}catch(Exception ex){
			// keep the configured default when the preference cannot be read
		}
	}
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext){

		// Stored first because createResolveJobTaskParameters and
		// createApplicationJobHelperInstance read the field, not the parameter.
		this.jobSessionContext = jobContext;
		startTime = System.currentTimeMillis();
		jobContext.getPolicySnapshot().getSpec();

		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), 
				jobContext.getPolicySnapshot().getName(), 
				jobContext.getPolicySnapshot().getId(), null);

		// Shared through the context under SUMMARY_TASK_INFO; afterExecution reads the same list
		// back for the end-of-job log.
		List<Map<String,Object>> summarylogList = new ArrayList<>(0);
		jobContext.setProperty("SUMMARY_TASK_INFO", summarylogList);

		//Create JobCatalogStats instance to store job statistics
		JobCatalogStats jobCatalogStats = new JobCatalogStats();
		// Shared under JOB_CATALOG_STATS so tasks running in this session can record statistics on
		// one instance.
		jobContext.setProperty("JOB_CATALOG_STATS", jobCatalogStats);

		JobTaskParameters jp =  new JobTaskParameters();

		createResolveJobTaskParameters(jp);

		// Must be stored before createApplicationJobHelperInstance runs, because that method casts
		// the userSessionId property and reads its ID.
		SessionIdentifier sessionIdentifier = authService
				.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionIdentifier);

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionIdentifier.getID());
		
		this.createApplicationJobHelperInstance();

		// The framework receives the list built by addPreScriptJobTask from jp, not jp itself.
		return JobAndTaskContextUtils.addPreScriptJobTask(this.jobSessionContext,jp);
	}
	
	/**
	 * Assembles a JobEvent from the policy snapshot, the user session stored under userSessionId
	 * and the job id. A missing userSessionId would fail with a NullPointerException on getID.
	 */
	private void createApplicationJobHelperInstance() {
		
		JobEvent jobEvent = new JobEvent();
		jobEvent.setPolicy(jobSessionContext.getPolicySnapshot());
		
		SessionIdentifier sessionIdentifier = (SessionIdentifier)jobSessionContext.getProperty("userSessionId");
		jobEvent.setSessionId(sessionIdentifier.getID());
		
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(jobSessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl("http://localhost:8082/api/endeavour/job/");

	}
	
	/**
	 * Makes sure the catalog provider is in the context before tasks run; returns no result
	 * object.
	 */
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobSessionContext) {

		createCatalogProvider();
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}
		// At 0 the thread limit is left as is; for example, 3 would give setMaxThreads(5).
		if (replicationMaxTasks > 0) {
			jobOptions.setMaxThreads(replicationMaxTasks + 2);
		}

		// Applied on every call, so the setting holds even if the options object was changed
		// elsewhere.
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobSessionContext) {
		// Only rebinds the context; startTime and the catalog provider are not touched here.
		this.jobSessionContext = jobSessionContext;
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String reAction,
			int maxThreads) {
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return jobSessionContext;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public ExecutionResult afterExecution(XSBStatus s) {

		// A null status is treated as UNKNOWN, so the calls below never see null.
		XSBStatus status = null == s ? XSBStatus.UNKNOWN : s;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);

		try {
			CommonJobLogs.jobLogEnd(
					logger, 
					jobSessionContext.getSessionId(), 
					startTime, 
					jobSessionContext.getPolicySnapshot().getName(), 
					(List<Map<String, Object>>)jobSessionContext.getProperty("SUMMARY_TASK_INFO"), 
					status.toString());
		} catch (Exception e) {
			// The warning carries only the message, and the info entry keeps the stack trace.
			String eMsg = this.getClass().getName()+" joblog entry failed: "+e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}

		try {
			// Send  notification
			sendJobNotification(status);
		} catch (Exception e) {
			// Only the overall status drops to PARTIAL; the results still hold the job's own
			// status.
			result.setStatus(XSBStatus.PARTIAL);			
			logger.error(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.EMAIL_NOTIFICATION_FAILED) + e.getLocalizedMessage());				
		}

		return result;
	}

	@Override
	public void notify(JobEvent jobEvent) {

		// Events are only logged; no state changes here.
		logger.info("Notify event received" + jobEvent.getEvent());
	}

	/**
	 * Builds and sends the job status mail. Without a context it returns quietly, and it also
	 * returns when PolicyUtil.isNotificationConfigured rejects the policy spec for this mail.
	 */
	private void sendJobNotification(XSBStatus status) {

		if (null == jobSessionContext) {
			return;
		}
		EndeavourPolicyDTO policy = jobSessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = jobSessionContext.getSessionId();

		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());

		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}

		// set subject
		mail.setSubject("Job status of Application catalog job policy " + policyName + " (ID:" + jobsessionId + "):" + status);

		// set body
		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.STORAGE.name(), 
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);

		// set attachment
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// The attachment has no name; its info is the session id, tying the JOBLOG attachment to
		// this run.
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());    
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);

		NotificationService notificationService = this.notificationServiceFactory.getService();

		// With the preference "failed", a COMPLETED job sends nothing; any other status or
		// preference sends the notification.
		if (!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED)
			notificationService.sendNotification(mail);
	}

	/**
	 * Maps each sub-policy name to its schedule from the helper; with no sub-policies the result
	 * is an empty map.
	 */
	@SuppressWarnings("unused")
	private Map<String,Object> getSubPolicySchedules(ProtectionJobHelper job)
	{
		Map<String,Object> backupSchedules = new HashMap<String, Object>();

		Map<String,String> subPolicies = job.getSubPolicies();
		for(Map.Entry<String, String> subPolicyEntry : subPolicies.entrySet())
		{
			String subPolicyName = subPolicyEntry.getKey();
			Object backupSchedule = job.getSubPolicySchedule(subPolicyName);
			backupSchedules.put(subPolicyName, backupSchedule);
		}
		return backupSchedules;
	}

	/**
	 * Gives the job a start action and a cancel action through updateActions. The start action
	 * carries a parameter schema only when there are several sub-policies.
	 */
	@SuppressWarnings("unused")
	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent){

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());
		Map<String,String> subPolicies = job.getSubPolicies();
		Set<JobAction> jobActions = null;
		// With exactly one or zero sub-policies the else branch builds a start action that has no
		// parameters.
		if(subPolicies.size() > 1){
			jobActions = new HashSet<JobAction>();
			JobAction startAction = getJobAction(subPolicies);
			jobActions.add(startAction);
			JobAction cancelAction = getJobActionCancel(subPolicies);
			jobActions.add(cancelAction);
		}else{
			jobActions = new HashSet<JobAction>();
			JobAction startAction = getJobStartAction(subPolicies);
			jobActions.add(startAction);
			JobAction cancelAction = getJobActionCancel(subPolicies);
			jobActions.add(cancelAction);
		}
		jobEvent.getJob().updateActions(jobActions);
	}

	/**
	 * The cancel action offers a required boolean parameter, built by getJobCancelParameters.
	 */
	public final JobAction getJobActionCancel(Map<String,String> wfs){
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setParameters(getJobCancelParameters(wfs));
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;

	}

	public final JobAction getJobAction(Map<String,String> wfs){
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setParameters(getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	public final JobAction getJobStartAction(Map<String,String> wfs){
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);
		return action;

	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getJobActionParameters(Map<String,String> wfs) {
		List<Object> nameValueList = new ArrayList();
		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(Boolean.valueOf(true));
		si.setName("Start");

		si.setValues(nameValueList);

		si.setAllowMultipleValue(Boolean.valueOf(false));
		if(nameValueList.size() > 0) {
			si.setDefaultValue(nameValueList.get(0));
		}
		Map<String, Object> parameters = new HashMap();
		parameters.put("actionname", si);
		return parameters;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getJobCancelParameters(Map<String,String> wfs) {
		SchemaItem si = new SchemaItem();
		si.setType("boolean");
		String message = LogUtil.getMessage(null, LogMessages.JOBACTION_PROMPT_CATALOGCOMPLETEDOBJECTS, new Object[0]);
		si.setPromptText(message);
		si.setRequired(Boolean.valueOf(true)); 
		si.setName("Cancel");
		si.setValues(new ArrayList(Arrays.asList(new Boolean[] {Boolean.valueOf(true), Boolean.valueOf(false)})));
		si.setAllowMultipleValue(Boolean.valueOf(false));
		si.setDefaultValue(Boolean.valueOf(true));

		Map<String, Object> parameters = new HashMap();
		parameters.put("catalogCompletedObjects", si);
		return parameters;
	}

	@Override
	public JobStatus inquiry(Long jobsessionId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobSessionContext) {

		return null;
	}

	/**
	 * Fills in the parameters of the resolve task that starts the job.
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {

		// The resource id is the session id in string form, and the weight is 0.
		jp.setJobsessionId(jobSessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jobSessionContext.getSessionId().toString());
		jp.setWeight(0);
		// This type is a key in RecoveryTaskExecutorInstanceFactory, which resolves it to the
		// catalogRecoveryResolveTaskExecutor bean.
		jp.setTaskExecutorType("CATALOG_RECOVERY_RESOLVE_TASK");

		// Only the presence of the datamasking property matters, not its value; it picks which
		// pair of description lines goes to the job log.
		if (null != jobSessionContext.getProperty("datamasking"))
		{
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_ONE.toString(), new Object[0]);
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_TWO.toString(), new Object[0]);						
		}
		else
		{			
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE.toString(), new Object[0]);
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO.toString(), new Object[0]);
		}

	}

	private void createCatalogProvider() {

		if (recoveryCatalogProvider==null)
		{
			// Connects the catalog registered as "recovery"; a provider of another type would
			// throw ClassCastException on this cast.
			RecoveryVmwareCatalogProvider c =(RecoveryVmwareCatalogProvider)this.catalogFactory.getCatalog("recovery", null).connect(null);
			// The wrapper captures the context current at creation, and later calls reuse it
			// unchanged.
			recoveryCatalogProvider = new ProtectionCatalogProviderContext(c, jobSessionContext, messageSource);
		}

		// Republished on every call, so the context always holds the provider even when it was
		// built earlier.
		jobSessionContext.setProperty("RECOVERY_CATALOG_PROVIDER", recoveryCatalogProvider);

	}
}
