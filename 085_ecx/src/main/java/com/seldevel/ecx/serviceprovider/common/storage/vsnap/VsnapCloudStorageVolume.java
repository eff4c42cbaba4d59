/*
 * Wraps a vSnap volume whose partner type is cloud and sends snapshot lookup, cloning, deletion,
 * condensing, share mounting and LUN mapping to cloud-specific calls on the VsnapStorageServer.
 * Each of these calls is keyed by the partner type and partner id that the constructor captures.
 * The constructor rejects any volume that is not a cloud partner or has no partner id, so later
 * calls can rely on both being set. Cloning works only asynchronously: cloneAsync starts a cloud
 * session and returns a VsnapCloudStorageVolumeCloneTask that the caller polls, while the
 * synchronous clone always fails. Mounting goes through VsnapCloudStorageVolumeMounter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapCloudStorageVolume extends VsnapStorageVolume
{

	private static final Logger logger = LoggerFactory
			.getLogger(VsnapCloudStorageVolume.class);

	public VsnapCloudStorageVolume(VsnapStorageServer storageServer,
			VsnapVolume volume) throws StorageException {
		super(storageServer, volume);
		partnerType = volume.getPartner_type();
		// The comparison ignores case, so "Cloud" or "CLOUD" pass; a null or any other partner
		// type stops construction with a StorageException.
		if (partnerType == null
				|| !this.volume.getPartner_type().equalsIgnoreCase(
						"cloud")) {
			throw new StorageException(getStorage(), getServer(),
					"Problem creating vSnap cloud storage volume ", null);
		}
		// A missing partner id is logged with the server name before construction fails, because
		// the snapshot, destroy and condense calls below all pass it to the server.
		if (volume.getPartner_id() == null) {
			logger.info(" For storage server " + getServer().getName()
					+ " vSnap cloud volume is missing partnerId ");
			throw new StorageException(getStorage(), getServer(),
					"vSnap cloud volume is missing partnerId ", null);
		}
		partnerId = volume.getPartner_id();
	}

	/**
	 * Reads the partner id from the wrapped volume on each call; cloneAsync, destroy, mapLun and
	 * the mounter use it to address the cloud partner.
	 */
	@Override
	public String getOffloadPartnerId()
	{

		return this.volume.getPartner_id();
	}
	
	public String getCloudPartnerPath() {
		return this.volume.getParent_path();
	}
	
	public String getCloudLatestSnapshotVersionOnVolume() {
		return this.volume.getLatest_snap_version();
	}


	/**
	 * Builds the catalog entry from this volume together with its vSnap file system, storage and
	 * server.
	 */
	@Override
	public PluginStorageCatalogVolume getCatalogObject()
	{
		return StorageCatalogUtil.getVolumeCatalogObject(this, getVsnapFileSystem(), getStorage(), getServer());
	}


	/**
	 * Looks the snapshot up by id on the cloud partner and passes null for the name;
	 * getSnapshotByName below makes the same call with the roles swapped.
	 */
	@Override
	public StorageSnapshot getSnapshot(String snapshotId)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {

		StorageSnapshot snapshot = storageServer.getGenericCloudSnapshotByType(partnerType,partnerId, snapshotId, null);
		return snapshot;
	}

	@Override
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		StorageSnapshot  snapshot = storageServer.getGenericCloudSnapshotByType(partnerType, partnerId, null, snapshotName);
		return snapshot;
	}


	/**
	 * Always throws, because a cloud clone is only created through a cloud session; callers must
	 * use cloneAsync and poll the returned task.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) 
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageVolumeCloneException(getStorage(), getServer(), 
				"Clone of cloud volume needs to be done async", null);
	}

	/**
	 * Lists this volume's replication relationships of type "cloud" and deletes each one that has
	 * an id, passing true as the last flag. Null entries and entries without an id are skipped,
	 * and a null or empty list returns at once. Connection, pool lookup and delete failures are
	 * logged and not rethrown, so a failure ends the loop early and the method returns normally,
	 * leaving later relationships in place.
	 */
	@Override
	public void destroyAllReplicationOnVolume(String partnerType)
	{
		List<VsnapReplicaRelationship> replications  = null;
		try {
			replications  = this.storageServer.getVsnapReplicationRelationships(this.volume.getVolume_id(), "cloud");
			if (replications == null || replications.size() < 1) {
				return;
			}
			for (VsnapReplicaRelationship storageReplication : replications)
			{
				if (storageReplication == null )
				{
					continue;
				}

				if (storageReplication.getReplicaRelationship_id() != null)
				{
					this.storageServer.
					deleteReplicationRelationship(storageReplication.getReplicaRelationship_id(), "cloud", true);
					continue;
				}

			}
		} catch (StorageConnectionException e) {
			logger.info("Unable to destroy replication on volume "+this.getName()+"reason " + e);
		} catch (StoragePoolGetException e) {
			logger.info("Unable to destroy replication on volume "+this.getName()+"reason " + e);
		} catch (StorageReplicationDeleteException e) {
			logger.info("Unable to destroy replication on volume "+this.getName()+"reason " + e);
		}
	}
	/**
	 * Starts a clone of the given snapshot on the cloud partner under the new name and wraps the
	 * returned session in a task; the snapshot must be non-null because its id is read here. Only
	 * a creation failure becomes a StorageVolumeCloneException with the cause message appended,
	 * and other exceptions propagate unchanged. The clone volume itself is known only after the
	 * task's update sees a clone volume id.
	 */
	@Override
	public StorageVolumeCloneTask cloneAsync(
			StorageSnapshot snapshot,
			String name, 
			String[] serverGroups,
			boolean isInstantSplit) 
					throws StorageConnectionException,
					StorageVolumeCloneException, StorageVolumeExistsException,
					StorageVolumeGetException, StorageVolumeNotFoundException,
					StorageSnapshotGetException, StorageSnapshotNotFoundException
	{
		try {
			VsnapCloudSession session = storageServer.createCloneOnCloud(getOffloadPartnerType(), getOffloadPartnerId(), name, snapshot.getId());
			return new VsnapCloudStorageVolumeCloneTask(this, snapshot, session);
		} catch (StorageVolumeCreateException e) {
			logger.info("Clone for cloud snapshot failed reason: " +e);
			throw new StorageVolumeCloneException(getStorage(), getServer(), 
					"Failed to create clone for cloud snapshot "+ e.getMessage(), e);
		}
	}

	/**
	 * Deletes the volume through the cloud partner and forwards the forced and deleteRelationships
	 * flags. Any failure other than not-found, including connection errors, reaches the outer
	 * handler and is rethrown as StorageVolumeDestroyException.
	 */
	@Override
	public void destroy(boolean forced, boolean deleteRelationships)
	throws StorageConnectionException, StorageVolumeDestroyException
	{
		try
		{
			try {

				this.storageServer.deleteGenericCloudVolume(partnerType,getOffloadPartnerId(), 
						volume.getVolume_id(), forced, deleteRelationships);
			} catch (VsnapObjectNotFoundException e) {

				// The server reports the volume as already gone, so this case is logged as a job
				// warning with the volume name and the destroy counts as done; a repeated destroy
				// therefore does not fail.
				LogUtil.jobLog(logger, 
						LogUtil.LogType.WARN, 
						null,
						LogMessages.STORAGE_VOLUME_NOT_FOUND.toString(), 
						new Object[] { volume.getName(), e
						});
			}
		}
		catch (Exception e)
		{
			throw new StorageVolumeDestroyException(getStorage(), getServer(), "Failed to delete storage Volume", e);
		}
	}

	/**
	 * Fetches the snapshots of this volume from the cloud partner; a volume lookup failure is
	 * rethrown as StorageSnapshotGetException naming the volume, so callers see it as a snapshot
	 * error.
	 */
	@Override
	public StorageSnapshot[] getSnapshots()  throws StorageConnectionException, StorageSnapshotGetException
	{
		StorageSnapshot[] snapshots = null;
		try {
			snapshots = storageServer.getGenericCloudSnapshots(partnerType,partnerId, volume.getVolume_id());
		} catch (StorageVolumeGetException e) {
			logger.info("Failed to get Snapshots on cloud Volume " + e);
			throw new StorageSnapshotGetException(getStorage(), getServer(), "Failed to get Snapshots for cloud volume" + volume.getName(),e);
		}


		return snapshots;
	}


	/**
	 * Passes this volume's id, the age and count limits, the name prefixes and the partner type
	 * and id to the server; any exception is logged and rethrown as
	 * StorageSnapshotCondenseException carrying the cause message.
	 */
	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances,
			List<String> snapshotPrefixes) 
					throws StorageConnectionException,
					StorageSnapshotCondenseException {

		try {
			return storageServer.condenseCloudSnapshots(getId(), ageInDays, numInstances, snapshotPrefixes, volume.getPartner_type(), volume.getPartner_id());
		} catch (Exception e)
		{
			String msg = "Failed to condense cloud snapshots on volume " + getName()  + " reason : ";
			logger.info(msg + " " + e);
			throw new StorageSnapshotCondenseException(getStorage(), getServer(), msg + e.getMessage(), e);
		}
	}

	@Override
	public void removeClientAcess()
			throws StorageConnectionException, StorageLunUnmapException,
			StorageVolumeUnmountException {

	}

	/**
	 * Always mounts over NFS. It creates a fresh mounter on each call and returns the path that
	 * mounter reports after mounting.
	 */
	@Override
	public String mount(String path) throws StorageConnectionException,
	StorageVolumeMountException {


		VsnapCloudStorageVolumeMounter volumeMounter = new VsnapCloudStorageVolumeMounter(
				storageServer, this, "nfs");
		volumeMounter.mount();

		return  volumeMounter.getMountedPath();
	}

	/**
	 * Returns a new cloud mounter bound to this volume for the requested share type, without
	 * mounting anything.
	 */
	@Override
	public StorageVolumeMounter getVolumeMounter(StorageVolume volume,
			String storageShareType) throws StorageConnectionException,
	StorageVolumeMountException {
		return new VsnapCloudStorageVolumeMounter(storageServer, this, storageShareType);
	}

	/**
	 * Maps this volume to the host through the cloud partner's type and id.
	 */
	@Override
	public void mapLun(String hostId, Integer lun) throws StorageLunGetException {
		this.storageServer.mapCloudLun(this.getId(), hostId, getOffloadPartnerType(), getOffloadPartnerId());

	}
}
