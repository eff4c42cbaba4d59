/*
 * Lists an S3-compatible server's buckets as cloud containers, using a client built against the
 * endpoint named in the options map. The constructor reads "endpoint", initialises the base S3
 * client with it and keeps that client, and getContainerList then converts each bucket and fills
 * in its protection and lifecycle flags.
 */
package com.seldevel.ecx.cloud.sp.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.Bucket;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSS3;
import com.seldevel.ecx.cloud.aws.impl.DataTransformer;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpAWSS3Impl extends BaseAWSS3 {
	private static final Logger logger = LoggerFactory.getLogger(SpAWSS3Impl.class);
	private String spIoS3Endpoint = null;
	private AWSCredentials credentials = null;
	
	/**
	 * Constructor to initialize S3Impl object with the credentials used to log-in
	 * into the S3-compatible server and the endpoint given in xOpts.
	 * param credentials
	 * param xOpts
	 */
	public SpAWSS3Impl(AWSCredentials credentials, Map<String,String> xOpts) {
		super(credentials, xOpts);
		
		this.credentials = credentials;
		
		//Here to call this class, we should send property "endpoint" -> "http://<minioIp>:<port>"
		myOpts = xOpts; 
		spIoS3Endpoint = myOpts.get("endpoint");
		// A map without an "endpoint" entry fails construction before any client is initialised.
		if (spIoS3Endpoint == null) {
			throw new  CloudException("Minio endpoint url not provided, paramter null");
		}
		initS3WithEndpoint(credentials, spIoS3Endpoint);
		myS3 = getInitalizedS3();
	}
	
	@Override
	public List<CloudContainer> getContainerList(boolean isConnectionCheckCall) throws Exception {
		List<Bucket> buckets = getBucketList();
		List<CloudContainer> containers = new ArrayList<>();	
		// A null bucket list yields an empty result rather than an error.
		if (buckets != null) {		
			for (Bucket bucket : buckets) {	
				try {						
					CloudContainer container = DataTransformer.makeContainer(bucket);
					// Protection lookup failures are only logged, so the container is still listed
					// without that configuration.
					try {
						container.setProtectionConfiguration(getContainerProtection(container.getContainerId()));
					} catch (Exception e) {
						logger.info("unable to get container protection information "+ e);
					}
										
					// The boolean selects the check: false feeds the ordinary lifecycle flag, true
					// the archive flag.
					container.setHasLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(container.getContainerId(), false));
					container.setHasArchiveLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(container.getContainerId(), true));
					containers.add(container);
				} catch (Exception e) {
					logger.info("unable to get cloud container "+ e);
				}
			}
		}
		return containers;
	}
	
}//end of class
