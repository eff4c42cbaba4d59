package com.seldevel.ecx.cloud.types;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class CloudAuthException.
 */
public class CloudAuthException extends XSBException {
	
	private static final long serialVersionUID = -6407898564963101361L;

	/**
	 * Instantiates a new cloud auth exception.
	 *
	 * @param message the message
	 * @param e the e
	 */
	public CloudAuthException(String message, Throwable e) {
		super(message, e);
		// Sets the message as the only param, matching CloudException. The access-denied and
		// object-get exceptions never call setParams.
		super.setParams(new Object[] {message});
	}
	
	/**
	 * Instantiates a new cloud auth exception.
	 *
	 * @param message the message
	 */
	public CloudAuthException(String message) {
		super(message);
		super.setParams(new Object[] {message});
	}
}
