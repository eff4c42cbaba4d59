package com.ibm.cdm.securityscanserverprovider.exception;

/** A security scan server call failed: the server was not reached or answered with an error. */
public class SecurityServerExceptions extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityServerExceptions(String message) {
		super(message);
	}

	public SecurityServerExceptions(String message, Throwable cause) {
		super(message, cause);
	}
}
