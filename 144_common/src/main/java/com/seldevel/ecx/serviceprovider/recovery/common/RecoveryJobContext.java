/*
 * Holds the state of one recovery or protection job session, stored in the job session context
 * under the "context" persistent property. The static getters read it back from there, and
 * getContextFromJson rebinds it to a concrete subclass. Fields marked JsonProperty persist between
 * executions, while JsonIgnore fields exist only at runtime and afterExecution wipes them.
 * afterExecution also turns the live job actions into names, which setJobActionsFromPrevious later
 * resolves back into actions. A DependencyGraph tracks failed items, and the setDependencyFailed
 * variants turn those failures into a PARTIAL task status or a rethrown exception, while
 * statistics and summary calls go through an optional StatisticsUpdater.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown keys in the stored JSON are ignored, so conversion in getContextFromJson does not fail
 * on properties this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class RecoveryJobContext implements RecoveryRepositories, RecoveryOptions, JobSession {
    private static final Logger logger = LoggerFactory.getLogger(RecoveryJobContext.class);

    /**
     * Kept in statusStyle, which defaults to RECOVERY; this class only reads and writes it through
     * its getter and setter.
     */
    public enum Style {
    	RECOVERY, PROTECTION
    }

    /**
     * Cast the job session context to Recovery Job Context
     *
     * @param <RecoveryJobContextType>
     * @param tc
     * @return
     */
    public static <RecoveryJobContextType extends RecoveryJobContext> RecoveryJobContextType getContext(TaskContext tc) {
        // Resolves the session that the task belongs to and reads the context from it, as the
        // JobsessionContext overload does.
        return getContext(tc.getJobsessionContext());
    }

    /**
     * Cast the job session context to Recovery Job Context
     *
     * @param <RecoveryJobContextType>
     * @param jsc
     * @return
     */
    public static <RecoveryJobContextType extends RecoveryJobContext> RecoveryJobContextType getContext(JobsessionContext jsc) {
        // The cast is unchecked: with erasure it only checks RecoveryJobContext here, so a
        // mismatch with the caller's chosen subclass shows up as a ClassCastException at the
        // caller's assignment.
        return (RecoveryJobContextType)jsc.getPersistentProperty(RecoveryJobConstants.PARAMETER_CONTEXT);
    }

    public static <RecoveryJobContextType extends RecoveryJobContext> RecoveryJobContextType getContextFromJson(JobsessionContext jsc, Class<RecoveryJobContextType> clazz) {
        ObjectMapper mapper = new ObjectMapper();
        // The stored value may be a plain JSON structure rather than a typed instance, so Jackson
        // converts it into clazz; storing the result back means later getContext calls return the
        // typed object.
        Object context = jsc.getPersistentProperty(RecoveryJobConstants.PARAMETER_CONTEXT);
        RecoveryJobContextType rjc = mapper.convertValue(context, clazz);
        setContext(jsc, rjc);
        return rjc;
    }

    /**
     * Set the job session context to Recovery Job Context
     *
     * @param <RecoveryJobContextType>
     * @param jsc
     * @param rjc
     */
    public static <RecoveryJobContextType extends RecoveryJobContext> void setContext(JobsessionContext jsc, RecoveryJobContextType rjc) {
        jsc.setPersistentProperty(RecoveryJobConstants.PARAMETER_CONTEXT, rjc);
    }

    /**
     * JsonProperty fields such as this one are written out with the context and survive between
     * executions, while JsonIgnore fields are rebuilt at runtime.
     */
    @JsonProperty
    private boolean isResuming = false;
    @JsonProperty
    private boolean isCatalogLoaded = false;
    @JsonIgnore
    private boolean isEnding = false;
    @JsonIgnore
    private boolean isSessionOverwrite = false;
    @JsonIgnore
    private boolean isCancel = false;
    @JsonProperty
    private boolean isBestEffortCleanup;
    @JsonProperty
    private boolean isStreaming;
    @JsonProperty
    private boolean isHotAddOnly;

    /**
     * Subclasses decide whether an existing session may be overwritten and supply the step message
     * used for a session overwrite error.
     */
    abstract public boolean isSessionOverwriteAble();
    abstract public StepMessage getSessionOverwriteError(StepLogger stepLogger);

    @Override
    public boolean isCancelling() {
        // Cancelling and cancel are one flag; this form overrides an interface method.
        return isCancel();
    }

    public void setCancelling(boolean isCancelling) {
        setCancel(isCancelling);
    }

    public boolean isResuming() {
        return isResuming;
    }

    public void setResuming(boolean isResuming) {
        this.isResuming = isResuming;
    }

    public Long getPendingSession() {
        return pendingSession;
    }

    public void setPendingSession(Long pendingSession) {
        this.pendingSession = pendingSession;
    }

    public Long getResumeTaskId() {
        return resumeTaskId;
    }

    public void setResumeTaskId(Long resumeTaskId) {
        this.resumeTaskId = resumeTaskId;
    }

    public boolean isCatalogLoaded() {
        return isCatalogLoaded;
    }

    public void setCatalogLoaded(boolean isCatalogLoaded) {
        this.isCatalogLoaded = isCatalogLoaded;
    }

    @Override
    public boolean isEnding() {
        return isEnding;
    }

    @Override
    public void setEnding(boolean isEnding) {
        this.isEnding = isEnding;
    }

    public boolean isSessionOverwrite() {
        return isSessionOverwrite;
    }

    public void setSessionOverwrite(boolean isAutoScheduleCleanup) {
        this.isSessionOverwrite = isAutoScheduleCleanup;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    public boolean isBestEffortCleanup() {
        return isBestEffortCleanup;
    }

    public void setBestEffortCleanup(boolean isBestEffortCleanup) {
        this.isBestEffortCleanup = isBestEffortCleanup;
    }

    @Override
    public boolean isStreaming() {
        return isStreaming;
    }

    public void setStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    @Override
    public boolean isHotAddOnly() {
        return isHotAddOnly;
    }

    public void setHotAddOnly(boolean isHotAddOnly) {
        this.isHotAddOnly = isHotAddOnly;
    }

    /*
     * Job session implementation
     */
    public UserContext getUserId() {
        // Always returns null; the user context is exposed through getUserContext instead.
        return null;
    }

    @JsonProperty
    private Style statusStyle = Style.RECOVERY;
    @JsonIgnore
    ResourceLocker resourceLocker;

    @JsonProperty
    private XSBStatus status = XSBStatus.COMPLETED;

    @JsonIgnore
    private RecoveryTaskContext currentTask = null;

    @JsonIgnore
    private Set<JobAction> jobActions;

    @JsonProperty
    private List<String> previousJobActions;

    @JsonProperty
    private String postScriptState;

    @JsonIgnore
    private Long pendingSession;

    @JsonIgnore
    private Long resumeTaskId;

    @JsonIgnore
    private UserContext userContext;

    @JsonProperty
    private String jobId;

    @JsonProperty
    private String policyId;

    @JsonProperty
    private long sessionId;

    @JsonProperty
    private String policyName;

    @JsonIgnore
    private String executorType;

    @JsonProperty
    DependencyGraph dependency = new DependencyGraph();

    @JsonProperty
    private String afterResult;

    @JsonProperty
    private String nextTaskName;

    @JsonProperty
    private String nextTaskType;

    @JsonIgnore
    private RecoveryJobAction.RecoveryJobActionGetter jobActionGetter;

    @JsonIgnore
    private StatisticsUpdater statisticsUpdater;

    @JsonIgnore
    private boolean isPrintSummary;

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContext userId) {
        this.userContext = userId;
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /*
     * End of Job session API
     */

    public String getExecutorType() {
        return executorType;
    }

    public void setExecutorType(String executorType) {
        this.executorType = executorType;
    }

    public void addDependency(String key, Set<String> parentKeys, Boolean isRequired) {
        dependency.add(key, parentKeys, isRequired);
    }

    public void setDependencies() {
        dependency.setChildKeys();
    }

    public <RecoveryJobContextType extends RecoveryJobContext> boolean isDependencyFailed(DependencyGraph.Dependent<RecoveryJobContextType> dependent) {
        // Checks the key of a single dependent, unlike the no-argument overload, which judges the
        // graph as a whole.
        return dependency.isFailed(dependent.getDependencyKey());
    }

    public <RecoveryJobContextType extends RecoveryJobContext> void setDependencyFailed(StepLogger stepLogger, DependencyGraph.Dependent<RecoveryJobContextType> dependent) {
        // Records the failure and marks the current task PARTIAL without throwing; in this
        // overload stepLogger must not be null, unlike the other two overloads.
        dependency.setFailed(dependent.getDependencyKey());
        setCurrentTaskStatus(XSBStatus.PARTIAL);

        stepLogger.setJobStatistics(getStatistics());
    }

    @JsonIgnore
    public <RecoveryJobContextType extends RecoveryJobContext> void setDependencyFailed(StepLogger stepLogger, DependencyGraph.Dependent<RecoveryJobContextType> dependent, RecoveryJobException e) {
        // setFailed reports whether the failed key is required; statistics reach the logger before
        // any throw, so they include this failure.
        boolean isRequired = dependency.setFailed(dependent.getDependencyKey());
        if (stepLogger != null) {
            stepLogger.setJobStatistics(getStatistics());
        }

        // A required dependency fails the whole job, so e is rethrown.
        if (isRequired) {
            throw e;
        }

        // Optional failures are tolerated until every item has failed, and then e is rethrown too;
        // otherwise the task drops to PARTIAL. Example: with three optional items, the first two
        // failures give PARTIAL and the third throws.
        if (dependency.isAllFailed()) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_NO_ITEMS_RECOVERABLE);
            throw e;
        } else {
            setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
    }

    @JsonIgnore
    public <RecoveryJobContextType extends RecoveryJobContext> void setDependencyFailed(StepLogger stepLogger, DependencyGraph.Dependent<RecoveryJobContextType> dependents[], RecoveryJobException e) {
        boolean isRequired = false;
        // Every dependent is marked before the decision, so the graph records all the failures
        // even when an early one is required.
        for (DependencyGraph.Dependent<RecoveryJobContextType> dependent : dependents) {
            if (dependency.setFailed(dependent.getDependencyKey())) {
                isRequired = true;
            }
        }
        if (stepLogger != null) {
            stepLogger.setJobStatistics(getStatistics());
        }

        if (isRequired) {
            throw e;
        }
        if (dependency.isAllFailed()) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_NO_ITEMS_RECOVERABLE);
            throw e;
        } else {
            setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
    }

    public void setAllDependencyFailed() {
        dependency.setAllFailed();
    }

    public boolean isDependencyFailed() {
        // With continue-on-error only a total failure counts; otherwise any single failed
        // dependency does.
        if (isContinueOnError()) {
            return dependency.isAllFailed();
        }
        return dependency.isAnyFailed();
    }

    public DependencyGraph getDependencyGraph() {
        return dependency;
    }

    @JsonIgnore
    public <RecoveryJobContextType extends RecoveryJobContext> void setDependencySuccess(DependencyGraph.Dependent<RecoveryJobContextType> dependent) {
        dependency.setSuccess(dependent.getDependencyKey());
    }

    public Style getStatusStyle() {
        return statusStyle;
    }

    public void setStatusStyle(Style statusStyle) {
        this.statusStyle = statusStyle;
    }

    public ResourceLocker getResourceLocker() {
        return resourceLocker;
    }

    public void setResourceLocker(ResourceLocker resourceLocker) {
        this.resourceLocker = resourceLocker;
    }

    public XSBStatus getStatus() {
        return status;
    }

    public void setStatus(XSBStatus status) {
        // Merges the new status with the current one through Util.getPriorityStatus instead of
        // overwriting it, so the outcome depends on that helper's ordering.
        this.status = Util.getPriorityStatus(this.status, status);
    }

    public boolean isFailed() {
        return status == XSBStatus.FAILED;
    }

    public boolean isPartial() {
        return status == XSBStatus.PARTIAL;
    }

    private RecoveryTaskContext getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTaskStatus(XSBStatus status) {
        // Does nothing when no task is current, for example before setCurrentTask or after
        // afterExecution cleared it.
        if (currentTask != null) {
            currentTask.setStatus(status);
        }
    }

    public void setCurrentTask(RecoveryTaskContext currentTask) {
        this.currentTask = currentTask;
    }

    public Set<JobAction> getJobActions() {
        return jobActions;
    }

    public void setJobActions(Set<JobAction> jobActions) {
        this.jobActions = jobActions;
    }

    public void setJobActionGetter(RecoveryJobAction.RecoveryJobActionGetter jobActionGetter) {
        this.jobActionGetter = jobActionGetter;
    }

    public void setJobActionsFromPrevious(JobsessionContext jc) {
        // Without saved names, or without a getter to resolve them, the action set is null rather
        // than empty.
        if (previousJobActions == null || jobActionGetter == null) {
            jobActions = null;
        } else {
            // Each saved name is resolved through the getter in the given session context; names
            // that resolve to equal actions collapse into one set entry.
            jobActions = new HashSet<>(previousJobActions.size());
            for (String previousJobAction : previousJobActions) {
                jobActions.add(jobActionGetter.get(jc, previousJobAction));
            }
        }
    }

    public String getPostScriptState() {
        return postScriptState;
    }

    public void setPostScriptState(String postScriptState) {
        this.postScriptState = postScriptState;
    }

    public final String getPostScriptStatus() {
    	// COMPLETED and every other status except FAILED and PARTIAL map to SUCCESS.
    	String status = null;
    	if (isFailed()) {
    		status = "FAILED";
    	} else if (isPartial()) {
    		status = "PARTIAL";
    	} else {
    		status = "SUCCESS";
    	}

    	return status;
    }

    abstract public String getPostScriptVolumes(StorageContext storageContext);

    public String getAfterResult() {
        return afterResult;
    }

    public void setAfterResult(String afterResult) {
        this.afterResult = afterResult;
    }

    public boolean getNextTask(JobTaskParameters jp) {
        // Both parts must be set, and a half-set pair is discarded. Example: after
        // setNextTask("restore", "exec"), the first call puts "restore" into the task type and
        // "exec" into the executor type and returns true, and the next call returns false.
        if (nextTaskName == null || nextTaskType == null) {
            nextTaskName = null;
            nextTaskType = null;
            return false;
        }

        jp.setTaskType(nextTaskName);
        jp.setTaskExecutorType(nextTaskType);

        // Clearing both fields makes the hand-off one-shot, so the same next task is not returned
        // twice.
        nextTaskName = null;
        nextTaskType = null;
        return true;
    }

    public void setNextTask(String taskName, String taskType) {
        this.nextTaskName = taskName;
        this.nextTaskType = taskType;
    }

    public long getSleep() {
        // Returns a fixed value; subclasses can override it.
        return 120;
    }

    @Override
    public RecoveryOptions getRecoveryOptions() {
        // The context implements RecoveryOptions and JobSession itself, so both views are this
        // same object.
        return this;
    }

    @Override
    public JobSession getJobSession() {
        return this;
    }

    @Override
    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    @Override
    public long getSessionStartTime() {
        // Returns the session id as the start time, so both report the same number.
        return sessionId;
    }

    public void setStatisticsUpdater(StatisticsUpdater statisticsUpdater) {
        this.statisticsUpdater = statisticsUpdater;
    }

    public Optional<JobsessionContext> getJobsessionContext() {
        if (statisticsUpdater == null) {
            // Returns null rather than an empty Optional when no updater is set, so callers must
            // check for null before using the Optional.
            return null;
        } else {
            return statisticsUpdater.getJc();
        }
    }

    public List<JobSessionResourceStatistics> getStatistics() {
        // Statistics, the success report and the summary factory all go through the updater, and
        // they yield null or do nothing while it is absent, as it is after afterExecution until it
        // is set again.
        if (statisticsUpdater == null) {
            return null;
        } else {
            return statisticsUpdater.getStatistics();
        }
    }

    public void reportSuccessDatabases() {
        if (statisticsUpdater == null) {
            return;
        } else {
            statisticsUpdater.reportSuccessDatabases();
        }
    }

    public RecoveryJobSummaryFactory getJobSummaryFactory() {
        if (statisticsUpdater == null) {
            return null;
        } else {
            return statisticsUpdater.getJobSummaryFactory();
        }
    }

    public boolean isPrintSummary() {
        return isPrintSummary;
    }

    public void setPrintSummary(boolean isPrintSummary) {
        this.isPrintSummary = isPrintSummary;
    }

    public void afterExecution() {
        // Drops runtime-only state, so the context can be persisted and reused by a later
        // execution.
        isEnding = false;
        isCancel = false;
        resourceLocker = null;
        currentTask = null;
        resumeTaskId = null;
        userContext = null;

        // Captures the action names before jobActions is cleared below, since reversing the order
        // would lose them; a null set leaves previousJobActions null.
        if (jobActions == null) {
            previousJobActions = null;
        } else {
            previousJobActions = new ArrayList<>(jobActions.size());
            for (JobAction jobAction : jobActions) {
                previousJobActions.add(jobAction.getName());
            }
        }
        jobActions = null;
        jobActionGetter = null;
        statisticsUpdater = null;

        dependency.afterExecution();
    }

    public void resumeExecution() {
        isResuming = true;
        // Assigned directly, bypassing the merge in setStatus, so a FAILED or PARTIAL result from
        // the previous run does not carry over.
        status = XSBStatus.COMPLETED;
        currentTask = null;

        dependency.resumeExecution();
    }
}
