package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility object used to formulate ExecutionResults and send job status update to the Job
 * manager. This object also stores the TaskContext.
 * 
 */

public class ProtectionStatusUpdater {

    // take advantage of XSB's ExecutionResult for just the name value pair
    private ExecutionResult execResult = new ExecutionResult();

    // the task context associated with this updater
    private TaskContext taskContext;

    /**
     * Constructor
     * 
     * @param context
     *            - task context to pass through
     */
    public ProtectionStatusUpdater(TaskContext context) {
        // One ExecutionResult is kept for the life of the updater. Status, percent, results and
        // properties accumulate across calls, and each sendStatusUpdate sends everything set so
        // far.
        taskContext = context;
    }

    /**
     * Return stored task context
     * 
     * @return
     */
    public TaskContext getTaskContext() {
        return taskContext;
    }

    /**
     * Add a name value pair into the ExecutionResult
     * 
     * @param objType
     *            - Name
     * @param status
     *            - Value
     */
    public void setStatus(String objType, Object status) {
        // check if the list is null
        Map<String, Object> properties = execResult.getProperties();
        // The properties map is created on first use. LinkedHashMap keeps names in insertion
        // order, and putting an existing name overwrites its value.
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
            execResult.setProperties(properties);
        }
        properties.put(objType, status);

    }

    /**
     * Get stored value
     * 
     * @param objType
     *            - value based on the name
     * @return
     */
    public Object getStatus(String objType) {
        // check if the list is null
        Map<String, Object> properties = execResult.getProperties();
        // Null is returned both when nothing was ever set and when the name is absent, so a stored
        // null value looks the same as a missing one.
        if (properties != null) {
            return properties.get(objType);
        }
        return null;
    }

    /**
     * Set percent done
     * 
     * @param percent
     */
    public void setPercentDone(int percent) {
        execResult.setPercent(percent);

    }

    /**
     * Send ExecutionResult to Job Manager
     */
    public void sendStatusUpdate() {
        // Nothing is reset after sending; use removeEntry to drop a property from later updates.
        taskContext.update(execResult);
    }

    /**
     * Set the status for ExecutionResult
     * 
     * @param status
     */
    public void setStatus(XSBStatus status) {
        execResult.setStatus(status);

    }

    /**
     * Set the result in the ExecutionResult
     * 
     * @param results
     */
    public void setResults(String results) {
        execResult.setResults(results);
    }

    /**
     * Clear the hashmap entry
     * 
     * @param objType
     */
    public void removeEntry(String objType) {
        Map<String, Object> properties = execResult.getProperties();
        if (properties != null) {
            properties.remove(objType);
        }
    }
}
