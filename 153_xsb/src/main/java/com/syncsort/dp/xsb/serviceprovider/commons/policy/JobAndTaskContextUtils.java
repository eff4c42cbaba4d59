package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ScriptUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

/**
 * Flags and results the job, task and chunk executors of one job session share through their contexts:
 * cancel and stop requests (set by the executors' cancel()), task status, summary task infos, the
 * session result, and the job's pre/post scripts and pre/post snapshot scripts.
 *
 * The scripts come from the policy spec's "script" map (else the session's input parameters):
 * "preScript"/"postScript" run before the first and after the last task of the job,
 * "preSnap"/"postSnap" around the snapshot; each is a command line (or a map with "script" and
 * "args"), and "continueScriptsOnError" lets the job go on when a script fails.
 */
public final class JobAndTaskContextUtils {

	private static final Logger logger = LoggerFactory.getLogger(JobAndTaskContextUtils.class);

	public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";
	public static final String JOB_STOP_REQUESTED = "JOB_STOP_REQUESTED";
	public static final String JOB_CANCEL_PARAMS = "JOB_CANCEL_PARAMS";
	public static final String JOB_RESUMED = "JOB_RESUMED";
	public static final String JOB_SESSION_RESULTS = "JOB_SESSION_RESULTS";
	public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";
	public static final String SUMMARY_TASK_INFO = "SUMMARY_TASK_INFO";
	public static final String CATALOG_COMPLETED_OBJECTS = "catalogCompletedObjects";
	public static final String CATALOG_ALREADY_PROTECTED_RESOURCES = "catalogAlreadyProtectedResources";
	public static final String SKIP_JOB_POSTSCRIPT = "SKIP_JOB_POSTSCRIPT";

	private JobAndTaskContextUtils() {
	}

	// ------------------------------------------------------------------ cancel and stop

	public static boolean isJobCancelRequested(TaskContext taskContext) {
		return taskContext != null && isJobCancelRequested(taskContext.getJobsessionContext());
	}

	public static boolean isJobCancelRequested(JobsessionContext jobContext) {
		return jobContext != null && Boolean.TRUE.equals(jobContext.getProperty(JOB_CANCEL_REQUESTED));
	}

	public static void setJobCancelRequested(TaskContext taskContext) {
		if (taskContext != null && taskContext.getJobsessionContext() != null) {
			taskContext.getJobsessionContext().setProperty(JOB_CANCEL_REQUESTED, Boolean.TRUE);
		}
	}

	public static void reSetJobCancelRequest(JobsessionContext jobContext) {
		if (jobContext != null) {
			jobContext.removeProperty(JOB_CANCEL_REQUESTED);
		}
	}

	/** A stop asks the job to end its work early but still record what it has done. */
	public static boolean isJobStopRequested(TaskContext taskContext) {
		return taskContext != null && taskContext.getJobsessionContext() != null
				&& Boolean.TRUE.equals(taskContext.getJobsessionContext().getProperty(JOB_STOP_REQUESTED));
	}

	public static void setJobStopRequested(TaskContext taskContext) {
		if (taskContext != null && taskContext.getJobsessionContext() != null) {
			taskContext.getJobsessionContext().setProperty(JOB_STOP_REQUESTED, Boolean.TRUE);
		}
	}

	public static void resetJobStopRequest(TaskContext taskContext) {
		if (taskContext != null && taskContext.getJobsessionContext() != null) {
			taskContext.getJobsessionContext().removeProperty(JOB_STOP_REQUESTED);
		}
	}

	/** Keeps the parameters of the cancel request (e.g. catalogCompletedObjects) in the session. */
	public static void setCancelParams(TaskContext taskContext, Map<String, Object> params) {
		if (taskContext != null && taskContext.getJobsessionContext() != null) {
			taskContext.getJobsessionContext().setProperty(JOB_CANCEL_PARAMS, params);
		}
	}

	/** Whether a cancelled job still catalogs the objects it completed (a cancel parameter). */
	public static boolean catalogCompletedObjects(TaskContext taskContext) {
		return cancelParam(taskContext, CATALOG_COMPLETED_OBJECTS);
	}

	/** Whether a cancelled job still catalogs the resources that were already protected. */
	public static boolean catalogAlreadyProtectedResources(TaskContext taskContext) {
		return cancelParam(taskContext, CATALOG_ALREADY_PROTECTED_RESOURCES);
	}

	@SuppressWarnings("unchecked")
	private static boolean cancelParam(TaskContext taskContext, String key) {
		if (taskContext == null || taskContext.getJobsessionContext() == null) {
			return false;
		}
		Object params = taskContext.getJobsessionContext().getProperty(JOB_CANCEL_PARAMS);
		if (!(params instanceof Map)) {
			return false;
		}
		Object value = ((Map<String, Object>) params).get(key);
		return Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value));
	}

	/** Whether the session runs again after being PENDING (the engine's resume sets JOB_RESUMED). */
	public static boolean isJobResumed(TaskContext taskContext) {
		return taskContext != null && taskContext.getJobsessionContext() != null
				&& Boolean.TRUE.equals(taskContext.getJobsessionContext().getProperty(JOB_RESUMED));
	}

	// ------------------------------------------------------------------ status and summary

	public static void setTaskStatus(TaskContext taskContext, XSBStatus status) {
		taskContext.setProperty(TASK_COMPLETION_STATUS, status);
	}

	/** The status set for the task, COMPLETED when none was set. */
	public static XSBStatus getTaskStatus(TaskContext taskContext) {
		Object status = taskContext.getProperty(TASK_COMPLETION_STATUS);
		if (status instanceof XSBStatus) {
			return (XSBStatus) status;
		}
		if (status instanceof String) {
			return XSBStatus.valueOf((String) status);
		}
		return XSBStatus.COMPLETED;
	}

	/** Records the result of the whole session and reports it. */
	public static void setJobSessionResults(TaskContext taskContext, XSBStatus status) {
		JobsessionContext jc = taskContext.getJobsessionContext();
		if (jc == null) {
			return;
		}
		jc.setProperty(JOB_SESSION_RESULTS, status);
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);
		jc.update(result);
	}

	/** Adds the task's summary to the session's list of summaries and keeps it with the task. */
	public static void addSummaryTaskInfo(TaskContext taskContext, SummaryTaskInfo summaryTaskInfo) {
		taskContext.setProperty(SUMMARY_TASK_INFO, summaryTaskInfo);
		JobsessionContext jc = taskContext.getJobsessionContext();
		if (jc != null) {
			jc.addPropertyToList(SUMMARY_TASK_INFO, summaryTaskInfo);
		}
	}

	public static SummaryTaskInfo getSummaryTaskInfo(TaskContext taskContext) {
		Object sti = taskContext.getProperty(SUMMARY_TASK_INFO);
		return sti instanceof SummaryTaskInfo ? (SummaryTaskInfo) sti : null;
	}

	// ------------------------------------------------------------------ scripts

	/** Runs the job's pre-script (if any) and returns the first task of the job. */
	public static JobTaskParameters addPreScriptJobTask(JobsessionContext jobContext, JobTaskParameters jp) {
		return addPreScriptJobTask(jobContext, jp, null);
	}

	public static JobTaskParameters addPreScriptJobTask(JobsessionContext jobContext, JobTaskParameters jp,
			String subPolicyType) {
		if (!runJobScript(jobContext, true, null)) {
			throw new IllegalStateException("Pre-Script execution failed");
		}
		return jp;
	}

	/** Runs the job's post-script (if any, and unless a step asked to skip it); adds no task. */
	public static List<JobTaskParameters> addPostScriptJobTask(JobsessionContext jobContext) {
		return addPostScriptJobTask(jobContext, null);
	}

	public static List<JobTaskParameters> addPostScriptJobTask(JobsessionContext jobContext, String subPolicyType) {
		if (jobContext.getProperty(SKIP_JOB_POSTSCRIPT) == null && !runJobScript(jobContext, false, null)) {
			logger.error("Post-Script execution failed for job session {}", jobContext.getSessionId());
		}
		return Collections.emptyList();
	}

	/** The tasks of the job; the pre/post snapshot scripts are run by the snapshot step itself. */
	public static List<JobTaskParameters> addPreAndPostSnapJobTask(JobsessionContext jobContext,
			List<JobTaskParameters> jobTaskParameters) {
		return addPreAndPostSnapJobTask(jobContext, jobTaskParameters, null);
	}

	public static List<JobTaskParameters> addPreAndPostSnapJobTask(JobsessionContext jobContext,
			List<JobTaskParameters> jobTaskParameters, String sessionId) {
		List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>();
		if (jobTaskParameters != null) {
			tasks.addAll(jobTaskParameters);
		}
		return tasks;
	}

	public static boolean isPostSnapCmd(JobsessionContext jobContext) {
		return getScript(jobContext, "postSnap") != null;
	}

	public static boolean isScriptOrGuestScriptDefined(JobsessionContext jobContext, boolean isPreScriptType) {
		return getScript(jobContext, isPreScriptType ? "preScript" : "postScript") != null
				|| getScript(jobContext, isPreScriptType ? "preGuest" : "postGuest") != null;
	}

	/** Runs the pre- or post-snapshot script; true when none is defined, it succeeded, or errors are allowed. */
	public static boolean runSnapScript(JobsessionContext jobContext, String sessionId, boolean isPreSnap,
			Map<String, String> substituteCmdParms, CommonsFactory commonsFactory) {
		return runScriptNamed(jobContext, sessionId, isPreSnap ? "preSnap" : "postSnap", substituteCmdParms);
	}

	/** Runs the job's pre- or post-script; true when none is defined, it succeeded, or errors are allowed. */
	public static boolean runScript(JobsessionContext jobContext, SessionIdentifier sessionId, boolean isPreScriptType,
			Map<String, String> substituteCmdParms, CommonsFactory commonsFactory) {
		return runScriptNamed(jobContext, sessionId == null ? null : sessionId.getID(),
				isPreScriptType ? "preScript" : "postScript", substituteCmdParms);
	}

	private static boolean runJobScript(JobsessionContext jobContext, boolean pre, String sessionId) {
		return runScriptNamed(jobContext, sessionId, pre ? "preScript" : "postScript", null);
	}

	private static boolean runScriptNamed(JobsessionContext jobContext, String sessionId, String name,
			Map<String, String> substituteCmdParms) {
		String cmd = getScript(jobContext, name);
		if (cmd == null) {
			return true;
		}
		if (substituteCmdParms != null) {
			for (Map.Entry<String, String> e : substituteCmdParms.entrySet()) {
				if (e.getValue() != null) {
					cmd = cmd.replace(e.getKey(), e.getValue());
				}
			}
		}
		int rc;
		try {
			rc = ScriptUtils.runCmd(cmd, sessionId).exitValue();
		} catch (RuntimeException e) {
			logger.error("Script " + name + " could not be run: " + e.getMessage(), e);
			rc = -1;
		}
		logger.info("Script {} of job session {} ended with {}", name, jobContext.getSessionId(), rc);
		return rc == 0 || continueScriptsOnError(jobContext);
	}

	private static boolean continueScriptsOnError(JobsessionContext jobContext) {
		Map<String, Object> scripts = getScripts(jobContext);
		return scripts != null && Boolean.TRUE.equals(scripts.get("continueScriptsOnError"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getScripts(JobsessionContext jobContext) {
		if (jobContext == null) {
			return null;
		}
		Object scripts = null;
		if (jobContext.getPolicySnapshot() != null && jobContext.getPolicySnapshot().getSpec() != null) {
			scripts = jobContext.getPolicySnapshot().getSpec().get("script");
		}
		if (scripts == null && jobContext.getInputParameters() != null) {
			scripts = jobContext.getInputParameters().get("script");
		}
		return scripts instanceof Map ? (Map<String, Object>) scripts : null;
	}

	@SuppressWarnings("unchecked")
	private static String getScript(JobsessionContext jobContext, String name) {
		Map<String, Object> scripts = getScripts(jobContext);
		Object script = scripts == null ? null : scripts.get(name);
		if (script instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) script;
			Object cmd = m.get("script");
			if (cmd == null) {
				return null;
			}
			Object args = m.get("args");
			return args == null ? cmd.toString() : cmd + " " + args;
		}
		return script instanceof String && !((String) script).trim().isEmpty() ? (String) script : null;
	}
}
