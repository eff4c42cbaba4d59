/*
 * General exception for storage provider service failures. It offers empty, message-only and
 * message-with-cause constructors that defer to XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageProviderServiceException extends XSBException {

	private static final long serialVersionUID = 2389500143501961443L;

	public StorageProviderServiceException() {
	}

	public StorageProviderServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageProviderServiceException(String message) {
		super(message);
	}
}
