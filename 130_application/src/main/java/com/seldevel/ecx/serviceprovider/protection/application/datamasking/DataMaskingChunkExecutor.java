/*
 * Runs a data-masking task as a single chunk. beforeExecution stores the task context. next hands
 * out one placeholder item and then null. process reads the application type from the stored
 * context and, for "oracle" (any case), passes the context to oracleDataMaskingHandler. consume
 * produces no follow-up task parameters, and afterExecution does nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle.OracleDataMaskingHandler;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appDataMaskingChunkExecutorBean")
@Scope("prototype")
public class DataMaskingChunkExecutor implements ChunkExecutor {
	private TaskContext taskContext;
	/**
	 * Flips to true on the first next call; prototype scope gives each executor instance its own
	 * flag.
	 */
	private boolean processed = false;
	
	@Autowired
	private OracleDataMaskingHandler oracleDataMaskingHandler;
 
	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	@Override
	public Object next() {
		// The first call yields one throwaway Object as the only item; every later call returns
		// null.
		if (!processed){
			processed = true;
			return new Object();
		}
		
		return null;
	}

	@Override
	public Object process(Object item) {
		//identify task and call correct service provider
		String applicationType = ApplicationProtectionUtils.getApplicationType(taskContext);
		// Any other application type leaves the item untouched and does no masking.
		if (applicationType.equalsIgnoreCase("oracle")){
			oracleDataMaskingHandler.performDataMasking(taskContext);
		}
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// A new empty list each time, so no further job task parameters come from this chunk.
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

}
