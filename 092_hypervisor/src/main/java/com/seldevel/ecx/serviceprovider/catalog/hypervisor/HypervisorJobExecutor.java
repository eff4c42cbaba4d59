/*
 * Runs the hypervisor catalog job at job level. It builds the first "Resolve" task and, on start
 * or resume, opens a hypervisor catalog provider and stores it in the session context under the
 * "catalogProvider" key. After the run it refreshes the hypervisor VM protection and recovery
 * records and sends a status notification. Several calls rely on order: the inherited executor is
 * configured before its own createJobTaskParameters runs, and each lifecycle hook calls its
 * superclass hook before doing hypervisor work.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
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
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryJobExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup of this bean a new instance, so catCtx and the inherited
 * session state belong to one job run.
 */
@Component("spHypervisorJobExecutor")
@Scope("prototype")
/**
 * Catalog job class responsible for executing catalog job.
 * 
 */
public class HypervisorJobExecutor extends InventoryJobExecutor {
	/*
	 * The log message key for a log entry to indicate failure to retrieve list
	 * of options from the policy snapshot, along with the payload.
	 * <p>The payload includes
	 * <ol>
	 * <li>Class name, e.g. in which the failure occured.
	 * <li>error message
	 * </ol>
	 */
	private String jobLogListPolicyOptions_Failure = "JobLogListPolicyOptions_Failure";
	/*
	 * General log entry failure
	 */
	private String joblog_Entry_Failure = "Joblog_Entry_Failure";
	
	/**
	 * Rebuilt by initCatProvider on every start and resume; tasks see the same object through the
	 * session property.
	 */
	private HypervisorCatalogProviderContext catCtx;	
	@Autowired
	NotificationServiceFactory notificationServiceFactory;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	Association association;
	@Autowired
	private HypervisorDAO hypervisorDAO;	
	@Autowired
	private CatalogCondenseFactory condenseFactory;
	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;

	private static final Logger logger = LoggerFactory
			.getLogger(HypervisorJobExecutor.class);
	
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {		
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName(),
				 jobContext.getPolicySnapshot().getId(), null);
		// Sets the inventory type, message source and DAO on the inherited executor before its
		// createJobTaskParameters runs, so that call works with hypervisor settings.
		super.setInventoryJobType("hypervisor");
		super.setMessageSource(messageSource); 
		super.setDAO(hypervisorDAO);
		JobTaskParameters jp = super.createJobTaskParameters(jobContext);

		// The names cross over here: setTaskType gets TASK_NAME_RESOLVE ("Resolve"),
		// setTaskExecutorType gets TASK_TYPE_RESOLVE, and the task name is the shared one-step job
		// name.
		jp.setTaskType(HypervisorServiceProviderConstants.TASK_NAME_RESOLVE);
		jp.setTaskName(HypervisorServiceProviderConstants.ONE_STEP_JOB);
		jp.setTaskExecutorType(HypervisorServiceProviderConstants.TASK_TYPE_RESOLVE);
		
		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		super.beforeExecution(jobContext);
		// Runs after the superclass hook and reads the inherited sessionContext.
		initCatProvider();
		
		String message;
		try {
			// autoRunNodesList is inherited; when it has nodes, they are joined with ';' (nodes a
			// and b give "a;b"), logged and set as the job description.
			if (!autoRunNodesList.isEmpty()) {
				message =  messageSource.getMessage(
					    XSBEnv.getLogLocale(),
					    LogMessages.AUTORUN_DEFAULT_MESSAGE,
					    new Object[]{String.join(";", autoRunNodesList)}
				);
				
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, message);
				jobContext.setDescription(message);
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, this.jobLogListPolicyOptions_Failure, this.getClass().getName(), e
					.getLocalizedMessage());
		}

		// The result always carries the "Started" string; the superclass result is discarded.
		ExecutionResult result = new ExecutionResult();		
		result.setResults(HypervisorServiceProviderConstants.POLICY_STATUS_STARTED);
        
		return	result;
	}
	
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		// Clears any cancel request left from before the pause and rebuilds the provider context
		// as beforeExecution does; returns null instead of a result.
		super.resumeExecution(jobContext);
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		initCatProvider();	
		return null;
	}

	/**
	 * Returns without sending when there is no session or the policy spec has no notification set
	 * up; otherwise the mail gets the hypervisor default template as body and this session's job
	 * log as attachment.
	 */
	public void sendJobNotification(XSBStatus status) {
		if (sessionContext == null) {
			return;
		}
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = sessionContext.getSessionId();
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		
		// Checked only after session id, policy name and status are set, because the request is
		// passed in along with the spec.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(),mail)) {
			return;
		}
		// For policy "P", session 7 and status FAILED the subject is "Job status of Hypervisor
		// catalog job policy P (ID:7):FAILED".
		mail.setSubject("Job status of Hypervisor catalog job" + " policy " + policyName + " (ID:" + jobsessionId + "):" + status);
		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent bodyContent = new MessageContent(
				MessageContent.MessageContentName.HYPERVISOR.name(), 
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// The attachment names no file; it points to the job log by the session id as a string.
		MessageContent attachmentContent = new MessageContent (
				  null,
				  MessageContent.MessageContentType.JOBLOG.name(),
				  jobsessionId.toString() );
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);
		NotificationService notificationService = notificationServiceFactory.getService();
		// In "failed" mode only runs that did not complete are notified; any other mode notifies every run
		if(!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED)
			notificationService.sendNotification(mail);
	}
	
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// The superclass may change the status, so the status it returns, not the argument, is the
		// one reported below.
		ExecutionResult result = super.afterExecution(status);
		status = result.getStatus();
		try {
			// Logging time taken for the 3 operations below.
			long  starttime = System.currentTimeMillis();
			// Each call updates hypervisor VM records; if one throws, the rest are skipped and a
			// warning is logged, but the job status stays as it is.
			commonProtectionUtil.updateProtectedHLOObjects(HypervisorVirtualMachineDTO.class, "hypervisor");
			long  endtime = System.currentTimeMillis();
			long  duration = endtime-starttime;
			logger.info("hlo protection update " + duration);
			
			starttime = System.currentTimeMillis();
			commonProtectionUtil.updateFailedHLOObjects(HypervisorVirtualMachineDTO.class, "hypervisor");
			endtime = System.currentTimeMillis();
			duration = endtime-starttime;
			logger.info("hlo failedobjects update " + duration);
			
			starttime = System.currentTimeMillis();
			commonProtectionUtil.updateDeletedRecoveryObjects(HypervisorVirtualMachineDTO.class, "hypervisor");
			endtime = System.currentTimeMillis();
			duration = endtime-starttime;
			logger.info("recovery deletedobjects update " + duration);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, this.joblog_Entry_Failure, this.getClass().getName(),
					e.getLocalizedMessage());
		}
		
		// A failed notification lowers the result to PARTIAL and logs an error; the status already
		// sent is the one from before this change.
		try {
			sendJobNotification(status);	
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EMAIL_NOTIFICATION_FAILED.toString());
		}
		//return XSBStatus based on sending result
		return result;	
	}
	
	/**
	 * Only a "CREATE" event changes anything: it installs the start and cancel actions on the job.
	 */
	public void notify (JobEvent jobEvent) {   
	   logger.info("Notify event received:" + jobEvent.getEvent());  
	   if (jobEvent.getEvent().equals("CREATE")){
		   this.setJobActions(jobEvent);
	   }
	}
	
	/**
	 * The job's actions are replaced as one set holding exactly a start action and a cancel
	 * action.
	 */
	private void setJobActions(JobEvent jobEvent) {
		PolicyJobInfo jInfo = new PolicyJobInfo();
		 jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		 jInfo.setSessionId(jobEvent.getSessionId());
		 Set<JobAction> jobActions = new HashSet<>();
		 //start job definition
		 JobAction jobAction = this.getJobStartAction(new HashMap<String, String>());
		 jobActions.add(jobAction);
		 
		 //Cancel
		 JobAction cancelAction = getJobActionCancel(new HashMap<String, String>());
		 jobActions.add(cancelAction);
		 jobEvent.getJob().updateActions(jobActions);		
	}
	
	/**
	 * Final, so subclasses cannot change the "start" action.
	 */
	public final JobAction getJobStartAction(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}
	
	/**
	 * Final, so subclasses cannot change the "cancel" action.
	 */
	public final JobAction getJobActionCancel(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;
	}
	
	/**
	 * Returns one required boolean schema item named "Cancel", stored under key
	 * "catalogCompletedObjects", with values TRUE and FALSE, one value only and TRUE as default.
	 */
	public Map<String, Object> getJobCancelParameters(Map<String, String> wfs) {
		SchemaItem si = new SchemaItem();
		si.setType("boolean");
		si.setPromptText("Options");
		si.setRequired(Boolean.TRUE);
		si.setName("Cancel");
		si.setValues(new ArrayList<>(Arrays.asList(Boolean.TRUE,Boolean.FALSE)));
		si.setAllowMultipleValue(Boolean.FALSE);
		si.setDefaultValue(Boolean.TRUE);
		
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("catalogCompletedObjects", si);
		return parameters;
	}
	
	/**
	 * Built once per executor and then reused; multiple instances may run at once, and an
	 * inherited catalogMaxTasks of 4 caps threads at 4, while 0 or less keeps the default.
	 */
	public JobOptions getJobOptions() {
		if (jobOptions == null) {
		  jobOptions = new JobOptions();
	  	  jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
	  	  
	  		  //a configured task limit sets the max threads of the catalog job
	  	  if (catalogMaxTasks.intValue() > 0){
	  		  LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SET_TASKS_LIMIT, catalogMaxTasks);
			  jobOptions.setMaxThreads(catalogMaxTasks);
	  	  }
		}
		return jobOptions;
	}
	
	/**
	 * Returns null for any action name and task count.
	 */
	public List<JobTaskParameters> createJobTasks(String actionName,
			int existingTaskCount) {
		return null;
	}
	
	/**
	 * Gets the "hypervisor" catalog, connects it with a null argument, casts it to
	 * HypervisorCatalogProvider and wraps it with the session, messages, association and condense
	 * factory; each call replaces both catCtx and the session property.
	 */
	private void initCatProvider() {
		catCtx = new HypervisorCatalogProviderContext((HypervisorCatalogProvider) catalogFactory.getCatalog(
				"hypervisor", null).connect(null), sessionContext, messageSource, association, condenseFactory); 
		sessionContext.setProperty(HypervisorServiceProviderConstants.HYPERVISOR_CATALOG_PROVIDER, catCtx);
	}
}
