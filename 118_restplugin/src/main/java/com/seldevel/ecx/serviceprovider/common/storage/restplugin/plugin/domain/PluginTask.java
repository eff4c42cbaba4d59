/*
 * Models an asynchronous task as reported in JSON: id, status, submit time, a result of type T, an
 * error and failure code, and an optional completion percentage. The status predicates all read
 * the one status field and return false when it is null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PluginTask<T> {
	private String id;
	private TaskStatus status;
	private long submitted;
	private T result;
	private PluginError exception;
	private TaskFailureCode failureCode;
	/**
	 * Integer rather than int, so it stays null when the JSON leaves it out.
	 */
	private Integer completionPercentage;

	public enum TaskStatus {
		SUBMITTED,
		CANCELLED,
		RUNNING,
		COMPLETED,
		FAILED,
		UNKNOWN;
	}
	
	public enum TaskFailureCode {
		GENERIC_CLIENT_ERROR,
		GENERIC_SERVER_ERROR,
		RESOURCE_NOT_FOUND,
		UNSUPPORTED_OPERATION,
		UNAUTHORIZED,
		UNKNOWN;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public long getSubmitted() {
		return submitted;
	}

	public void setSubmitted(long submitted) {
		this.submitted = submitted;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public PluginError getException() {
		return exception;
	}

	public void setException(PluginError exception) {
		this.exception = exception;
	}

	public TaskFailureCode getFailureCode() {
		return failureCode;
	}

	public void setFailureCode(TaskFailureCode failureCode) {
		this.failureCode = failureCode;
	}

	/**
	 * True for CANCELLED, COMPLETED, FAILED and UNKNOWN; false for SUBMITTED, RUNNING or a null
	 * status, so a task with no status yet is not done.
	 */
	@JsonIgnore
	public boolean isDone() {
		return (status != null && !status.equals(TaskStatus.SUBMITTED) && !status.equals(TaskStatus.RUNNING));
	}
	
	@JsonIgnore	
	public boolean isFailed() {
		return statusIs(TaskStatus.FAILED);
	}

	/**
	 * Null-safe equality check shared by the single-status predicates; it compares the field
	 * against the parameter of the same name.
	 */
	private boolean statusIs(TaskStatus status) {
		return this.status != null && this.status.equals(status);
	}

	@JsonIgnore	
	public boolean isComplete() {
		return statusIs(TaskStatus.COMPLETED);
	}

	@JsonIgnore	
	public boolean isCancelled() {
		return statusIs(TaskStatus.CANCELLED);
	}

	@JsonIgnore	
	public boolean isRunning() {
		return statusIs(TaskStatus.RUNNING);
	}

	public Integer getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(Integer completionPercentage) {
		this.completionPercentage = completionPercentage;
	}

}
