/*
 * Turns the resolve task's sub-job count into catalog tasks. beforeExecution reads the session id
 * and the HypervisorTaskInfo that HypervisorTaskExecutor stored in the task context. next yields
 * one placeholder item and then null, so process and consume run once, and consume emits one
 * catalog task per sub-job.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spHypervisorXResolveChunk")
@Scope("prototype")
public class HypervisorResolveChunkExecutor implements ChunkExecutor {
	private Long jobsessionId;
	private HypervisorTaskInfo hypervisorTaskInfo;
	/**
	 * Set by the first next call, so each instance produces exactly one item.
	 */
	private boolean processed=false;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		hypervisorTaskInfo = (HypervisorTaskInfo) context.getProperty(HypervisorServiceProviderConstants.HYPERVISOR_TASK_INFO);
	}
	
	@Override
	public Object next()  {
		//Return something so part of the tasks can be consumed.
		//processed flag ensures only 1 batch of subjobs can be consumed
		if (!processed) {
			processed = true;
			return new Object();
		}
		else {
			return null;
		}
	}
	
	@Override
	public Object process(Object item)  {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		// Session 42 with 3 sub-jobs gives resource ids 42_0, 42_1 and 42_2, each with its
		// JobIndex parameter and weight 1; a count of 0 gives an empty list.
		for ( int index=0; index<hypervisorTaskInfo.getSubJobsCount();index++) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(HypervisorServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(HypervisorServiceProviderConstants.ONE_STEP_JOB);
			jp.setResourceId(jobsessionId +"_" +index);

			jp.setParameter(HypervisorServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(index));

			jp.setTaskExecutorType(HypervisorServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		
		return jobParams;
	}
	
	@Override
	public void afterExecution(XSBStatus status) {
		
	}
}
