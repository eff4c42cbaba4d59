/*
 * Resolve step of a Generic Storage job that turns one task into per-sub-job catalog tasks.
 * beforeExecution reads the session id and task info from the task context; next yields a single
 * item and then null, so consume runs once. For each sub-job index, consume emits a catalog task
 * with weight 1, the JobIndex parameter set to that index, and resource id "sessionId_index". For
 * example, session 42 with 3 sub-jobs gives 42_0, 42_1 and 42_2, and a count of 0 gives an empty
 * list.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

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

/**
 * Registered under the constant's bean name and prototype scoped, so the processed flag starts
 * false for each resolve task.
 */
@Component(GenericStorageServiceProviderConstants.RESOLVE_CHUNK_BEAN_NAME)
@Scope("prototype")
public class GenericStorageResolveChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(GenericStorageResolveChunkExecutor.class);
	
	private Long jobsessionId;
	private GenericStorageTaskInfo genericStorageTaskInfo;
	/**
	 * Guards next so that exactly one item is produced per instance.
	 */
	private boolean processed = false;

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		genericStorageTaskInfo = (GenericStorageTaskInfo) context.getProperty(GenericStorageServiceProviderConstants.GENERICSTORAGE_TASK_INFO);
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			// The item carries no data; it only makes the chunk loop call consume once.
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
		List<JobTaskParameters> jobParams = new ArrayList<>();
		// beforeExecution must have run first, since the count comes from the task info it stored.
		for (int index = 0; index < genericStorageTaskInfo.getSubJobsCount(); index++) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(GenericStorageServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(GenericStorageServiceProviderConstants.ONE_STEP_JOB);
			jp.setResourceId(jobsessionId + "_" + index);
			jp.setParameter(GenericStorageServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(index));
			jp.setTaskExecutorType(GenericStorageServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
}
