/*
 * Keeps per-task recovery state (status, result text, task identity, stop and cancel flags) in a
 * job session's persistent properties under "task_context_" plus a task number. Each lookup reads
 * that property. If the stored value is of another type, it is converted with Jackson and written
 * back, so later reads get the typed object. Only getContext(TaskContext) creates and stores a new
 * context when none exists; the other lookups return null.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * Unknown fields are skipped, so converting a stored map that has extra entries does not fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecoveryTaskContext {

	@JsonProperty private XSBStatus status;
	@JsonProperty private String result;
	@JsonProperty private long taskId;
	@JsonProperty private String taskType;
	@JsonProperty private String taskDisplayName;
	@JsonProperty private boolean isStopping;
	@JsonProperty private boolean isCancelling;

	/**
	 * Searches backward for the newest stored context. With count 3 and only task_context_1
	 * present, it tries 3, then 2, then 1 and returns that one. It returns null if nothing is
	 * found down to 0. Recursion depth equals the count.
	 */
	public static RecoveryTaskContext getLastContext(JobsessionContext jc, int existingTaskCount) {
		RecoveryTaskContext rtc = getContext(jc, existingTaskCount);

		if (rtc == null && existingTaskCount > 0)
			rtc = getLastContext(jc, existingTaskCount - 1);

		return rtc;
	}


	/**
	 * Unlike the TaskContext overload, this one never creates a context, so callers must handle
	 * null.
	 */
	public static RecoveryTaskContext getContext(JobsessionContext jc, int existingTaskCount) {
		String key = "task_context_" + existingTaskCount;
		RecoveryTaskContext rtc = null;

		try {
			// An absent property casts to null without throwing and falls through to the null
			// return.
			rtc = (RecoveryTaskContext) jc.getPersistentProperty(key);
		}
		catch (ClassCastException e) {
			// The stored value is not a RecoveryTaskContext instance; convert it
			rtc = getContextFromJson(jc, key);
		}

		return rtc;
	}


	public static RecoveryTaskContext getContext(TaskContext tc) {
		JobsessionContext jc = tc.getJobsessionContext();
		String key = "task_context_" + tc.getTaskId();
		RecoveryTaskContext rtc = null;

		try {
			rtc = (RecoveryTaskContext) jc.getPersistentProperty(key);
		}
		catch (ClassCastException e) {
			// The stored value is not a RecoveryTaskContext instance; convert it
			rtc = getContextFromJson(jc, key);
		}

		// On first access the context is filled from the task: the id, the executor type as
		// taskType, and the task type as the display name. It is stored at once so that later
		// lookups return this same object.
		if (rtc == null) {
			rtc = new RecoveryTaskContext();
			rtc.taskId = tc.getTaskId();
			rtc.taskType = tc.getParameters().getTaskExecutorType();
			rtc.taskDisplayName = tc.getParameters().getTaskType();
			jc.setPersistentProperty(key, rtc);
		}

		return rtc;
	}


	/**
	 * The converted object replaces the stored value, so the conversion is paid only once per key.
	 */
	public static RecoveryTaskContext getContextFromJson(JobsessionContext jc, String key) {
		ObjectMapper mapper = new ObjectMapper();
		Object context = jc.getPersistentProperty(key);
		RecoveryTaskContext rtc = mapper.convertValue(context, RecoveryTaskContext.class);
		jc.setPersistentProperty(key, rtc);
		return rtc;
	}


	public XSBStatus getStatus() {
		return status;
	}


	public void setStatus(XSBStatus status) {
		// This merges rather than assigns: the stored status becomes whatever
		// Util.getPriorityStatus returns for the current and new values.
		this.status = Util.getPriorityStatus(this.status, status);
	}


	public void resetStatus() {
		// This is the only way to clear the status, because setStatus always merges with the
		// current value.
		status = null;
	}


	public String getResult() {
		return result;
	}


	public void setResult(String result) {
		this.result = result;
	}


	public long getTaskId() {
		return taskId;
	}


	public String getTaskType() {
		return taskType;
	}


	public String getTaskDisplayName() {
		return taskDisplayName;
	}


	public boolean isStopping() {
		return isStopping;
	}


	public void setStopping(boolean isStopping) {
		this.isStopping = isStopping;
	}


	public boolean isCancelling() {
		return isCancelling;
	}


	public void setCancelling(boolean isCancelling) {
		this.isCancelling = isCancelling;
	}
}
