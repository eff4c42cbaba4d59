/*
 * Drives one Generic Storage catalog job session through the job framework's lifecycle callbacks.
 * createJobTaskParameters records the session, start time, optional "source" property and the
 * policy's thread limit, and returns the single resolve task that starts the job. beforeExecution
 * and resumeExecution reset the per-session stats properties and build a catalog provider context,
 * which they store on the session. afterExecution condenses the catalog, logs totals and sends the
 * status notification. The instance fields carry state between these calls, so
 * createJobTaskParameters must run before getJobOptions, and an init call must run before
 * afterExecution uses catCtx.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.catalog.catalogprovider.genericstorage.GenericStorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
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

/**
 * Prototype scope makes Spring build a new executor on each getBean call, so the per-session
 * fields below are never shared between jobs.
 */
@Component("spGenericStorageJobExecutor")
@Scope("prototype")
public class GenericStorageJobExecutor implements JobExecutor {

    private static final Logger logger = LoggerFactory.getLogger(GenericStorageJobExecutor.class);

    /**
     * Replaced by every lifecycle entry point, and read by getJobsessionContext,
     * sendJobNotification and afterExecution.
     */
    private JobsessionContext sessionContext;
    /**
     * Passed to jobLogEnd as the start of the run; resumeExecution resets it, so elapsed time
     * after a resume counts from the resume.
     */
    private Long startTime;
    /**
     * Zero or less leaves the framework's default thread count in getJobOptions; a positive value
     * becomes the job's maxThreads.
     */
    private Integer catalogMaxTasks = 0;

    private JobOptions jobOptions;
    /**
     * With the value "failed", a job ending COMPLETED sends no mail; any other value lets every
     * status through.
     */
    @Autowired
    @Value("${job.notification.status}")
    String notificationEnableStatus;
    @Autowired
    NotificationServiceFactory notificationServiceFactory;

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Picks when the catalog is condensed: true condenses in beforeExecution, false condenses in
     * afterExecution and only when the job COMPLETED.
     */
    private boolean preCondense;

    @Autowired
    private CatalogFactory catalogFactory;

    /**
     * Rebuilt by initSessionAndCatProviders on start and on resume, and also published on the
     * session under STORAGE_CATALOG_PROVIDER.
     */
    private GenericStorageCatalogProviderContext catCtx;

    // optional parameter: source set in the job session context
    private Object sourceCust=null;

    @Override
    public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
        sessionContext = jobContext;
        startTime = System.currentTimeMillis();

        // Log job start
        CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(), jobContext.getPolicySnapshot()
                .getName());

        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();

        // Kept here because beforeExecution receives it through this field, not from the context
        // it is passed.
        sourceCust=sessionContext.getProperty("source");

        // Only stored here; getJobOptions turns it into the thread limit.
        catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());

        // One resolve task with weight 0, keyed by the session id; the resolve chunk later fans
        // out the weighted catalog tasks.
        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(jobContext.getSessionId());
        jp.setTaskType(GenericStorageServiceProviderConstants.TASK_NAME_RESOLVE);
        jp.setTaskName(GenericStorageServiceProviderConstants.ONE_STEP_JOB);
        jp.setResourceId(jobContext.getSessionId().toString());
        jp.setWeight(0);
        jp.setTaskExecutorType(GenericStorageServiceProviderConstants.TASK_TYPE_RESOLVE);
        return jp;
    }

    @Override
    public ExecutionResult beforeExecution(JobsessionContext jobContext) {
        sessionContext = jobContext;
        // Must come before the condense step below, since catCtx is created here.
        initSessionAndCatProviders();

        try {
            // The source is treated as a list of maps; the first entry's "name" fills the autorun
            // message, which also becomes the job description.
            if(sourceCust!=null){
                Map<String,Object> map=((List<Map<String,Object>>)sourceCust).get(0);
                // Copies the source into the policy snapshot's spec so later steps reading the
                // spec see it.
                jobContext.getPolicySnapshot().getSpec().put("source", sourceCust);
                String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTORUN_DEFAULT_MESSAGE,new Object[]{map.get("name")});
                LogUtil.jobLog(logger,message);
                jobContext.setDescription(message);
            }
            CommonJobLogs.jobLogListPolicyOptions(logger,sessionContext.getSessionId(),
                    (Map<String, Object>)sessionContext.getPolicySnapshot().getSpec().get("option"));
        } catch (Exception e) {
            String eMsg=this.getClass().getName()+" jobLogListPolicyOptions failed: "+e.getLocalizedMessage();
            logger.warn(eMsg);
            logger.info(eMsg, e);
        }
        if (preCondense) {
            catCtx.catalogCondense(preCondense);
        }

        ExecutionResult result = new ExecutionResult();
        // The framework gets the "Started" string as the result.
        result.setResults(GenericStorageServiceProviderConstants.POLICY_STATUS_STARTED);
        return result;
    }

    @Override
    public ExecutionResult resumeExecution(JobsessionContext jobContext) {
        sessionContext = jobContext;
        startTime = System.currentTimeMillis();
        // Clears a cancel request left over from the interrupted run so the resumed job is not
        // stopped at once.
        JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);

        initSessionAndCatProviders();
        // Returns no result; only the reinitialised session and provider matter.
        return null;
    }

    @Override
    public JobsessionContext getJobsessionContext() {
        return this.sessionContext;
    }


    /**
     * Sends nothing without a session or when the policy spec has no notification configured. With
     * job.notification.status "failed", a COMPLETED job is not mailed.
     */
    public void sendJobNotification(XSBStatus status) {
        // Without a prior lifecycle call there is no policy or session id to report.
        if(this.sessionContext==null) return;
        
        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        String policyName = policy.getName();
        Long jobsessionId = sessionContext.getSessionId();
        NotificationRequest mail = new NotificationRequest();
        mail.setJobsessionId(jobsessionId);
        mail.setPolicyName(policyName);
        mail.setStatus(status.name());

        
        // The notification settings come from the policy spec; when none exist the method returns
        // before building the body or calling the service.
        if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
            return;
        }
        mail.setSubject("Job status of Generic Storage catalog job policy " + policyName + " (ID:" + jobsessionId + "):" + status);
        List<MessageContent> bList = new ArrayList<>();
        // The body is the default storage template; the job's own log for this session id is
        // attached below.
        MessageContent body = new MessageContent(MessageContent.MessageContentName.STORAGE.name(),
                MessageContent.MessageContentType.TEMPLATE.name(),
                MessageContent.MessageContentInfo.DEFAULT.name());
        bList.add(body);
        mail.setBody(bList);
        List<MessageContent> aList = new ArrayList<>();
        MessageContent attachment = new MessageContent(null,
                MessageContent.MessageContentType.JOBLOG.name(),
                jobsessionId.toString());
        aList.add(attachment);
        mail.setAttachment(aList);

        // The service is fetched before the status check, so it is obtained even when the mail is
        // then skipped.
        NotificationService notificationService = notificationServiceFactory.getService();
        if (!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
            notificationService.sendNotification(mail);
        }
    }


    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // Mapping null to UNKNOWN keeps the comparisons and status.toString() below from failing.
        status = status == null ? XSBStatus.UNKNOWN : status;
        // Runs the condense that beforeExecution skipped, but only for a COMPLETED job, so failed
        // runs leave the catalog uncondensed.
        if (!preCondense && status == XSBStatus.COMPLETED) {
            catCtx.catalogCondense(preCondense);
        }
        ExecutionResult result = new ExecutionResult();
        result.setResults(status);
        // The stats and summary properties read here are the ones seeded by
        // initSessionAndCatProviders; a logging failure is only warned about and leaves the result
        // unchanged.
        try {
            CommonJobLogs.jobLogTotalCatalogStats(
                    logger,
                    sessionContext.getSessionId(),
                    (JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
            CommonJobLogs.jobLogEnd(logger,
                    sessionContext.getSessionId(),
                    startTime,
                    sessionContext.getPolicySnapshot().getName(),
                    (List) sessionContext
                            .getProperty("SUMMARY_TASK_INFO"),
                    status.toString());
        } catch (Exception e) {
            String eMsg=this.getClass().getName()+" joblog entry failed: "+e.getLocalizedMessage();
            logger.warn(eMsg);
            logger.info(eMsg, e);
        }


        // A failed notification downgrades the returned status to PARTIAL without throwing, so the
        // job still ends with its logs written.
        try{
            sendJobNotification(status);
        }catch (Exception e){
            result.setStatus(XSBStatus.PARTIAL);
            String message=messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.EMAIL_NOTIFICATION_FAILED);
            logger.error(message+e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Job events are ignored, and inquiry and getJobStatistics report nothing.
     */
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
        // Built once and cached, so a thread limit set after the first call has no effect. For
        // example, catalogMaxTasks 4 logs the limit and sets maxThreads to 4.
        if (jobOptions == null) {
            jobOptions = new JobOptions();
            jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
            if (catalogMaxTasks > 0){
                String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT, new Object[]{catalogMaxTasks});
                LogUtil.jobLog(logger,message);
                jobOptions.setMaxThreads(catalogMaxTasks);
            }
        }

        return jobOptions;
    }

    @Override
    public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
        // No follow-up job tasks come from here; catalog tasks are produced by the resolve chunk's
        // consume.
        return null;
    }


    /**
     * Fresh, empty summary and stats objects replace any left from an earlier run, so the totals
     * that afterExecution logs cover only this start or resume.
     */
    private void initSessionAndCatProviders() {
        sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
        sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());

        // The "genericStorage" catalog (040) is the GenericStorageCatalogProvider.
        catCtx = new GenericStorageCatalogProviderContext(
                (GenericStorageCatalogProvider)catalogFactory.getCatalog("genericStorage", null).connect(null),
                sessionContext, messageSource);
        sessionContext.setProperty(GenericStorageServiceProviderConstants.STORAGE_CATALOG_PROVIDER, catCtx);
    }

}
