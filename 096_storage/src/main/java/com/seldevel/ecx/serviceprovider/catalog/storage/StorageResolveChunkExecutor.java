/*
 * Turns one resolve task into one catalog sub-job per source node. beforeExecution reads the
 * session id and the StorageTaskInfo that StorageTaskExecutor.beforeExecution stores under
 * STORAGE_TASK_INFO. next() yields a single placeholder item, process passes it through, and
 * consume builds the list of job parameters.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class implements the methods of {@link ChunkExecutor} Interface. This class
 * is used by Resolve Task of Catalog Node Storage Service Provider.
 * 
 * @see ChunkExecutor
 * 
 */
@Component(StorageServiceProviderConstants.RESOLVE_CHUNK_BEAN_NAME)
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class StorageResolveChunkExecutor implements ChunkExecutor {

	private Long jobsessionId;
	private StorageTaskInfo storageTaskInfo;
	/**
	 * Starts false on each new prototype instance, so each executor hands out exactly one item.
	 */
	private boolean processed = false;

	@Override
	public void beforeExecution(TaskContext context) {
		this.jobsessionId = context.getSessionId();
		storageTaskInfo = (StorageTaskInfo) context
				.getProperty(StorageServiceProviderConstants.STORAGE_TASK_INFO);
	}

	@Override
	public Object next() {
		// The first call returns a dummy item and later calls return null, so consume runs once
		// per execution and the sub-jobs are not built twice.
		if (processed == false) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		// If the count is 0, the returned list is empty and no sub-jobs are created.
		for (int index = 0; index < storageTaskInfo.getSubJobsCount(); index++) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(StorageServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(StorageServiceProviderConstants.ONE_STEP_JOB);
			// Builds a unique resource id per sub-job; with session 42 and three nodes this gives
			// "42_0", "42_1" and "42_2".
			jp.setResourceId(jobsessionId + "_" + index);
			jp.setParameter(StorageServiceProviderConstants.PRAMETER_JOB_INDEX,
					new Integer(index));
			jp.setTaskExecutorType(StorageServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
}
