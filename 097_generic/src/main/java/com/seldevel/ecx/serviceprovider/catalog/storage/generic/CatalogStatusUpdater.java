package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * To send catalog status updates through the task context to indicate progress.
 *
 */
public class CatalogStatusUpdater
{

	/**
	 * One ExecutionResult is reused for every update, so properties, percent and status set
	 * earlier are sent again with each later update.
	 */
	private ExecutionResult execResult;
	private TaskContext taskContext;

	/**
	CatalogStatusUpdater needs constructed with the TaskContext 
	@param taskContext
	*/
	public CatalogStatusUpdater(TaskContext taskContext)
	{
		this.execResult = new ExecutionResult();
		this.taskContext = taskContext;
	}

	public TaskContext getTaskContext()
	{
		return taskContext;
	}

	/**
	set a status property of the execution result
	@param objType
	@param status
	 */
	public void setStatus(String objType, Object status)
	{
		Map<String, Object> properties = execResult.getProperties();
		// The properties map is created on first use; LinkedHashMap keeps keys in insertion order,
		// and a repeated objType replaces its earlier value.
		if (properties == null) {
			properties = new LinkedHashMap<>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}

	public void setPercentDone(int percent)
	{
		execResult.setPercent(percent);
	}

	void sendStatusUpdate()
	{
		// Setters only change the held result; nothing reaches the task context until this is
		// called.
		taskContext.update(execResult);
	}

	public void setStatus(XSBStatus xsbStatus)
	{
		execResult.setStatus(xsbStatus);
	}
	
	public void setResults(String results)
	{
		execResult.setResults(results);
	}
	
}
