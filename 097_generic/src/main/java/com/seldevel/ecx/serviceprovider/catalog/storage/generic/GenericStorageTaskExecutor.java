/*
 * Runs the generic storage resolve, catalog and maintenance tasks around their chunk steps, with
 * one prototype instance per task type. beforeExecution must run first: it stores the task
 * context, creates the summary record, picks the chunk executor type, and, except for maintenance,
 * reads the policy snapshot into a GenericStorageTaskInfo on the context. afterExecution settles
 * the final status from the cancel flag, the partial flag or the cleanup status, records it in the
 * summary and writes the end log. stop only raises the cancel flag, which afterExecution later
 * reads.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.messages.Messages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.TimeConversionUtil;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Generic Storage Task executor  handling the execution tasks  i.e. Resolve Task, Catalog Task, Maintenance
 */
@Component(value = "spGenericStorageTaskExecutor")
@Scope("prototype")
public class GenericStorageTaskExecutor implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(GenericStorageTaskExecutor.class);
    //A parameter to check the task type execution.
    private final String taskType;
    /**
     * Set in beforeExecution and read by getTaskContext, afterExecution and stop, so those need
     * beforeExecution to have run.
     */
    private TaskContext taskContext;
    /**
     * Created in beforeExecution; catalog tasks add the node name and afterExecution sets the
     * final result before adding it to the job's SUMMARY_TASK_INFO list.
     */
    private SummaryTaskInfo sti;
    /**
     * Filled only for catalog tasks; for resolve and maintenance tasks it stays null, including in
     * the stop message.
     */
    private String sourceNode;
    @Autowired
    private EnumMessageSource messageSource;
    /**
     * Private, so instances come from the application context: the factory passes the task type as
     * the bean constructor argument.
     */
    private GenericStorageTaskExecutor(String taskType) {
        super();
        this.taskType = taskType;
    }
    /**beforeExecution
     * This method performs the pre procedure of task execution.
     */
    public ExecutionResult beforeExecution (TaskContext taskContext){
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        ExecutionResult result = new ExecutionResult();
        result.setResults("Started");
        // The task type, compared ignoring case, picks the chunk executor type; any other type
        // leaves the step executor type unchanged.
        if (this.taskType.equalsIgnoreCase("GENERICSTORAGE_RESOLVE_TASK")){
            taskContext.setStepExecutorType("GENERICSTORAGE_RESOLVE_CHUNK");
        }
        else if (this.taskType.equalsIgnoreCase("GENERICSTORAGE_CATALOG_TASK")){
            taskContext.setStepExecutorType("GENERICSTORAGE_CATALOG_CHUNK");
        }
        else if (this.taskType.equalsIgnoreCase("GENERICSTORAGE_HLO_MAINTENANCE_TASK")){
            taskContext.setStepExecutorType("GENERICSTORAGE_MAINTENANCE_CHUNK");
            //Logging starting of maintenance task
            CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(),taskContext.getTaskId());
            // Maintenance returns here without reading the policy or storing
            // GENERICSTORAGE_TASK_INFO.
            return result;
        }
        GenericStorageTaskInfo storageTaskInfo = new GenericStorageTaskInfo();
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        storageTaskInfo.setPolicyId(policyDTO.getId());
        Long sessionID = taskContext.getSessionId();
        storageTaskInfo.setSessionId(sessionID);
        Map<String, Object> policySpec = policyDTO.getSpec();
        // The policy spec's "source" entry is expected to be a list of maps, one per source node;
        // the "option" entry may be null.
        List sources = (List) policySpec.get("source");
        Map<String, Object> options = (Map<String, Object>) policySpec.get("option");
        storageTaskInfo.setOptions(options);
        if (this.taskType.equalsIgnoreCase("GENERICSTORAGE_RESOLVE_TASK")) {
            // Logging start of policy resolution task
            CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), sources.size());
            // One sub-job per source, e.g. a policy with 3 sources yields a sub-job count of 3.
            storageTaskInfo.setSubJobsCount((sources.size()));
        }
        else if (this.taskType.equalsIgnoreCase("GENERICSTORAGE_CATALOG_TASK")) {
            Integer jobIndex = (Integer)taskContext.getParameters().getParameter("JobIndex");
            // JobIndex is a zero-based position in the source list, e.g. JobIndex 2 selects the
            // third source, whose href and name are read.
            Map<String, Object> source = (Map<String, Object>) sources.get(jobIndex);
            String sourceNodeURI = (String) source.get("href");
            sourceNode = (String)source.get("name");
            sti.setNodeName(sourceNode);
            //Logging start of catalog task execution
            LogUtil.jobLog(logger,
                    messageSource.getMessage(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, new Object[] {sourceNode, taskContext.getTaskId()}));
            storageTaskInfo.setSourceNodeURI(sourceNodeURI);
            /* Overall policy options are stored in current storageTaskInfo */
            if ((options != null) && (options.get("timeout") != null)) {
                Object objTimeout = options.get("timeout");
                // The value is trimmed before parsing, e.g. " 30 " gives 30; a blank value leaves
                // the timeout unset, and a non-numeric one makes parseInt throw.
                if (objTimeout.toString().trim().length() > 0)
                    storageTaskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString().trim()));
            }
            Map<String, Object> properties = new HashMap<>();
            // The source node name is returned as the "server" property of the start result.
            properties.put("server", sourceNode);
            result.setProperties(properties);
        }
        // Resolve and catalog tasks publish their task info on the context under this key.
        taskContext.setProperty("GENERICSTORAGE_TASK_INFO", storageTaskInfo);
        return result;
    }

    @Override
    public TaskContext getTaskContext(){
        return this.taskContext;
    }

    /**
     * afterExecution
     * This method performs the post procedure for the  execution task.
     */
    @Override
    public ExecutionResult afterExecution(XSBStatus xsbStatus){
        // A null status is treated as UNKNOWN so the result and summary always get a value.
        xsbStatus = (xsbStatus != null) ? xsbStatus : XSBStatus.UNKNOWN;
        ExecutionResult result = new ExecutionResult();
        result.setResults(xsbStatus);
        result.setResults(xsbStatus.toString());
        sti.setExecutionResult(xsbStatus);
        try {
            // A failure to add the summary is only logged as a warning and does not stop status
            // handling.
            taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
            logger.warn(this.getClass().getName()+" SummaryTaskInfo update failed: " + e.getLocalizedMessage());
        }
        // A cancel request wins over the partial flag: STOPPED is reported even when
        // TASK_STATUS_PARTIAL is set.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
            this.sti.setExecutionResult(XSBStatus.STOPPED);
            result.setStatus(XSBStatus.STOPPED);
            result.setResults(result.getStatus().toString());
        } else {
            Object objPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
            // PARTIAL applies only when the property is a Boolean true; other values leave the
            // incoming status in place.
            if ((objPartial != null) && (objPartial instanceof Boolean) && ((Boolean) objPartial)){
                sti.setExecutionResult(XSBStatus.PARTIAL);
                result.setStatus(XSBStatus.PARTIAL);
                result.setResults(result.getStatus().toString());
            }
        }
        // For maintenance a CLEANUP_TASK_STATUS of type XSBStatus overrides any STOPPED or PARTIAL
        // set above, then the method returns before the resolve or catalog end logs.
        if (taskType.equalsIgnoreCase("GENERICSTORAGE_HLO_MAINTENANCE_TASK")){
            Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
            if ((objStatus != null) && (objStatus instanceof XSBStatus)) {
                result.setStatus((XSBStatus) objStatus);
                result.setResults(result.getStatus().toString());
                sti.setExecutionResult(result.getStatus());
            }
            /*
             * Log end of hl maintenance task
             */
            CommonJobLogs.jobLogEndMaintTask(logger, sti);
            return result;
        }
        if (taskType.equalsIgnoreCase("GENERICSTORAGE_RESOLVE_TASK")){
            // Logging end of resolve policy task status
            CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
        }
        else {
            // Catalog tasks log the summary's elapsed time in readable form along with the node
            // name and final result.
            String time_completion = TimeConversionUtil.convertTime(sti.getElapsedTime());
            //Logging end of catalog task status
            LogUtil.jobLog(logger, messageSource.getMessage(
                    XSBEnv.getLogLocale(), Messages.END_POLICY_TASK,
                    new Object[]{sti.getNodeName(), time_completion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
        }
        return result;
    }

    @Override
    public void customAction(String action, Map<String, Object> map) {

    }

    @Override
    public void cancel(Map<String, Object> map) {

    }

    /**
     * Called to stop a task such as catalog.
     * Set JobCancelRequested ..
     */
    @Override
    public void stop(Map<String, Object> map) {
        /*
         * The running task is not interrupted here, only job cancel requested is set.
         */
        String message = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.TASK_STOP_REQUESTED,
                new Object[]{sourceNode});
        logger.info(message);
        // Only the job cancel flag is set; afterExecution then reports STOPPED.
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);
    }
}
