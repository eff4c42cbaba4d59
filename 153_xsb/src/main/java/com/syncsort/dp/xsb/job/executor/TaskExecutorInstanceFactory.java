package com.syncsort.dp.xsb.job.executor;

/**
 * Makes TaskExecutors for the types it accepts.
 */
public interface TaskExecutorInstanceFactory {

	boolean acceptType(String type);

	TaskExecutor getTaskExecutor(String type);
}
