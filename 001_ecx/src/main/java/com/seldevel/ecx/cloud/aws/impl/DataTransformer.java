/*
 * Static helpers that copy fields from AWS SDK model objects into the platform's generic types: S3
 * buckets and object summaries, EC2 volumes and snapshots, Storage Gateway descriptions and cached
 * volumes, and parsed region entries. Each helper creates a fresh object marked CloudPlatform.AWS,
 * fills its common fields and stores provider-specific values under string keys in a properties
 * map. The helpers keep no state. BaseAWSProviderImpl calls makeCloudGateway and makeRegionObject,
 * passing itself as the gateway's provider.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.storagegateway.model.CachediSCSIVolume;
import com.amazonaws.services.storagegateway.model.DescribeChapCredentialsResult;
import com.amazonaws.services.storagegateway.model.DescribeGatewayInformationResult;
import com.amazonaws.services.storagegateway.model.ListTagsForResourceResult;
import com.amazonaws.services.storagegateway.model.Tag;
import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.StorageGateway;
import com.seldevel.ecx.cloud.impl.RegionImpl;
import com.seldevel.ecx.cloud.impl.ServiceImpl;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudDataObject;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//This class is used to convert the AWS objects to generic objects 
public class DataTransformer {
	private static final Logger logger = LoggerFactory.getLogger(DataTransformer.class);

	/**
	 * The bucket name serves as both container ID and name; the owner is the display name of the
	 * bucket's owner.
	 */
	public static CloudContainer makeContainer(Bucket x) {
		CloudContainer z = new CloudContainer(CloudPlatform.AWS);
		z.setContainerId(x.getName());
		z.setName(x.getName());
		z.setOwner(x.getOwner().getDisplayName());
		z.setCreationDate(x.getCreationDate());
		return z;
	}

	/**
	 * The object key is both ID and name. The creation date is left null, only the last-modified
	 * time is carried over, and the storage class is stored under STORAGE_CLASS.
	 */
	public static CloudDataObject makeDataObject(S3ObjectSummary x) {
		CloudDataObject z = new CloudDataObject(CloudPlatform.AWS);
		z.setObjectId(x.getKey());
		z.setName(x.getKey());
		z.setOwner(x.getOwner().getDisplayName());
		z.setCreationDate(null);
		z.setContainerId(x.getBucketName());
		z.setLastModified(x.getLastModified());
		z.setSize(x.getSize());
		Map<String, String> props = new HashMap<String, String>();
		props.put("STORAGE_CLASS", x.getStorageClass());
		z.setProperties(props);
		
		return z;
	}

	/**
	 * The volume ID doubles as the name and the owner is left null. The size is narrowed with
	 * intValue, and the IOPS level, availability zone and encryption flag are stored as strings.
	 */
	public static CloudVolume makeVolume(Volume x) {
		CloudVolume z = new CloudVolume(CloudPlatform.AWS);
		z.setVolumeId(x.getVolumeId());
		z.setName(x.getVolumeId());
		z.setOwner(null);
		z.setCreationDate(x.getCreateTime());
		
		z.setSize(x.getSize().intValue());
		z.setType(x.getVolumeType());
		z.setState(x.getState());
		z.setSnapshotId(x.getSnapshotId());
		Map<String, String> props = new HashMap<String, String>();
		props.put("IOPS_LEVEL", x.getIops().toString());
		props.put("AVAILABILITY_ZONE", x.getAvailabilityZone());
		props.put("ENCRYPTION_ENABLED",x.isEncrypted().toString());
		z.setProperties(props);
		
		return z;
	}

	/**
	 * The snapshot ID doubles as the name, the owner is the owner ID, and the creation date is the
	 * snapshot's start time.
	 */
	public static CloudSnapshot makeSnapshot(Snapshot x) {
		CloudSnapshot z = new CloudSnapshot(CloudPlatform.AWS);
		z.setSnapshotId(x.getSnapshotId());
		z.setName(x.getSnapshotId());
		z.setOwner(x.getOwnerId());
		z.setCreationDate(x.getStartTime());
		z.setDescription(x.getDescription());
		z.setState(x.getState());
		z.setVolumeId(x.getVolumeId());
		z.setVolumeSize(x.getVolumeSize().intValue());
		Map<String, String> props = new HashMap<String, String>();
		props.put("ENCRYPTION_ENABLED",x.isEncrypted().toString());
		z.setProperties(props);
		return z;
	}

	/**
	 * The IPv4 address of the first network interface is stored as IP4Address1, so the description
	 * must list at least one interface. The calling provider is attached to the gateway that is
	 * returned.
	 */
	public static StorageGateway makeCloudGateway(BaseAWSProviderImpl provider,DescribeGatewayInformationResult x, AWSCredentials credentials,
			com.seldevel.ecx.cloud.Region region) {

		Map<String, String> props = new HashMap<String, String>();
		props.put("IP4Address1", x.getGatewayNetworkInterfaces().get(0).getIpv4Address());
		props.put("GatewayType", x.getGatewayType());
		props.put("GatewayState", x.getGatewayState());

		AWSStorageGatewayImpl awsGateway = new AWSStorageGatewayImpl(credentials, x.getGatewayId(), x.getGatewayName(),
				x.getGatewayARN(), region, props);
		
		awsGateway.setProvider(provider);
		StorageGateway z = awsGateway;
		return z;
	}
	
	/**
	 * Builds a volume of type Cached whose name is the volume ARN and whose size is the volume
	 * size in bytes.
	 */
	public static CloudVolume makeCachedVolumeObject(CachediSCSIVolume cachedVolume,ListTagsForResourceResult tagResult,DescribeChapCredentialsResult chapResult) throws Exception {
		CloudVolume z = new CloudVolume(CloudPlatform.AWS);
		z.setSize(cachedVolume.getVolumeSizeInBytes());
		z.setVolumeId(cachedVolume.getVolumeId());
		z.setState(cachedVolume.getVolumeStatus());
		z.setType("Cached");
		z.setName(cachedVolume.getVolumeARN());
		Map<String, String> props = new HashMap<String, String>();
		props.put("NetworkInterfaceId", cachedVolume.getVolumeiSCSIAttributes().getNetworkInterfaceId());
		String targetArn = cachedVolume.getVolumeiSCSIAttributes().getTargetARN();
		// Keeps only the text after the last slash, so a target ARN ending in "/target/t1" gives
		// "t1". With no slash, lastIndexOf returns -1 and the whole ARN is kept.
		targetArn = targetArn.substring(targetArn.lastIndexOf("/")+1);
		props.put("TargetIQN", targetArn);
		props.put("TargetARN", cachedVolume.getVolumeiSCSIAttributes().getTargetARN());
		props.put("LunNumber", cachedVolume.getVolumeiSCSIAttributes().getLunNumber().toString());
		props.put("ChapEnabled", cachedVolume.getVolumeiSCSIAttributes().getChapEnabled().toString());
		// The CHAP name and secret are copied only when CHAP is enabled and at least one
		// credential exists, and only the first credential is used.
		if (cachedVolume.getVolumeiSCSIAttributes().getChapEnabled()) {
			if (chapResult.getChapCredentials().size() > 0 ) {
				props.put("chapName", chapResult.getChapCredentials().get(0).getInitiatorName());
				props.put("chapSecret", chapResult.getChapCredentials().get(0).getSecretToAuthenticateInitiator());
			}
		}
		props.put("NetworkInterfacePort", cachedVolume.getVolumeiSCSIAttributes().getNetworkInterfacePort().toString());

		//resource tags
		List<Tag> tags = tagResult.getTags();
		// Tags are added last, so a tag whose key matches a built-in key such as LunNumber
		// overwrites that value.
		for (Tag tag : tags) {
			props.put(tag.getKey(), tag.getValue());
		}
		z.setProperties(props);
		return z;
	}
	
	/**
	 * Each service entry becomes a ServiceImpl with its name and endpoint, and every service in
	 * the region is passed the same empty props map. The region is built from the display name,
	 * then the system name.
	 */
	public static com.seldevel.ecx.cloud.Region makeRegionObject(AWSRegionList.AWSRegions.AWSRegion awsregion) {
		List<com.seldevel.ecx.cloud.Service> services = new ArrayList<com.seldevel.ecx.cloud.Service>();
		Map<String, String> props = new HashMap<String, String>();

		for(AWSRegionList.AWSRegions.AWSRegion.Service awsservice : awsregion.getService()) {
			com.seldevel.ecx.cloud.Service service = new ServiceImpl(awsservice.getName(),
					awsservice.getEndPoint(), props);
			services.add(service);
		}
		com.seldevel.ecx.cloud.Region region = new RegionImpl(awsregion.getDisplayName(),awsregion.getSystemName(), services);
		return region;
	}

}
