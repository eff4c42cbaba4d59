package com.seldevel.ecx.serviceprovider.protection.application.maintenance;

import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/*****************************************************************************************
≡≡≡ Maintenance Task Executor ≡≡≡
	Purpose: Task Executor for application specific Maintenance	

	Overview:
	1. beforeExecution
		1.1 Set state to the maintenance chunk step
	2. stop
		2.1 Log the stop request and flag the job as cancel requested
	3. cancel
		3.1 Log the cancel request and flag the job as stop requested
	4. customAction
		4.1 No custom actions are handled
	5. afterExecution
		5.1	Build the task result and summary from the execution status and
			the stop / cancel / cleanup flags
 *****************************************************************************************/

@Component("appMaintenanceTaskExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MaintenanceTaskExecutor implements TaskExecutor
{
	/**
	 * Set only by beforeExecution and read by stop, cancel and afterExecution, so those rely on
	 * beforeExecution having run on this instance first. Prototype scope gives each task its own
	 * executor, so this field is never shared between tasks.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceTaskExecutor.class);			
	private TaskContext taskContext;
	@Autowired
	private EnumMessageSource messageSource; 
	
	@Override
    public ExecutionResult beforeExecution(TaskContext taskContext) 
	{
		this.taskContext = taskContext;
		
		// 1. SET THE STATE TO NEXT STEP
		taskContext.setStepExecutorType("APPLICATION_MAINTENANCE_CHUNK");
		CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		ExecutionResult result = new ExecutionResult();
		// The task is reported as RUNNING here; the final status is set only in afterExecution.
		result.setResults(XSBStatus.RUNNING.toString());
        return result;
    }
	
	@Override
    public TaskContext getTaskContext() 
	{	
		return taskContext;
	}
	
    @Override
    public void stop(Map<String, Object> params)
    {
        // A stop request sets the cancel-requested flag, which afterExecution reports as STOPPED.
        LogUtil.jobLog(logger, messageSource.getMessage(
                    XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));      
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);        
    }
    
    @Override
    public void cancel(Map<String, Object> params)
    {
        // A cancel request sets the stop-requested flag, which afterExecution reports as
        // CANCELLED.
        LogUtil.jobLog(logger, messageSource.getMessage(
                    XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));  
        JobAndTaskContextUtils.setJobStopRequested(taskContext);        
    }
    
	@Override
    public void customAction(String actionName, Map<String, Object> params)
    {	
    }
    
    /* (non-Javadoc)
     * @see com.syncsort.dp.xsb.job.executor.TaskExecutor#afterExecution(com.syncsort.dp.xsb.commons.policy.XSBStatus)
     */
    @Override
    public ExecutionResult afterExecution(XSBStatus status) 
    {
    	// A null status becomes UNKNOWN so the toString calls below cannot throw.
    	status = status == null ? XSBStatus.UNKNOWN : status;
    	
    	ExecutionResult result = new ExecutionResult();
    	SummaryTaskInfo sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
    	result.setStatus(status);
    	result.setResults(status.toString());
    	sti.setExecutionResult(status);
    	
    	try
    	{
    		// Failing to record the summary is only logged; the result is still built and
    		// returned.
    		taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);    		
    	}catch(Exception e)
    	{
    		logger.warn(this.getClass().getName() + " SummaryTaskInfo update failed: " + e.getLocalizedMessage());
    	}
    	
    	//Task was stopped. return cancelled status to coordinator.
    	if (JobAndTaskContextUtils.isJobStopRequested(taskContext))
    	{    	
    		// The stop-requested flag is checked first, so when both flags are set the result is
    		// CANCELLED.
    		sti.setExecutionResult(XSBStatus.CANCELLED);
    		result.setStatus(XSBStatus.CANCELLED);
    		result.setResults(XSBStatus.CANCELLED.toString());
    	} // if job was cancelled, report it as stopped
    	else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
    	{
    		result.setStatus(XSBStatus.STOPPED);
    		result.setResults(XSBStatus.STOPPED.toString());
    		sti.setExecutionResult(XSBStatus.STOPPED);
    	}
    	
    	// Override the result with the cleanup task status, if one was set
    	Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
    	// Checked last, so a cleanup status in the task context overrides both the execution
    	// status and any stop or cancel result. A value of any other type is ignored.
    	if (objStatus != null && objStatus instanceof XSBStatus)
    	{
    		result.setStatus((XSBStatus)objStatus);
    		result.setResults(result.getStatus().toString());
    		sti.setExecutionResult(result.getStatus());
    	}
    	
    	// Logged after every override, so the end message carries the final status.
    	CommonJobLogs.jobLogEndMaintTask(logger, sti);
    	
    	return result;
    }       
}
