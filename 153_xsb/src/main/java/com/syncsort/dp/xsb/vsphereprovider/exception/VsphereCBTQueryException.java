package com.syncsort.dp.xsb.vsphereprovider.exception;

/**
 * Thrown by the vSphere provider when changed block tracking of a VM cannot be queried.
 */
public class VsphereCBTQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public VsphereCBTQueryException(String message) {
		super(message);
	}

	public VsphereCBTQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
