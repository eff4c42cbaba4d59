/*
 * Raised when a polled task ID is not found; withTaskId puts the ID in the message, but the
 * exception itself does not store it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.syncsort.dp.xsb.commons.XSBException;

public class TaskNotFoundException extends XSBException {

    private static final long serialVersionUID = 1L;

    public TaskNotFoundException(String messagey) {
        super(messagey);
    }

    public static TaskNotFoundException withTaskId(String taskId) {
        return new TaskNotFoundException("Could not find task with ID " + taskId);
    }

}
