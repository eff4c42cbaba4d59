package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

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
 * Chunk executor for IBM FCM resolve.
 *<p>
 * Resolve create one task without planning task.
 * Chunk executor will create subtask for task execuiton.
 */
@Component("spFCMResolveChunk")
@Scope("prototype")
public class FCMResolveChunkExecutor implements ChunkExecutor {
	private static final Logger logger =
		LoggerFactory.getLogger(FCMResolveChunkExecutor.class);

	private Long jobsessionId;
	private TaskInfo taskInfo;

	// We don't really need to produce any real information for this chunk.
	// The taskinfo contains subJobCount.
	private boolean processed = false;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Implementation of ChunkExector's beforeExecution, getting the job sessionId.
	 *
	 * @param context
	 *            - task parameters.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		// The resolve task must have stored TaskInfo under FCM_TASK_INFO beforehand. If it is
		// absent, consume fails on null.
		taskInfo = (TaskInfo)context.getProperty(
				FCMServiceProviderConstants.FCM_TASK_INFO);
	}

	/**
	 * Implementation of ChunkExector's next().
	 *
	 * @return a non-null, empty object for first call. Null for subsequent calls.
	 */
	@Override
	public Object next() {
		// Exactly one non-null item is handed out per instance, so all subtasks come from a single
		// consume call. Every later call returns null.
		if (!processed) {
			processed = true;
			return new Object(); // any non-null object
		} else {
			return null;
		}
	}

	/**
	 * Implemenation of ChunkExecutor's process, pass-thru.
	 *
	 * @param item
	 *            - input object from next.
	 * @return the item parameter without any modification
	 */
	@Override
	public Object process(Object item) {
		return item;
	}

	/**
	 * Implemenatiton of ChunkExecutor's consume, creates sub tasks for execution
	 *
	 * @param item
	 *            - the item that will be used to create sub-task 
	 * @return the list of sub tasks with sub-task properties assigned (job index)
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<>();

		// A subJobsCount of 0 yields an empty list and no catalog tasks.
		for (int ndx = 0; ndx < taskInfo.getSubJobsCount(); ndx++) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);

			jp.setTaskType(FCMServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(FCMServiceProviderConstants.ONE_STEP_JOB);
			// The resource id is unique per subtask within the session. For example, session 42
			// with three sub-jobs gives 42_0, 42_1 and 42_2.
			jp.setResourceId(jobsessionId + "_" + ndx);
			// Each catalog task receives its zero-based sub-job index under this key.
			jp.setParameter(FCMServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(ndx));
			jp.setTaskExecutorType(FCMServiceProviderConstants.TASK_TYPE_CATALOG);
			// Each catalog subtask has weight 1, against weight 0 for the resolve task.
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	/**
	 * Implementation of ChunkExecutor's afterExecution.
	 */
	@Override
	public void afterExecution(XSBStatus status) { }
}
