package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a policy, its spec or its sub-policies are not valid. */
public class InvalidPolicyDefinitionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidPolicyDefinitionException(String message) {
		super(message);
	}

	public InvalidPolicyDefinitionException(String message, Throwable cause) {
		super(message, cause);
	}
}
