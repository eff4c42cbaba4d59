/*
 * Offers only an empty or message-only constructor and none taking a cause, so an underlying
 * exception is not carried along.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The storage or plug-in rejected the credentials given.
 */
public class AuthenticationFailedException extends XSBException {

	private static final long serialVersionUID = -3306585322451620315L;

	public AuthenticationFailedException() {
	}

	public AuthenticationFailedException(String message) {
		super(message);
	}
}
