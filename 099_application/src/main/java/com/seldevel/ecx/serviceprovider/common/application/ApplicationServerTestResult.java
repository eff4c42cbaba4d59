package com.seldevel.ecx.serviceprovider.common.application;

/**
 * Outcome of validating or testing an application server, with a message when it failed.
 */
public class ApplicationServerTestResult {

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
