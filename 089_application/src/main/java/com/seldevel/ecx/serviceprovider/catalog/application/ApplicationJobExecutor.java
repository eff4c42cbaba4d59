/*
 * Drives the job-level lifecycle of an application catalog job. It builds the job's initial
 * resolve task, logs the job start and policy options, and sets a thread limit taken from the
 * policy. At the end it condenses catalog nodes, logs the summary and sends a status notification.
 * State passes between calls through fields: createJobTaskParameters records the start time, the
 * session's "source" property and the policy's max thread count. beforeExecution and
 * resumeExecution build the catalog provider context, and afterExecution reads all of these. With
 * prototype scope, each lookup from the Spring context yields a fresh instance with its own
 * fields.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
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
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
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

@Component("catalogApplicationJobExecutor")
@Scope("prototype")
public class ApplicationJobExecutor implements JobExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationJobExecutor.class);
	
	/**
	 * Compared, ignoring case, in initSessionAndCatProviders to choose the "applicationnms"
	 * catalog instead of "application".
	 */
	public static final String POLICY_SPEC_APP_TYPE_MICROSOFT_VMWARE = "microsoftvmware";
	private JobsessionContext sessionContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private Long startTime;
	/**
	 * Zero means no thread limit. It is replaced with the policy value in createJobTaskParameters
	 * and read by getJobOptions.
	 */
	private Integer catalogMaxTasks = 0;
	/**
	 * Raw "source" session property, used as a list of maps whose first entry carries a "name";
	 * null when the session has no source.
	 */
	private Object sourceCust;
	/**
	 * Built on the first getJobOptions call and reused after that.
	 */
	private JobOptions jobOptions;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	@Autowired
    NotificationServiceFactory notificationServiceFactory;
	
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		CommonJobLogs.jobLogStart(logger,messageSource,jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName());
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		this.sourceCust = sessionContext.getProperty("source");
		this.catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(this.sessionContext.getSessionId());
		jp.setTaskType(ApplicationServiceProviderConstants.TASK_NAME_RESOLVE);
		jp.setTaskName(ApplicationServiceProviderConstants.ONE_STEP_JOB);
		jp.setResourceId(this.sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType(ApplicationServiceProviderConstants.TASK_TYPE_RESOLVE);
		return jp;
	}
	
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		initSessionAndCatProviders();
		try {
			// Use default message in local language.
			if (this.sourceCust != null) {
				// A property of another shape throws ClassCastException, and get(0) throws on an
				// empty list. Both are caught below, so the job still reports Started; the autorun
				// description and the policy option listing are skipped.
				List<Map<String, Object>> sourceCustList = (List<Map<String, Object>>)this.sourceCust;
				Map<String, Object> source0 = sourceCustList.get(0);
				// Copies the source into the policy snapshot spec and into the session under
				// AUTORUN_SPEC_SOURCE. The first source's name then fills the autorun message,
				// which becomes the job description: a first entry named "db1" puts "db1" into the
				// message.
				jobContext.getPolicySnapshot().getSpec().put("source", this.sourceCust);
				this.sessionContext.setProperty("AUTORUN_SPEC_SOURCE", this.sourceCust);
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
						LogMessages.AUTORUN_DEFAULT_MESSAGE, new Object[]{source0.get("name")});
				LogUtil.jobLog(logger, msg);
				jobContext.setDescription(msg);
			}
			Map<String, Object> policyOptions = (Map<String, Object>) jobContext.getPolicySnapshot().getSpec().get(ApplicationServiceProviderConstants.POLICY_DEF_OPTIONS);
			CommonJobLogs.jobLogListPolicyOptions(logger, jobContext.getSessionId(), policyOptions, jobContext.getPolicySnapshot().getDisplayName(), CatalogApplicationUtils.getApplicationType(jobContext));
		} catch (Exception e) {
			// Any failure in this setup or logging is logged and swallowed, so beforeExecution
			// still returns the Started result.
			LogUtil.jobLogError(logger, this.getClass().getName() + " jobLog failed in beforeExecution.",e);
		}
		ExecutionResult result = new ExecutionResult();
		result.setResults(ApplicationServiceProviderConstants.POLICY_STATUS_STARTED);
		return result;
	}

	@Override
	public JobOptions getJobOptions() {
		if (this.jobOptions == null) {
			this.jobOptions = new JobOptions();
			this.jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
			// The cap applies only when the policy value is positive. For example, a value of 4
			// logs the limit and sets four threads, while 0 keeps the default. The options are
			// cached, so a later change to catalogMaxTasks has no effect.
			if (this.catalogMaxTasks > 0) {
				String msg = this.messageSource.getMessage(XSBEnv.getLogLocale(), 
						LogMessages.SET_TASKS_LIMIT, new Object[]{this.catalogMaxTasks});
				LogUtil.jobLog(logger, msg);
				this.jobOptions.setMaxThreads(this.catalogMaxTasks);	
			}			
		}
		return this.jobOptions;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		initSessionAndCatProviders();
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String optionName, int taskCount) {
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return this.sessionContext;
	}

	@Override
	public void notify(JobEvent jobEvent) {
		
	}

	@Override
	public JobStatus inquiry(Long taskId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		status = (status == null) ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);
		result.setStatus(status);

		/*
		 * Condense catalog nodes no longer in the job.
		 * Only done for the sql application type.
		*/
		try {
			// Runs for every status except FAILED, and only when the application type equals "sql"
			// exactly. The match is case-sensitive here, unlike the type checks elsewhere in this
			// class.
			if (!status.equals(XSBStatus.FAILED) && 
					CatalogApplicationUtils.getApplicationType(this.sessionContext).equals("sql")) {
				this.appCatalogProviderContext.catalogCondenseNodesNoLongerInJob();
			}
		} catch (Exception e) {
			this.setPartialResult(status, result);
			LogUtil.jobLogError(logger, "catalogCondenseNodesNoLongerInJob() failed.",e);
		}
		
		try {
			// The summary list is the SUMMARY_TASK_INFO property that initSessionAndCatProviders
			// creates empty.
			CommonJobLogs.jobLogEnd(logger, this.sessionContext.getSessionId(),
					this.startTime, this.sessionContext.getPolicySnapshot().getName(),
					(List<String>) this.sessionContext.getProperty("SUMMARY_TASK_INFO"),
					status.toString());
		} catch (Exception e) {
			LogUtil.jobLogError(logger, this.getClass().getName() + " jobLogEnd failed.",e);
		}

		try {
			this.sendJobNotification(status);
		} catch (Exception e) {
			this.setPartialResult(status, result);
			LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.EMAIL_NOTIFICATION_FAILED),e);
		}
		
		return result;
	}
	
	/**
	 * Builds a notification carrying the job status, a default template body and the job log as an
	 * attachment, then sends it through the notification service. Nothing is sent when no session
	 * is set or when the policy spec has no notification configured. The partly built request is
	 * passed to that configuration check as well.
	 */
	public void sendJobNotification(XSBStatus status) {
		if (sessionContext == null) {
			return;
		}
		EndeavourPolicyDTO policy = this.sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = this.sessionContext.getSessionId();
		
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		
		// Skip when notification is not configured for the policy.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}		
		
		mail.setSubject("Job status of Application catalog job policy "+policyName+" (ID:"+jobsessionId+"):" + status);
		
		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent body = new MessageContent(MessageContent.MessageContentName.PURESTORAGE.name(), 
				MessageContent.MessageContentType.TEMPLATE.name(), 
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(body);
		mail.setBody(bodyList);
		
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		MessageContent attachment = new MessageContent(null, 
				MessageContent.MessageContentType.JOBLOG.name(), 
				jobsessionId.toString());
		attachmentList.add(attachment);
		mail.setAttachment(attachmentList);

		NotificationService notificationService = this.notificationServiceFactory.getService();
		// With job.notification.status "failed", a COMPLETED job sends nothing; any other status or
		// setting sends the notification.
		if (!this.notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
		    notificationService.sendNotification(mail);
		}

	}
	
	// Private methods from here to next //
	private void initSessionAndCatProviders() {
		// Resets the per-run session properties, the task summary list and the catalog stats, and
		// connects a fresh catalog provider. This gives beforeExecution and resumeExecution the
		// same starting state. The resulting context is kept in the field for afterExecution and
		// is also stored on the session under APP_CATALOG_PROVIDER.
		this.sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<String>(0));
		this.sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		String catalogType =  (CatalogApplicationUtils.getApplicationType(this.sessionContext)).equalsIgnoreCase(POLICY_SPEC_APP_TYPE_MICROSOFT_VMWARE) ?
				"applicationnms":"application";
		ApplicationCatalogProvider applicationCatalogProvider = ((ApplicationCatalogProvider) this.catalogFactory
				.getCatalog(catalogType, null)
				.connect(null));
		this.appCatalogProviderContext = new AppCatalogProviderContext(applicationCatalogProvider, this.sessionContext, this.messageSource);
		this.sessionContext.setProperty(ApplicationServiceProviderConstants.APP_CATALOG_PROVIDER, this.appCatalogProviderContext);
	}

	/**
	 * Downgrades only COMPLETED to PARTIAL. Any other status, such as FAILED or UNKNOWN, stays as
	 * set.
	 */
	private void setPartialResult(XSBStatus status, ExecutionResult result) {
		if (status.equals(XSBStatus.COMPLETED)) {
			result.setResults(XSBStatus.PARTIAL);
			result.setStatus(XSBStatus.PARTIAL);
		}
	}

}
