/*
 * Failure of a single restore action. Because it extends RestoreFailedException, any handler for
 * that type also catches it; its constructors forward the message and cause.
 */
package com.seldevel.ecx.catalog.restore.service.action;

import com.seldevel.ecx.catalog.restore.service.RestoreFailedException;

public class RestoreActionFailedException extends RestoreFailedException {
	private static final long serialVersionUID = 1L;

	public RestoreActionFailedException() {
		super();
	}

	public RestoreActionFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public RestoreActionFailedException(String message) {
		super(message);
	}
}
