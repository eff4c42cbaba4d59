/*
 * Future that gets a plugin task's outcome by fetching the task by ID through
 * SessionedTaskOperations, sleeping a fixed interval between fetches until the task reports done.
 * Each fetch replaces lastFoundTask, which isDone and isCancelled read, so both return false until
 * a get call has fetched the task once. Once done, the stored task becomes a result, or an
 * exception chosen by its failure code or status. Cancellation is not supported.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.EntityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskFuture<T> implements Future<T> {

    private final String taskId;
    private final SessionedTaskOperations taskOps;
    private final Class<? extends PluginTask<T>> resultType;
    private final long pollIntervalInMs;
    /**
     * Written only by the get methods and never reset, so it holds the most recent poll.
     */
    private PluginTask<T> lastFoundTask;

    public TaskFuture(String taskId, SessionedTaskOperations taskOps, Class<? extends PluginTask<T>> resultType, long pollIntervalInMs) {
        this.taskId = Objects.requireNonNull(taskId);
        this.taskOps = Objects.requireNonNull(taskOps);
        this.resultType = Objects.requireNonNull(resultType);
        // Zero is allowed and makes get poll again after a zero-length sleep.
        if (pollIntervalInMs < 0) {
            throw new IllegalArgumentException("Poll interval cannot be negative");
        }
        this.pollIntervalInMs = pollIntervalInMs;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        throw new UnsupportedOperationException();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        do {
            // A task that cannot be found, on the first or any later poll, ends the wait with
            // TaskNotFoundException instead of a retry.
            lastFoundTask = taskOps.findById(taskId, resultType).orElseThrow(taskNotFoundException());
            if (!isDone()) {
                waitToRetry();
            }
        } while (!isDone());
        return getResultFromLastFoundTask();
    }

    private TaskNotFoundException taskNotFoundException() {
        return TaskNotFoundException.withTaskId(taskId);
    }

    /**
     * Failure is checked before completion, so a task flagged both failed and complete raises
     * instead of returning. Failure codes with a dedicated mapping raise their own unchecked
     * exception directly; a missing or other code becomes an ExecutionException wrapping
     * TaskException. A done task that is neither failed, complete nor cancelled ends in
     * UnknownStatusException.
     */
    private T getResultFromLastFoundTask() throws ExecutionException {
        if (lastFoundTask.isFailed()) {
            if (lastFoundTask.getFailureCode() == null) {
                throw taskException();
            }
            switch (lastFoundTask.getFailureCode()) {
            case RESOURCE_NOT_FOUND:
                throw new EntityNotFoundException();
            case UNSUPPORTED_OPERATION:
                throw new UnsupportedOperationException();
            case UNAUTHORIZED:
                throw new AuthenticationFailedException();
            default:
                throw taskException();
            }
        }
        if (lastFoundTask.isComplete()) {
            return lastFoundTask.getResult();
        }
        if (lastFoundTask.isCancelled()) {
            throw new CancellationException(taskId);
        }
        throw new UnknownStatusException(taskId);
    }

    private ExecutionException taskException() throws ExecutionException {
        TaskException e = new TaskException(lastFoundTask.getException());
        return new ExecutionException(e);
    }

    private void waitToRetry() throws InterruptedException {
        Thread.sleep(pollIntervalInMs);
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long expiration = System.currentTimeMillis() + unit.toMillis(timeout);
        do {
            lastFoundTask = taskOps.findById(taskId, resultType).orElseThrow(taskNotFoundException());
            if (!isDone()) {
                // Gives up when the next sleep would reach the deadline. Example: with a 5 s
                // timeout and a 2000 ms interval, polls run near 0, 2000 and 4000 ms; at 4000 ms,
                // 4000 + 2000 >= 5000 throws, so no poll falls past the deadline. A zero timeout
                // throws after the first unfinished poll.
                if (System.currentTimeMillis() + pollIntervalInMs >= expiration) {
                    throw new TimeoutException("Timed out before completing task");
                }
                waitToRetry();
            }
        } while (!isDone());
        return getResultFromLastFoundTask();
    }

    @Override
    public boolean isCancelled() {
        return lastTaskStatusIs(PluginTask.TaskStatus.CANCELLED);
    }

    private boolean lastTaskStatusIs(PluginTask.TaskStatus status) {
        if (lastFoundTask == null) {
            return false;
        }
        return lastFoundTask.getStatus().equals(status);
    }

    @Override
    public boolean isDone() {
        if (lastFoundTask == null) {
            return false;
        }
        return lastFoundTask.isDone();
    }

}
