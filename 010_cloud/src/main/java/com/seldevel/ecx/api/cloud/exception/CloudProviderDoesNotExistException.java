/*
 * Exception for a cloud provider that does not exist; only the message-and-cause constructor
 * records parameters, storing the cause itself as the sole element through setParams.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderDoesNotExistException extends XSBException {
	
	private static final long serialVersionUID = 9074578199319258252L;
	
	public CloudProviderDoesNotExistException() {
		super();
	}

	public CloudProviderDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderDoesNotExistException(String message) {
		super(message);
	}
}
