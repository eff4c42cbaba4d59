/*
 * Tracks total, success, failed and skipped counts for a job and publishes them to the job session
 * after every change. Each public update is synchronized and ends in updateProgress, which writes
 * the counts into one statistics object. That object sits in a list stored both in the execution
 * result properties and on the job session context. The constructor publishes the starting zero
 * counts at once.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobProgressUpdater {

	private static final Logger logger = LoggerFactory.getLogger(JobProgressUpdater.class);

	private TaskContext taskContext;

	private int total;
	private int success;
	private int failed;
	private int skipped;

	private final ExecutionResult execResult = new ExecutionResult();

	public JobProgressUpdater(TaskContext taskContext, int totalResources) {
		this.taskContext = taskContext;
		this.total = totalResources;
		Map<String, Object> props = new LinkedHashMap<>();
		this.execResult.setProperties(props);
		updateIncProgress(0, 0, 0);
	}

	public synchronized void updteTotalInfo(int total) {
		this.total = total;
		updateIncProgress(0, 0, 0);
	}

	/**
	 * A negative argument leaves that counter as it is: updateAbsProgress(5, -1, -1) sets success
	 * to 5 and keeps failed and skipped.
	 */
	public synchronized void updateAbsProgress(int success, int fail, int skip) {
		if (success >= 0) {
			this.success = success;
		}

		if (fail >=0) {
			this.failed = fail;
		}

		if (skip >= 0) {
			this.skipped = skip;
		}
		updateProgress();
	}

	/**
	 * Adds deltas, so calling updateIncProgress(1, 0, 0) twice from zero gives success 2; passing
	 * all zeros only republishes the counts.
	 */
	public synchronized void updateIncProgress(int success, int fail, int skip) {
		this.success += success;
		this.failed += fail;
		this.skipped += skip;
		updateProgress();
	}

	@SuppressWarnings("unchecked")
	private void updateProgress() {
		Map<String, Object> props = this.execResult.getProperties();
		List<JobSessionResourceStatistics> jobStatistics = null;

		Object objStatistics = props.get("JOB_STATISTICS");
		// The list is created once, on the first publish, and registered on the session under
		// JOB_STATISTICS; later calls reuse the same list and update its first element.
		if (objStatistics != null) {
			jobStatistics = (List<JobSessionResourceStatistics>) objStatistics;
		} else {
			jobStatistics = new ArrayList<>();
			props.put("JOB_STATISTICS", jobStatistics);
			this.taskContext.getJobsessionContext().setProperty("JOB_STATISTICS", jobStatistics);
		}

		JobSessionResourceStatistics statistics = null;
		if (jobStatistics.size() != 0) {
			statistics = jobStatistics.get(0);
		} else {
			statistics = new JobSessionResourceStatistics();
			jobStatistics.add(statistics);
		}

		statistics.setTotal(this.total);
		statistics.setSuccess(this.success);
		statistics.setFailed(this.failed);
		statistics.setSkipped(this.skipped);

		props.put("statistics", jobStatistics);
		this.execResult.setProperties(props);
		this.taskContext.getJobsessionContext().update(this.execResult);
		logger.info("Updated job progress to : " + this.total + ":" + this.success + ":" + this.failed + ":" + this.skipped);
	}
}
