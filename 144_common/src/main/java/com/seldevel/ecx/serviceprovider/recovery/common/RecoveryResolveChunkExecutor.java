/*
 * Runs a one-item chunk cycle that turns a recovery policy into at most one job task.
 * beforeExecution stores the task context and session id, and next yields one marker object.
 * process calls parsePolicy before fillContext. consume then asks the subclass for the task and
 * stamps it.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class RecoveryResolveChunkExecutor implements ChunkExecutor {

	private TaskContext taskContext;
	private Long jobsessionId;
	/**
	 * Stays non-null after the first call to next, so each instance yields exactly one item in its
	 * lifetime.
	 */
	private Object next = null;
	
	public abstract void parsePolicy();
	
	public abstract void fillContext();
	
	public abstract JobTaskParameters getNextTask();

	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		jobsessionId = context.getSessionId();
	}

	@Override
	public Object next() {
		if (next == null) {
			next = new Object();
			return next;
		}
		else {
			return null;
		}
	}

	@Override
	public Object process(Object item) {
		parsePolicy();
		fillContext();
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {

		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

		JobTaskParameters jp = getNextTask();
		// A null task gives an empty list, not null.
		if (jp != null) {
			Random r = new Random();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskName("basicOneStepJob");
			// Session 42 with random value -17 gives "42_-17"; the random suffix keeps resource
			// ids apart within one session.
			jp.setResourceId(jobsessionId + "_" + r.nextInt());
			jp.setWeight(1);
			jobParams.add(jp);
		}

		return jobParams;

	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

}
