package com.seldevel.ecx.restclient.exception;

/**
 * 
 * Rest Error: base of the errors of a REST call (unchecked)
 *
 */
public class RestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RestException(String reason) {
		super(reason);
	}

	public RestException(String reason, Throwable cause) {
		super(reason, cause);
	}

	/**
	 * True only for ConnectionRestException.
	 */
	public boolean isConnectionError() {
		return false;
	}

}
