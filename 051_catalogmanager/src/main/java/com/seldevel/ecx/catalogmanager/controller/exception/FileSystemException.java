/*
 * Unchecked exception that carries a caller-supplied message and the underlying Exception in its
 * own fields. Both are set by the single constructor and can be replaced later through the
 * setters.
 */
package com.seldevel.ecx.catalogmanager.controller.exception;

public class FileSystemException extends RuntimeException{

	private static final long serialVersionUID = 2756374832156333870L;

	private String customErrorMessage;
	private Exception exception;

	/**
	 * @return the exception
	 */
	
	public Exception getException() {
		return exception;
	}

	/**
	 * @param exception the exception to set
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Both values are stored as given, so a null message or a null exception is kept without any
	 * check.
	 */
	public FileSystemException(String customErrorMsg, Exception e){
		this.customErrorMessage = customErrorMsg;
		this.exception = e;
	}
	public String getCustomErrorMessage() {
		return customErrorMessage;
	}

	public void setCustomErrorMessage(String customErrorMessage) {
		this.customErrorMessage = customErrorMessage;
	}



}
