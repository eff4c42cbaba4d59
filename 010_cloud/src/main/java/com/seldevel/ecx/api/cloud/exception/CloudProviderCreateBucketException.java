/*
 * Bucket creation failure whose two constructors both record the type and then the name as string
 * parameters through the inherited setParams; the three-argument form also keeps the cause.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderCreateBucketException extends XSBException {
	
	private static final long serialVersionUID = 8146687293720513335L;

	public CloudProviderCreateBucketException(String type, String name){

		String[] params = { type, name };

		setParams(params);
	}

	public CloudProviderCreateBucketException(String type, String name, Throwable cause) {
		
		super("", cause);
		
		String[] params = { type, name };

		setParams(params);
	}
	
}
