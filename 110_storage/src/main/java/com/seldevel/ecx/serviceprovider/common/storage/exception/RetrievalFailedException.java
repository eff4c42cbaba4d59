/*
 * Signals a failed storage retrieval as a StorageException, built either from a Storage and
 * StorageServer pair or from a bare message, with static factories that prefix "Failed to retrieve
 * storage: " to a reason. The storage-based and message-only constructors also set a two-entry
 * params array, while the message-and-cause constructor sets none.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class RetrievalFailedException extends StorageException {

	private static final long serialVersionUID = 7762387079110475969L;

	public RetrievalFailedException(Storage storage,
			StorageServer storageServer, String message, Throwable cause) {
		super(storage, storageServer, message, cause);
		// Params order is storage ID then message; the message-only constructor keeps the same two
		// slots, with an empty ID.
		super.setParams(new String[]{storage.getId(), message});
	}
	
	public RetrievalFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public static RetrievalFailedException withMessage(String message) {
		return new RetrievalFailedException(message);
	}

	public static RetrievalFailedException withReasonMessage(String reason) {
		return new RetrievalFailedException(
				"Failed to retrieve storage: " + reason);
	}

	public static RetrievalFailedException withReasonMessage(String reason,
			Throwable cause) {
		return new RetrievalFailedException(
				"Failed to retrieve storage: " + reason, cause);
	}

	public RetrievalFailedException(String message) {
		super(message);
		super.setParams(new String[]{"", message});
	}

}
