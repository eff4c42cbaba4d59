package com.seldevel.ecx.cloud.types;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class CloudException.
 */
public class CloudException extends XSBException {

	/**
	 * Shares its value with CloudAuthException. Serialization tells classes apart by name as well,
	 * so they do not clash.
	 */
	private static final long serialVersionUID = -6407898564963101361L;

	/**
	 * Instantiates a new cloud exception.
	 *
	 * @param message the message
	 * @param e the e
	 */
	public CloudException(String message, Throwable e) {
		super(message, e);
		// The message becomes the only param object.
		super.setParams(new Object[] { message });
	}

	/**
	 * Instantiates a new cloud exception.
	 *
	 * @param message the message
	 */
	public CloudException(String message) {
		super(message);
		super.setParams(new Object[] { message });
	}
}
