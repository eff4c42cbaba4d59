/*
 * Unchecked exception that carries a custom error message and the exception behind it. Both are
 * kept in their own fields, set by the constructor and replaceable through setters, rather than
 * being passed to the RuntimeException constructor.
 */
package com.seldevel.ecx.catalogmanager.controller.exception;

public class ProcessException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	private String customErrorMessage;
	/**
	 * The wrapped cause. It is typed as Exception, so an Error cannot be stored here.
	 */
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

	public ProcessException(String customErrorMsg, Exception e){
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
