/*
 * Lists the S3 buckets that lie in one region as cloud containers, with their protection and
 * lifecycle details. The constructor resolves the region from the REGION_NAME option, initializes
 * the S3 client for that region and only then fetches the initialized client. getContainerList
 * filters the inherited bucket list by comparing each bucket's location against that region.
 */
package com.seldevel.ecx.cloud.impl.amazon.aws.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSS3;
import com.seldevel.ecx.cloud.aws.impl.DataTransformer;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudException;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AmazonAWSS3Impl is the wrapper for all the REST operation that need to be done on given Amazon service  
 * 
 *
 */
public class AmazonAWSS3Impl  extends BaseAWSS3 {
	private static final Logger logger = LoggerFactory.getLogger(AmazonAWSS3Impl.class);
	private String myRegion ;
	private List<AvailabilityZone> myZones;
	private AmazonS3 myAmazonAwsS3;
		
	
	public AmazonAWSS3Impl(AWSCredentials credentials, Map<String,String> xOpts){	
		super(credentials, xOpts) ;
		myOpts =xOpts ;
		// The string form of the resolved region is what bucket locations are later compared
		// against.
		myRegion = getRegionByName(myOpts.get("REGION_NAME")).toString();
		if (myRegion == null){
			throw new CloudException("MyRegion endpoint url not provided, paramter null");
		} else
			this.setMyRegion(myRegion);
		myZones = new ArrayList<AvailabilityZone>();
		initS3WithRegion(credentials,myOpts.get("REGION_NAME").toString());
		myAmazonAwsS3 = getInitalizedS3();
	}
	
	
	@Override
	public List<CloudContainer> getContainerList(boolean isConnectionCheckCall) throws Exception{
		List<Bucket> buckets = getBucketList();
		List<CloudContainer> containerList = new ArrayList<>();
		// For a connection check the bucket list is still fetched, but an empty list is returned
		// without any per-bucket calls.
		if (!isConnectionCheckCall && buckets != null) { // if flag set to true skip next call.
			for (Bucket x : buckets) {
				String generalizedLocation = null;
				try {
					generalizedLocation = null;
					try{
						generalizedLocation = myS3.getBucketLocation(x.getName());
					} catch (Exception z) {
						logger.info("Unable to get bucket location reason"+z);
					}
					if (myRegion != null && !myRegion.isEmpty()){
						// The location "US" is treated as us-east-1, so with myRegion "us-east-1"
						// a bucket reporting "US" is kept, while one in eu-west-1 is skipped.
						if (generalizedLocation != null && generalizedLocation.equalsIgnoreCase("US"))
							generalizedLocation = "us-east-1";
						if (generalizedLocation != null && generalizedLocation.equalsIgnoreCase(myRegion)){
							CloudContainer container = DataTransformer.makeContainer(x);
							// A failed protection lookup is only logged; the container is still
							// added.
							try {
								container.setProtectionConfiguration(getContainerProtection(container.getContainerId()));
							} catch (Exception ex){
								logger.info("unable to get container protection information "+ex);
							}
							// Lifecycle is checked twice: with false for general policies, then
							// with true for archive policies.
							container.setHasLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(container.getContainerId(),false));
							container.setHasArchiveLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(container.getContainerId(),true));
							containerList.add(container);				
						}
					}
				} catch (Exception ee) {
					logger.info("Unable to get location information for "+x.getName()+" reason "+ee);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,LogMessages.UNABLE_GET_LOCATION_INFORMATION,new Object[] {x.getName()});
				} 
			}
		}
		return containerList;
	}
}
