/*
 * Looks up a task's progress on demand: each findProgress call fetches the task by ID afresh and
 * wraps it in a TaskProgress.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.Objects;

public class TaskProgressTracker {

    private final String taskId;
    private final SessionedTaskOperations taskOps;

    public TaskProgressTracker(String taskId, SessionedTaskOperations taskOps) {
        this.taskId = Objects.requireNonNull(taskId);
        this.taskOps = Objects.requireNonNull(taskOps);
    }

    /**
     * Returns an empty Optional when the task is not found, instead of throwing as TaskFuture
     * does. The raw PluginTask class is requested since only progress fields are read, not a typed
     * result.
     */
    public Optional<TaskProgress> findProgress() {
        return taskOps.findById(taskId, PluginTask.class).map(new Optional.Function<PluginTask, TaskProgress>() {
            @Override
            public TaskProgress apply(PluginTask task) {
                return new TaskProgress(task);
            }
        });
    }

}
