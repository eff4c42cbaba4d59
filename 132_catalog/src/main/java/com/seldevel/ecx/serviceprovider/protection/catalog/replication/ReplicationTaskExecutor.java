/*
 * Wraps the catalog replication step as a task. beforeExecution stores the context, builds a
 * SummaryTaskInfo from the task id and task type, logs the task start and sets the step executor
 * type to the replication chunk. afterExecution hands that same context and summary to
 * CommandUtils.setStatus to fill the result. beforeExecution must run first, or afterExecution
 * works with null fields. stop, cancel and customAction do nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.replication;

import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Task Executor for Catalog Protection Chunk Replication
 */
@Component("catalogProtectionReplicationTaskExecutor")
@Scope("prototype")
public class ReplicationTaskExecutor implements TaskExecutor {
    private static final Logger		logger		= LoggerFactory.getLogger(ReplicationTaskExecutor.class);
    private TaskContext				taskContext;
    private SummaryTaskInfo			sti;

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        CommonJobLogs.jobLogStartTask(logger, sti);
        // This string selects the step executor for the task, so it must stay in step with the
        // chunk executor it names.
        taskContext.setStepExecutorType("CATALOG_PROTECTION_REPLICATION_CHUNK");
        return new ExecutionResult();
    }

    @Override
    public TaskContext getTaskContext() {
        return this.taskContext;
    }

    @Override
    public void stop(Map<String, Object> params) {
        // No action.
    }

    @Override
    public void cancel(Map<String, Object> params) {
        // No action.
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {
        // No action.
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // The status argument is not read here; the outcome comes only from what
        // CommandUtils.setStatus derives from taskContext and sti.
        ExecutionResult result = new ExecutionResult();
        CommandUtils.setStatus(result, taskContext, sti);
        return result;
    }
}
