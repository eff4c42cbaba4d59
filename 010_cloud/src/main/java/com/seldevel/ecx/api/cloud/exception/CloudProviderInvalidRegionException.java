/*
 * Exception for an invalid cloud provider region; only the message-and-cause constructor records
 * parameters, storing the cause itself as the sole element through setParams.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderInvalidRegionException extends XSBException {

	private static final long serialVersionUID = -1890434096884641685L;

	public CloudProviderInvalidRegionException() {
		super();
	}

	public CloudProviderInvalidRegionException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] { cause });
	}

	public CloudProviderInvalidRegionException(String message) {
		super(message);
	}
}
