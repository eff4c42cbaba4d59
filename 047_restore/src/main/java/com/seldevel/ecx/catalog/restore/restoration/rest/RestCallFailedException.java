/*
 * Exception for failed REST calls to the restore services.
 */
package com.seldevel.ecx.catalog.restore.restoration.rest;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.http.HttpStatus;

public class RestCallFailedException extends XSBException {
	private static final long serialVersionUID = 1L;

	public RestCallFailedException() {
		super();
	}

	public RestCallFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Builds the message from both statuses, e.g. "Expected response status code of 200 OK but was
	 * 404 NOT_FOUND."
	 */
	public RestCallFailedException(HttpStatus expected, HttpStatus actual) {
		this("Expected response status code of " + expected + " but was " + actual + ".");
	}
	
	public RestCallFailedException(String message) {
		super(message);
	}
}
