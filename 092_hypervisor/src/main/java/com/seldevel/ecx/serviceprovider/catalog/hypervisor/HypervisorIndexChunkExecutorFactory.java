package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

/**
 * Provides a HypervisorIndexChunkExecutor for a given source node uri.
 */
public interface HypervisorIndexChunkExecutorFactory {

    /**
     * Returns an executor bound to the given source node URI.
     */
    ChunkExecutor getChunkExecutor(String sourceNodeUri);

}
