package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.List;
import java.util.HashMap;
import java.util.Map;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Summary of one task for the job's end-of-job log: node, sub-policy, result, elapsed time and
 * extra information such as the objects that failed.
 */
public class SummaryTaskInfo {

	public static class AdditionalInfo {
		private String type;
		/** Object name to the reason it failed (or was only partly protected); none until set. */
		private Map<String, String> failedObjects = new HashMap<String, String>();
		private Map<String, String> partiallySuccessfulObjects = new HashMap<String, String>();

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Map<String, String> getFailedObjects() {
			return failedObjects;
		}

		public void setFailedObjects(Map<String, String> failedObjects) {
			this.failedObjects = failedObjects;
		}

		public Map<String, String> getPartiallySuccessfulObjects() {
			return partiallySuccessfulObjects;
		}

		public void setPartiallySuccessfulObjects(Map<String, String> partiallySuccessfulObjects) {
			this.partiallySuccessfulObjects = partiallySuccessfulObjects;
		}
	}

	private final Long taskId;
	private final String taskType;
	private final long startTime = System.currentTimeMillis();
	private long endTime;
	private String nodeName;
	private String subPolicyName;
	private String subPolicyLabel;
	private XSBStatus executionResult;
	/** Empty until a task adds some; its readers iterate it. */
	private List<AdditionalInfo> additionalInfo = new java.util.ArrayList<AdditionalInfo>();

	public SummaryTaskInfo(Long taskId, String taskType) {
		this.taskId = taskId;
		this.taskType = taskType;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyLabel() {
		return subPolicyLabel;
	}

	public void setSubPolicyLabel(String subPolicyLabel) {
		this.subPolicyLabel = subPolicyLabel;
	}

	public XSBStatus getExecutionResult() {
		return executionResult;
	}

	/** Setting the result ends the task's clock. */
	public void setExecutionResult(XSBStatus executionResult) {
		this.executionResult = executionResult;
		this.endTime = System.currentTimeMillis();
	}

	/** Milliseconds from creation to the result (or to now while there is none). */
	public long getElapsedTime() {
		return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
	}

	public List<AdditionalInfo> getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
