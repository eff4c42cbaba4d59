/*
 * Exception that carries an HTTP status alongside its message, and also passes the message to
 * setParams as a one-element array.
 */
package com.seldevel.ecx.purestorageprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.http.HttpStatus;

public class PureGenericException extends XSBException {

	private static final long serialVersionUID = -3634163091768090764L;

	private HttpStatus statusCode;

	public PureGenericException(HttpStatus statusCode, String msg) {
		super(msg);
		// Stored as given, so getStatusCode returns null when null was passed in.
		this.statusCode = statusCode;
		super.setParams(new String[] { msg });
	}

	public HttpStatus getStatusCode() {
		return statusCode;
	}
}
