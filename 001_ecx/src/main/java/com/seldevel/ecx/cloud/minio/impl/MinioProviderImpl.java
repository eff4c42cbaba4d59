package com.seldevel.ecx.cloud.minio.impl;

import com.amazonaws.auth.AWSCredentials;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSProviderImpl;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider for an S3-compatible server (Minio or a generic S3 service); its storage is reached at
 * an endpoint instead of an AWS region.
 */
public class MinioProviderImpl extends BaseAWSProviderImpl {

	private AWSCredentials credentials = null;
	private String endpoint = null;

	public MinioProviderImpl(String accessKey, String secretKey, Map<String,String> xOpts) {
		super(accessKey, secretKey, xOpts);
		credentials = getCloudCredtials();
		endpoint = (xOpts == null) ? null : xOpts.get("endpoint");
	}

	public MinioProviderImpl(Map<String,String> xOpts) {
		this(null, null, xOpts);
	}

	/**
	 * @param endPoint url of the server, passed on under "endpoint"; null for the provider's own
	 * "endpoint" option
	 */
	@Override
	public Storage getCloudStorage(String endPoint) throws CloudException {
		Map<String,String> endpointOpts = new HashMap<>();
		endpointOpts.put("endpoint", endPoint != null ? endPoint : endpoint);
		return new MinioAWSS3Impl(credentials, endpointOpts);
	}
}
