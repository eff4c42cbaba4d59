/*
 * Sets up and wraps up three task types (resolve, catalog and maintenance) around the chunk step
 * that runs between them. beforeExecution keeps the task context, creates a SummaryTaskInfo and
 * picks the chunk executor type from the task type. For resolve and catalog tasks it also builds a
 * TaskInfo from the policy snapshot and stores it in the context under FCM_TASK_INFO.
 * afterExecution reads the status properties the chunk step left in the context, adds the summary
 * to the job session and writes the end-of-task job log. beforeExecution must run first, because
 * afterExecution and stop use the fields it sets.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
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
 * Prototype scope gives each getBean call a new instance, so the per-task fields below are never
 * shared between tasks.
 */
@Component("spFCMTaskExecutor")
@Scope("prototype")
public class FCMTaskExecutor implements TaskExecutor {
	private static final Logger logger = LoggerFactory
			.getLogger(FCMTaskExecutor.class);

	/**
	 * Fixed when the bean is built and compared case-insensitively against the three task type
	 * strings in both lifecycle methods.
	 */
	private final String taskType;
	private TaskContext taskContext;
	/**
	 * Created in beforeExecution; afterExecution sets its result and pushes it into the job
	 * session's SUMMARY_TASK_INFO list.
	 */
	private SummaryTaskInfo sti;
	/**
	 * Set only on the catalog path, so it stays null for resolve and maintenance tasks, including
	 * in stop's log message.
	 */
	private String sourceNode;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Spring calls this private constructor with the type that the factory passes as an explicit
	 * getBean argument.
	 */
	private FCMTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
    	this.taskContext = taskContext;
   		// The summary's type comes from the task parameters, not from the taskType field used for
   		// branching.
   		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
    	
    	ExecutionResult result = new ExecutionResult();
    	result.setResults("Started");
    	// An unrecognised type sets no step executor type and still falls through to the TaskInfo
    	// setup below.
    	if(taskType.equalsIgnoreCase("IBM_FCM_RESOLVE_TASK")) {
    		taskContext.setStepExecutorType("IBM_FCM_RESOLVE_CHUNK");
    	} else if(taskType.equalsIgnoreCase("IBM_FCM_CATALOG_TASK")) {
    		taskContext.setStepExecutorType("IBM_FCM_CATALOG_CHUNK");
    	} else if(taskType.equalsIgnoreCase("IBM_FCM_HLO_MAINTENANCE_TASK")) {
    		taskContext.setStepExecutorType("IBM_FCM_MAINTENANCE_CHUNK");
			CommonJobLogs.jobLogStartMaintTask(logger, 
					taskContext.getParameters().getTaskType(), 
					taskContext.getTaskId());
    		// Maintenance returns before any TaskInfo is built, so FCM_TASK_INFO is never set for
    		// maintenance tasks.
    		return result;
    	}

    	TaskInfo taskInfo = new TaskInfo();
    	
		//Get policy id and set to TaskInfo
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		taskInfo.setPolicyId(policyDTO.getId());
		
		//Get session ID and set to TaskInfo
		Long sessionID =  taskContext.getSessionId();
		taskInfo.setSessionId(sessionID);
		
		//Get policy
		Map<String, Object> policySpec = policyDTO.getSpec();	//get policy specification
		// Each source element is read below as a map with href and name entries.
		List sources = (List) policySpec.get("source");		//get sources list
		Map<String, Object> options = (Map) policySpec.get("option"); 	//get options
		taskInfo.setOptions(options);	//save options in taskInfo
		
		if(taskType.equalsIgnoreCase("IBM_FCM_RESOLVE_TASK")) {
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), 
					sources.size());
			// One sub-job per source: a policy with three sources records 3.
			taskInfo.setSubJobsCount(sources.size());
		} else if(taskType.equalsIgnoreCase("IBM_FCM_CATALOG_TASK")) {
			Integer jobIndex = (Integer) taskContext.getParameters().getParameter("JobIndex");	//get parameter JobIndex
			// JobIndex is a zero-based position in the sources list. With three sources, 2 selects
			// the last one, and 3 makes List.get throw IndexOutOfBoundsException.
			Map<String, Object> source = (Map) sources.get(jobIndex);	//get selected source for this job
			String sourceNodeURI = (String) source.get("href");			//get source node URI
			sourceNode = (String) source.get("name");					//get source node name
			sti.setNodeName(sourceNode);
			
	   		LogUtil.jobLog(logger,  
	   				messageSource.getMessage(XSBEnv.getLogLocale(),	Messages.START_POLICY_TASK,
	   						new Object[]{sourceNode, taskContext.getTaskId()}));

			taskInfo.setSourceNodeURI(sourceNodeURI);

			//get connection timeout from options (if specified)
			if(options != null) {
				Object objTimeout = options.get("timeout");
				if(objTimeout != null) {
					// A blank or whitespace-only timeout leaves connectionTimeout null. " 30 " is
					// trimmed to 30, and non-numeric text throws NumberFormatException out of
					// beforeExecution.
					if(objTimeout.toString().trim().length() > 0) {
						taskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString().trim()));
					}
				}
			}
			
			   //Save information about task and node in task stat data
			Map<String,Object> properties = new HashMap<String, Object>();

	        properties.put("server", sourceNode);

	        result.setProperties(properties);
		}
		
		// Reached only by resolve, catalog and unrecognised types.
		taskContext.setProperty("FCM_TASK_INFO", taskInfo);
		
		return result;
    }
	
	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}
	
    public ExecutionResult afterExecution(XSBStatus status) {
    	// A null status is recorded as UNKNOWN, so the summary and the log never get null.
    	if(status == null){
    		status = XSBStatus.UNKNOWN;
    	}	       
    	
		ExecutionResult result = new ExecutionResult();
		
		result.setResults(status);
		sti.setExecutionResult(status);
		
		//Push task update to the SummaryTaskInfo collection in the JobSession Context.
        try {
			// If the push fails, the error is only logged as a warning and the method still
			// returns a result.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
   		} catch (Exception e) {
   			logger.warn("IBMTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
   		}
		
	    //Cancel case
		if(JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
		     sti.setExecutionResult(XSBStatus.STOPPED);
		     result.setStatus(XSBStatus.STOPPED);
		     result.setResults("Stopped");
		} //if cancel
		
		
		if(taskType.equalsIgnoreCase("IBM_FCM_HLO_MAINTENANCE_TASK")) {
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			// This check runs after the cancel check, so a CLEANUP_TASK_STATUS left by the chunk
			// step replaces STOPPED in the result and the summary.
			if(objStatus != null && objStatus instanceof XSBStatus) {
				result.setStatus((XSBStatus) objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
    	}

		//to pass result and status to NextStep
		if(taskType.equalsIgnoreCase("IBM_FCM_CATALOG_TASK")) {
			// For catalog tasks, FCM_TASK_RESULT and FCM_TASK_STATUS from the context override the
			// result and status, including after a cancel. Values of the wrong type are ignored.
			Object objStatus = taskContext.getProperty("FCM_TASK_RESULT");
			if(objStatus != null && objStatus instanceof String) {
				result.setResults((String) objStatus);
			}
			objStatus = taskContext.getProperty("FCM_TASK_STATUS");
			if(objStatus != null && objStatus instanceof XSBStatus) {
				result.setStatus((XSBStatus) objStatus);
			}
		}

		//Common logging
		if(taskType.equalsIgnoreCase("IBM_FCM_RESOLVE_TASK")) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(),
					sti);
		} else {
			// Catalog and unrecognised types log the node name, the elapsed time and the summary's
			// execution result. That result is the status passed in, or STOPPED, not
			// FCM_TASK_STATUS.
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			LogUtil.jobLog(
					logger,
					messageSource.getMessage(
							XSBEnv.getLogLocale(),
							Messages.END_POLICY_TASK,
							new Object[]{sti.getNodeName(), 
							timeCompletion,
							sti.getExecutionResult().toString(),
							taskContext.getTaskId()}));
		}
		
		return result;
    }

    /**
	 * Signal to stop this task in this executor.
	 *
	 */
	@Override
	public void stop(Map<String, Object> params) {
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED,
				new Object[]{sourceNode});
		logger.info(message);
		// Only raises the job's cancel flag; MaintenanceChunkExecutor.next and afterExecution here
		// check it.
		JobAndTaskContextUtils.setJobCancelRequested(this.taskContext);
	}

	/**
	 * Does nothing here; stop is the only path that requests cancellation.
	 */
	@Override
	public void cancel(Map<String, Object> params) {
	}

	@Override
    public void customAction(String actionName, Map<String, Object> params) {
    }
}
