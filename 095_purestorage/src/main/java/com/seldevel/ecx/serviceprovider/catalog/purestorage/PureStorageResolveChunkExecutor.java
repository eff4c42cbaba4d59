/*
 * Runs the resolve step as a one-item chunk. next yields a single placeholder, process passes it
 * through, and consume turns the sub-job count that the resolve task stored in PureStorageTaskInfo
 * into one catalog task per source.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/*
 * The purpose of the resolve chunk executor is to instantiate a catalog task for each source in the policy. 
 */
@Component("spPureStorageXResolveChunk")
@Scope("prototype")
public class PureStorageResolveChunkExecutor implements ChunkExecutor  {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageResolveChunkExecutor.class);

	private Long jobsessionId;
	/**
	 * Set in beforeExecution from the task context; consume reads its sub-job count, so
	 * beforeExecution must run first.
	 */
	private PureStorageTaskInfo pureStorageTaskInfo;
	/**
	 * Makes next hand out one item and then null, so consume runs once and the catalog tasks are
	 * not created twice.
	 */
	private boolean processed = false;
	
	@Autowired
	private EnumMessageSource messageSource;

	
	@SuppressWarnings("unchecked")
	public void beforeExecution(TaskContext context) {
		this.jobsessionId = context.getSessionId();
		this.pureStorageTaskInfo = (PureStorageTaskInfo) context.getProperty(PureStorageServiceProviderConstants.PURESTORAGE_TASK_INFO);
	}

	@Override
	public Object next() {
		if ( ! this.processed){
			this.processed = true;
			
			//not used but we need not null object to be passed on process method
			return new Object();
		}
		return null;
	}
	
	@Override
	public Object process(Object t) {
		return t;
	}

	@Override
	public List<JobTaskParameters> consume(Object t) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		for (int i=0; i < this.pureStorageTaskInfo.getSubJobsCount(); i++) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(PureStorageServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(PureStorageServiceProviderConstants.ONE_STEP_JOB);
			// Example: session 42 with three sources gives resource ids 42_0, 42_1 and 42_2 with
			// JobIndex 0 to 2. Each catalog task uses its index to pick its entry from the source
			// list. A count of 0 returns an empty list.
			jp.setResourceId(jobsessionId + "_" + i);
			jp.setParameter(PureStorageServiceProviderConstants.PRAMETER_JOB_INDEX, Integer.valueOf(i));
			jp.setTaskExecutorType(PureStorageServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		
		
	}

}
