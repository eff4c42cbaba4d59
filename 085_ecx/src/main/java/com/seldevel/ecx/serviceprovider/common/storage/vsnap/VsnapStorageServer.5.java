package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCreateShareParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapMapLunParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapShareUpdateParam;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapDisk;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapMapLun;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetInterface;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage-server view of one vsnap, backed by vsnapClient. Each call opens its connection through
 * vsnapClient and maps vsnap REST objects (share, snapshot, disk, map, network) to this layer's
 * exception types.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {
	
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);
	private VsnapStorageClient vsnapClient;
	private String storageName;

	
	public VsnapStorageVolumeMounter createVolumeMounter(VsnapStorageVolume storageVolume, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException, StorageConnectionTimeoutException 
	{
		
		// The share must exist on the server before the mounter is built, because a failure here
		// stops the method before any mounter is returned.
		createVsnapShare(storageVolume, shareParam);
		VsnapStorageVolumeMounter storageVolumeMounter = new VsnapStorageVolumeMounter(this, storageVolume, shareParam.getShare_type());
		return storageVolumeMounter;
	}
	
	public VsnapShare createVsnapShare(VsnapStorageVolume storageVolume, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException, StorageConnectionTimeoutException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapShare vShare =  (VsnapShare)conn.createTargetObjectOnBaseObject("volume", storageVolume.getId(), "share", null, shareParam, VsnapShare.class, null, true);
			return vShare;
		}catch (StorageConnectionTimeoutException ex){
			throw ex;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	public VsnapShare createCloudShare(VsnapStorageVolume storageVolume, String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "cloud");
			VsnapShare vShare =  (VsnapShare)conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	public VsnapShare createArchiveShare(VsnapStorageVolume storageVolume, String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "archive");
			VsnapShare vShare =  (VsnapShare)conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	/**
	 * Same as the cloud and archive variants, except that partner_type is taken from the caller as
	 * given instead of being fixed.
	 */
	public VsnapShare createGenericCloudOrArchiveShare(VsnapStorageVolume storageVolume, String partnerTye,String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partnerTye);
			VsnapShare vShare =  (VsnapShare)conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	public List<VsnapNetInterface> getVsnapNetInterface() {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			List<VsnapNetInterface> vsnapNetInterfaces = (List<VsnapNetInterface>) connect.getObjectList("network", params, VsnapNetInterface.class, true);
			// A null or empty listing is turned into a new empty list, so callers never get null
			// from this method.
			if (vsnapNetInterfaces == null || vsnapNetInterfaces.isEmpty())
				return new ArrayList<VsnapNetInterface>();
			return vsnapNetInterfaces;
		}catch (Exception e) 
		{
			throw new VsnapObjectNotFoundException("Failed to get storage share for server. " + e.getMessage(), e);
		} 
	}

	public VsnapShare updateVsnapShares(String volumeId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
	
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		VsnapShare vShare =  (VsnapShare)conn.modifyObjectOnBaseObject("volume", volumeId, "share", shareUpdateParam, true, VsnapShare.class);
		VsnapStorageVolume storageVolume = (VsnapStorageVolume) getVolume(volumeId, null);
		
		return vShare;
	}
	public VsnapShare updateCloudShares(String volumeId, String partnerId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", "cloud");
		VsnapShare vShare =  (VsnapShare)conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}

	public VsnapShare updateArchiveShares(String volumeId, String partnerId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", "archive");
		VsnapShare vShare =  (VsnapShare)conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}
	
	public VsnapShare updateGenericCloudOrArchiveShares(String volumeId, String partnerType, String partnerId ,VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", partnerType);
		VsnapShare vShare =  (VsnapShare)conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}
	
	public List<VsnapShare> getVsnapShares() {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			// Unlike getVsnapNetInterface, the listing is returned exactly as the connection gives
			// it, with no null-to-empty step.
			List<VsnapShare> vsnapShares =   (List<VsnapShare>) connect.getObjectList("share", params, VsnapShare.class, true);
			return vsnapShares;
		} catch (Exception e) {
			throw new VsnapObjectNotFoundException("Failed to get storage shares for server. " + e.getMessage(), e);
		} 
	}
	
	public void destroyShare(String shareId) throws StorageVolumeUnmountException {
	
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			// The caller's id is turned into a server object id before the delete, the same way
			// volume ids are in the condense methods.
			String share_id = VsnapCommonUtil.getObjectIdFromPk("share", this.getId(), shareId);
			conn.deleteObject("share", share_id, null, null, true);
		}catch (Exception e) {
			logger.info("Failed to delete Storage Share reason :" + e );
			throw new StorageVolumeUnmountException(getStorage(), getServer(), "Failed to remove storage share " + e.getMessage() , e);
		}
	}
	
	/**
	 * Condenses snapshots held by a cloud partner. ageInDays takes priority over numInstances. If
	 * both are zero or less, nothing is deleted and an empty result is returned.
	 */
	public StorageCondenseResults condenseCloudSnapshots(String volumeId, int ageInDays, int numInstances, List<String> prefixes, String partner_type, String partner_id) throws StorageException {
		StorageCondenseResults condenseResults = new StorageCondenseResults();
		ArrayList<String> exceptionList = new ArrayList<String>();
		ArrayList<String> condesedSnapshotIds = new ArrayList<String>();
		
		Map<String, Exception> snapExceptionMap = new HashMap<String, Exception>();
		volumeId = VsnapCommonUtil.getObjectIdFromPk("volume", this.getId(), volumeId);
		// partner_id is checked before any connection is opened, because the snapshot listing is
		// made under the partner.
		if (partner_id == null){
			throw new StorageException(getStorage(), getServer(), "Unable to get snapshot, cloud partner not specified" , null);
		}
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		// With no resolved volume id, vol_id is left out and the listing covers every snapshot the
		// partner returns.
		if (volumeId != null){
			params.put("vol_id", volumeId);
		}
		List<VsnapSnapshot> snapshots =   (List<VsnapSnapshot>) connect.getObjectListOnObject("partner", partner_id, "snapshot", params, VsnapSnapshot.class, true);
		if (snapshots == null || snapshots.isEmpty())
			return condenseResults;
		
		List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(snapshots, prefixes);
		
		long earliestTime = 0;
		
		if (ageInDays > 0) {
			// Compute the earliest time at this point in time based on the retention days.
			// Then destroy all snapshots that have times older than this time.
			long currentTime = System.currentTimeMillis();
			// The 24L keeps the product in long arithmetic, so large day counts do not overflow
			// int. For example, 7 days gives 604800000 ms.
			long retentionInMillis = ageInDays * 24L * 60 * 60 * 1000;
			earliestTime = currentTime - retentionInMillis;
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				// time_created is in seconds, so it is scaled to milliseconds before comparing
				// with currentTime.
				Long snapTimeInMillis = snapTime.getValue() * 1000L;
				// The early break is only correct because filterAndSortSnaps returns the oldest
				// snapshot first.
				if (snapTimeInMillis > earliestTime) {
					//	At this point, all snapshots beyond this one are more recent than earliestTime
					// no need to keep processing so break out of the loop
					break;
				}
				
				// Only pending and destroy failures are caught here. Anything else thrown by the
				// lookup or the destroy ends the whole pass.
				try {
					this.destroyCloudSnapshot(partner_type, partner_id, snapTime.getKey(), this.getCloudSnapshot(partner_id, snapTime.getKey(), null));
					condesedSnapshotIds.add(snapTime.getKey());
				} catch(StorageSnapshotPendingException e) {
					LogUtil.jobLog(logger, e.getMessage());
			        // Another destroy call is currently working on this snapshot. Let's just say that
			        // it is successfully destroyed.
					condesedSnapshotIds.add(snapTime.getKey());
				} catch(StorageSnapshotDestroyException e) {
					String msg = "Failed to condense cloud snapshot " + snapTime.getKey() 
									+ " partner_id " + partner_id
									+ " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}	
			}
		} else if (numInstances > 0) {
			// Destroy all but numInstances snapshots - the newest
			// numInstances are retained. The list is sorted in ascending order
			// of date so we need to delete toalSnapshots - num snaps.
			// So don't decrement if the total is numInstance
			int total = snapTimes.size();
			// Deletes the oldest (total - numInstances) entries. For example, with 10 matches and
			// numInstances 3, the 7 oldest are tried.
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				if (total <= numInstances) {
					  //  we are at numInstance so no need to condense more
					break;
				}
				
				try {
					this.destroyCloudSnapshot(partner_type, partner_id, snapTime.getKey(), this.getCloudSnapshot(partner_id, snapTime.getKey(), null));
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (StorageSnapshotPendingException e) {
					LogUtil.jobLog(logger, e.getMessage());
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (StorageSnapshotDestroyException e) {
					String msg = "Failed to destroy cloud snapshot " + snapTime.getKey()
										+ " partner type " + partner_type
										+ " partner_id " + partner_id
										+ " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
				// total drops after every attempt, failed ones included, so a failed delete still
				// uses up one slot of the quota.
				total--;
			}
		}
		
		condenseResults.setLogicallyDeletedSnapshots(condesedSnapshotIds);
		condenseResults.setSnapshotIdToExceptionMap(snapExceptionMap);
		
		// The combined message is set only when at least one delete failed. Otherwise it is left
		// as the result object's default.
		if (!exceptionList.isEmpty() || exceptionList.size() > 0) {
			StringBuffer stringBuf = new StringBuffer();
			for (String exceptionMsg : exceptionList) {
				stringBuf.append(exceptionMsg);
				stringBuf.append("\n");
			}
			condenseResults.setCombinedExceptionList(stringBuf.toString());
		}
		return condenseResults;
	}

	@Override
	public StorageCondenseResults condenseSnapshots(String volumeId, int ageInDays, int numInstances, List<String> prefixes) throws StorageException {
		
		StorageCondenseResults condenseResults = new StorageCondenseResults(); 
		ArrayList<String> condesedSnapshotIds = new ArrayList<String>();
		ArrayList<String> exceptionList = new ArrayList<String>();
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		volumeId = VsnapCommonUtil.getObjectIdFromPk("volume", this.getId(), volumeId);
		Map<String, Exception> snapExceptionMap = new HashMap<String, Exception>();
		List<VsnapSnapshot> snapshots =   (List<VsnapSnapshot>) conn.getObjectListOnObject("volume", volumeId, "snapshot", null, VsnapSnapshot.class, true);
		if (snapshots == null || snapshots.isEmpty())
			return condenseResults;
		
		List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(snapshots, prefixes);
		
		long earliestTime = 0;
		
		if (ageInDays > 0) {
			// Compute the earliest time at this point in time based on the retention days.
			// Then destroy all snapshots that have times older than this time.
			long currentTime = System.currentTimeMillis();
			long retentionInMillis = ageInDays * 24L * 60 * 60 * 1000;
			earliestTime = currentTime - retentionInMillis;
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				// Seconds to milliseconds, for the same comparison as in the cloud variant.
				Long snapTimeInMillis = snapTime.getValue() * 1000L;
				if (snapTimeInMillis > earliestTime) {
					// At this point, all snapshots beyond this one are
					// more recent than earliestTime so no need to keep
					// processing so hop out
					break;
				}
				try {
					conn.deleteObject("snapshot", snapTime.getKey(), null, null, true);
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (Exception e) {
					String msg = "Failed to destroy vsnap snapshot " + snapTime.getKey() + " on vsnap " + vsnapClient.getHostAddress() +  " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
			}
		}
		else if (numInstances > 0) {
			// Destroy all but numInstances snapshots - the newest
			// numInstances are retained. The list is sorted in ascending order
			// of date so we need to delete toalSnapshots - num snaps.
			// So don't decrement if the total is numInstance
			int total = snapTimes.size();
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				if (total <= numInstances) {
					// we are at numInstance so no need to condense more
					break;
				}
				try {
					// Snapshots are deleted directly by id, with no lookup before the delete.
					conn.deleteObject("snapshot", snapTime.getKey(), null, null, true);
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (Exception e) {
					String msg = "Failed to destroy vsnap snapshot " + snapTime.getKey() + " on vsnap " + vsnapClient.getHostAddress() +  " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
				// As in the cloud variant, failures still count toward the number already removed.
				total--;
			}
		}
		
		if (!exceptionList.isEmpty() || exceptionList.size() > 0) {
			StringBuffer stringBuf = new StringBuffer();
			for (String exceptionMsg : exceptionList) {
				stringBuf.append(exceptionMsg);
				stringBuf.append("\n");
			}
			condenseResults.setCombinedExceptionList(stringBuf.toString());
		}
		
		condenseResults.setLogicallyDeletedSnapshots(condesedSnapshotIds);
		condenseResults.setSnapshotIdToExceptionMap(snapExceptionMap);
		
		return condenseResults;
	}

	/**
	 * Returns (snapshot id, created time in seconds) pairs, oldest first. An empty prefix list
	 * yields an empty result, so nothing is condensed.
	 */
	private List<AbstractMap.SimpleEntry<String, Long>> filterAndSortSnaps(List<VsnapSnapshot> snapshots, List<String> prefixes) {
		//This method filters the snapshots and keeps only those that match the prefixes
		//and then sorts them based on time, oldest snapshot first
		List<AbstractMap.SimpleEntry<String, Long>> snapNames =
					new ArrayList<AbstractMap.SimpleEntry<String, Long>>();
		for (VsnapSnapshot snapshot : snapshots) {
			String snapName = snapshot.getName();
			for (String prefix : prefixes) {
				// The break after the first matching prefix keeps a snapshot from being added
				// twice when several prefixes match it.
				if (snapName.startsWith(prefix)) {
					String created  = snapshot.getTime_created();
					try {
						// A snapshot whose time_created is not a number is silently left out, and
						// that snapshot is never condensed.
						long cTime = Long.parseLong(created);
						snapNames.add(new AbstractMap.SimpleEntry<>(snapshot.getSnapshot_Id(), cTime));
						break;
					} catch(Exception e) {
					}
				}
			}
		}
		
		Collections.sort(snapNames, new Comparator<AbstractMap.SimpleEntry<String, Long>>() {
			   public int compare(AbstractMap.SimpleEntry<String, Long> s1,
					   AbstractMap.SimpleEntry<String, Long> s2) {
			     // Ascending by time. Both condense loops depend on this order for their early
			     // break and for keeping the newest snapshots.
			     return s1.getValue().compareTo(s2.getValue());
			   }
			});
		return snapNames;
	}
	
	public List<VsnapHost.MappedLuns> getMappedLunsForHost(String hostId) throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
		// getHost reports an unknown host with its own exceptions before the mapped LUNs are read.
		VsnapStorageHost host = (VsnapStorageHost)this.getHost(hostId);
		VsnapHost vHost = host.getVnspaHost();
		List<VsnapHost.MappedLuns> mappedLuns = vHost.getMapped_luns();
		return mappedLuns;
	}
	
	public List<VsnapStorageDisk> getVsnapDisk(boolean unused) throws StorageException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			// With unused set, only disks the server reports as unused are listed. Otherwise every
			// disk is listed.
			if(unused){
				params.put("used_as", "unused");
			}
			logger.info("Get disks list from vsnap " + storageName);
			List<VsnapDisk> disks = connect.getObjectList("disk", params, VsnapDisk.class, false);
			if (disks == null || disks.isEmpty())
				return new ArrayList<VsnapStorageDisk>();
			List<VsnapStorageDisk> vsnapstorageDisks = new ArrayList<VsnapStorageDisk>();
			for (VsnapDisk disk : disks) {
				vsnapstorageDisks.add(new VsnapStorageDisk(this,disk));
			}
			return vsnapstorageDisks;
		} catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get torage volumes for server. " + e.getMessage(), e);
		}
	}
	
	public VsnapMapLun mapLun(String volumeId, String hostId) throws StorageLunGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapMapLunParam param = new VsnapMapLunParam();
			// This check is inside the try, so its exception is caught below and rethrown with the
			// generic mapping message wrapped around it.
			if (volumeId == null || hostId == null)
				throw new StorageLunGetException("Failed to map the lun to host, host or lun is not specified");
			param.setHost_id(hostId);
			VsnapMapLun mapLun =  (VsnapMapLun)conn.createTargetObjectOnBaseObject("volume", volumeId, "map", null, param, VsnapMapLun.class, null, true);
			return mapLun;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " + e);
			// The original exception goes into the message text only and is not attached as the
			// cause.
			throw new StorageLunGetException("Failed to create mapping between lun and host reason: " + e);
		}
	}

	@Override
	public VsnapMapLun mapCloudLun(String volumeId, String hostId, String partnerType, String partnerId) throws StorageLunGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapMapLunParam param = new VsnapMapLunParam();
			if (volumeId == null || hostId == null || partnerId == null) {
				throw new StorageLunGetException("Failed to map the lun to host, host or lun or partner ID is not specified");
			}
			param.setHost_id(hostId);
			Map<String, Object> queryParams = new HashMap<String, Object>();
			// partner_type is sent only when given, so the server's default applies when it is
			// null.
			if (partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			VsnapMapLun mapLun =  (VsnapMapLun)conn.createTargetObjectOnBaseObject("partner", partnerId, "volume", volumeId, "map", param, VsnapMapLun.class, queryParams, true);
			return mapLun;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " + e);
			throw new StorageLunGetException("Failed to create mapping between lun and host reason: " + e);
		} 
	}
}
