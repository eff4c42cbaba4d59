package com.syncsort.dp.xsb.job.executor;

import java.util.List;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * Runs one chunk of a task: items are taken with next() until it returns null, each is processed and
 * its result consumed; consume may hand back new tasks for the job.
 */
public interface ChunkExecutor {

	void beforeExecution(TaskContext context);

	Object next();

	Object process(Object item);

	List<JobTaskParameters> consume(Object item);

	void afterExecution(XSBStatus status);
}
