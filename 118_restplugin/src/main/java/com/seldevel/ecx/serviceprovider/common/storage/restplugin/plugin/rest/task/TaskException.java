/*
 * Exception carrying the PluginError reported by a failed plugin task; TaskFuture wraps it in an
 * ExecutionException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginError;
import com.syncsort.dp.xsb.commons.XSBException;

public class TaskException extends XSBException {

    public static final String DEFAULT_ERROR_MESSAGE = "Plugin error without a message occurred";

    private static final long serialVersionUID = 1L;

    private final PluginError error;

    public TaskException(PluginError error) {
        super(extractMessage(error));
        this.error = error;
    }

    /**
     * A null error yields the default message, and getError then returns null; a non-null error
     * supplies its own message, which is passed on as is.
     */
    private static String extractMessage(PluginError error) {
        if (error == null) {
            return DEFAULT_ERROR_MESSAGE;
        } else {
            return error.getMessage();
        }
    }

    public PluginError getError() {
        return error;
    }

}
