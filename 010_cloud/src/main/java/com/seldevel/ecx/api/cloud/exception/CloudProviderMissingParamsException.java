/*
 * Exception for missing cloud provider parameters; only the message-and-cause constructor records
 * parameters, storing the cause itself as the sole element through setParams.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderMissingParamsException extends XSBException {

	private static final long serialVersionUID = 5024844919303335433L;

	public CloudProviderMissingParamsException() {
		super();
	}

	public CloudProviderMissingParamsException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderMissingParamsException(String message) {
		super(message);
	}
}
