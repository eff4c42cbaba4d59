package com.seldevel.ecx.catalogmanager.controller.exception;

/**
 * The body of an error answer: the message and, where there is one, the message of its cause.
 */
public class ErrorResponse {

	private String message;
	private String exceptionMessage;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
}
