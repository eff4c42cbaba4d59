/*
 * Cloud provider connection exception whose constructors record one string parameter, either the
 * given value or the reason text, through setParams; the one-argument form sets no message, and
 * the no-argument form records nothing.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderConnectionException extends XSBException {

	private static final long serialVersionUID = 2736047351133913393L;

	public CloudProviderConnectionException(String param){

		String[] params = { param };

		setParams(params);
	}

	public CloudProviderConnectionException(String reason, Throwable cause) {
		
		super(reason, cause);
		
		String[] params = { reason };

		setParams(params);
	}

	public CloudProviderConnectionException() {
	}

}
