/*
 * Builds AWS credentials for the provider and hands them to per-region storage objects. Each
 * constructor passes keys and options to the base class, reads the credentials back from it, then
 * validates them. getCloudStorage creates a fresh AmazonAWSS3Impl on every call.
 */
package com.seldevel.ecx.cloud.impl.amazon.aws.impl;

import com.amazonaws.auth.AWSCredentials;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSProviderImpl;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.HashMap;
import java.util.Map;

public class AmazonAWSProviderImpl extends BaseAWSProviderImpl {
	private Map<String, String> myOpts ;
	private AWSCredentials credentials = null;
	
	public AmazonAWSProviderImpl(String AccessKey, String secret, Map<String,String> xOpts) {
		super(AccessKey, secret,xOpts) ;
		this.credentials = getCloudCredtials();
		myOpts = xOpts ;
		validateCredentials();
	}
	public AmazonAWSProviderImpl(String AccessKey, String secret) {
		this(AccessKey, secret,null);
	}
	public AmazonAWSProviderImpl(Map<String,String> xOpts) {
		super(null,null,xOpts);
		this.credentials = getCloudCredtials();
		validateCredentials();
	}

	
	
	@Override
	public Storage getCloudStorage(String region) throws CloudException {
		Map<String, String> opts = new HashMap<String, String>();
		// REGION_NAME is the only option passed on; AmazonAWSS3Impl reads it to resolve its
		// region.
		opts.put("REGION_NAME", region) ;
	
		AmazonAWSS3Impl r= new AmazonAWSS3Impl(credentials, opts);
		return (Storage)r ;
	}

}
