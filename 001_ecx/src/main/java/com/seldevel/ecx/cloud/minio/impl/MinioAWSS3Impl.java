package com.seldevel.ecx.cloud.minio.impl;

import com.amazonaws.auth.AWSCredentials;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSS3;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.Map;

/**
 * S3 storage on an S3-compatible server (Minio, Cloud Object Storage) reached at the "endpoint"
 * option, with path-style access.
 */
public class MinioAWSS3Impl extends BaseAWSS3 {

	public MinioAWSS3Impl(AWSCredentials credentials, Map<String,String> xOpts) {
		super(credentials, xOpts);
		String endpoint = myOpts.get("endpoint");
		if (endpoint == null) {
			throw new CloudException("endpoint for minio cloud storage null or missing");
		}
		initS3WithEndpoint(credentials, endpoint);
	}
}
