/*
 * Template for one step of a recovery job. Subclasses supply the name, title, parameters, action
 * type and task fields. getAction assembles a JobAction from them, and getTask builds the task
 * parameters for a separate task unless the subclass declares itself a continue task.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Map;
import java.util.Random;

public abstract  class RecoveryJobAction<RecoveryJobContextType extends RecoveryJobContext> {

	/*
	 *  This wrapper is needed to help pass in the recoveryJobAction and recoveryJobActionType
	 */
	public interface RecoveryJobActionGetter {
		public JobAction get(final JobsessionContext jc, final String recoveryJobActionType);
	}

	public abstract String getName();
	public abstract Translatable getTitleStr(final JobsessionContext jc, final RecoveryJobContextType rjc);
	public abstract Map<String, Object> getParameters(final JobsessionContext jc, final RecoveryJobContextType rjc);
	public abstract JobAction.JobActionType getType();
	public abstract boolean isContinueTask();
	public abstract String getTaskNameStr(final JobsessionContext jc, final RecoveryJobContextType rjc);
	public abstract String getTaskType();
	public abstract void updateContext(final JobsessionContext jc, final RecoveryJobContextType rjc);

	public final JobAction getAction(final JobsessionContext jc, final RecoveryJobContextType rjc) {
		final JobAction action = new JobAction();

		action.setName(getName());
		action.setTitle(getTitleStr(jc, rjc));
		action.setParameters(getParameters(jc, rjc));
		action.setActionType(getType());
		return action;
	}

	public final JobTaskParameters getTask(final Long sessionId, final JobsessionContext jc, final RecoveryJobContextType rjc) {
		// A continue task gets no task parameters of its own, so callers receive null.
		if (isContinueTask()) {
			return null;
		}

		final Random r = new Random();
		final JobTaskParameters jp = new JobTaskParameters();

		jp.setJobsessionId(sessionId);
		jp.setTaskType(getTaskNameStr(jc, rjc));
		jp.setTaskExecutorType(getTaskType());
		// The task name is fixed; only the task type and executor type vary by subclass.
		jp.setTaskName("basicOneStepJob");
		// The resource id joins the session id with a random int, for example "42_-1739"; the int
		// may be negative.
		jp.setResourceId(sessionId + "_" + r.nextInt());
		jp.setWeight(1);
		return jp;
	}
}
