/*
 * Exception for an invalid cloud provider endpoint, offering only a no-argument and a message
 * constructor; neither records parameters or a cause.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderInvalidEndpointException extends XSBException {

	private static final long serialVersionUID = 5868190957594633445L;

	public CloudProviderInvalidEndpointException() {
		super();
	}

	public CloudProviderInvalidEndpointException(String message) {
		super(message);
	}
}
