package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.PolicyUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.executor.notify.NotificationRequest;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Job Executor for IBM FCM catalog policy.
 */
@Component("spFCMJobExecutor")
@Scope("prototype")
public class FCMJobExecutor implements JobExecutor {
	/**
	 * This is a prototype bean because its fields hold one job session's state. Instances must not
	 * be shared between jobs.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FCMJobExecutor.class);
	private JobsessionContext sessionContext;
	private Long startTime;
	private Integer catalogMaxTasks = 0;
	private JobOptions jobOptions;

	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;

	@Autowired
	NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	// catalog provider for this policy
	private FCMCatalogProviderContext catCtx;

	// sources passed with the job session, if any
	private Object sourceCust = null;

	/**
	 * Implementation of JobExecutor.createJobTaskParameters().
	 *
	 * <p>
	 * This method is called first once job execution starts.
	 *
	 * @return the task created for resolve planning task.
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();

		// Log job begin to joblog
		CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName());

		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		// This is stored for getJobOptions, which caches its result on first use.
		catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());
		// This is captured only here. If it stays null, beforeExecution leaves the job description
		// unset.
		sourceCust = sessionContext.getProperty(FCMServiceProviderConstants.POLICY_DEF_SOURCES);

		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setTaskType(FCMServiceProviderConstants.TASK_NAME_RESOLVE);
		jp.setTaskName(FCMServiceProviderConstants.ONE_STEP_JOB);
		jp.setResourceId(jobContext.getSessionId().toString());
		// Weight 0 for this resolve task; each catalog subtask created by the resolve chunk has
		// weight 1.
		jp.setWeight(0);
		jp.setTaskExecutorType(FCMServiceProviderConstants.TASK_TYPE_RESOLVE);

		return jp;
	}

	/**
	 * Implementation of ExecutionLifeCycle.beforeExecution().
	 * <p>
	 * Initializes the session and catalog provider, sets the job session
	 * description from the first source and logs the policy options.
	 */
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		initSessionAndCatProviders();
		// Failures here are logged as warnings only. The job still reports "Started".
		try {
			Map<String, Object> sourceTobedisplayed = null;
			if (sourceCust != null) {
				// Add the source name to the job session description
				sourceTobedisplayed = (Map<String, Object>) ((List<?>) sourceCust).get(0);
				jobContext.getPolicySnapshot().getSpec().put(FCMServiceProviderConstants.POLICY_DEF_SOURCES, sourceCust);
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTORUN_DEFAULT_MESSAGE, new Object[] { sourceTobedisplayed.get(FCMServiceProviderConstants.SOURCE_SPEC_NODE_NAME) });
				LogUtil.jobLog(logger, message);
				jobContext.setDescription(message);

			}
			CommonJobLogs.jobLogListPolicyOptions(logger, sessionContext.getSessionId(), (Map<String, Object>) sessionContext.getPolicySnapshot()
					.getSpec().get(FCMServiceProviderConstants.POLICY_DEF_OPTIONS));
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_GET_POLICY_OPTIONS,
					new Object[] { e.getLocalizedMessage() }));
			logger.info("IBM FCM JobExecutor jobLogListPolicyOptions failed " + "caught exception stack trace: ", e);
		}
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	/**
	 * Implementation of resume execution for this policy.
	 * <p>
	 * It will reset the JOBCANCELREQUEST to false.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		// Job duration in the end log is measured from the resume, not from the original start.
		startTime = System.currentTimeMillis();
		// Set JOBCANCELREQUEST to false
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		// This replaces the summary list and catalog stats with empty ones, so after a resume the
		// end-of-job log counts only work done since the resume.
		initSessionAndCatProviders();
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	/**
	 * Send notification after job completes.
	 *
	 * @param status
	 *            - the job status.
	 */
	public void sendJobNotification(XSBStatus status) {
		// There is nothing to report before any lifecycle method has stored a session.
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

		// Nothing is sent unless the policy spec configures notification.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}

		mail.setSubject("Job status of IBM job policy " + policyName + " (ID:" + jobsessionId + "): " + status);

		List<MessageContent> bodyList = new ArrayList<>();
		MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.IBM.name(), MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);

		List<MessageContent> attachmentList = new ArrayList<>();
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		attachmentList.add(attachmentContent);

		mail.setAttachment(attachmentList);

		NotificationService notificationService = notificationServiceFactory.getService();
		// With the setting "failed", a COMPLETED job sends nothing; any other status or setting
		// sends the notification.
		if (!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
			notificationService.sendNotification(mail);
		}

	}

	/**
	 * Implementation of ExectionLifeCycle.afterExecution().
	 *
	 * @return the execution result with the final job status.
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// Defaulting to UNKNOWN keeps the status.toString() and status.name() calls below from
		// failing on null.
		if (status == null) {
			status = XSBStatus.UNKNOWN;
		}

		ExecutionResult result = new ExecutionResult();
		result.setResults(status);

		// update joblog
		try {
			CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(),
					(JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(),
					(List) sessionContext.getProperty("SUMMARY_TASK_INFO"), status.toString());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_UPDATE_CATALOG_STATUS,
					new Object[] { e.getLocalizedMessage() }));
			logger.info("IBMJobExecutor joblog entry failed " + "caught exception stack trace: ", e);
		}

		// try to send notification
		try {
			sendJobNotification(status);
		} catch (Exception e) {
			// A notification failure downgrades only the status to PARTIAL; the results still hold
			// the job status computed above.
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Implementation of JobExecutor.notify().
	 *
	 * @param jobEvent
	 *            - the job event.
	 */
	@Override
	public void notify(JobEvent jobEvent) {
	}

	/**
	 * Implementation of JobExecutor.inquiry().
	 *
	 * @return null.
	 */
	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	/**
	 * Implementation of JobExecutor.getJobStatistics(). There is no statistics
	 * for catalog specific metrics.
	 *
	 * @return null
	 */
	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	/**
	 * Get job option for catalog.
	 * <p>
	 * The job runs in multiple instances; when the policy sets a maximum thread
	 * count, it limits the number of threads.
	 */
	@Override
	public JobOptions getJobOptions() {
		// Options are built once per instance, so catalogMaxTasks must already be read from the
		// policy before the first call. Later changes are ignored.
		if (jobOptions == null) {
			// multi-thread jobs with upper limited threads.
			jobOptions = new JobOptions();
			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
			// Zero or a negative value leaves the thread count unlimited. Zero is also the default
			// when createJobTaskParameters never ran on this instance.
			if (catalogMaxTasks.intValue() > 0) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT, new Object[] { catalogMaxTasks });
				LogUtil.jobLog(logger, message);

				jobOptions.setMaxThreads(catalogMaxTasks);
			}
		}

		return jobOptions;
	}

	/**
	 * Not used in the one-step-job model.
	 *
	 * @param actionName
	 *            - job action name
	 * @param existingTaskCount
	 *            - number of existing task count.
	 *
	 * @return null
	 */
	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

	/**
	 * init session's prog and catalogprovider handle
	 */
	private void initSessionAndCatProviders() {
		// initialize the summary task info for job
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
		// initialize the JobCatalogStats for job
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		if (catCtx == null) {
			// The provider connection is made once per executor instance and reused on resume. The
			// "recovery" catalog must be a RecoveryVmwareCatalogProvider, or the cast throws.
			catCtx = new FCMCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory
					.getCatalog("recovery", null).connect(null), sessionContext, messageSource);
		}
		// This is re-set on every call so that a new session context on resume still carries the
		// provider.
		sessionContext.setProperty(FCMServiceProviderConstants.IBM_CATALOG_PROVIDER, catCtx);
	}

}
