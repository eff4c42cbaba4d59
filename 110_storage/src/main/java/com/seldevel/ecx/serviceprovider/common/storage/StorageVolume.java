/*
 * Defines the contract every storage volume implementation fulfils: it reports volume properties,
 * looks up and creates snapshots, clones synchronously or through a task, mounts and unmounts
 * shares, manages replication and incremental sync, and classifies offload targets. Default
 * methods let an implementation override only what its backend supports. Optional capabilities
 * answer false, null or an empty list, or do nothing; the replication-group call instead throws.
 * Both cloud checks and the archive check derive from getOffloadPartnerType through CloudStorage,
 * so a volume's offload classification follows entirely from that one partner type. The
 * asynchronous snapshot calls share state, since the start call takes no arguments.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.util.CloudStorage;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface StorageVolume extends StoragePathObject, Offloadable {

	String getStorageVolumeType();

	/**
	 * Defaults to the volume type, so an implementation that does not override this logs under the
	 * same label it reports as its type.
	 */
	default String getStorageVolumeLogType() {
		return getStorageVolumeType();
	}

	String getStorageServerKey();

	String getStorageName();

	String getStorageVendor();

	String[] getStorageDiskIds();

	int getMaxNameLength();

	long getSize();

	long getUsedSize();

	long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException;

	boolean isThinProvisioned();

	String getServerGroupKey();

	String getStoragePoolId();

	@Override
	String getOffloadPartnerId();

	String getOffloadProviderId();

	String getOffloadPartnerType();

	/**
	 * Uses the same CloudStorage test as isCloudOffload, so the two always agree unless one of
	 * them is overridden.
	 */
	default boolean isCloudVolume() {
		return CloudStorage.isCloudPartnerType(getOffloadPartnerType());
	}

	Date getCreationTime();

	PluginStorageCatalogVolume getCatalogObject();

	StorageSnapshot getSnapshot(String id)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException;

	StorageSnapshot getSnapshotByName(String name, String prefix) throws StorageConnectionException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException;

	String formatToSnapshotName(String unique);

	StorageSnapshot getParentSnapshot() throws StorageConnectionException, StorageSnapshotGetException;

	StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException;

	/**
	 * Result of both incremental-snapshot creation methods, bundling the incremental volume, its
	 * freshness flag and the incremental snapshot id.
	 */
	interface StorageIncVolumeInfo {
		StorageVolume getIncVolume();

		boolean isFresh();

		String getIncSnapshotId();
	}

	StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
			boolean isInstantSplit) throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException;

	/**
	 * Only the six-argument cloneAsync below takes this; the default implementation of that method
	 * discards it.
	 */
	public enum RetrievalTier {
		STANDARD, BULK, EXPEDITED
	}

	/**
	 * 
	 * Clones a storage volume asynchronously.
	 *
	 * @param snapshot
	 *            The snapshot to be restored.
	 * @param name
	 *            The new storage volume name.
	 * @param serverGroupKeys
	 *            The server group to which the new volume should be assigned to.
	 * @param isInstantSplit
	 *            If the new volume should be splitted from the source (after
	 *            cloning).
	 * @param paths
	 *            The restore paths of the cloud storage volume.
	 * @param retrievalTier
	 *            The retrieval tier for the cloud storage object.
	 * @return StorageVolumeCloneTask The task object for this asynchronous
	 *         operation
	 * @throws StorageConnectionException
	 * @throws StorageVolumeCloneException
	 * @throws StorageVolumeExistsException
	 * @throws StorageVolumeGetException
	 * @throws StorageVolumeNotFoundException
	 * @throws StorageSnapshotGetException
	 * @throws StorageSnapshotNotFoundException
	 */
	default StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
			boolean isInstantSplit, String[] paths, RetrievalTier retrievalTier)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		// Drops paths and retrievalTier and delegates to the four-argument overload, so a backend
		// that does not override this ignores both; a cloud volume must override it for either
		// value to take effect.
		return cloneAsync(snapshot, name, serverGroupKeys, isInstantSplit);
	}

	/**
	 * Returned by getSplitSupported; callers can check it before calling split() or passing
	 * isInstantSplit to a clone.
	 */
	public enum SplitSupport {
		NONE, ANY_TIME, NOT_NEEDED, FROM_SNAPSHOT
	}

	void destroy(boolean force, boolean destroyAllSnaps) throws StorageConnectionException, StorageVolumeDestroyException;

	String mount(String path) throws StorageConnectionException, StorageVolumeMountException;

	StorageVolumeMounter getVolumeMounter(StorageVolume volume, String format) throws StorageConnectionException, StorageVolumeMountException;

	StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException;

	StorageLun getLun(String id) throws StorageConnectionException, StorageLunGetException;

	SplitSupport getSplitSupported();

	StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException;

	StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException;

	StorageSnapshot createSnapshot(String name, String description, Boolean isPrimary, Boolean readonly,
			StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException;

	StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> snapConfig)
			throws StorageConnectionException, StorageSnapshotUpdateException;

	StorageIncVolumeInfo createIncSnapshot(String snapshotId, String previousSnapshotId, String targetSnapshotName)
			throws StorageConnectionException, StorageSnapshotCreateException;

	StorageCondenseResults condenseSnapshots(int networkBandwidth, int type, List<String> snapshotIds)
			throws StorageConnectionException, StorageSnapshotCondenseException;

	void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException;

	void unmountNfs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException;

	StorageFileRestoreStatus[] restoreFile(String type, String[] nodepathName, String[] sourcepathName,
			StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException;

	void prepareAsyncSnapshot(String snapshotId, String snapshotName, Boolean isPrimary, Boolean readonly,
			StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException;

	/**
	 * Takes no arguments, so the snapshot it starts must come from state held after
	 * prepareAsyncSnapshot; calling it without a prior prepare leaves that state unset.
	 */
	void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException;

	StorageSnapshot getAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotGetException;

	/**
	 * Both asynchronous-snapshot removal methods declare the locked, replication-active,
	 * clone-present and pending exceptions, so callers must expect removal to be refused in any of
	 * those snapshot states.
	 */
	void cleanupAsyncSnap(StorageParams params) throws StorageConnectionException, StorageSnapshotLockedException,
			StorageSnapshotDeleteReplicationActiveException, StorageSnapshotDeleteClonePresentException,
			StorageSnapshotPendingException;

	/**
	 * Unlike cleanupAsyncSnap, this also declares StorageSnapshotDestroyException for a failure of
	 * the destroy itself.
	 */
	void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotLockedException, StorageSnapshotDeleteReplicationActiveException,
			StorageSnapshotDeleteClonePresentException, StorageSnapshotPendingException;

	StorageVolumeRestore getStorageVolumeRestore();

	void removeClientAcess() throws StorageConnectionException, StorageLunUnmapException, StorageVolumeUnmountException;

	@Deprecated
	StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException;

	@Deprecated
	StorageReplicationVolume createReplication(String name, String description, StoragePool targetStoragePool,
			StorageVolume targetVolume, StorageReplication.ReplicationParams rparams)
			throws StorageConnectionException, StorageReplicationCreateException;

	boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException;

	StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotId, String previousSnapshotId,
			String targetSnapshotName) throws StorageConnectionException, StorageSnapshotCreateException;

	void StorageIncSnapshotSync(String sourceVolumeId, String targetVolumeId, String snapshotId)
			throws StorageConnectionException, StorageIncSnapshotSyncException;

	boolean isAlreadyExistingIncFlashcopyMapping(String incMirrorVolume) throws StorageConnectionException;

	void startSyncDataToIncrementalVolume(String incMirrorVolume, boolean isFullSync, String sourceVolumeUid)
			throws StorageConnectionException, StorageIncSnapshotSyncException;

	/**
	 * Takes the same three arguments as startSyncDataToIncrementalVolume, so a caller can pass the
	 * same values to wait on the sync it started.
	 */
	void waitForSyncToComplete(String incMirrorVolume, boolean isFullSync, String sourceVolumeUid)
			throws StorageConnectionException, StorageIncSnapshotSyncException;

	@Deprecated
	StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool pool, StorageVolume targetVolume,
			StorageReplication.ReplicationParams rparams) throws StorageConnectionException, StorageReplicationCreateException;

	/**
	 * Non-deprecated replication creation, taking only the replication parameters rather than an
	 * explicit target pool and volume.
	 */
	StorageReplicationVolume createReplication(StorageReplication.ReplicationParams rparams)
			throws StorageConnectionException, StorageReplicationCreateException;

	StorageReplicationVolume getReplication(StorageReplication.ReplicationParams rparams) throws StorageConnectionException,
			StorageReplicationGetException, StorageReplicationCreateException, StoragePoolGetException, StorageOffloadException;

	void destroyStorageReplicationOnVolume(String replicationId, String relnType)
			throws StorageReplicationDeleteException;

	/**
	 * Declares no checked exceptions, unlike the single-replication variant above, so failures
	 * cannot reach callers as StorageReplicationDeleteException.
	 */
	void destroyAllReplicationOnVolume(String relnType);

	boolean hasReplicationRelationshipOnVolume(String replationId) throws StorageConnectionException, StoragePoolGetException;

	StorageVolume updateVolume(StorageVolumeUpdateParam updateParam) throws StorageVolumeNotFoundException,
			StorageVolumeUpdateException;

	Boolean isSyncWrite();

	StorageFolder getStorageFolder(String name) throws StorageFolderPathException;

	@Override
	default boolean isCloudOffload() {
		// Overrides the Offloadable default with the partner-type test, giving the same answer as
		// isCloudVolume.
		return CloudStorage.isCloudPartnerType(getOffloadPartnerType());
	}

	@Override
	default boolean isArchiveOffload() {
		// Archive classification also rests only on the offload partner type.
		return CloudStorage.isArchivePartnerType(getOffloadPartnerType());
	}

	List<String> getHostIds();

	/**
	 * Always false unless overridden, unlike the one-argument overload, which every implementation
	 * must supply.
	 */
	default boolean hasReplicationRelationshipOnVolume(String replicationId, String partnerType) {
		return false;
	}

	/** The volume group the volume belongs to; null for a volume in none. */
	default String getVolumeGroupName() {
		return null;
	}

	/** The snapshots of that name offloaded to the target; none for a volume with no cloud offload. */
	default List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		return Collections.emptyList();
	}

	/**
	 * An empty list means nothing to replicate, so a backend that does not override this
	 * replicates no snapshots.
	 */
	default List<StorageSnapshot> getSnapshotsToReplicate(StorageServer targetServer, StorageVolume targetStorageVolume) {
		return Collections.emptyList();
	}

	/**
	 * The default getter always answers false and the default setter below discards its value, so
	 * the destroyed flag only works when an implementation overrides both.
	 */
	default boolean isDestroyed() {
		return false;
	}

	default void setDestroyed(boolean destroyed) {
	}

	/**
	 * By default no storage proxy is required, and the assign and remove calls below do nothing.
	 */
	default boolean requiresStorageProxy() {
		return false;
	}

	default void assignStorageProxy(String proxyAgentId) {
	}

	default void removeStorageProxy() {
	}

	/**
	 * Throws UnsupportedOperationException unless overridden, so callers may only use it on
	 * backends that implement replication groups.
	 */
	default StorageReplication addVolumeToRreplicationGroup(StorageServer targetServer, String volumeGroupId) {
		throw new UnsupportedOperationException();
	}

	StorageReplication getStorageReplicationToTargetServer(StorageServer targetServer,
			StorageReplication.ReplicationParams replicationParams);

	/**
	 * Type label used when an implementation does not override it.
	 */
	default String getNfsType() {
		return "NFS";
	}

	/**
	 * Null unless an implementation overrides it.
	 */
	default String getRemoteVolumeId() {
		return null;
	}
}
