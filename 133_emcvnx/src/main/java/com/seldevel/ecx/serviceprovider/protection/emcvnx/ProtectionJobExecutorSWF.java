/*
 * Runs a storage-workflow protection job through the JobExecutor lifecycle.
 * createJobTaskParameters comes first: it logs in as the run-as user, builds the job and workflow
 * helpers, picks the workflow from trigger metadata or the chosen action, builds the job
 * description from the root sub-policies and their descendants, and returns the resolve task.
 * beforeExecution, or resumeExecution for a resumed session, sets up the catalog provider, and
 * afterExecution sends the notification and ends the user session. These calls share state through
 * instance fields and JobsessionContext properties, while notify and its helpers handle policy
 * events and build the start action.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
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
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("emcVNXJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutorSWF implements JobExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorSWF.class);
	/**
	 * Base job URL handed to the job helper through the job event and to the workflow helpers
	 * through PolicyJobInfo.
	 */
	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

	private JobsessionContext sessionContext;
	/**
	 * Set by createJobTaskParameters and resumeExecution and passed to the end-of-job log in
	 * afterExecution.
	 */
	private Long startTime;
	private JobOptions jobOptions;
	private ProtectionJobHelper jobHelper;
	private String swfID;
	private String swfName;
	/**
	 * Taken from the first root sub-policy's max-tasks option; getJobOptions applies it only when
	 * positive.
	 */
	private int maxTasks = 0;
	/**
	 * Built up by createJobDescription and set on the job in beforeExecution; each root
	 * sub-policy's text is appended directly after the previous one.
	 */
	private String jobDescription = "";

	/**
	 * Compared with "failed" in sendJobNotification to decide whether a completed job sends mail.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource; // resource bundle for message
												// localization

	// The CatalogFactory object used to retrieve the CatalogProvider object
	@Autowired
	private CatalogFactory catalogFactory;

	// The master CatalogProvider object
	private ProtectionCatalogProviderContext catProvider;

	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	@Autowired
	private AuthService authService;

	/**
	 * This method is to create JobTaskParameter for Resolve stage
	 * 
	 * @param jp
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {
		// The session id serves both as the job session reference and, converted to text, as the
		// resource id.
		jp.setJobsessionId(sessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("EMC_VNXC_RESOLVE_TASK");
	}

	/**
	 * Builds a job event from the policy snapshot, job id and job URL, wraps it in a workflow job
	 * helper, and keeps that helper both in jobHelper and as the JOB_HELPER session property; both
	 * createJobTaskParameters and resumeExecution call this, so either path has a helper before
	 * later steps use it.
	 */
	private void createIBMJobHelperInstance(SessionIdentifier sessionId) {
		// create  JobHelper instance
		JobEvent jobEvent = new JobEvent();
		jobEvent.setPolicy(sessionContext.getPolicySnapshot());
		jobEvent.setSessionId(sessionId.getID());
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(sessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl(JOBURL);
		jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
		sessionContext.setProperty("JOB_HELPER", jobHelper);
	}
	
	@SuppressWarnings("unchecked")
	private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel){
		
		List<String> subPolicies = new ArrayList<String>();
		getSubPolicies(subPolicyName, subPolicies);
		StringBuilder description = new StringBuilder();

		if (subPolicyLabel != null) {
			description.append(subPolicyType + "(" + subPolicyLabel + ")");
		}else {
			description.append(subPolicyType + "(" + subPolicyName + ")");
		}
		for (String subPolicy: subPolicies) {
			description.append(", ");
			description.append(subPolicy);
		}
		jobDescription = jobDescription +  description.toString();
		
	}
	
	@SuppressWarnings("unchecked")
	private void getSubPolicies(String subPolicyName, List<String> subPolicies) {

		Map<String, String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);
		Map<String, String> subPoliciesMap = new HashMap<>();
		
		// Keep only the child sub-policies that run after their parent
		for (Map.Entry<String, String> entry : allSubPoliciesMap.entrySet()) {
			if (jobHelper.isRunAfterParent(entry.getKey())) {
				subPoliciesMap.put(entry.getKey(), entry.getValue());
			}
		}

		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
			subPolicies.add(entry.getValue() + "(" + entry.getKey() + ")" );
		}
		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
			getSubPolicies( entry.getKey(), subPolicies);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		
		// Kept in a field because the later lifecycle calls and private helpers read
		// sessionContext rather than an argument.
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();

		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName(),
				jobContext.getPolicySnapshot().getId());
		jobContext.setProperty("protectionPolicyIBMSVC", true);
		// Starts empty here and is read back in afterExecution for the end-of-job summary.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SubPolicyStatistics>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(JOBURL);
		
		// Log in as the run-as user to get the sessionId
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());

		// Stored on the context so afterExecution can delete this user session at the end.
		sessionContext.setProperty("userSessionId", sessionId);

		jInfo.setSessionId(sessionId.getID());

		// create protectionJob helper instance
		createIBMJobHelperInstance(sessionId);

		// Built from the policy spec and used below to find the workflow name and its root
		// sub-policies.
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext
				.getPolicySnapshot().getSpec(), jInfo);
		sessionContext.setProperty("SWF_HELPER", swfHelper);

		Object triggerData = jobContext.getProperty("TRIGGER");
		// A triggered run carries the workflow id and name in the TRIGGER metadata map; otherwise
		// the actionname property is taken as the workflow id and the name is looked up from it.
		if (triggerData != null) {

			Map<String, Object> metadata = (Map<String, Object>) triggerData;
			swfID = (String) metadata.get("storageworkflowid");
			swfName = (String) metadata.get("storageworkflowname");
		} else {
			String actionName = (String) sessionContext.getProperty("actionname");
			logger.info("Action name: " + actionName);
			if (actionName == null) {
				// Without trigger data or an action there is no workflow to run, so the job fails
				// before any task is created.
				throw new InvalidPolicyDefinitionException("Invalid policy : trigger without any actions");
			}
			swfID = actionName;
			swfName = swfHelper.getStorageWorkFlowName(swfID);
		}

		List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);
		// An empty root list fails the job, which also guarantees that get(0) below finds an
		// element.
		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException(
					"Invalid policy : No subpolicies to start or missing storage workflow ");
		}
		// Only the first root sub-policy's max-tasks option is read, even when there are several
		// roots.
		maxTasks = jobHelper.getMaxTasksOption((String)((Map<String,Object>)subPolicies.get(0)).get("name"));
		
		for (Object subPolicy: subPolicies) {
			
			String subPolicyName = (String)((Map<String,Object>)subPolicy).get("name");
			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);

		}

		// Set the parameters for the SWF name and ID.
		sessionContext.setProperty("storageworkflowname", swfName);
		sessionContext.setProperty("storageworkflowid", swfID);
		// The workflow id and name go into both the plain and the persistent properties, and the
		// resolve task gets them as parameters below.
		sessionContext.setPersistentProperty("storageworkflowname", swfName);
		sessionContext.setPersistentProperty("storageworkflowid", swfID);

		// Create a job taskParameter
		JobTaskParameters resolveJobTask = new JobTaskParameters();
		createResolveJobTaskParameters(resolveJobTask);
		resolveJobTask.setParameter("storageworkflowname", swfName);
		resolveJobTask.setParameter("storageworkflowid", swfID);

		// The resolve task is handed to the utility that adds a pre-script task for this job
		// context, and its result is returned.
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, resolveJobTask);

	}

	/**
	 * Relies on sessionContext and jobDescription set by createJobTaskParameters;
	 * createCatalogProvider stores the provider on that context.
	 */
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {

		// Initialize and setup CatalogProvider
		createCatalogProvider();

		// description for  the job
		jobContext.setDescription(jobDescription);

		return null;

	}

	/**
	 * This method creates CatalogProvider object
	 */
	private void createCatalogProvider() {
		// Connects to the recovery catalog once per executor instance; later calls reuse the
		// provider but still store it on the current sessionContext.
		if (catProvider == null) {

			catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory
					.getCatalog("recovery", null).connect(null), sessionContext,
					messageSource);

		}

		sessionContext.setProperty("catalogProvider", catProvider);
	}

	/**
	 * Sets up a resumed session: it resets the start time and summary list, copies the sub-policy
	 * type, name and label from persistent to plain properties, logs in again, clears the cancel
	 * request, and rebuilds the job helper and catalog provider.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		startTime = System.currentTimeMillis();
		sessionContext = jobContext;
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SubPolicyStatistics>(0));

		// Retrieve persistent properties
		String subPolicyType = (String) sessionContext.getPersistentProperty("subpolicyType");
		String subPolicyName = (String) sessionContext.getPersistentProperty("subpolicyName");
		String subPolicyLabel = (String) sessionContext.getPersistentProperty("subpolicylabel");

		sessionContext.setProperty("subpolicyType", subPolicyType);
		sessionContext.setProperty("subpolicyName", subPolicyName);
		sessionContext.setProperty("subpolicylabel", subPolicyLabel);
		
		// A new user session is opened on each resume and stored under the key afterExecution
		// deletes.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);

		// Remove the jobRunCancelRequest flag
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);

		createIBMJobHelperInstance(sessionId);
		// Initialize and setup CatalogProvider
		createCatalogProvider();

		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	/**
	 * A failed notification downgrades the result to PARTIAL but does not stop the session cleanup
	 * and end-of-job log below.
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		ExecutionResult result = new ExecutionResult();

		// Send email notification
		try {

			sendJobNotification(status);

		} catch (Exception e) {

			// Log the same as partial success
			result.setStatus(XSBStatus.PARTIAL);

			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.EMAIL_NOTIFICATION_FAILED);

			logger.error(message + e.getLocalizedMessage());
		}
		authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));
		CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot()
				.getName(), (List<SubPolicyStatistics>) sessionContext.getProperty("SUMMARY_TASK_INFO"),
				status.toString());
		return result;
	}

	/**
	 * Generate the email notification
	 * 
	 * @param status
	 *            Job status XSBStatus
	 */
	@SuppressWarnings("unchecked")
	public void sendJobNotification(XSBStatus status) {

		// Retrieve the sessionContext object
		if (sessionContext == null) {
			// No session has been set, so there is nothing to notify about; otherwise the
			// notification name is the workflow name, "#" and the policy name, e.g. "Daily#Gold",
			// and the spec's notification entry goes to the overload below.
			return;
		}

		// Retrieve the policy object
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();

		// create the policy
		String policyName = swfName + "#" + policy.getName();

		// Send the notification
		sendJobNotification(policyName, status.name(),
				(List<Object>) policy.getSpec().get("notification"));
	}

	/**
	 * Generate the email notification
	 * 
	 * @param policyName
	 *            Name of the policy
	 * @param status
	 *            Status of the job
	 * @param notification
	 *            Contains notification information
	 */
	public void sendJobNotification(String policyName, String status, List<Object> notification) {

		// Retrieve the sessionContext object
		if (sessionContext == null) {
			return;
		}

		// Retrieve the jobsession id
		Long jobsessionId = sessionContext.getSessionId();

		// Prepare NotificationRequest
		NotificationRequest mail = new NotificationRequest();
		// The request is filled in before the check because PolicyUtil.isNotificationConfigured
		// receives it along with the notification settings.
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status);

		// Verify notification is enabled
		if (!PolicyUtil.isNotificationConfigured(notification, mail)) {
			// No mail is sent when the policy has no notification configured.
			return;
		}

		// Set the mail subject
		String subject = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NOTIFICATION_SUBJECT, new Object[] {
				policyName, jobsessionId, status });
		mail.setSubject(subject);

		// Text to be sent in the body of the mail
		List<MessageContent> bList = new ArrayList<MessageContent>();
		// The body names a template rather than carrying text, and the attachment below names the
		// job log by its job session id.
		MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.IBMSVC.name(),
				MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(bodyContent);
		mail.setBody(bList);

		// Log the same as attachment
		List<MessageContent> aList = new ArrayList<MessageContent>();
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		aList.add(attachmentContent);
		mail.setAttachment(aList);

		// Send email notification
		NotificationService notificationService = notificationServiceFactory.getService();
		// With the setting "failed", a COMPLETED job sends no mail; any other status or setting
		// sends it.
		if (!notificationEnableStatus.equals("failed") || !status.equals(XSBStatus.COMPLETED.name())) {
			notificationService.sendNotification(mail);
		}
	}

	/**
	 * Dispatches on the event name, compared with equals so case matters: CREATE sets the start
	 * action, CREATED creates and DELETE deletes, and UPDATE sets the start action before
	 * updating; other names do nothing.
	 */
	public void notify(JobEvent jobEvent) {

		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory,
				messageSource);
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

	/*
	 * Sets the job actions
	 */
	private void setJobActions(ProtectionJobHelperSWF job, JobEvent jobEvent) {
		// Uses the event's own session id instead of logging in, and passes the job's
		// updateActions a one-element set holding the start action.
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(JOBURL);
		jInfo.setSessionId(jobEvent.getSessionId());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobEvent
				.getPolicy().getSpec(), jInfo);

		Map<String, String> wfs = swfHelper.getEligibleSWFs();
		Set<JobAction> jobActions = new HashSet<JobAction>();
		JobAction jobAction = getJobAction(wfs);
		jobActions.add(jobAction);
		jobEvent.getJob().updateActions(jobActions);
	}

	public final JobAction getJobAction(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle("Start");
		action.setParameters(getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	/**
	 * Turns the eligible workflow map into one required, single-choice string prompt under the
	 * actionname key, the same key createJobTaskParameters reads when there is no trigger. Each
	 * entry becomes a choice built from its value then its key; the first choice in map order is
	 * the default, and an empty map leaves no default.
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {
		List<Object> nameValueList = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : wfs.entrySet()) {
			nameValueList.add(new SchemaNameValue(entry.getValue(), entry.getKey()));
		}
		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(Boolean.TRUE);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(Boolean.FALSE);
		if (nameValueList.size() > 0) {
			si.setDefaultValue(nameValueList.get(0));
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("actionname", si);
		return parameters;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	/* Method returns subPolicy statistics */
	public JobStats getJobStatistics(JobsessionContext jobContext) {

		// Initialize and setup CatalogProvider
		if (catProvider == null) {

			// Builds the catalog provider on first use, as createCatalogProvider does, but does
			// not store it as a session property.
			catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory
					.getCatalog("recovery", null).connect(null), sessionContext,
					messageSource);

		}

		// A helper with no job info is enough here; its per-sub-policy statistics for this job are
		// returned under the key subpolicy.
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext
				.getPolicySnapshot().getSpec(), null);
		List<SubPolicyStatistics> subPolicyStats = swfHelper.getSubPolicyStatistics(jobContext.getJobId(), catProvider);
		JobStats jobStatus = new JobStats();
		// A null job id gives stats with a null id rather than an exception.
		jobStatus.setJobId(jobContext.getJobId() != null ? Long.valueOf(jobContext.getJobId()) : null);
		Map<String, Object> subPolicies = new HashMap<String, Object>();

		subPolicies.put("subpolicy", subPolicyStats);
		jobStatus.setStatistics(subPolicies);
		return jobStatus;
	}

	@Override
	public JobOptions getJobOptions() {

		// The options object is created once and reused, so each call reapplies the settings
		// below; maxThreads changes only after a positive max-tasks value was found.
		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}
		jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
		
		if (maxTasks > 0) {
			jobOptions.setMaxThreads(maxTasks);
		}
		
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// Only the post-processing action gets tasks, the post-script task for the session; any
		// other or null action name yields null.
		if (actionName != null && actionName.equals("JobPostProcessingAction")) {
			return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext);
		}
		return null;
	}

}
