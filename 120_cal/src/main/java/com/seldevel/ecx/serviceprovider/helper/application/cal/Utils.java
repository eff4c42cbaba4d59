/*
 * Static helpers for task code: one collects partial-status reason messages in a task context
 * property, the other builds Azure registration settings from an app server's operational
 * properties.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Collection;
import java.util.HashSet;

/**
 * The Class Utils.
 */
public class Utils {
    
    /**
     * Adds the to task partial resons message.
     *
     * @param taskContext the task context
     * @param message the message
     */
    public static void addToTaskPartialResonsMessages(TaskContext taskContext, String message) {
        Object objMessages = taskContext.getProperty("TASK_STATUS_PARTIAL_REASON_MESSAGES");
        Collection<String> partialReasonMessages = null;
        // An existing collection is reused so messages accumulate across calls; a missing or
        // non-collection value is replaced by a new HashSet stored back in the context, where
        // repeated messages are kept once.
        if (objMessages != null && objMessages instanceof Collection<?>) {
            partialReasonMessages = (Collection<String>) objMessages;
        } else {
            partialReasonMessages = new HashSet<>();
            taskContext.setProperty("TASK_STATUS_PARTIAL_REASON_MESSAGES", partialReasonMessages);
        }
        partialReasonMessages.add(message);
    }
    
    public static AzureRegistrationInfo getAzureRegistrationInfo(AppServer appServer) {
        AzureRegistrationInfo azureRegistrationInfo = null;
        if (appServer.getOpProperties() != null) {
            final String defaultRegion = appServer.getOpProperties().getDefaultRegion();
            final String resourcePrefix = appServer.getOpProperties().getResourcePrefix();
            // Returns null when neither value is set; if only one is set, e.g. a region without a
            // prefix, the other stays null in the result.
            if((defaultRegion != null) || (resourcePrefix != null)) {
                azureRegistrationInfo = new AzureRegistrationInfo();
                azureRegistrationInfo.setDefaultRegion(defaultRegion);
                azureRegistrationInfo.setResourcePrefix(resourcePrefix);
            }
        }
        return azureRegistrationInfo;
    }
}
