package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is not thread safe. Using code is responsible for ensuring thread
 * safety.
 */
public class CatalogStatusUpdater {

    /**
     * One ExecutionResult is reused for every update, so statuses set for earlier object types
     * stay in it and are sent again with each later update.
     */
    private ExecutionResult execResult = new ExecutionResult();

    private TaskContext taskContext;

    /**
     * Construct the status updater.
     * 
     * @param context the task context
     */
    public CatalogStatusUpdater(TaskContext context) {
        this.taskContext = context;
    }

    public TaskContext getTaskContext() {
        return this.taskContext;
    }

    /**
     * Set status of a given object type.
     * 
     * @param objType
     * @param status
     */
    public void setStatus(String objType, Object status) {
        // The property map is created on first use. LinkedHashMap keeps object types in the order
        // they were first set, and a repeated objType replaces its earlier status in place.
        Map<String, Object> properties = execResult.getProperties();
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
            execResult.setProperties(properties);
        }
        properties.put(objType, status);
    }

    /**
     * Set the completion percentage of the cataloging operation.
     * 
     * @param percent
     */
    public void setPercentDone(int percent) {
        execResult.setPercent(percent);
    }

    /**
     * Send the status update to XSB.
     */
    void sendStatusUpdate() {
        // Sends the whole accumulated result, not just the most recent change.
        taskContext.update(execResult);
    }

    /**
     * set the job status.
     * 
     * @param status
     */
    public void setStatus(XSBStatus status) {
        execResult.setStatus(status);
    }

    public void setResults(String results) {
        execResult.setResults(results);
    }
}
