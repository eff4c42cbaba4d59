/*
 * Contract the job engine uses for each job session: plan a first task or resume from a stored
 * state, hand out tasks for a named action, close the session with a status, and receive job
 * change events.
 */
package com.syncsort.dp.xsb.job.executor;

import java.util.List;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

/**
 * Runs one job session: plans its first task, hands out further tasks per action, and closes it.
 */
public interface JobExecutor {

	JobTaskParameters createJobTaskParameters(JobsessionContext jobContext);

	ExecutionResult beforeExecution(JobsessionContext jobContext);

	ExecutionResult resumeExecution(JobsessionContext jobContext);

	ExecutionResult afterExecution(XSBStatus status);

	/**
	 * The caller passes how many tasks the session has numbered so far, so that the returned tasks
	 * are numbered after them.
	 */
	List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount);

	JobsessionContext getJobsessionContext();

	JobOptions getJobOptions();

	JobStatus inquiry(Long jobId);

	JobStats getJobStatistics(JobsessionContext jobContext);

	void notify(JobEvent jobEvent);

}
