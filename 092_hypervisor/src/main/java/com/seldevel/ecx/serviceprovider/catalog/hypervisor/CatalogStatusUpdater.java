/*
 * Gathers catalog progress into one ExecutionResult owned by this object and reports it to the
 * task context only when sendStatusUpdate is called. The setters only change pending state. Each
 * send passes the same result instance, so a property stays until its key is overwritten.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogStatusUpdater {
    private ExecutionResult execResult;
    private TaskContext taskContext;

    public CatalogStatusUpdater(TaskContext context) {
        execResult = new ExecutionResult();
        taskContext = context;
    }
    
    public TaskContext getTaskContext() { return taskContext;}
        
    /**
     * The properties map is created on first use as a LinkedHashMap, so keys keep their
     * first-insertion order. Putting an existing objType replaces its earlier status.
     */
    public void setStatus(String objType, Object status) {
        Map<String, Object> properties = execResult.getProperties();
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
            execResult.setProperties(properties);
        }
        properties.put(objType, status);
    }
    
    public void setPercentDone(int percent) {
        execResult.setPercent(percent);
    }
    
    /**
     * Package-private. It must follow the setters for their values to be reported.
     */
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
