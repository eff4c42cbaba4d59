package com.syncsort.dp.xsb.job.executor;

import java.util.Map;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * Runs one task of a job session; the task's chunks run between beforeExecution and afterExecution.
 */
public interface TaskExecutor {

	ExecutionResult beforeExecution(TaskContext taskContext);

	ExecutionResult afterExecution(XSBStatus status);

	TaskContext getTaskContext();

	void stop(Map<String, Object> params);

	void cancel(Map<String, Object> params);

	void customAction(String actionName, Map<String, Object> params);
}
