/*
 * Connection exception for failed authentication, built from a ready message or from an endpoint.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;

public class StorageAuthenticationFailedException extends StorageConnectionException {

	private static final long serialVersionUID = -9078114383113863886L;
	
	public StorageAuthenticationFailedException(String message) {
		super(message);
	}
	
	public StorageAuthenticationFailedException(StorageEndpointDescriptor endpoint) {
		// The message embeds endpoint.getAddressString(), so a null endpoint throws
		// NullPointerException.
		super("Authentication failed while connecting to " + endpoint.getAddressString());
	}

}
