package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.catalog.catalogprovider.emcvnx.EMCVNXCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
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

/*
 * EMC VNX Service provider JobExecutor implementation.
 * Creates a single Resolve task for the job; the resolve chunk then creates
 * one catalog task per source added by the user.
 */
@Component(EMCVNXServiceProviderConstants.JOB_EXECUTER_BEAN_NAME)
@Scope("prototype")
public class EMCVNXJobExecutor implements JobExecutor {

	private static final Logger logger =
		LoggerFactory.getLogger(EMCVNXJobExecutor.class);
	/**
	 * Each lifecycle entry point (createJobTaskParameters, beforeExecution, resumeExecution)
	 * reassigns this. sendJobNotification does nothing while it is still null.
	 */
	private JobsessionContext sessionContext;
        /**
         * Set when tasks are first created and set again on resume. afterExecution passes it to
         * jobLogEnd, so a resumed job's logged duration starts at the resume.
         */
        private Long startTime;  //--- start time. 
        // ---- Default catalogMaxTasks is 0 => no task limit is set on the job options.
        private Integer catalogMaxTasks = 0; 
        // Job options.
        private JobOptions jobOptions;
	
	/**
	 * sendJobNotification compares this with "failed". Any other value means no notification is
	 * ever sent.
	 */
	@Autowired
        @Value("${job.notification.status}")
        String notificationEnableStatus;
        
	@Autowired
        NotificationServiceFactory 	notificationServiceFactory;	
	
	@Autowired
	private EnumMessageSource messageSource;
        
        // ---- Catalog condense option. When true the catalog is condensed before the job,
        //      otherwise after a completed job.
        private boolean preCondense;
        
       // ---- This is catalog provider or persistence layer access object.
	@Autowired
	private CatalogFactory catalogFactory;
        
        /**
         * Built only in initSessionAndCatProviders, so beforeExecution or resumeExecution must run
         * before afterExecution condenses through it.
         */
        private EMCVNXCatalogProviderContext catCtx;
        
        // ---- Customized sources passed with the session (auto run with customized data).
        private Object sourceCust = null;
  @Override	
public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
        // Runs before beforeExecution. It records the start time, the customized sources and the
        // task limit that later steps read from fields.
        sessionContext = jobContext;
        // ----- Job start time.
        startTime = System.currentTimeMillis();
        
        //------ Log job start message.
        CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(),  jobContext.getPolicySnapshot().getName()); 

        // ---- Spec object. 
        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        // Only stored here. beforeExecution applies it and expects a List whose first element is a
        // Map.
        sourceCust = sessionContext.getProperty("source");


        // getJobOptions applies this only when it is greater than 0. Options cached before this
        // line runs carry no limit.
        catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());
	JobTaskParameters jp = new JobTaskParameters();
	jp.setJobsessionId(jobContext.getSessionId());
	jp.setTaskType(EMCVNXServiceProviderConstants.TASK_NAME_RESOLVE);
	jp.setTaskName(EMCVNXServiceProviderConstants.ONE_STEP_JOB);
	// One resolve task per job, so the session id alone serves as its resource id. Catalog tasks
	// add their source index to it.
	jp.setResourceId(jobContext.getSessionId().toString());
	jp.setWeight(0);
	jp.setTaskExecutorType(EMCVNXServiceProviderConstants.TASK_TYPE_RESOLVE);	
	return jp;
}
	
@Override
public ExecutionResult beforeExecution(JobsessionContext jobContext) {
        // initSessionAndCatProviders must come before the pre-condense below, because it creates
        // catCtx.
        sessionContext = jobContext;
        
        // ------ Initialization for Session and CatalogProviders.
        initSessionAndCatProviders();
        
        // Failures in this block are only logged and the job goes on. If the cast fails before the
        // put, the policy keeps its own sources.
        try{
            // ---- Customized sources replace the policy sources and are noted in the job log.
            if (sourceCust != null) {
                // Only the first customized source's name goes into the job log and description.
                // The whole list replaces the spec's "source" entry, the same key the task
                // executor reads sources from.
                Map<String, Object>	map = (Map<String, Object>) ((List) sourceCust).get(0);
                jobContext.getPolicySnapshot().getSpec().put("source", this.sourceCust);
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.AUTORUN_DEFAULT_MESSAGE,
                         new Object[] {map.get("name") });
                LogUtil.jobLog( logger ,message );
                jobContext.setDescription(message);
            }
			
        // ---- Need to log policy options in joblog.
        CommonJobLogs.jobLogListPolicyOptions(logger, 
            sessionContext.getSessionId(),  (Map<String, Object>)sessionContext.getPolicySnapshot().getSpec().get(
                EMCVNXServiceProviderConstants.POLICY_DEF_OPTIONS));
                
           
        } catch(Exception myEx) {
        // Log exception and ignore exception. Don't stop job even it failed to list options! 
        logger.warn("EMCVNXJobExecutor jobLogListPolicyOptions failed: "+myEx.getLocalizedMessage());
        logger.info("EMCVNXJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", myEx);
        }
        
       
        
        // With pre-condense on, afterExecution skips its condense, so the catalog is condensed at
        // most once per job.
        if (preCondense) {
                catCtx.catalogCondense(preCondense);
        }
	ExecutionResult result = new ExecutionResult();
	result.setResults( EMCVNXServiceProviderConstants.POLICY_STATUS_STARTED);
        
	return result;
}


	
/**
 * A resume starts a new timing and clears any earlier cancel request, so the resumed tasks do not
 * see the old stop.
 */
@Override
public ExecutionResult resumeExecution(JobsessionContext jobContext) {
        sessionContext = jobContext;
         
        startTime = System.currentTimeMillis();
        JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);

       
       
      // ------ Initialization for Session and CatalogProviders.
        initSessionAndCatProviders();
        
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
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}
        
        /**
         * Nothing is sent without a session or configured notification settings. When settings
         * exist, mail goes out for any status if the property is not "failed", else only if the
         * status is not COMPLETED.
         */
        public void sendJobNotification(XSBStatus status) {
	if(sessionContext == null)
		return;
	
	EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
	String policyName = policy.getName();
	Long		jobsessionId	=	sessionContext.getSessionId();
	
	NotificationRequest mail = new NotificationRequest();
	mail.setJobsessionId(jobsessionId);
	mail.setPolicyName(policyName);
	mail.setStatus(status.name());
	if(!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)){
		// Notification settings are not found. No need to send notification.
		return;
	}

	//Notification settings are found. Send notification.
	String subjectMsg = "Job status of EMC VNX" + " job policy " + policyName+" (ID:"+jobsessionId+"):"+ status;
	// Example: policy "Daily", session 42 and status COMPLETED give "Job status of EMC VNX job
	// policy Daily (ID:42):COMPLETED".
	mail.setSubject(subjectMsg);
	
	
	List<MessageContent> bList = new ArrayList<MessageContent>();
         // Only job summary attached
		MessageContent msgContent = new MessageContent(MessageContent.MessageContentName.EMCVNX.name(), MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(msgContent);
        mail.setBody(bList);
        
        List<MessageContent> aList = new ArrayList<MessageContent>();
        // The attachment is the job log, identified by the session id.
        MessageContent msgCon = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		aList.add(msgCon);
		mail.setAttachment(aList);
		
		NotificationService notificationService = notificationServiceFactory.getService();
           /**
            * notificationEnableStatus comes from the job.notification.status property.
            * With "failed", notification will be sent when the job status is OTHER than COMPLETED;
            * with any other setting, always.
            */
           if (!this.notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
		notificationService.sendNotification(mail);
           }
	}    
	
	
        
@Override
public ExecutionResult afterExecution(XSBStatus status) {

        // A null status becomes UNKNOWN. That is not COMPLETED, so no post-condense runs, and a
        // notification can still go out.
        status = status == null?XSBStatus.UNKNOWN:status;
        // The post-condense runs only for a completed job that was not condensed beforehand.
        if ((!preCondense) && (status == XSBStatus.COMPLETED)) {
            catCtx.catalogCondense(preCondense);
	}
        
	ExecutionResult result = new ExecutionResult();
        
	result.setResults(status);
        
        // Job log failures are swallowed so the notification below still runs and the result keeps
        // its status.
        try{
        CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(), 
              ( JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS") );
          CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(), (List)sessionContext.getProperty(
                  "SUMMARY_TASK_INFO"),  status.toString());
        } catch(Exception myEx) {
         // Log exception and ignore exception. Don't stop job even if the job log entries failed! 
        logger.warn("EMCVNXJobExecutor joblog entry failed: "+myEx.getLocalizedMessage());
        logger.info("EMCVNXJobExecutor joblog entry failed caught exception stack trace: ", myEx);
        
        }
        
        // A failed notification does not fail the job. It only downgrades the result to PARTIAL.
        try{
        sendJobNotification(status);
		}catch(Exception e){
			result.setStatus(XSBStatus.PARTIAL);
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+e.getLocalizedMessage());
		}

        
        
	return result;
}
	
@Override
public JobOptions getJobOptions() {

        // Built once and cached. The task limit is read from catalogMaxTasks on the first call
        // only.
        if (jobOptions == null) {
            jobOptions = new JobOptions();
            jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
          
        	// Zero or a negative value means no limit, and nothing is logged.
        	if (catalogMaxTasks > 0) {
                   String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT,
                           new Object[] { catalogMaxTasks });
                   LogUtil.jobLog( logger ,message  );
                   jobOptions.setMaxThreads( catalogMaxTasks );
                }
        }
        return jobOptions;
}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

        /**
     * @name initSessionAndCatProviders
     * @description Initialize session properties and catalog providers and others
     */
    private void initSessionAndCatProviders() {
        // ------ Initializing session properties and catalog providers/context.
      sessionContext.setProperty( "SUMMARY_TASK_INFO",  new ArrayList<>(0));
      // Fresh containers each time. Task executors append to SUMMARY_TASK_INFO and afterExecution
      // logs both entries.
      sessionContext.setProperty( "JOB_CATALOG_STATS",
     new JobCatalogStats());
      // ---- Catalog provider context is shared with the chunks through the session.
      catCtx = new EMCVNXCatalogProviderContext( (EMCVNXCatalogProvider) catalogFactory.getCatalog(
              "emcvnx", null).connect(null), sessionContext, messageSource);
     // Chunks reach the catalog provider context under this key. Each call opens a new connection
     // and replaces the previous entry.
     sessionContext.setProperty(EMCVNXServiceProviderConstants.EMCVNX_CATALOG_PROVIDER, catCtx);
  }
    
}
