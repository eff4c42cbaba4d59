/*
 * Runs a recovery job task as an ordered list of step beans through the chunk executor cycle.
 * beforeExecution builds the list from addSteps, then the framework calls next, process and
 * consume repeatedly until process reports the end. A step that succeeds can splice extra steps in
 * after itself. A failure or a cancel request stops the main list and swaps in the subclass's
 * cleanup steps once. The contexts, the status updater and the step iterator are shared across
 * these calls, and consume picks the follow-up task and result strings that afterExecution
 * completes.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerFactoryImpl;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class StepChunkExecutor<RecoveryJobContextType extends RecoveryJobContext>
		implements ChunkExecutor, ApplicationContextAware
{

	private static final Logger logger = LoggerFactory.getLogger(StepChunkExecutor.class);
	
	private TaskContext tc;
	private RecoveryTaskContext rtc;
	private RecoveryJobContextType rjc;
	private List<RecoveryJobStep<RecoveryJobContextType>> steps;
	/**
	 * Position in steps. Null means no more steps will run, and both next and process treat it as
	 * the stop signal.
	 */
	private ListIterator<RecoveryJobStep<RecoveryJobContextType>> currentStep;
	private ApplicationContext ac;
	private RecoveryStatusUpdater statusUpdater;
	private StepLoggerFactoryImpl slf;

	/**
	 * Last percentage sent. It stays null until the first update, and after that only values that
	 * are not lower are sent.
	 */
	private Double progress = null;
	/**
	 * Set once the cleanup list has replaced the main list, so cleanup is started at most once.
	 */
	private boolean isCleanup = false;
	/**
	 * Name of the first step that failed. It also selects the cleanup wording of the in-progress
	 * task result.
	 */
	private String failedStep = null;
	/**
	 * True when beforeExecution decided this task does nothing. It is what afterExecution uses to
	 * skip result writing.
	 */
	private boolean isSkipped = false;
	private RecoveryJobException.Reason reason = null;
	// =====================================================================================
	// Mandatory to implement

	/**
	 * Return the post-script state stored in the job context
	 */
	public abstract String getPostScriptState();

	/**
	 * Add the steps to be execute in order
	 */
	public abstract List<String> addSteps();

	/**
	 * Add the steps to execute when the job fails or is cancelled
	 */
	public abstract List<String> addCleanupSteps();

	/**
	 * Generate the task result for before, after failed after success before
	 * cleanup, and after cleanup
	 */
	public abstract String getJobResultBeforeExecutionStr();
	public abstract String getJobResultAfterFailedExecutionStr();
	public abstract String getJobResultAfterSuccessExecutionStr();
	public abstract String getJobResultAfterStoppedExecutionStr();
	public abstract String getJobResultAfterCancelledExecutionStr();
	public abstract String getJobResultBeforeCleanupStr();
	public abstract String getJobResultAfterCleanupStr();

	/**
	 * Configure the object {@link JobTaskParameters} that will be added to the
	 * next step in the job when there is failures
	 */
	public abstract JobTaskParameters getFailedTask(JobTaskParameters jp,
			RecoveryJobException.Reason reason);

	/**
	 * Configure the object {@link JobTaskParameters} that will be added to the
	 * next step in the job when everything goes right until this point
	 */
	public abstract JobTaskParameters getSuccessTask(JobTaskParameters jp);

	public abstract Set<JobAction> getFailedActions(RecoveryJobException.Reason reason);
	public abstract Set<JobAction> getSuccessActions();

	/**
	 * Logs a summary of the job
	 */
	public abstract void logStartSummary();

	/**
	 * Logs a summary of the job
	 */
	public abstract void logEndSummary();

	// =====================================================================================

	public String getFailedStep() {
		return failedStep;
	}

	public RecoveryTaskContext getRecoveryTaskContext() {
		return rtc;
	}

	public RecoveryJobContextType getRecoveryJobContext() {
		return rjc;
	}
	
	public ApplicationContext getApplicationContext() {
		return ac;
	}

	public TaskContext getTaskContext() {
		return tc;
	}
	
	public JobsessionContext getJobsessionContext() {
		return tc.getJobsessionContext();
	}

	public RecoveryStatusUpdater getRecoveryStatusUpdater() {
		return statusUpdater;
	}

	/**
	 * Must run before next and process, because it caches the contexts and builds the step list. A
	 * task is skipped when the job resumes from another task id, or when nothing is resumed and
	 * the job is already cancelled. A skipped task leaves currentStep null, so next returns null
	 * at once.
	 */
	@Override
	public final void beforeExecution(TaskContext tc) {
		this.tc = tc;
		rtc = RecoveryTaskContext.getContext(tc);
		rjc = RecoveryJobContext.getContext(tc);

		statusUpdater = new RecoveryStatusUpdater(tc);
		slf = new StepLoggerFactoryImpl(statusUpdater, getStyle());
		
		steps = new ArrayList<RecoveryJobStep<RecoveryJobContextType>>();
		
		Long resumeTaskId = rjc.getResumeTaskId(); 
		if (resumeTaskId != null
				&& !resumeTaskId.equals(rtc.getTaskId()))
		{
			// Skip until we got to the resume id
			isSkipped = true;
		} else if (resumeTaskId == null && rjc.isCancel()) {
			// Skip if the task is canceled
			isSkipped = true;
		} else {
			createSteps(addSteps(), steps);

			currentStep = steps.listIterator();
			
			Util.setJobResult(tc.getJobsessionContext(), getJobResultBeforeExecutionStr());
	
			logStartSummary();

			// Clears the resume flag and resets this task's status before registering it as the
			// job's current task.
			rjc.setResuming(false);
			rtc.resetStatus();
			rjc.setCurrentTask(rtc);
			
			rjc.setPostScriptState(getPostScriptState());
		}
	}
	
	/**
	 * Maps the job's status style to the logger style; any value other than PROTECTION gives
	 * RECOVERY.
	 */
	private StepLoggerImpl.Style getStyle() {
		switch (rjc.getStatusStyle()) {
		case PROTECTION:
			return StepLoggerImpl.Style.PROTECTION;
		default:
			return StepLoggerImpl.Style.RECOVERY;
		}
	}

	public boolean isPrintSummary() {
		return false;
	}

	
	/**
	 * Resolves each name as a Spring bean of RecoveryJobStep type and appends it in the given
	 * order. setApplicationContext must have run first, and an unknown name makes getBean throw.
	 */
	@SuppressWarnings("unchecked")
	protected void createSteps(List<String> names, List<RecoveryJobStep<RecoveryJobContextType>> steps) {

		for (String name: names) {
			steps.add((RecoveryJobStep<RecoveryJobContextType>) getApplicationContext().getBean(name, RecoveryJobStep.class));
		}
	}
	
	/**
	 * Inserts steps right after the one just returned by next. With [A, B, C] while A runs,
	 * nextIndex is 1, so extras [X, Y] give [A, X, Y, B, C] and X runs next.
	 */
	public void addExtraSteps(List<String> names) {
		
		if (names == null || names.isEmpty()) return;
		
		List<RecoveryJobStep<RecoveryJobContextType>> extraSteps = new ArrayList<RecoveryJobStep<RecoveryJobContextType>>(names.size());
		
		createSteps(names, extraSteps);
		
		int i = currentStep.nextIndex();

		steps.addAll(i, extraSteps);

		// The old iterator is replaced because changing the ArrayList structure would make it
		// throw ConcurrentModificationException. Starting the new one at i keeps the position.
		currentStep = steps.listIterator(i);
	}	

	@Override
	public final Object next() {
		if (currentStep != null && currentStep.hasNext()) {
			return currentStep.next();
		} else {
			return null;
		}
	}
	
	/**
	 * Computes the percentage of progress-counting steps passed before the current one. Steps
	 * whose isProgress is false count neither in the total nor in the position. For [P, N, P, P]
	 * while index 2 runs, size is 3 and delta is 1, giving 100 * (2 - 1) / 3 = 33.3.
	 */
	private Double getProgress() {
		if (currentStep == null || steps.isEmpty()) return null;
		
		int previousIndex = currentStep.previousIndex();
		int delta = 0;
		int size = 0;
		for (int i = 0; i < steps.size(); i++) {
			if (steps.get(i).isProgress()) {
				size++;
			} else if (i < previousIndex) {
				delta++;
			}
		}
		double progress = (100.0 * (previousIndex - delta)) / size;
		
		if (progress > 100) progress = 100;
		return progress;
	}
	
	/**
	 * Sends the percentage to the job status. The sleep before the very first send delays the
	 * first step by one second, and an interrupt is re-flagged rather than lost. Lower values, as
	 * when the cleanup list restarts at index 0, are not sent.
	 */
	private void updateProgress() {
		Double progress = getProgress();
		if (progress == null) return;
		if (this.progress == null) {
			// Delay the first update
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (this.progress == null || progress >= this.progress) {
			this.progress = progress;
			statusUpdater.setJcPercentDone(progress.intValue());
			statusUpdater.sendJcStatusUpdate();
		}
	}

	/**
	 * Runs one step and then decides what comes next. It returns null while the iterator still has
	 * steps, and a fresh Object once the task is done.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Object process(Object _step) {

		RecoveryJobStep<RecoveryJobContextType> step = (RecoveryJobStep<RecoveryJobContextType>) _step;
		updateProgress();
		
		// BEGIN: RESULT
		String TaskMsg = "";		
		String stepName = step.getStepName(getJobsessionContext(), rjc);
		// After a failure, the task result names both the failed step and the cleanup step now
		// running.
		if (failedStep != null) {
			TaskMsg = LogUtil.getMessage(null,
					LogMessages.INFO_TASK_RESULT_FORMAT_CLEANUPSTEPINPROGRESS,
					new Object[] { failedStep, stepName });
		} else {
			TaskMsg = LogUtil.getMessage(null,
					LogMessages.INFO_TASK_RESULT_FORMAT_STEPINPROGRESS,
					new Object[] { stepName });
		}
		Util.setTaskResult(tc,  TaskMsg);
		// END: RESULT

		try {	
			// Extra steps from this step are spliced in only when run returns normally.
			step.run(getJobsessionContext(), rjc, statusUpdater, slf);
				
			// Use the extra steps only if successfull
			addExtraSteps(step.addExtraSteps());
		} catch (RecoveryJobException e) {
			
			// A step-reported error carries its own task and job statuses. failedStep is recorded
			// only if the job ended up failed, and only the first such step is kept.
			rtc.setStatus(e.getTaskStatus());
			rjc.setStatus(e.getJobStatus());
			reason = e.getReason();
			if (rjc.isFailed() && failedStep == null) {
				failedStep = stepName; 
			}
			currentStep = null; // No more steps to process
		} catch (Exception e) {			
			// Any other exception is treated as a job failure with reason UNKNOWN, and the step is
			// recorded if none failed before.
			LogUtil.jobLogError(logger, LogMessages.FORMAT_UNHANDLED_STEP_EXCEPTION_MGS, new Object[]{stepName});
			logger.info("Unhandled exception in recovery job", e);
			
			rtc.setStatus(XSBStatus.FAILED);
			rjc.setStatus(XSBStatus.FAILED);
			reason = RecoveryJobException.Reason.UNKNOWN;
		
			if (failedStep == null) {
				failedStep = stepName; 
			}

			currentStep = null; // No more steps to process
			// setAllDependencyFailed is called only while the job is not yet ending, so a failing
			// cleanup step does not call it.
			if (!rjc.isEnding()) {
				rjc.setAllDependencyFailed();
			}
		}
		
		// Calls the subclass hook when either the task or the job is partial or failed.
		if (rjc.isPartial() || rjc.isFailed() 
				|| rtc.getStatus() == XSBStatus.FAILED || rtc.getStatus() == XSBStatus.PARTIAL) {
			updateRecoveryProgressFailed();
		}
		
		// Cancel always try to clean up
		if (!isCleanup && rjc.isCancelling() && !rjc.isEnding()) {
			
			// A cancel seen during the main list stops it after logging who asked. The isEnding
			// check keeps the cleanup phase from being cut short by the same request.
			String requestUsername = getUsernameWhoRequestedCancell();
			LogUtil.jobLogWarn(logger, LogMessages.JOB_CANCEL_CLEANUP, new Object[]{requestUsername});
			
			currentStep = null; // No more steps to process
		}
		
		// Swaps in the cleanup list only once, and only when the main list stopped with a failure
		// or cancel. A null or empty cleanup list leaves currentStep null, so the task ends.
		// Setting ending marks the job as in cleanup, and a cancel also requests best-effort
		// cleanup.
		if (currentStep == null && (rjc.isFailed() || rjc.isCancelling()) && !isCleanup) {
			List<String> stepNames = addCleanupSteps();

			if (stepNames != null && !stepNames.isEmpty()) {
				steps = new ArrayList<RecoveryJobStep<RecoveryJobContextType>>();
				createSteps(stepNames, steps);
			
				currentStep = steps.listIterator();
				isCleanup = true;
				rjc.setEnding(true);
				if(rjc.isCancelling()){
					rjc.setBestEffortCleanup(true);
				}			
			}
		}

		return (currentStep != null && currentStep.hasNext())? null : new Object();
	}
	
	/**
	 * Reads request_username from the job session properties; a missing value gives an empty
	 * string.
	 */
	private String getUsernameWhoRequestedCancell() {
		JobsessionContext jobsessionContext = rjc.getJobsessionContext().get();
		Map<String, Object> properties = jobsessionContext.getProperties();
		return (String) Optional.ofNullable(properties.get("request_username")).orElse("");
	}
	
	/**
	 * Empty by default; subclasses override it to react when a step leaves the task or job partial
	 * or failed.
	 */
	protected void updateRecoveryProgressFailed() {
	}

	/**
	 * Runs with the final object. A cancelling job gets no follow-up task. A successful one uses
	 * getSuccessTask and the success actions. A failed one uses getFailedTask and either the
	 * cleanup or the plain failure result. When no follow-up task comes back, the result is
	 * written to the job session directly.
	 */
	@Override
	public final List<JobTaskParameters> consume(Object obj) {
		// process gives null while steps remain: the summary and the follow-up task come after the last
		if (obj == null) {
			return new ArrayList<JobTaskParameters>();
		}
		logEndSummary();

		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		JobTaskParameters jp = new JobTaskParameters();
		if (rjc.isCancelling()) {
			jp = null; // Killing job
		} else if (!rjc.isFailed()) {
			jp = getSuccessTask(jp);
			String result = getJobResultAfterSuccessExecutionStr();
			rjc.setAfterResult(result);
			rjc.setJobActions(getSuccessActions());
			
			if (jp == null) {
				Util.setJobResult(tc.getJobsessionContext(), result);
			}
			
			// A status already set by a step is kept; only an unset one becomes COMPLETED.
			if (rtc.getStatus() == null) {
				rtc.setStatus(XSBStatus.COMPLETED);
			}
		} else {
			jp = getFailedTask(jp, reason);
			String result;
			if (isCleanup) {
				result = getJobResultAfterCleanupStr();
			} else {
				result = getJobResultAfterFailedExecutionStr();
			}
			rjc.setAfterResult(result);		
			// With session overwrite, failed actions are not set here. If no follow-up task
			// follows, actions are copied from the previous job session instead.
			if (!rjc.isSessionOverwrite()) {
				rjc.setJobActions(getFailedActions(reason));
			}
			if (jp == null) {
				Util.setJobResult(tc.getJobsessionContext(), result);
				if (rjc.isSessionOverwrite()) {
					rjc.setJobActionsFromPrevious(getJobsessionContext());
				}
			}
		}
		
		if (jp != null) {
			boolean isValidTask;
			// A field not set (or a getter that throws) marks the parameters as incomplete. All four
			// fields are then replaced with defaults, and the random suffix, which can be negative,
			// keeps resource ids apart.
			try {
				jp.getWeight();
				isValidTask = jp.getJobsessionId() != null && jp.getTaskName() != null && jp.getResourceId() != null;
			} catch (Exception e) {
				isValidTask = false;
			}
			// There might be a failure in getTaskName()
			if (!isValidTask) {
				Random r = new Random();
				jp.setJobsessionId(tc.getSessionId());
				jp.setTaskName("basicOneStepJob");
				jp.setResourceId(tc.getSessionId() + "_" + r.nextInt());
				jp.setWeight(1);
			}
			jobParams.add(jp);
		}
		return jobParams;		
	}

	/**
	 * Writes the final task result, naming the failed step if there is one. A skipped task only
	 * gets the CANCELLED status when the job is cancelled. The print-summary flag is always
	 * copied, and it is false unless a subclass overrides isPrintSummary.
	 */
	@Override
	public final void afterExecution(XSBStatus status) {

		if (!isSkipped) {
			
			if (rjc.isCancel()) {
				String result = getJobResultAfterCancelledExecutionStr();
				rjc.setAfterResult(result);
				Util.setJobResult(tc.getJobsessionContext(), result);
			}
			
			// BEGIN: RESULT
			String TaskMsg = "";
			if (this.failedStep != null) {
				TaskMsg = LogUtil.getMessage(null,
						LogMessages.INFO_TASK_RESULT_FORMAT_STEPFAILED,
						new Object[] { this.failedStep});			
			} else {
				TaskMsg = LogUtil.getMessage(null,
						LogMessages.INFO_TASK_RESULT_FINISHED, new Object[] {});
			}
			Util.setTaskResult(tc,  TaskMsg);
			rtc.setResult(TaskMsg);
			// END: RESULT
		} else if (rjc.isCancel()) {
			rtc.setStatus(XSBStatus.CANCELLED);
		}
		
		rjc.setPrintSummary(isPrintSummary());
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException 
	{
		this.ac = applicationContext;
	}
}
