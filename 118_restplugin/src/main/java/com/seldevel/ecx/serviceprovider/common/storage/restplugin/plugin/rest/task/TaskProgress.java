/*
 * Read-only view of one fetched PluginTask, exposing its running flag and completion percentage.
 * Both are read from the task object given at construction; no new fetch is made.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;

public class TaskProgress {

    private final PluginTask<?> task;

    public TaskProgress(PluginTask<?> task) {
        this.task = task;
    }

    public boolean isRunning() {
        return task.isRunning();
    }

    public Integer getPercentComplete() {
        return task.getCompletionPercentage();
    }

}
