/*
 * Wraps one volume record from the storage service client so it can be used through the generic
 * StorageVolume contract. Getters read the wrapped Volume record and the owning server. Actions go
 * through the server's client factory (volume, snapshot, relationship and assignment clients), and
 * their results are wrapped as OssmStorageVolume, OssmStorageSnapshot, OssmStorageReplication,
 * OssmStorageLun or OssmStorageVolumeMounter objects. Client failures are turned into the
 * interface's checked exception types by OssmExceptionFactory.throwEx. The replication helpers
 * find relationships to a target server, reuse or create group membership, and pick the snapshots
 * still to copy by comparing creation times against the relationship's last successful snapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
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
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Volume;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmAssignmentException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.SyncStorageVolumeCloneTask;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStorageVolume extends OssmBaseStoragePathObject implements StorageVolume {

	/**
	 * Shared by all instances; it receives both plain log lines and the job-log entries written
	 * through LogUtil.
	 */
	private static final Logger logger = LoggerFactory.getLogger(OssmStorageVolume.class);
	
	/**
	 * Typed as OssmStorageServer so that clientFactory() and getKey() can be reached without
	 * casting; every client call in this class starts from this reference.
	 */
	private final OssmStorageServer server;
	/**
	 * Raw client record this wrapper describes. Final, so the class never swaps it; the getters
	 * report whatever this object holds when they are called.
	 */
	private final Volume volume;

	public OssmStorageVolume(OssmStorageServer server, Volume volume) {
		// The volume id and name are handed to the base path object, so getId() and getName()
		// later return them; a null volume fails here with a NullPointerException before any field
		// is set.
		super(server, StorageObjectType.VOLUME, volume.getVolumeId(), volume.getName());
		this.server = server;
		this.volume = volume;
	}

	public Volume volume() {
		return volume;
	}
	
	@Override
	public String getStorageVolumeType() {
		return volume.getType();
	}

	@Override
	public String getStorageVolumeLogType() {
		return null;
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getStorageName() {
		// Reads the name from the server's own underlying record, not from the volume.
		return server.getServer().getName();
	}

	@Override
	public String getStorageVendor() {
		return volume.getVendor();
	}

	@Override
	public String[] getStorageDiskIds() {
		// Returns a one-element array holding only the volume serial.
		return new String[] { volume.getSerial() };
	}

	@Override
	public int getMaxNameLength() {
		return volume.getMaxNameLength();
	}

	@Override
	public long getSize() {
		return volume.getSize();
	}

	@Override
	public long getUsedSize() {
		return volume.getSize();
	}

	@Override
	public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException {
		return 0;
	}

	@Override
	public boolean isThinProvisioned() {
		return true;
	}

	@Override
	public String getServerGroupKey() {
		return "";
	}

	@Override
	public String getStoragePoolId() {
		// Converts the pool id with toString(), so a volume record without a pool id raises a
		// NullPointerException here.
		return volume.getPoolId().toString();
	}

	@Override
	public Date getCreationTime() {
		// The service reports creation time as a string; OssmStorageUtil converts it to a Date.
		return OssmStorageUtil.timeStringToDate(volume.getCreationTime());
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		// Passes both this wrapper and the raw record, plus the storage and server from the base
		// class, so the catalog entry can draw on either view.
		return StorageCatalogUtil.getVolumeCatalogObject(this, volume, getStorage(), getServer());
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Both public snapshot lookups route through the two-argument overload below.
		return getSnapshot(snapshotId, false);
	}
	@Override
	public StorageSnapshot getSnapshotByName(String snapshotName, String volumeId)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		return getSnapshot(snapshotName, true);
	}

	public StorageSnapshot getSnapshot(String snapshotId, boolean isName)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// The lookup is server-wide by id rather than scoped to this volume, with null passed as
		// the second argument.
		return getServer().getSnapshot(snapshotId, null);
	}

	@Override
	public String formatToSnapshotName(String jobSnapShotName) {
		// Job snapshot names are used unchanged as storage snapshot names.
		return jobSnapShotName;
	}

	@Override
	public StorageSnapshot getParentSnapshot()
			throws StorageConnectionException, StorageSnapshotGetException {

		// UnsupportedOperationException is unchecked, so it is absent from the throws clause and
		// reaches callers as a runtime exception; the same holds for every method in this class
		// that throws it.
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
			boolean isInstantSplit) throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {

		try {
			VolumeClient client = clientFactory().volumeClient();
			// The wrapper id is first reduced by OssmStorageUtil.getId and then parsed as a Long;
			// a non-numeric result throws NumberFormatException, which the catch below maps to
			// StorageVolumeCloneException.
			Long snapshotId = Long.valueOf(OssmStorageUtil.getId(snapshot.getId()));
			Volume clone = client.createCloneVolume(name, snapshotId, "filesystem");
			// The clone is wrapped with the same server as the source, so later calls on it go
			// through the same client factory.
			StorageVolume storageClone = new OssmStorageVolume(this.server, clone);
			return storageClone;
		} catch (Exception e) {
			// throwEx returns Object; the cast lets this catch branch act as the method's return.
			return (StorageVolume) OssmExceptionFactory.throwEx(this, e, StorageVolumeCloneException.class);
		}
	}

	@Override
	public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name,
			String[] serverGroups, boolean isInstantSplit)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Delegates to SyncStorageVolumeCloneTask, passing this volume so the task can call clone
		// on it.
		return SyncStorageVolumeCloneTask.create(this, snapshot, name, serverGroups, isInstantSplit);
	}

	@Override
	public void destroy(boolean forced, boolean deleteRelationships) throws StorageConnectionException, StorageVolumeDestroyException {
		try {
			try {
				// Relationships are removed before the volume. A failure here is only logged, so
				// the volume delete below is still attempted.
				destroyAllReplicationOnVolume(null);
			} catch (Exception e) {
				logger.info("Failed to destroy relationship", e);
			}
			VolumeClient client = clientFactory().volumeClient();
			client.delete(getId());
		} catch (Exception e) {
			// Any failure of the delete, including one from obtaining the client, is mapped to
			// StorageVolumeDestroyException.
			OssmExceptionFactory.throwEx(this, e, StorageVolumeDestroyException.class);
		}
	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
		
		try {
			SnapshotClient client = clientFactory().snapshotClient();
			// Snapshots are listed by this volume's id, and each one is wrapped with the
			// base-class server.
			List<? extends Snapshot> snapshots = client.getSnapshotsForVolume(volume.getVolumeId());
			StorageSnapshot[] result = snapshots.stream().map(snapshot -> new OssmStorageSnapshot(getServer(), snapshot)).toArray(StorageSnapshot[]::new);
			return result;
		}
		catch (NotFoundRestException e) {
			// A not-found response is treated as a volume with no snapshots, so callers get an
			// empty array rather than an exception; getSnapshotsToReplicate depends on this when
			// it checks for an empty result.
			return new StorageSnapshot[0];
		}
		catch (Exception e) {
			return (StorageSnapshot[]) OssmExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
		}
		
	}

	@Override
	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId,
		Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotCreateException {
		try {
			SnapshotClient client = clientFactory().snapshotClient();
			// Only the volume id and the snapshot name are sent to the service.
			Snapshot snapshot = client.createSnapshotsForVolume(volume.getVolumeId(), snapshotName);
			StorageSnapshot storageSnapshot = new OssmStorageSnapshot(getServer(), snapshot);
			return storageSnapshot;
		}
		catch (Exception e) {
			return (StorageSnapshot) OssmExceptionFactory.throwEx(this, e, StorageSnapshotCreateException.class);
		}
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId,
			Map<String, Object> updateParams)
			throws StorageConnectionException, StorageSnapshotUpdateException {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays,
			int numInstances, List<String> snapshotPrefixes)
			throws StorageConnectionException, StorageSnapshotCondenseException {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name,
			String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId,
			Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotPrepareException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageSnapshot getAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotGetException {

		throw new UnsupportedOperationException();

	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotLockedException {
		
		throw new UnsupportedOperationException();

	}

	@Override
	public void cleanupAsyncSnap(StorageParams params)
			throws StorageConnectionException, StorageSnapshotLockedException {
		
		throw new UnsupportedOperationException();

	}

	@Override
	public void removeClientAcess() throws StorageConnectionException,
			StorageLunUnmapException, StorageVolumeUnmountException {
	}

	@Override
	public SplitSupport getSplitSupported() {
		// Clones made by clone() are reported as needing no split step; split() itself throws.
		return SplitSupport.NOT_NEEDED;
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException,
			StorageVolumeSplitException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void unmountCifs(String shareName)
			throws StorageConnectionException, StorageVolumeUnmountException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException,
			StorageVolumeUnmountException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {

		throw new UnsupportedOperationException();
	}

	@Override
	public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		try {
			// The mounter is built for this volume with no share type, and mount() must run before
			// getMountedPath() so that the path is set.
			StorageVolumeMounter volumeMounter = getVolumeMounter(this, null);
			volumeMounter.mount();
			
			return volumeMounter.getMountedPath();
		} catch (Exception e) {
			return (String) OssmExceptionFactory.throwEx(this, e, StorageVolumeMountException.class);
		}
	}

	@Override
	public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String storageShareType)
			throws StorageConnectionException, StorageVolumeMountException {

		// A new mounter bound to this wrapper is built on each call; no mounter state is kept on
		// the volume.
		OssmStorageVolumeMounter volumeMounter = new OssmStorageVolumeMounter(this);
		return volumeMounter;
	}

	@Override
	public StorageLun[] getLuns() throws StorageConnectionException,
			StorageLunGetException {

		// The whole volume is exposed as a single LUN, so the array always has length one.
		StorageLun[] luns = new StorageLun[1];
		luns[0] = new OssmStorageLun(this);

		return luns;
	}

	@Override
	public StorageLun getLun(String lunId) throws StorageConnectionException,
			StorageLunGetException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String snapshotName,
			String storageIncPoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotCreateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume createReplication(String name,
			String prefix, StoragePool pool,
			StorageVolume targetVolume, StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationCreateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		return false;
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName,
			String incStoragePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotCreateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId,
			String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
			throws StorageConnectionException {

		return false;
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId,
			boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId,
			boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume prepareVolumeReplicationAsync(
			StoragePool pool, StorageVolume targetVolume,
			StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationCreateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume createReplication(
			StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationCreateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams options)
			throws StorageConnectionException,
			StorageReplicationGetException, StorageReplicationCreateException,
			StoragePoolGetException, StorageOffloadException {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasReplicationRelationshipOnVolume(String partnerType)
			throws StorageConnectionException, StoragePoolGetException {
		return false;
	}

	@Override
	public void destroyAllReplicationOnVolume(String partnerType) {
		// Removes every relationship of this volume in a single client call; destroy() calls this
		// with a null partner type.
		server.clientFactory().volumeClient().deleteAllRelationshipOnVolume(volume.getVolumeId());
	}

	@Override
	public void destroyStorageReplicationOnVolume(String storageReplicationId,
			String partnerType) throws StorageReplicationDeleteException {
		// Removes the one relationship with the given id by calling the volume client with this
		// volume's id.
		server.clientFactory().volumeClient().deleteVolumeReplicationRelationshipFromGroup(volume.getVolumeId(), storageReplicationId);
	}

	@Override
	public String getOffloadPartnerId() {
		return null;
	}

	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}

	@Override
	public StorageVolume updateVolume(StorageVolumeUpdateParam updateParams)
			throws StorageVolumeNotFoundException, StorageVolumeUpdateException {

		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean isSyncWrite() {
		return false;
	}

	@Override
	public StorageFolder getStorageFolder(String path)
			throws StorageFolderPathException {

		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getHostIds() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
	
	@Override
	public StorageReplication getStorageReplicationToTargetServer(
			StorageServer targetServer, StorageReplication.ReplicationParams options) {

		List<Relationship> replications;
		// Lists all relationships on this volume, then keeps the first one whose remote address
		// matches the target host.
		replications = server.clientFactory().relationshipClient().getVolumeRelationships(volume.getVolumeId());

		// Null entries are skipped, and the address match ignores case. findAny does not fix which
		// match is returned when several relationships point at the same host.
		Optional<Relationship> res = replications.stream().filter(r -> r != null && r.getRemoteAddress().equalsIgnoreCase(targetServer.getHostAddress())).findAny();
		if (res.isPresent())
			return new OssmStorageReplication(getServer(), (OssmStorageServer)targetServer, res.get());

		// Null means this volume has no relationship to that host.
		return null;
	}

	@Override
	public void assignStorageProxy(String proxyAgentId) {
		// The volume id and proxy agent id are recorded in the job log before the assignment is
		// attempted.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ASSIGN_STORAGE_PROXY, new Object[] { volume.getVolumeId(), proxyAgentId });
		try {
			server.clientFactory().assignmentClient().createAssignment(volume.getVolumeId(), proxyAgentId);
		}
		catch (Exception e) {
			// One recovery attempt is made: retryAssignment deletes any existing assignment and
			// assigns again. If that works, the first failure is swallowed.
			if (retryAssignment(proxyAgentId))
				return;

			// The logged message and the wrapped cause both come from the first failure, not from
			// the retry.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_ASSIGN_STORAGE_PROXY, new Object[] { e.getMessage() });
			throw new OssmAssignmentException("Failed to assign ossm volume", e);
		}
	}

	/**
	 * Returns true only if the second createAssignment succeeds. On false, it has also tried to
	 * delete the assignment so that no half-made assignment is left behind.
	 */
	private boolean retryAssignment(String proxyAgentId) {
		try {
			// A failed unassign is only logged, because the volume may simply have had no
			// assignment to delete.
			server.clientFactory().assignmentClient().deleteAssignment(volume.getVolumeId());
		}
		catch (Exception e1) {
			logger.info("Error unassigning for retry", e1);
		}

		try {
			server.clientFactory().assignmentClient().createAssignment(volume.getVolumeId(), proxyAgentId);
			return true;
		}
		catch (Exception e2) {
			try {
				logger.info("Error retrying assignment", e2);
				// Cleanup after a failed retry; errors here are logged so that the false result
				// still reaches the caller.
				server.clientFactory().assignmentClient().deleteAssignment(volume.getVolumeId());
			}
			catch (Exception e3) {
				logger.info("Error unassigning failed retry", e3);
			}
			return false;
		}
	}

	@Override
	public void removeStorageProxy() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVE_STORAGE_PROXY_ASSIGNMENT, new Object[] { volume.getVolumeId() });
		try {
			// Unlike assignStorageProxy, removal has no retry; any client failure is wrapped at
			// once in OssmAssignmentException.
			server.clientFactory().assignmentClient().deleteAssignment(volume.getVolumeId());
		}
		catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_REMOVE_STORAGE_PROXY_ASSIGNMENT, new Object[] { e.getMessage() });
			throw new OssmAssignmentException("Failed remove ossm volume assignment", e);
		}
	}
	
	@Override
	public boolean requiresStorageProxy() {
		// Each volume requires a proxy, which is why assignStorageProxy and removeStorageProxy are
		// implemented here.
		return true;
	}

	@Override
	public String getNfsType() {
		// The same fixed NFS type string is returned for every volume.
		return "NFS41";
	}

	@Override
	public StorageReplication addVolumeToRreplicationGroup(StorageServer targetServer, String volumeGroupId) {
		// Stays null when the service returns no relationship or one without an id, so null is a
		// possible result.
		StorageReplication storageReplication = null;
		// Existing group relationships are checked first, so a volume already in the group is
		// reused rather than added a second time.
		List<Relationship> relationships = server.clientFactory().relationshipClient().getVolumeGroupRelationships(volumeGroupId);
		Optional<Relationship> res = relationships.stream().filter(r -> r != null && r.getVolumeGroupId()==Long.valueOf(volumeGroupId) && r.getVolumeId() == Long.valueOf(volume.getVolumeId())).findAny();
		if (res.isPresent()) {
			storageReplication = new OssmStorageReplication(getServer(), (OssmStorageServer)targetServer, res.get());
			return storageReplication;		
		}
		try {
			// Only when no matching relationship exists is the volume added to the group; the
			// returned relationship must carry an id to be wrapped.
			Relationship relationship = server.clientFactory().volumeClient().addVolumeToGroup(volume.getVolumeId(), volumeGroupId);
			if (relationship != null && relationship.getRelationshipId()!= null) {
				storageReplication = new OssmStorageReplication(getServer(), (OssmStorageServer)targetServer, relationship);
			}
		}catch(Exception e) {
			// Failures are mapped to StorageReplicationCreateException, and storageReplication
			// stays null if control returns here.
			OssmExceptionFactory.throwEx(this, e, StorageReplicationCreateException.class);
		}
		return storageReplication;
	}
	
	/**
	 * Returns the snapshots still to copy to targetStorageVolume. The answer is empty, all
	 * snapshots, or only those created after the last successful replicated snapshot, and it is
	 * decided by the first relationship that passes the checks below.
	 */
	public List<StorageSnapshot> getSnapshotsToReplicate(StorageServer targetServer,StorageVolume targetStorageVolume){
		if (targetServer == null) {
			logger.info("No target Server provided to get replication relationship");
			return Collections.emptyList();
		}
		logger.info("Get replication on vsnap volume " + volume.getName());
		
		// Relationships are read before the snapshot list so that the first-time case can return
		// everything at once.
		List<Relationship> replications = server.clientFactory().relationshipClient().getVolumeRelationships(volume.getVolumeId());
		
		// getSnapshots yields an empty array when the service reports the volume as not found,
		// which takes the empty-list branch below.
		StorageSnapshot[] backedupSnapshots = getSnapshots();
		if (backedupSnapshots == null || backedupSnapshots.length == 0) {
			logger.info("No live snapshot found on source " + getName() + " :"+getId() + " for replication");
			return Collections.emptyList();
		}
		
		if(replications == null || replications.size() == 0) return Arrays.asList(backedupSnapshots); //first time replication is set. Replicate all backedup snapshots
		

		//pick the last succesful replicated snapshot and find the snapshots which were backedup after that time
		if (targetStorageVolume == null) {
			// Without a target volume there is nothing to compare against, so every source
			// snapshot is returned, in the order the service listed them.
			return Arrays.asList(backedupSnapshots);
		}
		for (Relationship replication:replications) {
			// Relationships to a different remote volume are skipped. Ones with no remote volume
			// id are still examined; the id is compared as a string, ignoring case.
			if (replication.getRemoteVolumeId() != null && !String.valueOf(replication.getRemoteVolumeId()).equalsIgnoreCase(targetStorageVolume.getId())) {
				continue;
			}
			// Arrays.asList is backed by the snapshot array, so the sort on the next line reorders
			// backedupSnapList as well; the loop below therefore walks oldest-first.
			List<StorageSnapshot> backedupSnapList = Arrays.asList(backedupSnapshots);
			
			List<StorageSnapshot> backedSortedList = getOldestFristStortedSnapshots(backedupSnapList);
			
			// Filled only by the time comparison below; an empty result means everything has
			// already been replicated.
			List<StorageSnapshot> snapshotsToReplicate  = new ArrayList<StorageSnapshot>();
			try {
				Long lastSuccessSnapId = replication.getLastSuccessSnapshotId();

				// A target volume that is not an OssmStorageVolume fails this cast; the catch
				// below logs it and moves on to the next relationship.
				OssmStorageVolume targetVol = (OssmStorageVolume) targetStorageVolume;
				if (targetVol == null) continue;
				//get replicated volume and snapshots
				StorageVolume targetVolume = null;
				try {
					// The target volume is looked up by the relationship's remote id on the target
					// server. If it is missing, the method returns the full sorted list so that a
					// complete replication is done.
					targetVolume = targetServer.getVolume(String.valueOf(replication.getRemoteVolumeId()), null);
				}catch(StorageVolumeNotFoundException e) {
					logger.info("Unable to find ossm target volume for previous replication "+replication.getRemoteVolumeId());
					return backedSortedList;
				}
				if (targetVolume == null) continue;
				
				targetVol = (OssmStorageVolume) targetVolume;

				StorageSnapshot[] replicatedSnaphots  = targetVol.getSnapshots();
				if (replicatedSnaphots == null || replicatedSnaphots.length == 0) return backedSortedList;//nothing yet replicated, send all snapshots
				
				if (lastSuccessSnapId == null) return backedSortedList; //trigger a complete replication
				
				StorageSnapshot lastReplicatedSnap = null;
				
				try {
					// The last successful snapshot is looked up on the source server. If it is not
					// found, the variable stays null, which leads to a full replication.
					lastReplicatedSnap = server.getSnapshot(String.valueOf(lastSuccessSnapId), null);
				}catch(StorageSnapshotNotFoundException e) {
					logger.info("Last replicated snapshot snot found on ossm Storage "+server.getName()+" snapshot id"+lastSuccessSnapId);
					//nothing replicated, we should trigger complete replication
				}
				
				if (lastReplicatedSnap == null)  return backedSortedList;
				
				
				for (StorageSnapshot backedSnapshot:backedupSnapList) {
					boolean isReplicated = false;
					// Uses a strict after(), so a snapshot with the same creation time as the last
					// replicated one counts as replicated. For example, with the last replicated
					// snapshot at 10:00 and source snapshots at 09:00, 10:00 and 11:00, only 11:00
					// is selected.
					if (backedSnapshot.getCreationTime().after(lastReplicatedSnap.getCreationTime())) {
						isReplicated = false;
					} else {
						isReplicated = true;
					}
					if(!isReplicated) {
						snapshotsToReplicate.add(backedSnapshot);
					}
				
				}
				
			}catch(Exception e) {
				// Any failure for this relationship, including a failed cast, is logged and the
				// next relationship is tried.
				logger.info("Exception occured while getting relationship info on volume "+this.volume.getName()+" reason "+e);
				continue;
			}
			// Returns after the first relationship that gets this far, even when the list is
			// empty; later relationships are not consulted.
			return snapshotsToReplicate;
		}
		
		// Reached only when every relationship was skipped or failed.
		return Collections.emptyList();
	}
	
	/**
	 * Sorts the given list in place and returns that same list, so the caller's list is reordered;
	 * a null list is returned unchanged.
	 */
	private List<StorageSnapshot> getOldestFristStortedSnapshots(List<StorageSnapshot> snapshots) {
		if (snapshots != null) { 	
			Collections.sort( snapshots, new Comparator<StorageSnapshot>()
			{
			    public int compare(StorageSnapshot fc1, StorageSnapshot fc2 )
			    {
			    	// Ordering rule: null snapshots first, then snapshots with no creation time,
			    	// then ascending creation time. For example, [11:00, null, no-time, 09:00]
			    	// becomes [null, no-time, 09:00, 11:00].
			    	if (fc1 != null && fc2 != null ) {
			    		
			    			if (fc1.getCreationTime() == null)
			    				return fc2.getCreationTime() == null ? 0 : -1;
	
			    			if (fc2.getCreationTime() == null)
			    				return 1;

			    			return fc1.getCreationTime().compareTo( fc2.getCreationTime() );
			    	} else if (fc1==null) {
			    	    // Two nulls compare equal; a lone null sorts before any snapshot.
			    	    return fc2 == null ? 0 : -1;
			    	} else if (fc2==null) {
			    	    return 1;
			    	} 
					return 0; 
			    }
			});
		}
		return snapshots;
	}
}
