/*
 * Hands out per-receipt handles for a plugin task: a polling Future for its final result, and a
 * tracker for its progress. Both are built from the task ID carried by the receipt. Both share the
 * one SessionedTaskOperations given at construction, so every poll goes through the same
 * operations object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTaskReceipt;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;

import java.util.Objects;
import java.util.concurrent.Future;

public class SessionedTaskManager implements TaskManager {

    private final SessionedTaskOperations taskOps;
    /**
     * Passed unchanged to each TaskFuture, which rejects a negative value when the future is
     * built, not here.
     */
    private final long pollingIntervalInMs;

    public SessionedTaskManager(SessionedTaskOperations taskOps, long pollingIntervalInMs) {
        this.taskOps = Objects.requireNonNull(taskOps);
        this.pollingIntervalInMs = pollingIntervalInMs;
    }

    @Override
    public <T> Future<T> findResults(PluginTaskReceipt receipt, Class<? extends PluginTask<T>> resultType) {
        return new TaskFuture<T>(receipt.getTaskId(), taskOps, resultType, pollingIntervalInMs);
    }

    @Override
    public TaskProgressTracker trackProgress(PluginTaskReceipt receipt) {
        return new TaskProgressTracker(receipt.getTaskId(), taskOps);
    }

}
