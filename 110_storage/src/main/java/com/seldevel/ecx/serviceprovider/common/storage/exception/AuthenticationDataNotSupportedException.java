/*
 * Signals that a kind of authentication data is not supported, and records the rejected class when
 * an instance is given.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.auth.AuthenticationData;

public class AuthenticationDataNotSupportedException extends StorageException {

	private static final long serialVersionUID = -1205576068283901978L;
	/**
	 * Only the AuthenticationData constructor sets this, so with the other two constructors
	 * getAuthenticationType returns null.
	 */
	private Class<? extends AuthenticationData> authenticationType;
	
	public AuthenticationDataNotSupportedException(AuthenticationData authentication) {
		// The constructor calls getClass on the argument, so a null authentication throws
		// NullPointerException before the exception exists.
		super("Authentication data type \"" + authentication.getClass().getName() + "\" not supported.");
		this.authenticationType = authentication.getClass();
	}
	
	public AuthenticationDataNotSupportedException(String message) {
		super(message);
	}
	
	public AuthenticationDataNotSupportedException(String storageName, String storageServerName, String message, Throwable cause) {
		super(storageName, storageServerName, message, cause);
	}
	
	public Class<? extends AuthenticationData> getAuthenticationType() {
		return authenticationType;
	}
	
}
