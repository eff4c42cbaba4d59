/*
 * Writes standard job-log lines at info level through the slf4j Logger each caller passes in, so
 * the lines go wherever that logger goes. Each method formats one event. The ends of tasks and of
 * policy resolution also list, for each additional-info entry, its failed and partially successful
 * objects. Elapsed times are shown as hours:minutes:seconds. The class holds no state.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

/**
 * The common lines of a job log: start, policy options, policy resolution, task start/end, catalog
 * totals and the end-of-job summary. Lines go to the caller's logger, which the job engine routes into
 * the job session's log.
 */
public final class CommonJobLogs {

	/**
	 * A private constructor keeps the class from being instantiated outside itself.
	 */
	private CommonJobLogs() {
	}

	public static void jobLogCopyRightInfo(Logger logger, Long sessionId, String policyName, Object policyId) {
		// Passes null as the sub-policy type, so the line gets no sub-policy suffix.
		jobLogCopyRightInfo(logger, sessionId, policyName, policyId, null);
	}

	public static void jobLogCopyRightInfo(Logger logger, Long sessionId, String policyName, Object policyId,
			String subPolicyType) {
		// Example: session 42, policy Gold, id 7 and no sub-policy type give "Job session 42 of
		// policy Gold (id 7) started".
		logger.info("Job session {} of policy {} (id {}){} started", sessionId, policyName, policyId,
				subPolicyType == null ? "" : ", sub-policy type " + subPolicyType);
	}

	public static void jobLogStart(Logger logger, EnumMessageSource messageSource, Long sessionId, String policyName) {
		logger.info("Job session {} of policy {} started", sessionId, policyName);
	}

	public static void jobLogListPolicyOptions(Logger logger, Long sessionId, Map<String, Object> options) {
		jobLogListPolicyOptions(logger, sessionId, options, null, null);
	}

	public static void jobLogListPolicyOptions(Logger logger, Long sessionId, Map<String, Object> options,
			String policyDisplayName, String applicationType) {
		// Example: options {a=1, b=2}, display name P and type sql give "Job session 5 options of
		// P (sql): a=1; b=2;". Entries follow the map's iteration order, and a null map leaves the
		// line ending at the colon.
		StringBuilder sb = new StringBuilder("Job session ").append(sessionId).append(" options");
		if (policyDisplayName != null) {
			sb.append(" of ").append(policyDisplayName);
		}
		if (applicationType != null) {
			sb.append(" (").append(applicationType).append(')');
		}
		sb.append(':');
		if (options != null) {
			for (Map.Entry<String, Object> option : options.entrySet()) {
				sb.append(' ').append(option.getKey()).append('=').append(option.getValue()).append(';');
			}
		}
		logger.info(sb.toString());
	}

	public static void jobLogStartPolicyResolution(Logger logger, Long sessionId, Long taskId, int numberOfNodes) {
		logger.info("Job session {} task {}: resolving policy sources on {} node(s)", sessionId, taskId, numberOfNodes);
	}

	public static void jobLogEndPolicyResolution(Logger logger, Long sessionId, SummaryTaskInfo sti) {
		// sti must not be null, and its elapsed time is read as milliseconds.
		logger.info("Job session {} task {}: policy resolution ended with {} after {}", sessionId, sti.getTaskId(),
				sti.getExecutionResult(), elapsed(sti.getElapsedTime()));
		logFailedObjects(logger, sti);
	}

	public static void jobLogStartTask(Logger logger, SummaryTaskInfo sti) {
		// A null node name drops the " on <node>" part.
		logger.info("Task {} ({}) started{}", sti.getTaskId(), sti.getTaskType(),
				sti.getNodeName() == null ? "" : " on " + sti.getNodeName());
	}

	public static void jobLogEndTask(Logger logger, SummaryTaskInfo sti) {
		logger.info("Task {} ({}){} ended with {} after {}", sti.getTaskId(), sti.getTaskType(),
				sti.getNodeName() == null ? "" : " on " + sti.getNodeName(), sti.getExecutionResult(),
				elapsed(sti.getElapsedTime()));
		logFailedObjects(logger, sti);
	}

	public static void jobLogStartMaintTask(Logger logger, String taskType, Long taskId) {
		logger.info("Maintenance task {} ({}) started", taskId, taskType);
	}

	public static void jobLogEndMaintTask(Logger logger, SummaryTaskInfo sti) {
		logger.info("Maintenance task {} ({}) ended with {} after {}", sti.getTaskId(), sti.getTaskType(),
				sti.getExecutionResult(), elapsed(sti.getElapsedTime()));
	}

	public static void jobLogTotalCatalogStats(Logger logger, Long sessionId, JobCatalogStats stats) {
		// A null stats object writes nothing.
		if (stats == null) {
			return;
		}
		// The count is kept as a double and cast to long, which drops any fraction, so 12.7 is
		// logged as 12.
		logger.info("Job session {} cataloged {} object(s); provider calls {}, persisting {}", sessionId,
				(long) stats.getObjectTotalCount(), elapsed(stats.getApiTotalTime()),
				elapsed(stats.getPersistTotalTime()));
	}

	public static void jobLogEnd(Logger logger, Long sessionId, long startTime, String policyName, List<?> summaries,
			String status) {
		// Each SummaryTaskInfo gets a formatted line, any other non-null entry is logged through
		// its toString, and null entries are skipped. A null list writes only the closing line.
		if (summaries != null) {
			for (Object summary : summaries) {
				if (summary instanceof SummaryTaskInfo) {
					SummaryTaskInfo sti = (SummaryTaskInfo) summary;
					logger.info("Summary: task {} ({}){} {}", sti.getTaskId(), sti.getTaskType(),
							sti.getNodeName() == null ? "" : " on " + sti.getNodeName(), sti.getExecutionResult());
				} else if (summary != null) {
					logger.info("Summary: {}", summary);
				}
			}
		}
		// The duration runs from the caller's startTime to now, so startTime must be epoch
		// milliseconds from System.currentTimeMillis.
		logger.info("Job session {} of policy {} ended with status {} after {}", sessionId, policyName, status,
				elapsed(System.currentTimeMillis() - startTime));
	}

	public static void jobLogEndExecutor(Logger logger, Long sessionId, long startTime, String policyName,
			List<?> summaries, String status, String jobId) {
		// Writes the job id line first, then the same lines as jobLogEnd.
		logger.info("Job {}:", jobId);
		jobLogEnd(logger, sessionId, startTime, policyName, summaries, status);
	}

	private static void logFailedObjects(Logger logger, SummaryTaskInfo sti) {
		// Logs nothing when there is no additional info. For each entry, a null or empty list is
		// skipped.
		if (sti.getAdditionalInfo() == null) {
			return;
		}
		for (SummaryTaskInfo.AdditionalInfo info : sti.getAdditionalInfo()) {
			if (info.getFailedObjects() != null && !info.getFailedObjects().isEmpty()) {
				logger.info("{}: failed objects {}", info.getType(), info.getFailedObjects());
			}
			if (info.getPartiallySuccessfulObjects() != null && !info.getPartiallySuccessfulObjects().isEmpty()) {
				logger.info("{}: partially successful objects {}", info.getType(), info.getPartiallySuccessfulObjects());
			}
		}
	}

	private static String elapsed(long millis) {
		// Integer division drops the leftover milliseconds, and hours are not wrapped at 24. For
		// example, 3723999 ms is 3723 s and gives "1:02:03", while 90000000 ms gives "25:00:00".
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
