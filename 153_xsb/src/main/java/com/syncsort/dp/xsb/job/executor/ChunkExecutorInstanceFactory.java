package com.syncsort.dp.xsb.job.executor;

/**
 * Makes ChunkExecutors for the types it accepts.
 */
public interface ChunkExecutorInstanceFactory {

	boolean acceptType(String type);

	ChunkExecutor getChunkExecutor(String type);
}
