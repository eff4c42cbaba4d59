/*
 * Exception for a failed bucket lookup that records one string parameter, the given value or the
 * reason text, through setParams; the one-argument form passes no message to the superclass.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderGetBucketException extends XSBException{

	private static final long serialVersionUID = 2736047351133913393L;

	public CloudProviderGetBucketException(String param){

		String[] params = { param };

		setParams(params);
	}

	public CloudProviderGetBucketException(String reason, Throwable cause) {
		
		super(reason, cause);
		
		String[] params = { reason };

		setParams(params);
	}

	public CloudProviderGetBucketException() {
	}
	
}
