/*
 * Collects a task's progress, outcome status, result message and named properties in one
 * ExecutionResult and pushes it to the task context on demand. The setters only change this local
 * result; nothing reaches the context until sendStatusUpdate is called, which sends the whole
 * accumulated state at once.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProtectionStatusUpdater {

    private ExecutionResult execResult = new ExecutionResult();
    private TaskContext taskContext;

    public ProtectionStatusUpdater(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public void setStatus(String key, Object value) {

        // The properties map is created on the first write, keeps insertion order, and is stored
        // back into the result so that later reads and removals see it.
        Map<String, Object> properties = execResult.getProperties();
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
            execResult.setProperties(properties);
        }
        properties.put(key, value);
    }

    public Object getStatus(String key) {
        
        Map<String, Object> properties = execResult.getProperties();
        if (properties != null) {
            // Returns null both for an absent key and when no property has been set yet.
            return properties.get(key);
        }
        return null;
    }
    
    public void setPercentDone(int percentDone) {
        execResult.setPercent(percentDone);
    }

    public void sendStatusUpdate() {
        taskContext.update(execResult);
    }

    public void setStatus(XSBStatus status) {
        execResult.setStatus(status);
    }

    public void setResults(String message) {
        execResult.setResults(message);
    }
    
    public void removeEntry(String key) {
        
        Map<String, Object> properties = execResult.getProperties();
        if (properties != null) {
            properties.remove(key);
        }
    }

}
