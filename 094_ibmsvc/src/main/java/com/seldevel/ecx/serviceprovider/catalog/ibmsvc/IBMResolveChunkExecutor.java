/*
 * Turns one resolve step into one catalog child task per policy source. next hands out a single
 * placeholder item and then null, so the chunk runs once. consume reads the source count from the
 * IBMTaskInfo that beforeExecution took from the task context, so beforeExecution must run first.
 * Each child task carries its index under the JobIndex parameter.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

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

@Component(IBMServiceProviderConstants.RESOLVE_CHUNK_BEAN_NAME)
@Scope(value = "prototype")
public class IBMResolveChunkExecutor implements ChunkExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(IBMResolveChunkExecutor.class);
	/**
	 * Session id copied from the context; it becomes each child task's session id and the prefix
	 * of its resource id.
	 */
	private Long jobsessionId;
	private IBMTaskInfo iBMTaskInfo;
	private boolean processed = false;

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		iBMTaskInfo = (IBMTaskInfo) context.getProperty(IBMServiceProviderConstants.IBM_TASK_INFO);
	}

	@Override
	public Object next() {
		// Prototype scope gives each run its own flag, so exactly one item is produced per
		// instance.
		if (!processed) {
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

		List<JobTaskParameters> jobParams = new ArrayList<>();
		// With zero sources the loop does not run and an empty list is returned, so no catalog
		// tasks start.
		for (int index = 0; index < iBMTaskInfo.getSubJobsCount(); index++) {

			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType("Catalog");
			jp.setTaskName(IBMServiceProviderConstants.ONE_STEP_JOB);
			// For example, session 42 and index 2 give the resource id "42_2".
			jp.setResourceId(jobsessionId + "_" + index);

			// The catalog task reads this index to pick its entry from the policy's source list,
			// so it must stay in step with the source order.
			jp.setParameter(IBMServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(index));
			jp.setTaskExecutorType(IBMServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);

			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {

	}
}
