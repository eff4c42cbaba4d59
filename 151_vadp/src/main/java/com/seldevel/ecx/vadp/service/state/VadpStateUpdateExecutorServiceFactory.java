package com.seldevel.ecx.vadp.service.state;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A factory for creating an {@link ExecutorService}.
 */
public class VadpStateUpdateExecutorServiceFactory {

    /**
     * Create a new {@link ExecutorService}.
     *
     * @return newly created {@link ExecutorService}.
     */
    public ExecutorService createExecutor() {
        // Threads are created on demand with no upper bound and idle ones are reused, so every
        // submitted task starts without queueing.
        return Executors.newCachedThreadPool(task -> Executors.defaultThreadFactory().newThread(task));
    }
}
