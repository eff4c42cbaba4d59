/*
 * Wraps a failure reported by a storage provider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageProviderException extends StorageException {

	private static final long serialVersionUID = 2160195340892127326L;

	public StorageProviderException(Throwable e) {
		// Reuses the cause's message as its own, so e must not be null.
		this(e.getMessage(), e);
	}
	
	public StorageProviderException(String msg, Throwable e) {
		super(msg, e);
	}

	public StorageProviderException(String msg) {
		super(msg);
	}

}
