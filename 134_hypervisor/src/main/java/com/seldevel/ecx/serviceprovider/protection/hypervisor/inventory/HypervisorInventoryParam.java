/*
 * Carries one node's inventory input and result between the handler and a worker: the task context
 * and source node go in, and the worker writes the status back.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;

public class HypervisorInventoryParam {

    TaskContext taskContext;
    /**
     * Set by the worker to COMPLETED, PARTIAL or FAILED; the handler counts FAILED and PARTIAL.
     */
    XSBStatus inventoryStatus;
    /**
     * Node whose inventory runs; also the key for duplicate-task checks.
     */
    String sourceNodeURI;

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public XSBStatus getInventoryStatus() {
        return inventoryStatus;
    }

    public void setInventoryStatus(XSBStatus inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public String getSourceNodeURI() {
        return sourceNodeURI;
    }

    public void setSourceNodeURI(String sourceNodeURI) {
        this.sourceNodeURI = sourceNodeURI;
    }
    
}
