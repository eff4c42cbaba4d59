/*
 * Exception for a failed bucket listing; each argument-taking constructor records one string
 * parameter through setParams, the reason form also keeping the cause, while the no-argument form
 * records nothing.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderGetBucketsExceptions extends XSBException {

	private static final long serialVersionUID = -7853145511280440329L;

	public CloudProviderGetBucketsExceptions(String param){

		String[] params = { param };

		setParams(params);
	}

	public CloudProviderGetBucketsExceptions(String reason, Throwable cause) {
		
		super(reason, cause);
		
		String[] params = { reason };

		setParams(params);
	}
	

	public CloudProviderGetBucketsExceptions() {
	}

}
