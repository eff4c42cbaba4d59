/*
 * Runs the storage catalog job on top of InventoryJobExecutor. createJobTaskParameters sets the
 * base class to the storage inventory type and returns a single resolve task. beforeExecution and
 * resumeExecution both build a fresh catalog provider context and store it in the job session
 * under "catalogProvider", where StorageIndexChunkExecutor picks it up. afterExecution logs the
 * job-wide statistics the chunk executors accumulated and then sends the status notification,
 * turning the result into PARTIAL if sending fails. The notification setting comes from
 * configuration but can be replaced by a stored preference at construction.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.catalog.catalogprovider.storage.StorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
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
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.SourceNode;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryJobExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component("spStorageJobExecutor")
@Scope("prototype")
public class StorageJobExecutor extends InventoryJobExecutor {
	private static final Logger logger = LoggerFactory.getLogger(StorageJobExecutor.class);

	private StorageCatalogProviderContext catCtx;
	SourceNode sourceNode = null;
	
	/**
	 * Starts from the configured property and may be replaced by the preference read in init.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	
	@Autowired
	NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private StorageDAO storageDAO;
	
    @Autowired
    private CatalogCondenseFactory condenseFactory;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	@PostConstruct
	private void init() {
		// A non-null preference overrides the configured value. If reading it fails, only a
		// warning is logged and the configured value stays.
		try{
			PreferenceService preferenceService=this.preferenceServiceFactory.getService();
			String value = (String) preferenceService.getValue("pref.job.notification.status");
			if(value != null)
				notificationEnableStatus = value;
		}catch(Exception e){
			logger.warn("Unable to read the job notification preference; using the configured default.", e);
		}
	}

	/**
	 * Creates new Task list to be executed
	 *
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		// Set before the base call so that call works with the storage type and DAO.
		super.setInventoryJobType("storage");
		super.setDAO(storageDAO);
		
		CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName());
		JobTaskParameters jp = super.createJobTaskParameters(jobContext);

		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setTaskExecutorType("STORAGE_CATALOG_RESOLVE_TASK");

		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		super.beforeExecution(jobContext);
		
		// Initialize the Catalog Provider context for this job
		initCatProvider();
		try {
			if( !autoRunNodesList.isEmpty() ){
				// Node names are joined with ';', for example "a;b", and the message becomes the
				// job description.
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTORUN_DEFAULT_MESSAGE, new Object[] { String.join(";", autoRunNodesList)});
				LogUtil.jobLog(logger,LogMessages.AUTORUN_DEFAULT_MESSAGE,new Object[] { String.join(";", autoRunNodesList)});
				jobContext.setDescription(message);
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) jobContext.getPolicySnapshot().getSpec().get("option");
			CommonJobLogs.jobLogListPolicyOptions(logger, sessionContext.getSessionId(), options);
		} catch (Exception e){
        	LogUtil.jobLogWarn(logger, LogMessages.JobLogListPolicyOptions_Failure, e, this.getClass().getName(), e.getLocalizedMessage());
        }
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		super.resumeExecution(jobContext);
		// Clears the job's cancel request before the catalog context is rebuilt for the resumed
		// run.
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		initCatProvider();
		return null;
	}
	
	public void sendJobNotification(XSBStatus status) {
		// Returns without sending when there is no session context or when the policy spec has no
		// notification configured.
		if (sessionContext == null) return;
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		
		Long jobsessionId = sessionContext.getSessionId();
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		
		if( !PolicyUtil.isNotificationConfigured(policy.getSpec(), mail) )
			return;
				
	    // For example, policy "Daily", session 17 and status COMPLETED give "Job status of Storage
	    // catalog job policy Daily (ID:17):COMPLETED".
	    mail.setSubject("Job status of Storage catalog job policy " + policyName + " (ID:" + jobsessionId + "):" + status);
		List<MessageContent> bList = new ArrayList<MessageContent>();
		MessageContent bodyContent = new MessageContent(
				MessageContent.MessageContentName.STORAGE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(bodyContent);
		mail.setBody(bList);

		
		List<MessageContent> aList = new ArrayList<MessageContent>();
		// The attachment refers to the job log by the session id.
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), 
				jobsessionId.toString());
		aList.add(attachmentContent);
		mail.setAttachment(aList);
		
		NotificationService notificationService=notificationServiceFactory.getService();
		
		// With the setting "failed", a COMPLETED job sends nothing; any other status or setting
		// sends the notification.
		if(!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED){
			notificationService.sendNotification(mail);
		}
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = super.afterExecution(status);
		// Uses the status the base class settled on, which may differ from the argument, for the
		// logs and the notification.
		status = result.getStatus();
		try {
			// JOB_CATALOG_STATS holds the totals added by
			// StorageIndexChunkExecutor.provideStatistics. Logging failures only warn and do not
			// change the status.
			CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(), (JobCatalogStats)sessionContext.getProperty("JOB_CATALOG_STATS"));
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(), (List)sessionContext.getProperty("SUMMARY_TASK_INFO"), status.toString());
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, LogMessages.Joblog_Entry_Failure, e, this.getClass().getName(), e.getLocalizedMessage());
		}
		try {
			sendJobNotification(status);
		} catch(HttpClientErrorException e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
  	    		      	LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+"SMTP server registration error found.");
			LogUtil.jobLogError(logger, LogMessages.EMAIL_NOTIFICATION_FAILED, 
					"SMTP server registration error found.");
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			LogUtil.jobLogError(logger, LogMessages.EMAIL_NOTIFICATION_FAILED,  e);
		}
		return result;
	}

	@Override
	public void notify(JobEvent jobEvent) {

	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		// Built once and then reused. A positive catalogMaxTasks caps the threads; zero or less
		// keeps the default.
		if (jobOptions == null) {
			jobOptions = new JobOptions();
			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
			if (catalogMaxTasks > 0) {
				LogUtil.jobLog(logger, LogMessages.SET_TASKS_LIMIT, catalogMaxTasks); 
				jobOptions.setMaxThreads(catalogMaxTasks);
			}
		}

		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

	public void initCatProvider() {
		// Builds a new context on every call and replaces the one stored under "catalogProvider".
		catCtx = new StorageCatalogProviderContext((StorageCatalogProvider) catalogFactory.getCatalog("storage", null).connect(null), sessionContext, messageSource, condenseFactory);
		sessionContext.setProperty("catalogProvider", catCtx);
	}
	
}
