package com.seldevel.ecx.cloud.sp.impl;

import com.amazonaws.auth.AWSCredentials;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSProviderImpl;
import com.seldevel.ecx.cloud.minio.impl.MinioAWSS3Impl;
import com.seldevel.ecx.cloud.types.CloudAuthException;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.HashMap;
import java.util.Map;

/**
 * The SpAWSProviderImpl is an abstraction on top of AmazonAWS that connects to a specified
 * S3-compatible connection point such as Minio.
 */
public class SpAWSProviderImpl extends BaseAWSProviderImpl {

	private Map<String, String> myOpts;
	private AWSCredentials credentials = null;

	/**
	 * Constructor that interfaces to a 'Service Provider' other than amazon. The last
	 * parameter is for additional property values.
	 * 
	 * @param accessKey - Accesskey for the specific account
	 * @param secretKey - Secret for the specified accesskey
	 * @param xOpts - To specify various connection parameters and its value(s)
	 */
	public SpAWSProviderImpl(String accessKey, String secretKey, Map<String,String> xOpts)  {
		super(accessKey, secretKey, xOpts);
		// Sets a JVM-wide system property, so Signature V4 signing applies to every S3 client in
		// the process, not just this provider. It must be set before validateCredentials builds a
		// client.
		System.setProperty("com.amazonaws.services.s3.enableV4", "true");
		// Both credentials and myOpts must be assigned before validateCredentials, which builds
		// its client from these two fields.
		credentials = getCloudCredtials();
		myOpts = xOpts;
		// Constructing the provider fails with CloudAuthException unless a client can be opened
		// and closed against the configured options.
		validateCredentials();
	}

	/**
	 * Reduced signature constructor that just takes accessKey and secret as inputs.
	 * 
	 * @param accessKey
	 * @param secretKey
	 */
	public SpAWSProviderImpl(String accessKey, String secretKey)  {
		this(accessKey, secretKey, null);
	}

	/**
	 * The other constructor option that only takes properties.
	 * 
	 * @param xOpts
	 */
	public SpAWSProviderImpl( Map<String,String> xOpts)  {
		super(null, null, xOpts);
		credentials = getCloudCredtials();
		myOpts = xOpts;
		validateCredentials();
	}
	
	/**
	 * If caller wants to validate credentials, this API is provided. 
	 * An exception will get triggered if credentials are not acceptable
	 * 
	 * @throws CloudAuthException
	 */
	@Override
	public void validateCredentials() {
		// Validation only constructs and closes a client. Any exception from either step, whatever
		// its cause (a missing "endpoint", for example), surfaces as CloudAuthException with this
		// fixed message.
		try {
			MinioAWSS3Impl s3Service = new MinioAWSS3Impl(credentials, myOpts);
			s3Service.close();
		} catch (Exception e) {
			throw new  CloudAuthException("Credentials for provider are incorrect");
		}	
	}


	/**
	 * Abstraction layer to get CloudStorage class for supported cloud types. In this case
	 * ServiceProvider - Minio
	 * 
	 * @param endPoint - Url of the specific Minio server to connect, passed on in a map under "endpoint"
	 * @return Storage class
	 * @throws CloudException
	 */
	@Override
	public Storage getCloudStorage(String endPoint)  throws CloudException {
		// The new client gets a map holding only "endpoint". Other options given to the
		// constructor are not passed on, and each call builds a new instance.
		Map<String,String> endpointOpts = new HashMap<>();
		endpointOpts.put("endpoint", endPoint);
		Storage storage = new MinioAWSS3Impl(credentials, endpointOpts);
		return  storage;
	}	
}
