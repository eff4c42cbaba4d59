/*
 * Drives an application catalog inventory job on top of InventoryJobExecutor.
 * createJobTaskParameters configures the base class, then turns its result into a single resolve
 * task. beforeExecution and resumeExecution both build a fresh catalog provider context and
 * publish it in the session context under "appCatalogProvider" for later stages to use.
 * afterExecution refreshes the protection state of high-level objects, writes the end-of-job log
 * and sends a notification, and it downgrades the result to PARTIAL if sending fails. notify gives
 * a newly created job its start and cancel actions.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.PolicyUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.executor.notify.NotificationRequest;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryJobExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;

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

/**
 * Prototype scope gives every getBean call a new instance, so per-job state such as
 * appCatalogProviderContext and the lazily built jobOptions is not shared between jobs.
 */
@Component("catalogApplicationJobExecutorCal")
@Scope(value = "prototype")
public class ApplicationCatalogJobExecutor extends InventoryJobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogJobExecutor.class);

	/**
	 * Replaced by initCatProvider on every start and resume; the same object is also stored as the
	 * session property "appCatalogProvider".
	 */
	private AppCatalogProviderContext appCatalogProviderContext;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private ApplicationServerDAO appServerDAO;

	@Autowired
	private CatalogCondenseFactory condenseFactory;
	
	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;

	@Autowired
	@Value("${application.catalog.interval.time}")
	private String catalogIntervalTime;

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {

		// set type then call super
		super.setInventoryJobType("application");
		super.setMessageSource(messageSource);
		super.setDAO(appServerDAO);

		
		// JOB LOG copyright info message
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName(), null);
		
		// run the base class method
		JobTaskParameters jp = super.createJobTaskParameters(jobContext);

		// These values overwrite whatever task type, name and executor type the base class set, so
		// the job's first task is the application catalog resolve task.
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setTaskExecutorType("APPLICATION_CATALOG_CAL_RESOLVE_TASK");

		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		// The provider context is created after the base setup and before any task runs, so tasks
		// can find it in the session context.
		super.beforeExecution(jobContext);
		initCatProvider();
		// Any failure in the reporting below is only logged as a warning; the job still starts and
		// the method still returns "Started".
		try {
			// report the nodes that are run automatically
			if (!autoRunNodesList.isEmpty()) {
				// For example, the inherited list ["n1","n2"] gives "n1;n2", which goes into both
				// the job log and the job description.
				String autoRunNodes = String.join(";", autoRunNodesList);
				String message = LogUtil.getMessage(null, LogMessages.AUTORUN_DEFAULT_MESSAGE,
						new Object[] {autoRunNodes});
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.AUTORUN_DEFAULT_MESSAGE.toString(),
						new Object[] {autoRunNodes});
				jobContext.setDescription(message);
			}
			// The unchecked cast fails with ClassCastException if "option" is not a map, and the
			// catch block below handles that.
			Map<String, Object> options = (Map<String, Object>) jobContext.getPolicySnapshot().getSpec()
					.get("option");
			CommonJobLogs.jobLogListPolicyOptions(logger, jobContext.getSessionId(), options,
					jobContext.getPolicySnapshot().getDisplayName(), null);

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "JobLogListPolicyOptions_Failure",
					new Object[] {this.getClass().getName(), e.getLocalizedMessage()});
			logger.warn(e.getMessage(), e);
		}

		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	/**
	 * Returns the job options, limiting the maximum tasks for a given job.
	 */
	@Override
	public JobOptions getJobOptions() {
		// Built only on the first call and reused after that, so catalogMaxTasks is read only once
		// per executor instance.
		if (jobOptions == null) {
			jobOptions = new JobOptions();

			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);

			// set the limit if greater than zero.
			if (catalogMaxTasks > 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SET_TASKS_LIMIT.toString(),
						new Object[] {catalogMaxTasks});
				// For example, catalogMaxTasks 4 caps the job at 4 threads; zero or a negative
				// value leaves the default limit in place.
				jobOptions.setMaxThreads(catalogMaxTasks);
			}

		}
		return jobOptions;

	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {

		super.resumeExecution(jobContext);
		// A resumed job first clears any pending cancel request, then rebuilds the provider
		// context, because this instance's previous context is not reused.
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		initCatProvider();
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus jobState) {
		// The status the base class worked out replaces the passed state and is used for both the
		// end log and the notification.
		ExecutionResult result = super.afterExecution(jobState);

		// get the actual status from super class-.
		jobState = result.getStatus();
		Long starttime = null;
		// The protection update and the end log share one try block, so a failure in the update
		// skips the end log; the notification below is still attempted.
		try {
			// update the protection state of the high-level objects
			starttime = System.currentTimeMillis();
			commonProtectionUtil.updateProtectedHLOObjects(DatabaseInfo.class, "application");
			commonProtectionUtil.updateDeletedRecoveryObjects(DatabaseInfo.class, "application");
			long endtime = System.currentTimeMillis();
			// Elapsed milliseconds of the two protection updates, logged for timing only.
			long duration = endtime - starttime;
			logger.info("hlo protection update " + duration);
			// startTime here is the inherited job start, not the local starttime measured above.
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(),
					(List<String>) sessionContext.getProperty("SUMMARY_TASK_INFO"), jobState.toString());

		} catch (Exception e) {
			String eMsg = this.getClass().getName() + " joblog entry failed: " + e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}

		// A notification failure does not fail the job; the result is marked PARTIAL and still
		// returned.
		try {
			sendJobNotification(jobState);
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			logger.error(
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED)
							+ e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Method for adding job actions to the job on CREATE event.
	 * 
	 * @param jobEvent
	 */
	@Override
	public void notify(JobEvent jobEvent) {
		logger.info(
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NOTIFY_EVENT,
						new Object[] {jobEvent.getEvent()}));
		// Only CREATE events add actions; every other event is just logged.
		if (jobEvent.getEvent().equals("CREATE")) {
			setJobActions(jobEvent);
		}
	}

	/**
	 * Set the job actions to start and cancel.
	 * 
	 * @param jobEvent
	 */
	private void setJobActions(JobEvent jobEvent) {

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());
		// The set holds one start action and one cancel action and is passed to the job as its
		// actions.
		Set<JobAction> jobActions = new HashSet<JobAction>();

		JobAction jobAction = getJobStartAction(new HashMap<String, String>());
		jobActions.add(jobAction);

		JobAction jobAction2 = getJobActionCancel(new HashMap<String, String>());
		jobActions.add(jobAction2);

		jobEvent.getJob().updateActions(jobActions);
	}

	/**
	 * Set the job start action.
	 * 
	 * @param wfs
	 * @return
	 */
	public final JobAction getJobStartAction(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setActionType(JobAction.JobActionType.START);
		return action;
	}

	/**
	 * Set the job cancel action.
	 * 
	 * @param wfs
	 * @return
	 */
	public final JobAction getJobActionCancel(Map<String, String> wfs) {
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	/**
	 * Creates an AppCatProviderCtx object and stores it in the session context.
	 */
	private void initCatProvider() {
		// Connects to the catalog chosen by the prefix "application"; the double cast through
		// Object throws ClassCastException if connect returns another provider type.
		String dbNamePrefix = "application";
		appCatalogProviderContext = new AppCatalogProviderContext(
				(ApplicationCatalogProvider) (Object) catalogFactory.getCatalog(dbNamePrefix, null).connect(null),
				sessionContext, messageSource, condenseFactory);
		sessionContext.setProperty("appCatalogProvider", appCatalogProviderContext);
	}

	private void sendJobNotification(XSBStatus status) {
		// Without a session context there is no policy or session id to report, so nothing is
		// sent.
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
		// Stops here when the policy spec has no notification configured, before the subject, body
		// and attachment are built.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}
		// form notification request
		mail.setSubject("Job status of Application catalog job policy " + policyName + " (ID:" + jobsessionId + "):"
				+ status);
		List<MessageContent> bodyList = new ArrayList<>();
		MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.STORAGE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);
		List<MessageContent> attachmentList = new ArrayList<>();
		// The attachment refers to this session's job log through the session id.
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);
		NotificationService notificationService = notificationServiceFactory.getService();
		// With notificationEnableStatus "failed", sends only when the status is not COMPLETED;
		// with any other setting, sends always.
		if (!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
			notificationService.sendNotification(mail);
		}
	}

}
