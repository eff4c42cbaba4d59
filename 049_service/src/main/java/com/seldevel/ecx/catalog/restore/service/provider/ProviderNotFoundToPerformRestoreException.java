/*
 * Signals, as a RestoreFailedException, that no provider was found to perform a restore; its three
 * constructors pass message and cause straight to the superclass.
 */
package com.seldevel.ecx.catalog.restore.service.provider;

import com.seldevel.ecx.catalog.restore.service.RestoreFailedException;

public class ProviderNotFoundToPerformRestoreException extends RestoreFailedException {
	private static final long serialVersionUID = 1L;

	public ProviderNotFoundToPerformRestoreException() {
		super();
	}

	public ProviderNotFoundToPerformRestoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProviderNotFoundToPerformRestoreException(String message) {
		super(message);
	}

}
