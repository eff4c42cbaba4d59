/*
 * An XSBException subtype with pass-through constructors that reports a fixed, shared timeout
 * title key.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageTimeoutException extends XSBException {
	private static final long serialVersionUID = -1235694023792143782L;

	public StorageTimeoutException() {}

	public StorageTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageTimeoutException(String message) {
		super(message);
	}

	/**
	 * Returns the same key for every instance, whatever the message or cause.
	 */
	public String getTitleTranslationKey() {
		return "EXCEPTION_TITLE_COMMON_TIMEOUT";
	}
}
