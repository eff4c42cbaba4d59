/*
 * Cloud provider timeout exception; its message-and-cause constructor passes both to the
 * superclass but, unlike several sibling types, records no parameters.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderTimeoutException extends XSBException {
	
	private static final long serialVersionUID = -7155291811525286758L;

	public CloudProviderTimeoutException() {
		super();
	}

	public CloudProviderTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public CloudProviderTimeoutException(String message) {
		super(message);
	}
}
