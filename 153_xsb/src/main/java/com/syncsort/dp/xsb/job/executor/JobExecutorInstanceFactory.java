package com.syncsort.dp.xsb.job.executor;

/**
 * Makes JobExecutors for the types it accepts.
 */
public interface JobExecutorInstanceFactory {

	boolean acceptType(String type);

	JobExecutor getJobExecutor(String type, String version);
}
