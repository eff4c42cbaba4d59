/*
 * Adapts an AWS Storage Gateway to the StorageGateway interface. Cached iSCSI volumes are created,
 * looked up, cloned and deleted through the Storage Gateway client, while snapshots are read and
 * deleted through a BaseAWSS3 helper. Every volume lookup pages through ListVolumes with a marker,
 * then fetches each cached volume's details, tags and CHAP credentials and hands all three to
 * DataTransformer to build a CloudVolume. Creation sends the request, polls getVolume until the
 * volume is AVAILABLE, tags it with ECXName, optionally sets CHAP, and reads it back. Condense
 * narrows a volume's snapshots by description prefix, keep-count and age, then deletes them; the
 * provider set through setProvider supplies translated error messages.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.storagegateway.AWSStorageGatewayClient;
import com.amazonaws.services.storagegateway.model.AddTagsToResourceRequest;
import com.amazonaws.services.storagegateway.model.CachediSCSIVolume;
import com.amazonaws.services.storagegateway.model.CreateCachediSCSIVolumeRequest;
import com.amazonaws.services.storagegateway.model.CreateCachediSCSIVolumeResult;
import com.amazonaws.services.storagegateway.model.CreateSnapshotRequest;
import com.amazonaws.services.storagegateway.model.CreateSnapshotResult;
import com.amazonaws.services.storagegateway.model.DeleteVolumeRequest;
import com.amazonaws.services.storagegateway.model.DeleteVolumeResult;
import com.amazonaws.services.storagegateway.model.DescribeCachediSCSIVolumesRequest;
import com.amazonaws.services.storagegateway.model.DescribeCachediSCSIVolumesResult;
import com.amazonaws.services.storagegateway.model.DescribeChapCredentialsRequest;
import com.amazonaws.services.storagegateway.model.DescribeChapCredentialsResult;
import com.amazonaws.services.storagegateway.model.ListTagsForResourceRequest;
import com.amazonaws.services.storagegateway.model.ListTagsForResourceResult;
import com.amazonaws.services.storagegateway.model.ListVolumesRequest;
import com.amazonaws.services.storagegateway.model.ListVolumesResult;
import com.amazonaws.services.storagegateway.model.Tag;
import com.amazonaws.services.storagegateway.model.UpdateChapCredentialsRequest;
import com.amazonaws.services.storagegateway.model.UpdateChapCredentialsResult;
import com.amazonaws.services.storagegateway.model.VolumeInfo;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.StorageGateway;
import com.seldevel.ecx.cloud.impl.ServiceImpl;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.impl.messages.messageUtil;
import com.seldevel.ecx.cloud.types.CloudException;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;
import com.seldevel.ecx.cloud.types.CondenseReq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSStorageGatewayImpl extends ServiceImpl implements StorageGateway {

	private String id;
	private String name;
	/**
	 * Holds the resourceName passed to the constructor; it scopes every ListVolumes and create
	 * request and is set as the host of returned volumes and snapshots.
	 */
	private String gatewayARN;
	/**
	 * Its endpoint comes from the region's StorageGateway service, resolved in the constructor.
	 */
	private AWSStorageGatewayClient sgClient;
	/**
	 * Snapshot listing, reading and deletion go through this helper rather than the Storage
	 * Gateway client.
	 */
	private BaseAWSS3 s3Client;
	/**
	 * Source of the message source used for not-found and unsupported errors; assigned only by
	 * setProvider.
	 */
	private BaseAWSProviderImpl	provider;

	// Compares between the Creation Date of two Snapshot objects
	private static class SortSnapshotList implements Comparator<CloudSnapshot>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(CloudSnapshot a, CloudSnapshot b) {
			// Orders by ascending creation date, so after sorting index 0 holds the oldest
			// snapshot.
			if(a.getCreationDate().before(b.getCreationDate()))
				return -1;
			else if(a.getCreationDate().equals(b.getCreationDate()))
				return 0;
			return 1;
		}
	}

	/**
	 * Keeps snapshots whose description starts with the request prefix, ignoring case; for example
	 * prefix "Daily" keeps "daily-1" but not "weekly-daily". Input order is preserved.
	 */
	private CloudSnapshot[] getMatchingSnapshots(CloudSnapshot[] snapshots, CondenseReq req) {
		List<CloudSnapshot> matchingSnaps = new ArrayList<CloudSnapshot>();
		for(CloudSnapshot snap : snapshots) {
			if(snap.getDescription().toLowerCase().startsWith(req.getPrefix().toLowerCase()))
				matchingSnaps.add(snap);
		}
		return matchingSnaps.toArray(new CloudSnapshot[matchingSnaps.size()]);
	}

	private CloudSnapshot[] getOldestSnapshotsByNumber(CloudSnapshot[] snapshots, int numSnapshots) {
		// Returns the snapshots beyond the number to keep. With 7 snapshots and 5 to keep, the 2
		// oldest come back; with 3 snapshots and 5 to keep, none do.
		if(snapshots.length <= numSnapshots )
			return new CloudSnapshot[0];
		int numSnapshotsToBeDeleted = snapshots.length - numSnapshots;
		// Sorts the caller's array in place, oldest first, so the copied prefix is exactly the
		// oldest entries.
		Arrays.sort(snapshots, new SortSnapshotList());
		CloudSnapshot[] result = new CloudSnapshot[numSnapshotsToBeDeleted];
		System.arraycopy(snapshots, 0, result, 0, numSnapshotsToBeDeleted);
		return result;
	}

	private CloudSnapshot[] getOldestSnapshotsByAge(CloudSnapshot[] snapshots, int numDays) {
		List<CloudSnapshot> matchingSnapshots = new ArrayList<CloudSnapshot>();
		// Age limit in seconds; 7 days gives 24*3600*7 = 604800.
		long ageSec = 24*3600*numDays;
		long currTime = System.currentTimeMillis() / 1000L;
		for(CloudSnapshot snap : snapshots) {
			// Compares in whole seconds with a strict test, so a snapshot exactly at the limit is
			// kept; one 8 days old with a 7-day limit is selected.
			if(snap.getCreationDate().getTime()/ 1000L + ageSec < currTime)
				matchingSnapshots.add(snap);
		}

		return matchingSnapshots.toArray(new CloudSnapshot[matchingSnapshots.size()]);
	}

	/**
	 * Applies the count filter first and then the age filter to its result, so a snapshot is
	 * deleted only when it is both beyond the keep-count and older than the age limit. For
	 * example, 10 matches, keep 3, age 30 gives the 7 oldest, then only those older than 30 days.
	 */
	private CloudSnapshot[] getSnapshotCondenseCandidates(CloudSnapshot[] snapshots, CondenseReq req) {
		CloudSnapshot[] matchingSnaps = getMatchingSnapshots(snapshots, req);
		// When nothing matches the prefix, the empty matching array is returned unchanged.
		CloudSnapshot[] snapsToDelete = matchingSnaps;

		if(matchingSnaps.length > 0) {
			if(req.getNumInstances() > 0)
				snapsToDelete = getOldestSnapshotsByNumber(matchingSnaps, req.getNumInstances());
	
			if(req.getAgeInDays() > 0)
				snapsToDelete = getOldestSnapshotsByAge(snapsToDelete, req.getAgeInDays());
	
			// No condense options set, so there's nothing to delete.
			if(req.getNumInstances() <= 0 && req.getAgeInDays() <= 0)
				snapsToDelete = new CloudSnapshot[0];
		}
		return snapsToDelete;
	}


	private static final Logger logger = LoggerFactory.getLogger(AWSStorageGatewayImpl.class);

	public AWSStorageGatewayImpl(AWSCredentials credentials, String id,
			String Name, String resourceName, Region region,
			Map<String, String> properties) throws CloudException {
		// The superclass receives the service name and the endpoint looked up from the region; the
		// inherited endPoint field is read below.
		super("StorageGateway", region.getService("StorageGateway").getEndPoint(), properties);

		try {
			// Any failure while building either client is rethrown as a CloudException carrying
			// the original cause.
			sgClient = new AWSStorageGatewayClient(credentials);
			sgClient.setEndpoint(endPoint);
			gatewayARN = resourceName;
			this.name = Name;
			this.id = id;
			s3Client = new BaseAWSS3(credentials);
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
	}

	@Override
	public Map<String, String> getProperties() {
		// Returns the map held by the superclass; the GatewayType and IP4Address1 keys are read
		// from it elsewhere in this class.
		return this.properties;
	}

	public List<CloudVolume> getVolumeList() throws CloudException {
		List<CloudVolume> volumes = null;

		try {
			volumes = new ArrayList<>();
			String marker = null;
			// The first request carries a null marker; paging ends when the service returns no
			// marker.
			do {
				ListVolumesRequest request = new ListVolumesRequest().withGatewayARN(gatewayARN).withMarker(marker);
				ListVolumesResult result;
				result = sgClient.listVolumes(request);
				marker = result.getMarker();
				for(VolumeInfo vi : result.getVolumeInfos()) {
					// Only cached volumes are converted; other volume types are skipped. Each
					// cached volume costs three more service calls.
					if (vi.getVolumeType().equalsIgnoreCase("Cached")) {

						//Retrieving volume information for each of the cached volumes:
						DescribeCachediSCSIVolumesRequest cVolumeRequest = new DescribeCachediSCSIVolumesRequest().withVolumeARNs(vi.getVolumeARN());
						DescribeCachediSCSIVolumesResult cVolumeResult = sgClient.describeCachediSCSIVolumes(cVolumeRequest);
						List<CachediSCSIVolume> cvolumes = cVolumeResult.getCachediSCSIVolumes();
						
						for(CachediSCSIVolume volume : cvolumes) {
							//Retrieving ECXName tag for future use:
							ListTagsForResourceRequest tagRequest = new ListTagsForResourceRequest().withResourceARN(volume.getVolumeARN());
							ListTagsForResourceResult tagResult = sgClient.listTagsForResource(tagRequest);

							//Retrieving CHAP information for building/returning the correct cachedVolume object
							DescribeChapCredentialsRequest chapRequest = new DescribeChapCredentialsRequest().withTargetARN(volume.getVolumeiSCSIAttributes().getTargetARN());
							DescribeChapCredentialsResult chapResult = sgClient.describeChapCredentials(chapRequest);

							CloudVolume cachedVolume = DataTransformer.makeCachedVolumeObject(volume, tagResult, chapResult);
							volumes.add(cachedVolume);
						}
					}
				}
			} while (marker!=null);
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return volumes;
	}

	/**
	 * Matches either the full volume ARN or the part after its last slash, ignoring case, so an
	 * ARN ending in "/vol-abc" is found by "VOL-ABC".
	 */
	public CloudVolume getVolume(String name) throws CloudException {
		CloudVolume volume = null;

		try {
			
			// Gateways whose GatewayType property is not CACHED are rejected before any remote
			// call.
			if (!this.getProperties().get("GatewayType").equalsIgnoreCase("CACHED")) {
				throw new  CloudException(messageUtil.translateMessage(provider.getMessageSource(), LogMessages.ERROR_METHOD_NOT_SUPPORTED));
			} else {
				String marker = null;
				do {
					ListVolumesRequest request = new ListVolumesRequest().withGatewayARN(gatewayARN).withMarker(marker);
					ListVolumesResult result;
					result = sgClient.listVolumes(request);
					marker = result.getMarker();
					for(VolumeInfo vi : result.getVolumeInfos()) {
						// When the ARN has no slash, lastIndexOf gives -1 and the substring starts
						// at 0, so the whole ARN is used.
						String volumeId = vi.getVolumeARN().substring(vi.getVolumeARN().lastIndexOf("/")+1).toLowerCase();
						if(vi.getVolumeARN().equalsIgnoreCase(name) || volumeId.equalsIgnoreCase(name)) {
							
							if (vi.getVolumeType().equalsIgnoreCase("Cached")) {
								DescribeCachediSCSIVolumesRequest cVolumeRequest = new DescribeCachediSCSIVolumesRequest().withVolumeARNs(vi.getVolumeARN());
								DescribeCachediSCSIVolumesResult cVolumeResult = sgClient.describeCachediSCSIVolumes(cVolumeRequest);
								List<CachediSCSIVolume> cvolumes = cVolumeResult.getCachediSCSIVolumes();
								for(CachediSCSIVolume cvolume : cvolumes) {
									//Retrieving ECXName tag for future use:
									ListTagsForResourceRequest tagRequest = new ListTagsForResourceRequest().withResourceARN(cvolume.getVolumeARN());
									ListTagsForResourceResult tagResult = sgClient.listTagsForResource(tagRequest);
									//Retrieving CHAP information for building/returning the correct cachedVolume object
									DescribeChapCredentialsRequest chapRequest = new DescribeChapCredentialsRequest().withTargetARN(cvolume.getVolumeiSCSIAttributes().getTargetARN());
									DescribeChapCredentialsResult chapResult = sgClient.describeChapCredentials(chapRequest);
									// Paging continues after a match, so if several volumes match,
									// the last one built is returned.
									volume = DataTransformer.makeCachedVolumeObject(cvolume, tagResult, chapResult);
								}
							}
						}
					}
				} while (marker!=null);
			}
			// This exception is raised inside the try block, so the catch below wraps it again and
			// the caller sees it as the cause.
			if (volume == null) {
				throw new CloudException(messageUtil.translateMessage(provider.getMessageSource(), LogMessages.ERROR_OBJECT_NOT_FOUND));

			}
			// Marks the gateway as the parent of the returned volume.
			volume.setHost(gatewayARN); // the parent
			volume.setHostType("STORAGEGATEWAY");
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return volume;
	}

	/**
	 * Scans every cached volume on the gateway and returns the one whose ECXName tag equals the
	 * given name exactly; unlike getVolume it does not check the GatewayType property.
	 */
	public CloudVolume getVolumeByTag(String name) throws CloudException {
		CloudVolume volume = null;
		try {
					String marker = null;
					do {
						ListVolumesRequest request = new ListVolumesRequest().withGatewayARN(gatewayARN).withMarker(marker);
						ListVolumesResult result;
						result = sgClient.listVolumes(request);
						marker = result.getMarker();
						for(VolumeInfo vi : result.getVolumeInfos()) {
							String volumeId = vi.getVolumeARN().substring(vi.getVolumeARN().lastIndexOf("/")+1).toLowerCase();
								if (vi.getVolumeType().equalsIgnoreCase("Cached")) {
									DescribeCachediSCSIVolumesRequest cVolumeRequest = new DescribeCachediSCSIVolumesRequest().withVolumeARNs(vi.getVolumeARN());
									DescribeCachediSCSIVolumesResult cVolumeResult = sgClient.describeCachediSCSIVolumes(cVolumeRequest);
									List<CachediSCSIVolume> cvolumes = cVolumeResult.getCachediSCSIVolumes();
									for(CachediSCSIVolume cvolume : cvolumes) {
										//Retrieving ECXName tag for future search check:
										ListTagsForResourceRequest tagRequest = new ListTagsForResourceRequest().withResourceARN(cvolume.getVolumeARN());
										ListTagsForResourceResult tagResult = sgClient.listTagsForResource(tagRequest);
										//Retrieving CHAP information for building/returning the correct cachedVolume object
										DescribeChapCredentialsRequest chapRequest = new DescribeChapCredentialsRequest().withTargetARN(cvolume.getVolumeiSCSIAttributes().getTargetARN());
										DescribeChapCredentialsResult chapResult = sgClient.describeChapCredentials(chapRequest);
										String ecxTag = "";
										List<Tag> tags = tagResult.getTags();
										// The tag key is compared ignoring case; if several keys
										// match, the last value wins.
										for(Tag tag : tags){
											if (tag.getKey().equalsIgnoreCase("ECXNAME"))
												ecxTag = tag.getValue();
										}
										
										// The value comparison is case-sensitive, and volumes
										// without the tag never match.
										if(!ecxTag.isEmpty() && ecxTag.contentEquals(name)){
											volume = DataTransformer.makeCachedVolumeObject(cvolume, tagResult, chapResult);
											// The break leaves only the loop over this volume's
											// descriptions; scanning and paging continue, so a
											// later match replaces this one.
											break;
										}
									}
								}
						}
					} while (marker!=null);
			if (volume == null) {
				throw new CloudException(messageUtil.translateMessage(provider.getMessageSource(), LogMessages.ERROR_OBJECT_NOT_FOUND));
			}
			volume.setHost(gatewayARN); // the parent
			volume.setHostType("STORAGEGATEWAY");
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return volume;
	}

	/**
	 * Uses volumeName as both the client token, which the service treats as the idempotency token,
	 * and the iSCSI target name. An empty snapshotId creates a blank volume; a non-empty one
	 * restores from that snapshot.
	 */
	private CloudVolume createCachedVolume(String volumeName, long size, String snapshotId, HashMap<String,String> xOpts) {
		logger.debug("{}. createCachedVolume {}", this.getClass().getName(), volumeName);
		CloudVolume vol = null;
		Exception pollError = null;
		boolean tagged = false;

			CreateCachediSCSIVolumeRequest volumeRequest = new CreateCachediSCSIVolumeRequest().withGatewayARN(gatewayARN);
			if(!snapshotId.isEmpty())
				volumeRequest.setSnapshotId(snapshotId);
			volumeRequest.setGatewayARN(gatewayARN);
			volumeRequest.setClientToken(volumeName);
			volumeRequest.setVolumeSizeInBytes(size);
			volumeRequest.setTargetName(volumeName);
			// The network interface is taken from the IP4Address1 property.
			volumeRequest.setNetworkInterfaceId(this.getProperties().get("IP4Address1"));
			CreateCachediSCSIVolumeResult volumeResult = sgClient.createCachediSCSIVolume(volumeRequest);

			// Poll until the new volume becomes available
			for (int i=0; i< 20; i++){
				try
				{
				// Looks the new volume up by its full ARN through getVolume.
				vol = this.getVolume(volumeResult.getVolumeARN());
				logger.info("{}. Volume status {}", this.getClass().getName(), vol.getState());
				if (vol.getState().equalsIgnoreCase("AVAILABLE")){

					//Add tag as soon as the volume is available:
					AddTagsToResourceRequest tagRequest = new AddTagsToResourceRequest();
					tagRequest.setResourceARN(volumeResult.getVolumeARN());
					List<Tag> aryLst = new ArrayList<Tag>();
					Tag tag = new Tag();
					// getVolumeByTag later finds the volume through this key.
					tag.setKey("ECXName");
					tag.setValue(volumeName);
					aryLst.add(tag);
					tagRequest.setTags(aryLst);
					sgClient.addTagsToResource(tagRequest);
					// Set only after the tag call succeeds; if tagging throws, the catch records
					// the error and the next poll tries again.
					tagged = true;
					
				break;
				}
				}
				catch (Exception e) {
					// Only the last poll error is kept; it becomes the cause of the timeout
					// exception.
					pollError = e;
					logger.debug("Error caught " + e.getMessage());
				}
				// Each of up to 20 attempts waits 5 seconds, including after a failure, so polling
				// lasts about 100 seconds at most.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and stops polling; the untagged check below then
					// throws.
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (!tagged) {
				throw new CloudException("Volume " + volumeName + " was not available and tagged after 20 polls", pollError);
			}
			if (xOpts!=null) {
				//Adding chap capabilities.
				String secretToAuthenticateInitiator = xOpts
						.get("SecretToAuthenticateInitiator");
				String secretToAuthenticateTarget = xOpts
						.get("SecretToAuthenticateTarget");
				String initiatorName = xOpts
						.get("InitiatorName");
				// CHAP is configured only when all three options are present; if any is missing
				// the step is silently skipped.
				if (!((secretToAuthenticateInitiator == null)
						|| (secretToAuthenticateTarget == null) || (initiatorName == null))) {
					UpdateChapCredentialsRequest updateChapCredentialsRequest = new UpdateChapCredentialsRequest();
					
					updateChapCredentialsRequest.setInitiatorName(initiatorName);
					updateChapCredentialsRequest
							.setSecretToAuthenticateInitiator(secretToAuthenticateInitiator);
					updateChapCredentialsRequest
							.setSecretToAuthenticateTarget(secretToAuthenticateTarget);
					// Uses the target ARN returned by the create call.
					updateChapCredentialsRequest.setTargetARN(volumeResult.getTargetARN());
					UpdateChapCredentialsResult result = sgClient.updateChapCredentials(updateChapCredentialsRequest);
					logger.debug("{}. CHAP result status {}", this.getClass().getName(), result.toString());
				}
		}
		// Reads the volume back so the result reflects the tag and any CHAP update.
		return getVolume(volumeResult.getVolumeARN());
	}
	public CloudVolume createVolume(String name, long size, String type, HashMap<String,String> xOpts) throws CloudException {
		CloudVolume vol = null;

		try {
			logger.debug("{}. createVolume {}", this.getClass().getName(), name);
			// A type other than Cached yields a null result instead of an exception.
			if (!type.equalsIgnoreCase("Cached")) {
				// Only cached volumes are supported
				vol = null;
			} else {
				vol = createCachedVolume(name, size, "", xOpts);
			}
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return vol;
	}


	public void deleteVolume(String name, HashMap<String,String> xOpts) throws CloudException {
		try{
			CloudVolume vol = this.getVolume(name);
			// The resolved volume's name is passed as the volume ARN, and the name accepted by
			// getVolume may be either the full ARN or its trailing id.
			DeleteVolumeRequest delVolRequest = new DeleteVolumeRequest().withVolumeARN(vol.getName());
			DeleteVolumeResult delVolResult = sgClient.deleteVolume(delVolRequest);
			logger.debug("deleteVolumeResult {}", delVolResult.toString());
		}catch(Exception e)
		{
			throw new CloudException(e.getMessage(),e);
		}
	}

	public List<CloudSnapshot> getSnapshotList(String volName) {
		List<CloudSnapshot> fullList = null;

		try {
			// Listing and any not-found handling are left to the S3 helper.
			fullList = this.s3Client.getSnapshotsForVolume(volName);
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return fullList;
	}

	//getSnapshot(String snapshotName) will retrieve a snapshot given the name of a snapshot
	public CloudSnapshot getSnapshot(String snapshotName)
			throws CloudException {
		CloudSnapshot snapshot = null;

		try {
			snapshot = s3Client.getSnapshot(snapshotName);
			// A missing snapshot is reported through the provider's translated not-found message.
			if (snapshot == null) {
				throw new CloudException(messageUtil.translateMessage(provider.getMessageSource(), LogMessages.ERROR_OBJECT_NOT_FOUND));

			}
			snapshot.setHost(gatewayARN); // the parent
			snapshot.setHostType("STORAGEGATEWAY");
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return snapshot;

	}

	//deleteSnapshot(String snapshotId) will delete an existing snapshot
	public void deleteSnapshot(String snapshotId) throws CloudException {
		try {
			s3Client.deleteSnapshot(snapshotId);
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
	}

	//createSnapshot(String) will receive the name of a volume to snapshot
	//optionally, it will also get snapshot options:
	//"SnapshotDescription" : Value for snapshot description
	public CloudSnapshot createSnapshot(String volumeId, Map<String,String> xOpts) throws CloudException
	{	
		try {
			// Resolving through getVolume lets volumeId be a full ARN or its trailing id, and
			// yields the ARN and size used below.
			CloudVolume vol = this.getVolume(volumeId);
			CreateSnapshotRequest snapshotRequest = new CreateSnapshotRequest().withVolumeARN(vol.getName());
			if(xOpts != null){
				String description = xOpts.get("SnapshotDescription");
				if(description != null)
					snapshotRequest.setSnapshotDescription(description);
			}
			CreateSnapshotResult snapshotResult = new CreateSnapshotResult();
			snapshotResult = sgClient.createSnapshot(snapshotRequest);
			logger.debug("snapshotResult {} ", snapshotResult.getSnapshotId());
			// Reads the new snapshot back through the S3 helper using the id returned by the
			// create call.
			CloudSnapshot snapshot = getSnapshot(snapshotResult.getSnapshotId());
			// Records the identifier exactly as the caller passed it, not the resolved ARN.
			snapshot.setVolumeId(volumeId); // the parent
			snapshot.setVolumeSize(vol.getSize());  // also set the size
			return snapshot;
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
	}

	//cloneVolume will take an existing snapshot and create a volume, using the provided name
	//Optionally takes the following options:
	/* SecretToAuthenticateInitiator : Implies CHAP is used. This is the iSCSI initiator password
	 * SecretToAuthenticateTarget : CHAP target secret
	 * InitiatorName: Name used to identify the iSCSI initiator
	 * */
	public CloudVolume cloneVolume(String volumeId, String snapshotId,
			String volName, HashMap<String,String> xOpts)
					throws CloudException {
		CloudVolume vol = null;
		try {
			logger.debug("{}. cloneVolume {}", this.getClass().getName(), volumeId);
			// The source volume is read only for its type and size; the clone gets the same size
			// and restores from snapshotId.
			vol = this.getVolume(volumeId);
			// A non-cached source yields a null result instead of an exception.
			if (!vol.getType().equalsIgnoreCase("Cached")) {
				vol = null;
			} else {
					vol = createCachedVolume(volName, vol.getSize(), snapshotId, xOpts);
			}
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
		return vol;
	}

	@Override
	public String getId() throws CloudException {
		return this.id;
	}

	@Override
	public String getResourceName() throws CloudException {
		return this.gatewayARN;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() throws CloudException {
		return this.name;
	}

	public void Condense(CondenseReq req) {

		// Get a snapshot for the volume and sort them by Creation Date
		List<CloudSnapshot> snapshotList = this.getSnapshotList(req.getVolume());
		CloudSnapshot[] snapshots = snapshotList.toArray(new CloudSnapshot[snapshotList.size()]);
		// Oldest-first order is used for the printed listing; the count filter sorts again on its
		// own.
		Arrays.sort(snapshots, new SortSnapshotList());


		// Print the sorted snapshot list
		for(CloudSnapshot snapshot : snapshots)
			System.out.println("SnapshotList " + snapshot.getSnapshotId() + " " + snapshot.getCreationDate().toString() + " " + snapshot.getDescription());


		// Get the snapshot candidates for deletion
		CloudSnapshot[] candidates = getSnapshotCondenseCandidates(snapshots, req);

		// deleteSnapshot throws on the first failure, which ends the loop; snapshots already
		// deleted stay deleted.
		for(CloudSnapshot snap : candidates) {
			logger.info("Condense: snapshot(" + snap.getName() + ")");
			// Each candidate's name is passed as the snapshot id to delete.
			this.deleteSnapshot(snap.getName());
		}
	}

	public void close() {
		// Shuts down both clients; the object cannot make further calls afterwards.
		this.s3Client.close();
		this.sgClient.shutdown();
	}

	public BaseAWSProviderImpl getProvider() {
		return provider;
	}

	/**
	 * Must be set before any error path that needs a translated message.
	 */
	public void setProvider(BaseAWSProviderImpl provider) {
		this.provider = provider;
	}
}
