/*
 * Exception for a cloud provider that already exists; only the message-and-cause constructor
 * records parameters, putting the cause itself into a one-element array for setParams.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderExistsException extends XSBException {

	private static final long serialVersionUID = 4514299417418988678L;

	public CloudProviderExistsException() {
		super();
	}

	public CloudProviderExistsException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderExistsException(String message) {
		super(message);
	}
}
