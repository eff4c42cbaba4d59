/*
 * Exception for an over-long storage profile name; the withName factory fills message parameters
 * instead of a message.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageProfileNameTooLongException extends XSBException {
	private static final long serialVersionUID = 1L;

	public StorageProfileNameTooLongException() {
		super();
	}

	public StorageProfileNameTooLongException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageProfileNameTooLongException(String message) {
		super(message);
	}

	/**
	 * Params hold the limit and the name's length, not the name itself: a limit of 32 and a
	 * 40-character name give {32, 40}.
	 */
	public static StorageProfileNameTooLongException withName(int maximumLength, String name) {
		StorageProfileNameTooLongException exception = new StorageProfileNameTooLongException();
		exception.setParams(new Object[] { maximumLength, name.length() });
		return exception;
	}
}
