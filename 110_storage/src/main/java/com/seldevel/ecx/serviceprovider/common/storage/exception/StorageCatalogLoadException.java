/*
 * StorageException for catalog loading; the two-argument constructor uses the storage ID as the
 * message and leaves storage and server names empty.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageCatalogLoadException extends StorageException {

	private static final long serialVersionUID = -4373821943763905705L;

	public StorageCatalogLoadException(String storageId, Throwable reference) {
		super("", "", storageId, reference);
	}

	public StorageCatalogLoadException(String message) {
		super(message);
	}
}
