/*
 * Exception for a cloud provider schema that does not exist; only the message-and-cause
 * constructor records parameters, storing the cause itself as its one element.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderSchemaNotExistException extends XSBException {
	
	private static final long serialVersionUID = 4387146185373406138L;

	public CloudProviderSchemaNotExistException() {
		super();
	}

	public CloudProviderSchemaNotExistException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderSchemaNotExistException(String message) {
		super(message);
	}
}
