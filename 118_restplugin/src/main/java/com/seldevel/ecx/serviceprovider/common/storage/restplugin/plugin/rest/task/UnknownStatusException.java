/*
 * Raised by TaskFuture when a finished task is neither failed, complete nor cancelled; keeps the
 * task ID for callers as well as in the message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.syncsort.dp.xsb.commons.XSBException;

public class UnknownStatusException extends XSBException {

    private static final long serialVersionUID = 1L;

    private final String taskId;

    public UnknownStatusException(String taskId) {
        super("Task (ID: " + taskId + ") has an unknown status");
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

}
