/*
 * Drives a Pure Storage catalog job through its life cycle for the job framework.
 * createJobTaskParameters records the session, start time, thread cap and any run-time source, and
 * returns the single resolve task that starts the job. beforeExecution and resumeExecution then
 * install fresh summary and statistics holders and a catalog provider context in the session
 * context; task executors fill these holders, and afterExecution reads them back. afterExecution
 * runs the catalog condense when it was not done up front, writes the end-of-job log and sends the
 * status notification. getJobOptions relies on createJobTaskParameters having run first, because
 * that is where the thread cap it applies is captured.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.catalog.catalogprovider.purestorage.PureStorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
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
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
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

@Component("spPureStorageJobExecutor")
@Scope("prototype")
public class PureStorageJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(PureStorageJobExecutor.class);
	/**
	 * Replaced by every lifecycle entry point; afterExecution and sendJobNotification read it, and
	 * sendJobNotification does nothing while it is still null.
	 */
	private JobsessionContext sessionContext;
	/**
	 * Start of the job or of its latest resume, in epoch milliseconds; jobLogEnd uses it to report
	 * the duration.
	 */
	private Long startTime;

	/**
	 * Thread cap read from the policy spec; zero or less leaves JobOptions without a thread limit.
	 */
	private Integer catalogMaxTasks = 0;
	/**
	 * Built on the first getJobOptions call and reused after that.
	 */
	private JobOptions jobOptions;
	
	/**
	 * Notification setting from the job.notification.status property; the value failed suppresses
	 * mail for completed jobs.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	
	@Autowired
	NotificationServiceFactory notificationServiceFactory;
	
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Chooses when condense runs: true runs it in beforeExecution, while false runs it in
	 * afterExecution and only for a COMPLETED job.
	 */
	private boolean preCondense;
	
	@Autowired
	private CatalogFactory catalogFactory;	
	
	/**
	 * Rebuilt by initSessionAndCatProviders, so beforeExecution or resumeExecution must run before
	 * afterExecution uses it.
	 */
	private PureStorageCatalogProviderContext catCtx;
	/**
	 * Run-time source list from the session's source property, or null, in which case the policy
	 * spec's own source entry is left as it is.
	 */
	private Object sourceCust = null;

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobsessionContext) {
		this.sessionContext = jobsessionContext;
		startTime = System.currentTimeMillis();
		
		CommonJobLogs.jobLogStart(logger, messageSource, jobsessionContext.getSessionId(), jobsessionContext.getPolicySnapshot().getName());
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		sourceCust = sessionContext.getProperty("source");
		catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());
		// A single resolve task with weight 0 starts the job. Its resolve chunk later fans out one
		// catalog task per source, and the session id also serves as the resource id.
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobsessionContext.getSessionId());
		jp.setTaskType(PureStorageServiceProviderConstants.TASK_NAME_RESOLVE);
		jp.setTaskName(PureStorageServiceProviderConstants.ONE_STEP_JOB);
		jp.setResourceId(jobsessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType(PureStorageServiceProviderConstants.TASK_TYPE_RESOLVE);
		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobsessionContext) {
		this.sessionContext = jobsessionContext;
		// Must come first: it creates catCtx, which the condense below needs, and the summary and
		// statistics holders that tasks append to.
		initSessionAndCatProviders();
		try
		{
			if (sourceCust != null) {
				// The source value must be a list whose first entry is a map with a name. An empty
				// list or any other shape throws here; the catch below only logs it, and the
				// policy spec stays unchanged.
				Map<String, Object> map = (Map<String, Object>)  ((List)sourceCust).get(0);
				// Replacing the spec's source entry makes the resolve and catalog tasks, which
				// read source from the policy snapshot, count and index this run-time list instead
				// of the policy's own list.
				jobsessionContext.getPolicySnapshot().getSpec().put("source", sourceCust);
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTORUN_DEFAULT_MESSAGE, new Object[] {map.get("name")});
				LogUtil.jobLog(logger, message);
				jobsessionContext.setDescription(message);
			}
			CommonJobLogs.jobLogListPolicyOptions(logger, 
					sessionContext.getSessionId(), 
					(Map<String, Object>)sessionContext.getPolicySnapshot().getSpec().get(PureStorageServiceProviderConstants.POLICY_DEF_OPTIONS));
		}
		catch (Exception e)
		{
			String eMsg = getClass().getName() + " jobLogListPolicyOptions failed: " + e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}				
		if (preCondense) {
			catCtx.catalogCondense(preCondense);
		}		
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(PureStorageServiceProviderConstants.POLICY_STATUS_STARTED);
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobsessionContext) {
		this.sessionContext = jobsessionContext;
		// Resuming restarts the duration clock and clears any earlier cancel request before the
		// holders and catalog context are rebuilt. Summary and statistics gathered before the
		// resume are replaced by empty ones.
		this.startTime = System.currentTimeMillis();
		JobAndTaskContextUtils.reSetJobCancelRequest(jobsessionContext);
		initSessionAndCatProviders();
		// Returns null, unlike beforeExecution, which returns a Started result.
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobsessionContext) {
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public void notify(JobEvent jobEvent) {

	}

	@Override
	public JobStatus inquiry(Long jobsessionId) {

		return null;
	}


	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is treated as UNKNOWN, so the checks, logs and notification below never
		// see null.
		status = status == null ? XSBStatus.UNKNOWN : status;
		// Condense runs here only when it was not run before the job and the job completed; any
		// other status skips it.
		if (!preCondense && status == XSBStatus.COMPLETED) {
			catCtx.catalogCondense(preCondense);
		}		
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);		
		// Failures while writing these logs are caught and logged, so they never change the
		// returned status.
		try
		{
			CommonJobLogs.jobLogTotalCatalogStats(logger,
					sessionContext.getSessionId(), 
					(JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
			CommonJobLogs.jobLogEnd(logger,
					sessionContext.getSessionId(), startTime,
					sessionContext.getPolicySnapshot().getName(),
					(List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO"),
					status.toString());
		}
		catch (Exception e)
		{
			String eMsg = getClass().getName() + " joblog entry failed: " + e.getLocalizedMessage();
			logger.warn(eMsg);
			logger.info(eMsg, e);
		}
		/*
		 * Send Notification 
		 */
		try
		{
			sendJobNotification(status);
		} 
		catch (Exception e)
		{
			// A failed notification downgrades the status to PARTIAL, while the results value
			// keeps the job's own status.
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+e.getLocalizedMessage());			
		}
		return result;
	}


	@Override
	public JobOptions getJobOptions() {
		// Because the options are cached, catalogMaxTasks must already be set by
		// createJobTaskParameters; a later change to it is not picked up.
		if (jobOptions == null) {
			jobOptions = new JobOptions();
			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
                        
			// Example: a policy allowing 4 threads logs the limit and sets maxThreads to 4, while
			// a cap of 0 leaves maxThreads unset.
			if (catalogMaxTasks > 0) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT, new Object[] {catalogMaxTasks});
				LogUtil.jobLog(logger, message);
				jobOptions.setMaxThreads(catalogMaxTasks);
			}
		}
		return jobOptions;
	}
	
	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingtaskcount) 
	{
		// Returns no tasks; the catalog tasks are built by the resolve chunk's consume method.
		return null;
	}	

	/*
	 * helper methods
	 */
	private void initSessionAndCatProviders() {        
		// Add task summary list and job catalog stats
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		// Fresh holders for each run: tasks append a SummaryTaskInfo to SUMMARY_TASK_INFO in their
		// afterExecution, and afterExecution here passes both holders to the end-of-job logs.
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());    
		
		//	Add catalog provider based on catalog type
		catCtx = new PureStorageCatalogProviderContext((PureStorageCatalogProvider)catalogFactory.getCatalog("purestorage", null).connect(null), sessionContext, messageSource);
		// Published in the session context under the catalog provider key, so other executors of
		// this session can reach the same context.
		sessionContext.setProperty(PureStorageServiceProviderConstants.PURESTORAGE_CATALOG_PROVIDER, catCtx);
	}
	
	
	
	/**
	 * Builds a mail request for the given status and hands it to the notification service. The
	 * status must not be null; afterExecution replaces null with UNKNOWN before calling.
	 */
	public void sendJobNotification(XSBStatus status) {
		
		if(sessionContext == null) return;
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = sessionContext.getSessionId();
		NotificationRequest mail = new NotificationRequest();
		
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		
		// Nothing more is built or sent unless the policy spec has notification configured.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}
		
		// Example: policy Nightly, session 42 and status COMPLETED give the subject Job status of
		// Pure Storage catalog job policy Nightly (ID:42):COMPLETED.
		mail.setSubject("Job status of Pure Storage catalog job policy "+policyName+" (ID:"+jobsessionId+"):"+status);
		
		List<MessageContent> bodyList = new ArrayList<>();		
		MessageContent bodyContent=new MessageContent(MessageContent.MessageContentName.PURESTORAGE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);
		
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// Attaches this session's job log, identified by the session id.
		MessageContent attachmentContent = new MessageContent(
				null,
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);
		
        NotificationService notificationService = notificationServiceFactory.getService();
		
		// With the setting failed, mail goes out only for statuses other than COMPLETED; any other
		// setting sends mail for every status.
		if(!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
			notificationService.sendNotification(mail);
		} 
       
	}
	
}
