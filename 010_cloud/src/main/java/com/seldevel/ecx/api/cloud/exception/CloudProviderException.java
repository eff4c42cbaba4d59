/*
 * General cloud provider exception; the message-and-cause constructor also stores the cause as its
 * one parameter through setParams, while the other two constructors set no parameters.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderException extends XSBException {

	private static final long serialVersionUID = -6448818888594663056L;

	public CloudProviderException() {
		super();
	}

	public CloudProviderException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderException(String message) {
		super(message);
	}
}
