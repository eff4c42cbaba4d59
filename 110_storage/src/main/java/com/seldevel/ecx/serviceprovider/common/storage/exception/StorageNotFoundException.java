/*
 * Builds not-found errors either from a storage, server, message and cause, or from a message with
 * an optional cause. The static factories wrap the message constructors: forId derives the text
 * from an ID, and withMessage uses the text as given.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageNotFoundException extends StorageException {

    private static final long serialVersionUID = -994739339110872963L;

    public StorageNotFoundException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }
    
    /**
     * For id "42" the message becomes "Cannot find storage with ID: 42"; a null id yields "Cannot
     * find storage with ID: null" through string concatenation.
     */
    public static StorageNotFoundException forId(String id) {
    	return new StorageNotFoundException(generateNotFoundMessage(id));
    }

	private static String generateNotFoundMessage(String id) {
		return "Cannot find storage with ID: " + id;
	}

	public static StorageNotFoundException withMessage(String message) {
		return new StorageNotFoundException(message);
	}

	public static StorageNotFoundException forId(String id, Throwable nestedException) {
    	return new StorageNotFoundException(generateNotFoundMessage(id), nestedException);
	}

	public StorageNotFoundException(String message, Throwable nestedException) {
		super(message, nestedException);
	}

	public StorageNotFoundException(String message) {
		super(message);
	}

}
