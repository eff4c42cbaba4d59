/*
 * Runs catalog replication as a single-item chunk. beforeExecution stores the task context and the
 * job session's policy snapshot. next hands out one placeholder item and then null, and process
 * passes the stored context and policy to ReplicationHandler.performReplication. consume adds no
 * further tasks, and afterExecution does nothing. Prototype scope gives each injection its own
 * instance, so the processed flag and the stored fields are not shared between runs.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.replication;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ChunkExecutor for Catalog Protection Chunk Replication.
 *
 */
@Component("catalogProtectionReplicationChunkExecutor")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor {
    /**
     * Set on the first next call and never reset, so each instance yields exactly one item.
     */
    private boolean processed = false;
    private TaskContext taskContext;
    private EndeavourPolicyDTO policyDTO;

    @Autowired
    ReplicationHandler replicationHandler;

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
        policyDTO = context.getJobsessionContext().getPolicySnapshot();
    }

    @Override
    public Object next() {
        if (!processed) {
            processed = true;
            return new Object(); // Return dummy object
        }
        return null;
    }

    @Override
    public Object process(Object item) {
        replicationHandler.performReplication(taskContext, policyDTO);
        return item;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        return Collections.emptyList(); // We perform all the processing in 'process' method
    }

    @Override
    public void afterExecution(XSBStatus status) {
        // No action.
    }
}
