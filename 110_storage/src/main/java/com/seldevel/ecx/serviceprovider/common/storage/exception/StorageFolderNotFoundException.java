/*
 * Exception for a folder that cannot be found.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageFolderNotFoundException extends StorageException {

	private static final long serialVersionUID = -5250574293824168412L;

	/**
	 * This constructor is package-private, so only code in this exception package can attach a
	 * nested cause.
	 */
	StorageFolderNotFoundException(String msg, Throwable nested) {
		super(msg, nested);
		
	}

	public StorageFolderNotFoundException(String msg) {
		super(msg);
		
	}

}
