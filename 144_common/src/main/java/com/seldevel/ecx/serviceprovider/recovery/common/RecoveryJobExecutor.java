/*
 * Drives one recovery job session through the scheduler's lifecycle hooks. createJobTaskParameters
 * picks the action and builds a new context, beforeExecution fills that context from the session
 * and stores it, and resumeExecution instead rebuilds it from its stored JSON form. afterExecution
 * settles the final status, prints summaries, writes the end log, sends a notification and
 * collects logs. Subclasses supply the actions, the context type and the storage and proxy details
 * through the abstract methods. The session context, the recovery context, the chosen action, the
 * start time and the pending session are instance fields shared between these calls, so creation
 * or resume must come before the other hooks.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.log.retriever.vadp.VadpLogRetriever;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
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
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract  class RecoveryJobExecutor<RecoveryJobContextType extends RecoveryJobContext> implements JobExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(RecoveryJobExecutor.class);
	
	/**
	 * Session property holding a List of job session ids; the first Long entry that differs from
	 * the current session id becomes pendingSession.
	 */
	private static final String PENDING_JOBSESSIONS = "pendingJobsessions";
	/**
	 * Input parameter key; only a Boolean true makes a RESUME run the auto cleanup action with
	 * session overwrite instead of the resume action.
	 */
	private static final String INTERNAL_TRIGGER = "internalJobTrigger";
	/**
	 * Input parameter key read as a String and parsed with Boolean.parseBoolean, so any text other
	 * than "true" in any case sets best-effort cleanup to false.
	 */
	public static final String IS_BEST_EFFORT_CLEANUP = "isBestEffortCleanup";
	
	/**
	 * Action names handled by createJobTasks, ignoring case, only when getActionByName finds no
	 * action with that name.
	 */
	private static final String RESUME = "RESUME";
	private static final String RESUME_CANCEL = "RESUME_CANCEL";

	/**
	 * Key under which afterExecution puts the context's statistics list in the result properties.
	 */
	private static final String STATISTICS = "statistics";

	private JobsessionContext sessionContext;
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Set on task creation and again on resume, so the duration in the end log counts from the
	 * latest of these.
	 */
	private Long startTime;
	/**
	 * Another session id taken from PENDING_JOBSESSIONS, or null; copied into the context in
	 * beforeExecution.
	 */
	private Long pendingSession;
	
	/**
	 * Created in createJobTaskParameters or restored in resumeExecution; every later hook reads it
	 * and fails if neither ran first.
	 */
	private RecoveryJobContextType rjc;
	
	/**
	 * Chosen by name in createJobTaskParameters, or the start action when the name is absent or
	 * unknown; beforeExecution calls its updateContext.
	 */
	RecoveryJobAction<RecoveryJobContextType> action;

	private String type;
	
	/**
	 * Handed to each new or restored context, so it must be set before createJobTaskParameters or
	 * resumeExecution.
	 */
	private ResourceLocker resourceLocker;

	/**
	 * Compared with "failed" in sendJobNotification to decide whether a COMPLETED job sends
	 * anything.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;

	@Autowired
	private NotificationServiceFactory notificationServiceFactory;

	@Autowired
	private StorageLogRetriever storageLogRetriever;
	
	@Autowired
	private VadpLogRetriever vadpLogRetriever;
	
	/**
	 * Returning null for an unknown name makes createJobTaskParameters fall back to the start
	 * action and createJobTasks try the RESUME and RESUME_CANCEL handling.
	 */
	public abstract RecoveryJobAction<RecoveryJobContextType> getActionByName(String name);

	public abstract RecoveryJobAction<RecoveryJobContextType> getStartAction();

	public abstract RecoveryJobAction<RecoveryJobContextType> getAutoCleanupAction(RecoveryJobContextType rjc);

	public abstract RecoveryJobAction<RecoveryJobContextType> getResumeAction();

	public abstract RecoveryJobContextType getNewRecoveryJobContext();

	public abstract Class<RecoveryJobContextType> getRecoveryJobContextClass();

	public abstract Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy);
	
	/**
	 * Passed to RecoveryContextUtil.resumeExecution so the persisted objects of these types are
	 * restored when a session resumes.
	 */
	public abstract Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes();
	
	public abstract RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(RecoveryJobContextType rjc);
	/*
	 * StorageLog and VadpLog Management
	 */
	public abstract StorageSession getStorageSession();
	/**
	 * Used by postProccessing after the job to choose the storage servers and proxy addresses
	 * whose logs are downloaded.
	 */
	public abstract Set<String> getUsedStorageServerIds(RecoveryJobContextType rjc);
	public abstract Set<String> getProxyIpAddresses(RecoveryJobContextType rjc);
	
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		startTime = Long.valueOf(System.currentTimeMillis());

		CommonJobLogs.jobLogCopyRightInfo(
				logger,
				jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName(),
				jobContext.getPolicySnapshot().getId(),
				null
				);

		Object pendingSessionsObj = sessionContext.getProperty(PENDING_JOBSESSIONS);
		// Anything other than a List is ignored, and pendingSession stays null.
		if (null != pendingSessionsObj && pendingSessionsObj instanceof List) {
			List<?> pendingSessions = (List<?>)pendingSessionsObj;

			/* Take the first pending job session that is not the current one.
			 */
			for (final Object pendingSessionObj : pendingSessions) {
				// Skips nulls, non-Long entries and the current session id; with current id 7 and
				// the list [7, 9, 12], pendingSession becomes 9.
				if (pendingSessionObj != null
						&& pendingSessionObj instanceof Long
						&& !sessionContext.getSessionId().equals(pendingSessionObj)) {
					this.pendingSession = (Long)pendingSessionObj;
					break;
				}
			}	
		}
		
		String actionName = (String)sessionContext.getProperty("actionname");
		action = (actionName != null) ? getActionByName(actionName) : null;
		
		if (action == null) {
			action = getStartAction();
		}
		
		rjc = getNewRecoveryJobContext();
		rjc.setResourceLocker(resourceLocker);
		rjc.setJobActionGetter(getJobActionGetter(rjc));
		
		// Saved here so that beforeExecution can put them back into the session's properties.
		params.putAll(jobContext.getProperties());
		JobTaskParameters jp = action.getTask(sessionContext.getSessionId(), sessionContext, rjc);
		return jp;
	}
	
	
	/**
	 * Resets the summary task list and catalog stats that afterExecution reads, then fills the
	 * context made in createJobTaskParameters with ids, names, user and pending session. The
	 * action then adjusts it before it is stored in the session.
	 */
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		
		try {
			// Any exception here, including a ClassCastException when "option" is not a map, is
			// only logged and the job goes on.
			Map<String, Object> options = (Map<String, Object>) sessionContext.getPolicySnapshot().getSpec().get("option");
			CommonJobLogs.jobLogListPolicyOptions (logger, jobContext.getSessionId(), options);
		}
		catch (Exception e) {
			logger.info("VmwareRecoverJobExecutor jobLogListPolicyOptions failed: " + e.getLocalizedMessage());
			logger.info(
					"VmwareRecoverJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ",
					e);
		}

		//init RecoveryJobContext

		rjc.setExecutorType(type);
		rjc.setUserContext(jobContext.getRunAsUserContext());
		rjc.setJobId(jobContext.getJobId());
		rjc.setPolicyId(jobContext.getPolicySnapshot().getId().toString());
		rjc.setSessionId(jobContext.getSessionId());
		rjc.setPolicyName(jobContext.getPolicySnapshot().getName());
		rjc.setPendingSession(pendingSession);
		// Restores the properties saved in createJobTaskParameters.
		jobContext.getProperties().putAll(params);
		
		action.updateContext(jobContext, rjc);
		// Stored after the action's updateContext, so the stored form includes the action's
		// changes.
		RecoveryJobContext.setContext(sessionContext, rjc);
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(LogUtil.getMessage(null, LogMessages.INFO_SESSION_RESULT_STARTED));
		return result;
	}
	
	/**
	 * Rebuilds the context from the JSON stored in the session instead of creating one, then sets
	 * the locker, user context and action getter again on it. The returned result offers an empty
	 * action set.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = Long.valueOf(System.currentTimeMillis());
		
		rjc = RecoveryJobContext.getContextFromJson(this.sessionContext, getRecoveryJobContextClass());
		rjc.setResourceLocker(resourceLocker);
		rjc.resumeExecution();
		rjc.setUserContext(jobContext.getRunAsUserContext());
		rjc.setJobActionGetter(getJobActionGetter(rjc));
		
		// Lets RecoveryContextUtil restore the persisted objects of the key types the subclass
		// lists.
		RecoveryContextUtil.resumeExecution(getJobsessionContext(), getContextKeyTypes());
		
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(LogUtil.getMessage(null, LogMessages.INFO_SESSION_RESULT_STARTED));
		result.setActions(new HashSet<JobAction>());
		return result;
	}

	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}
	
	/**
	 * Steps run in a fixed order: final status, result properties, summary, end log, notification,
	 * log collection, context cleanup, and last the temp folder deletion.
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = new ExecutionResult();
		
		// While cancelling, no actions are returned even if the context holds some; remaining
		// actions keep the session PENDING.
		Set<JobAction> jobActions = rjc.isCancelling() ? null : rjc.getJobActions();
		if (jobActions != null && !jobActions.isEmpty()) {
			status = XSBStatus.PENDING;
			rjc.setStatus(XSBStatus.PENDING);
		} else {
			XSBStatus oldStatus = status;
			// Outside the pending case the context's status replaces the argument.
			status = rjc.getStatus();
			// With argument PARTIAL, context COMPLETED and a failed dependency the result is
			// FAILED; without the failed dependency it stays COMPLETED.
			if (status == XSBStatus.COMPLETED && oldStatus == XSBStatus.PARTIAL && rjc.isDependencyFailed()) {
				status = XSBStatus.FAILED;
			}
		}
		result.setStatus(status);
		result.setActions(jobActions);
		rjc.reportSuccessDatabases();
	
		// Get statistics
		List<JobSessionResourceStatistics> stats = rjc.getStatistics();
		// Get additional properties
		Map<String, Object> additionalProperties = getAdditionalProperites(rjc);
		
		// Properties are set only when a source is non-null; additional properties are merged
		// after the statistics, so a "statistics" key among them replaces the list.
		if (stats != null || additionalProperties != null) {
			Map<String, Object> properties = new HashMap<String, Object>();
			if (stats != null) {
				properties.put(STATISTICS, stats);
			}
			if (additionalProperties != null) {
				properties.putAll(additionalProperties);
			}
			result.setProperties(properties);
		}
		
		// Each summary entry logs its own line with the factory's success or failure message.
		if (rjc.isPrintSummary()) {
			// Add messages to console log
			RecoveryJobSummaryFactory factory = rjc.getJobSummaryFactory();
			if (factory != null) {
				// We have a summary to print
				RecoveryJobSummaryMessage message = factory.getRecoveryJobSummaryMessage();
				List<? extends RecoveryJobSummary> summaryList = factory.getRecoveryJobSummaryList();
				
				for (RecoveryJobSummary summary : summaryList) {
					summary.print(logger, message);
				}
			}
		}
		
		// Logging failures are only logged, so notification and cleanup still run.
		try {
			CommonJobLogs.jobLogTotalCatalogStats (logger, this.sessionContext.getSessionId(), (JobCatalogStats)this.sessionContext.getProperty("JOB_CATALOG_STATS"));
			List<SummaryTaskInfo> sumTaskInfo = (List<SummaryTaskInfo>)this.sessionContext.getProperty("SUMMARY_TASK_INFO");
			CommonJobLogs.jobLogEnd(
					logger,
					this.sessionContext.getSessionId(),
					startTime, 
					this.sessionContext.getPolicySnapshot().getName(), 
					sumTaskInfo,
					status.toString());
		}

		catch (Exception e) {
			logger.info("VmwareRecoverJobExecutor logging failed: " + e.getLocalizedMessage());
			logger.info(
					"VmwareRecoverJobExecutor logging failed caught exception stack trace: ",
					e);
		}

		// A failed notification turns the returned status into PARTIAL but does not stop the
		// cleanup that follows.
		try {
			sendJobNotification(status);
		}
		catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = LogUtil
					.getMessage(null, LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.info(message + e.getLocalizedMessage());
		}
		
		postProccessing();

		rjc.afterExecution();
		RecoveryContextUtil.afterExecution(getJobsessionContext());
		TempFolder.delete(rjc.getSessionId());
		return result;
	}
	
	/**
	 * The subclass lookups run outside the try, so only failures of the downloads themselves are
	 * caught and logged.
	 */
	private void postProccessing(){
		/*
		 * StorageLog and VadpLog Management
		 */
		Set<String> usedStorageIds = getUsedStorageServerIds(rjc);
		StorageSession storageSession = getStorageSession();
		
		long jobSessionId = rjc.getSessionId();		
		Set<String> vadpIps = getProxyIpAddresses(rjc);
		try{
		collectLogsAfterExecution(jobSessionId, usedStorageIds, storageSession, vadpIps);
		}
		catch(Exception e){
			logger.info(
					"VmwareRecoverJobExecutor collectLogsAfterExcecution failed caught exception stack trace: ",
					e);
		}
	}
	
	/**
	 * Storage logs are downloaded first; an exception there skips the proxy log download.
	 */
	private void collectLogsAfterExecution(long jobSessionId, Set<String> usedStorageIds, StorageSession storageSession, Set<String> vadpIps) {
		storageLogRetriever.downloadLogsFor(usedStorageIds, jobSessionId, storageSession);
		vadpLogRetriever.downloadLogsFor(vadpIps, jobSessionId);
	}

	/**
	 * Returns null by default, so afterExecution adds only the statistics; subclasses override it
	 * to add result properties.
	 */
	public Map<String, Object> getAdditionalProperites(RecoveryJobContextType rjc) {
		return null;
	}
	

	/**
	 * Returns without sending when there is no session context or PolicyUtil reports no
	 * notification configured for the policy. The body is one STORAGE template entry and the
	 * attachment is this session's job log.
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

		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}

		// For policy "Daily", session 42 and status FAILED the subject reads "Job status of
		// Snapshot job policy Daily (ID:42): FAILED".
		mail.setSubject("Job status of Snapshot job policy " + policyName
				+ " (ID:" + jobsessionId + "): " + status);

		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent bodyContent = new MessageContent(
				MessageContent.MessageContentName.STORAGE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);

		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		MessageContent attachmentContent = new MessageContent(null,
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);

		final NotificationService notificationService = notificationServiceFactory.getService();
		// With the configured value "failed", a COMPLETED job sends nothing; any other status or
		// value sends the notification.
		if (!notificationEnableStatus.equals("failed") || status != XSBStatus.COMPLETED) {
			notificationService.sendNotification(mail);
		}
	}
	
	/**
	 * A null input starts a new ordered set holding a start action; a cancel action is added in
	 * every case, and a passed-in set is changed in place and returned.
	 */
	public Set<JobAction> getNotifyJobActions(Set<JobAction> jobActions) {
	    if (jobActions == null) {
	        jobActions = new LinkedHashSet<JobAction>();
	        JobAction action = new JobAction();
	        action.setName("start");
	        action.setTitle(JobAction.CommonTitles.START);
	        action.setActionType(JobAction.JobActionType.START);
	        jobActions.add(action);
	    }
        JobAction action = new JobAction();
        action.setName("cancel");
        action.setTitle(JobAction.CommonTitles.CANCEL);
        action.setActionType(JobAction.JobActionType.CANCEL);
        jobActions.add(action);
        return jobActions;
	}
	
	/**
	 * Only CREATE and UPDATE events pass the subclass's actions for the event's policy to the job;
	 * other events are ignored.
	 */
	@Override
	public void notify(JobEvent jobEvent) {
		if (jobEvent.getEvent().equals("CREATE") || jobEvent.getEvent().equals("UPDATE")) {
			Set<JobAction> jobActions = getNotifyJobActions(jobEvent.getPolicy());
			
			jobEvent.getJob().updateActions(jobActions);			
		}
	}
	
	@Override
	public JobStatus inquiry(Long jobId) {
		// NOT Appliable for recover jobs
		return null;
	}

	/**
	 * Statistics reach the caller through the properties of the afterExecution result instead.
	 */
	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	public JobOptions getJobOptions() {
		JobOptions jobOptions = new JobOptions();
		jobOptions.setLaunchMode(JobOptions.LaunchMode.SINGLEINSTANCE_RESTART);
		return jobOptions;
	}
	
	/**
	 * Create and return the jobTasks for the given actionName status.
	 * 
	 * @param actionName
	 * @param existingTaskCount
	 * @return 
	 */
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// This action name yields null, not an empty list, so no task is created.
		if (actionName != null && actionName.equals("JobPostProcessingAction")) {
			return null;
		}
		
		// A named action takes priority over the RESUME and RESUME_CANCEL handling below.
		RecoveryJobAction<RecoveryJobContextType> action = getActionByName(actionName);
		
		if (action == null) {
			if (actionName.equalsIgnoreCase(RESUME)) {
				Object internalTrigger = sessionContext.getInputParameters().get(INTERNAL_TRIGGER);
				// A String "true" or a missing value does not count, and the resume action is
				// used.
				if (internalTrigger != null && internalTrigger instanceof Boolean && ((Boolean)internalTrigger).booleanValue()) {
					action = getAutoCleanupAction(rjc);
					rjc.setSessionOverwrite(true);
				} else {
					action = getResumeAction();
				}
			} else if (actionName.equalsIgnoreCase(RESUME_CANCEL)) {
				// Runs the auto cleanup action with the context marked as cancelled.
				action = getAutoCleanupAction(rjc);
				rjc.setCancel(true);
			} else {
				// This should never happen
				logger.info(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_ACTION));
				// Logs the error and throws RecoveryJobException for any name that getActionByName
				// does not know.
				throw new RecoveryJobException();
			}
		}
		// Applied whichever action was chosen; a non-String value is ignored and the context keeps
		// its setting.
		Object isBestEffortCleanup = sessionContext.getInputParameters().get(IS_BEST_EFFORT_CLEANUP);
		if (isBestEffortCleanup instanceof String) {
			rjc.setBestEffortCleanup(Boolean.parseBoolean((String) isBestEffortCleanup));
		}
		JobTaskParameters task = null;
		if (action != null) {
			action.updateContext(sessionContext, rjc);
			task = action.getTask(sessionContext.getSessionId(), sessionContext, rjc);	
		}
		
		if (task != null) {
		    // If the lastTask does not match the action (new action), then we need not resume it
		    RecoveryTaskContext rtc = RecoveryTaskContext.getLastContext(sessionContext, existingTaskCount);
		    // When the last recorded task has the action's task type and is not COMPLETED, its id
		    // is kept for resuming and no new task is returned.
		    boolean isSameTask = rtc.getTaskType().equals(action.getTaskType());
		    boolean isCompleted = rtc.getStatus() != null && rtc.getStatus() == XSBStatus.COMPLETED;
		    if (isSameTask && !isCompleted) {
		        // ok we can resume this task
		    	rjc.setResumeTaskId(Long.valueOf(rtc.getTaskId()));
		    	task = null;
		    }
		}
		
		if (task == null) {
			return null;
		}

		// when we get here we are creating a new task id
		rjc.setResumeTaskId(Long.valueOf(existingTaskCount + 1));

		List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>(1);
		tasks.add(task);
		
		return tasks;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type is copied into the context in beforeExecution.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setResourceLocker (ResourceLocker resourceLocker) {
		this.resourceLocker = resourceLocker;
	}
}
