package com.syncsort.dp.xsb.job;

import java.util.List;

import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;

/**
 * Where a job session context writes what its executors report; implemented by the job engine.
 */
public interface JobsessionRecorder {

	void update(JobsessionContext context, ExecutionResult result);

	void updateTask(TaskContext task, ExecutionResult result);

	void describe(JobsessionContext context, String description);

	List<JobsessionDTO> getLiveJobsessions(JobsessionContext context);
}
