/*
 * Collects a task's progress in one ExecutionResult and pushes it to the TaskContext only when
 * sendStatusUpdate is called. The setters just change the held result, so each update carries
 * everything set so far.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogStatusUpdater {
    private ExecutionResult execResult = new ExecutionResult();
    private TaskContext taskContext;
    
    public CatalogStatusUpdater(TaskContext context) {
        taskContext = context;
    }
    
    public TaskContext getTaskContext() {
        return taskContext;
    }
    
    public void setStatus(String objType, Object status) {
        Map<String, Object> properties = execResult.getProperties();
        
        // The result may start with no property map, so one is made on first use. LinkedHashMap
        // keeps keys in first-insertion order, and a repeated objType replaces its value in place.
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
            execResult.setProperties(properties);
        }
        
        properties.put(objType, status);
    }
    
    public void setPercentDone(int percent) {
        execResult.setPercent(percent);
    }
    
    void sendStatusUpdate() {
        taskContext.update(execResult);
    }
    
    public void setStatus(XSBStatus status) {
        execResult.setStatus(status);
    }
    
    public void setResults(String results) {
        execResult.setResults(results);
    }
}
