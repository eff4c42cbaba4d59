package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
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
 * TaskExecutor implementation of EMC VNX Service Provider.
 * This class is for execution of Task.
 * There are 3 different type of tasks.
 * 1. Resolve Task - There is only one Resolve task for job. It sets the number of catalog subjobs.
 * 2. Catalog task - Catalog from source EMC VNX server. There is one subjob per source.
 *  3. Catalog Maintenance Task: It is a special Task. It does
 *    maintenance operations on the catalog.
 */
@Component(EMCVNXServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME)
@Scope("prototype")
public class EMCVNXTaskExecutor implements TaskExecutor {

    private static final Logger logger = LoggerFactory.getLogger(EMCVNXTaskExecutor.class);
    private final String taskType;
    private TaskContext taskContext;
    // Below summary task info object contains statistics related to task ( elapsed time etc). 
    // It is added to the session's summary task list and used for job log messages.
    private SummaryTaskInfo sti;

    @Autowired
    private EnumMessageSource messageSource;
    // Server name of the catalog task's source, passed as "server" property in the execution result.
    private String sourceNode;
    

    /**
     * taskType picks the branches taken in beforeExecution and afterExecution. Every comparison
     * ignores case.
     */
    private EMCVNXTaskExecutor(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {

        this.taskContext = taskContext;
        // ---- Creating SummaryTaskInfo.
        sti = new SummaryTaskInfo(taskContext.getTaskId(),  taskContext.getParameters().getTaskType());
        ExecutionResult result = new ExecutionResult();
        result.setResults(EMCVNXServiceProviderConstants.POLICY_STATUS_STARTED);
        // A task type matching none of the three still gets task info built below, but no chunk
        // type.
        if (taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            //----- Tell executor which chunk type to be 'next()'d upon.
            taskContext.setStepExecutorType(EMCVNXServiceProviderConstants.CHUNK_TYPE_RESOLVE);
        } else if (taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_CATALOG)) {
            //----- Tell executor which chunk type to be 'next()'d upon.
            taskContext.setStepExecutorType(EMCVNXServiceProviderConstants.CHUNK_TYPE_CATALOG);
        } else if (taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
            taskContext.setStepExecutorType(EMCVNXServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
             //--- log it
            CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId() );
            // Maintenance tasks return here, before any policy lookup or task info.
            return result;
        }

        EMCVNXTaskInfo eMCVNXTaskInfo = new EMCVNXTaskInfo();
        // ---- Get session's context.
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        eMCVNXTaskInfo.setPolicyId(policyDTO.getId());
        Long sessionID = taskContext.getSessionId();
        eMCVNXTaskInfo.setSessionId(sessionID);
        // Getting policy specification. spec has all policy/job specific key-value pairs such as sources and options.
        Map<String, Object> policySpec = policyDTO.getSpec();
        // List of job sources. It is a list as multiple servers can be added to single policy.
        List<Map<String, Object>> sources = (List<Map<String, Object>>) policySpec.get(
                EMCVNXServiceProviderConstants.POLICY_DEF_SOURCES);
        // Adding it to EMCVNXTaskInfo. 
        Map<String, Object> options = (Map<String, Object>) policySpec.get(
                EMCVNXServiceProviderConstants.POLICY_DEF_OPTIONS);
        // options may be null. The timeout check below allows for that.
        eMCVNXTaskInfo.setOptions(options);

        // The spec must hold a "source" list, or size() throws NullPointerException.
        if (taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            // ---- Resolve step. Print a message to joblog that resolve task is starting.
            CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
                sources.size());
            // One catalog subjob is created per source server; the resolve chunk uses this count.
            eMCVNXTaskInfo.setSubJobsCount(sources.size());
        } else if (taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_CATALOG)) {
            // ---- Catalog step.  
            // Sub-job index assigned by the resolve chunk.
            Integer jobIndex= (Integer)this.taskContext.getParameters().getParameter(   EMCVNXServiceProviderConstants.PRAMETER_JOB_INDEX);
            // getting related spec (map of key-value pairs) according to index.
            Map<String, Object> source = sources.get(jobIndex);

            // jobIndex comes from the resolve chunk and must still be inside the source list. Each
            // source map supplies "href" as URI and "name" as server name.
            String srcVNXSrvrURI =  ( String) source.get(           EMCVNXServiceProviderConstants.SOURCE_SPEC_NODE_URI);
            sourceNode = (String) source.get(EMCVNXServiceProviderConstants.SOURCE_SPEC_NODE_NAME);
            // This server name is used in the end of task job log message (afterExecution).
            sti.setNodeName(sourceNode);
            // ---- Log message to job log. Starting subtask (catalog sub job) for source EMC VNX server ..
            LogUtil.jobLog( logger , messageSource.getMessage(XSBEnv.getLogLocale(),
                  Messages.START_POLICY_TASK, new Object[]{sourceNode ,taskContext.getTaskId() }) );
            // ---- Initializing properties of catalog task(sub)info.
            eMCVNXTaskInfo.setSourceNodeURI(srcVNXSrvrURI);
            // ----  Setting connection timeout.
            if (options != null && options.get( EMCVNXServiceProviderConstants.POLICY_DEF_TIMEOUT) != null) {
                // Blank values are skipped and the default connection timeout is kept. Non-numeric
                // text throws NumberFormatException out of beforeExecution.
                Object objTimeout = options.get(EMCVNXServiceProviderConstants.POLICY_DEF_TIMEOUT);
                if (objTimeout.toString().trim().length() > 0) {
                    eMCVNXTaskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString().trim()));
                }
            }
            // ----  Set the result 'properties' with the source EMC VNX server of this catalog task.
            Map<String, Object> properties = new HashMap<String, Object>();
            // Reports which server this catalog task works on.
            properties.put(EMCVNXServiceProviderConstants.TASK_PROPERTY_SERVER, sourceNode);
            result.setProperties(properties);
        }

        // ----- Setting EMCVNXTaskInfo property on task context so that we can reach it in subjob also!.
        taskContext.setProperty(EMCVNXServiceProviderConstants.EMCVNX_TASK_INFO, eMCVNXTaskInfo);

        return result;
    } //---- end of beforeExecution.

    // ----- Getting task context.
    @Override
    public TaskContext getTaskContext() {
        return taskContext;
    }

    @Override
    // Adds the summary task info to the session's list of summary tasks and
    // logs the end of the task.
    public ExecutionResult afterExecution(XSBStatus status) {
        // A null status is recorded as UNKNOWN.
        status = status == null ? XSBStatus.UNKNOWN : status;
        // Execution result.
        ExecutionResult result = new ExecutionResult();
        result.setResults(status);
        
        // This first status may be replaced below by STOPPED, PARTIAL or the maintenance chunk's
        // status.
        sti.setExecutionResult(status);
        
        // Added before the status is refined. A failure is only logged and the task result is
        // unaffected.
        try{
        // Add this summary task info to the list waiting for output to job log.
        taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
             logger.warn("EMCVNXTaskExecutor SummaryTaskInfo update failed: "+e.getLocalizedMessage());
        }
        // ----------- --------
        // Has this sub job cancelled upon request?
        // ----------------------------
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
            // A stop request takes precedence over a partial flag.
            sti.setExecutionResult(XSBStatus.STOPPED);
            result.setStatus(XSBStatus.STOPPED);
            result.setResults(EMCVNXServiceProviderConstants.POLICY_STATUS_STOPPED);
        }else{
            Object objPartial = taskContext.getProperty(EMCVNXServiceProviderConstants.TASK_STATUS_PARTIAL);
            // Only a Boolean true marks the task partial. Values of any other type are ignored.
            if(objPartial != null && objPartial instanceof Boolean){
                if(((Boolean)objPartial).booleanValue()){
                    sti.setExecutionResult(XSBStatus.PARTIAL);
                    result.setStatus(XSBStatus.PARTIAL);
                }
            }
        }
        /**
         *    -- Maintenance task logs.
         */         
        if(this.taskType.equalsIgnoreCase( EMCVNXServiceProviderConstants.TASK_TYPE_MAINTENANCE)){
            // The real status of the maintenance task is stored in the context
            // by the maintenance chunk.
            Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
            // The maintenance chunk's stored status overrides stop or partial. Maintenance then
            // ends here without the resolve or catalog end logs.
            if(objStatus != null && objStatus instanceof XSBStatus){
                        result.setStatus((XSBStatus)objStatus);
                        sti.setExecutionResult(result.getStatus());
            }
                // Print joblog message that maintenance task ended.
                CommonJobLogs.jobLogEndMaintTask(logger, sti );
                return result;
        }
        
        if(this.taskType.equalsIgnoreCase(EMCVNXServiceProviderConstants.TASK_TYPE_RESOLVE))
        {
           // ---- Resolve task logs
            
            CommonJobLogs.jobLogEndPolicyResolution(logger, this.taskContext.getSessionId(), sti);
        
        }else{
             // ----- Catalog task logs
             //
               String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
               // Example: node "vnx1", elapsed time, COMPLETED and task id are filled into
               // END_POLICY_TASK.
               LogUtil.jobLog(logger, messageSource.getMessage(
                    XSBEnv.getLogLocale(), Messages.END_POLICY_TASK,
                    new Object[] { sti.getNodeName(), timeCompletion,
                        sti.getExecutionResult().toString(), 
                            taskContext.getTaskId()}));
        
        
        }
        return result;
    }

    @Override
    public void stop(Map<String, Object> params) {
        // sourceNode is set only for catalog tasks, so for other tasks the message shows null. The
        // cancel flag set below is what afterExecution checks.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED,  new Object[] { this.sourceNode });
        logger.info(  message  );
           JobAndTaskContextUtils.setJobCancelRequested(taskContext);
    }

    @Override
    public void cancel(Map<String, Object> params) {
        // Ignore
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {
        // Ignore
    }
}
