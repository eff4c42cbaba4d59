/*
 * Exception for a storage that has no associated user identity.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageIdentityNotFoundException extends StorageException {

	private static final long serialVersionUID = -4329615361743338382L;

	public StorageIdentityNotFoundException(String msg) {
		super(msg);
	}

	


	public StorageIdentityNotFoundException(String storageId, String userHref, Throwable originalException) {
		// For ID "7" and HREF "h" the message reads "Cannot find user identity associated with
		// storage with ID: 7 (HREF: h)".
		super(
				"Cannot find user identity associated with storage with ID: " + storageId + " (HREF: " + userHref + ")",
				originalException);
	}
	


}
