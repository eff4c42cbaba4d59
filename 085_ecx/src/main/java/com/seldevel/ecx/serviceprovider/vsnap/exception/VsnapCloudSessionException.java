/*
 * Forwards an empty, message-only, or message-and-cause construction straight to XSBException,
 * adding no fields or behaviour of its own.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapCloudSessionException extends XSBException {

	private static final long serialVersionUID = -7123067268486312714L;

	public VsnapCloudSessionException() {
		super();
	}

	public VsnapCloudSessionException(String message, Throwable cause) {
		super(message, cause);
	}

	public VsnapCloudSessionException(String message) {
		super(message);
	}
	
}
