/*
 * Supplies a fallback for every StorageVolume operation, so a volume type only has to override
 * what its storage supports. The methods fall into two groups. A few identity and lookup methods
 * return null: storage, server and site ids, offloaded and cloud snapshots, vVol id, and volume
 * group id and name. Every other method throws StorageNotSupportedException, built from the
 * storage type, the interface-name constant and the caller method name. The constructor passes its
 * four values to StorageObjectImpl, and no method here reads or writes a field, so no call order
 * is needed.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default volume implementation: most operations throw StorageNotSupportedException
 * and are meant to be overridden by vendor-specific volumes.
 */
public class StorageVolumeBase extends StorageObjectImpl implements
		StorageVolume {

	private static final Logger logger = LoggerFactory.getLogger(StorageVolumeBase.class);
	
	/**
	 * Hands key, id, name and type to StorageObjectImpl unchanged and stores nothing locally. Any
	 * value a subclass needs from these four must come back through the superclass, not from
	 * fields declared here.
	 */
	public StorageVolumeBase(String key, String id, String name,
			String type) {
		super(key, id, name, type);
	}

	
	/**
	 * Used as the second argument of every StorageNotSupportedException raised in this class, so
	 * each error names the StorageVolume interface next to the storage type. A subclass throwing
	 * the same exception can pass this constant to keep its messages alike.
	 */
	public static final String STORAGE_INTERFACE_NAME="StorageVolume";
	
	
	/**
	 * Returns null instead of throwing, so generic code can ask any volume for its storage id
	 * without a try block. A null result means this default was reached, and callers must check
	 * for it before use.
	 */
	@Override
	public String getStorageId() {
		return null;
	}

	/**
	 * Same null default as getStorageId. A caller that keys on the server id gets null, not an
	 * exception, when a subclass leaves this unimplemented.
	 */
	@Override
	public String getStorageServerId() {
		return null;
	}

	/**
	 * Null default, like the two ids above. It is the last identity getter that stays quiet; the
	 * getters after it throw.
	 */
	@Override
	public String getSiteId() {

		return null;
	}

	/**
	 * StorageNotSupportedException is thrown with no throws clause, so it must be unchecked. It
	 * escapes any catch that handles only the checked storage exceptions declared on other
	 * methods. Its first argument comes from getStorageType(), which this class does not define
	 * itself.
	 */
	@Override
	public String getStorageVolumeType() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String getStorageServerKey() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String getStorageName() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String getStorageVendor() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String[] getStorageDiskIds() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	/**
	 * Primitive return types (this, getSize, getUsedSize, isThinProvisioned) cannot fall back to
	 * null as the id getters do, so they throw like the rest. Code that validates names against a
	 * maximum length must handle the exception for types that leave this in place.
	 */
	@Override
	public int getMaxNameLength() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public long getSize() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public long getUsedSize() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	/**
	 * The two declared checked exceptions are never raised by this default. The unchecked error is
	 * thrown before newSize is read, so a zero, negative or huge size all give the same result.
	 */
	@Override
	public long resize(long newSize) throws StorageConnectionException,
			StorageVolumeResizeException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public boolean isThinProvisioned() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String getServerGroupKey() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());		
	}

	@Override
	public String getStoragePoolId() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public Date getCreationTime() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageCatalogVolume getCatalogObject() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Throws before snapshotId is examined, so a null or unknown id never leads to
	 * StorageSnapshotNotFoundException here, although the signature allows it.
	 */
	@Override
	public StorageSnapshot getSnapshot(String snapshotId)
			throws StorageConnectionException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Lookup by name behaves like lookup by id: snapshotName is never read and the same unchecked
	 * error is thrown.
	 */
	@Override
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageSnapshot getParentSnapshot()
			throws StorageConnectionException, StorageSnaspshotGetException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * clone returns one StorageVolume, while cloneSnapshot returns an array for the same parameter
	 * list. Both defaults throw without touching snapshot or serverGroupKeys, so a subclass may
	 * implement one and leave the other throwing.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name,
			String[] serverGroupKeys, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot,
			String name, String[] serverGroupKeys,
			boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Throws rather than doing nothing. A caller expecting the volume to be removed gets an
	 * exception instead of a silent no-op on a type that does not override this.
	 */
	@Override
	public void destroy() throws StorageConnectionException,
			StorageVolumeDestroyException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Nothing is mounted before the exception, so unmountNfs or unmountCifs need not be called
	 * after this default fails; both of those throw here as well.
	 */
	@Override
	public String mount(String path) throws StorageConnectionException,
			StorageVolumeMountException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageVolumeMounter getVolumeMounter()
			throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageLun[] getLuns() throws StorageConnectionException,
			StorageLunGetException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Capability queries throw instead of answering false. Code that checks isRevertSupported or
	 * getSplitSupported before acting must catch the exception for volume types that override
	 * neither.
	 */
	@Override
	public boolean isRevertSupported() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public SplitSupport getSplitSupported() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException,
			StorageVolumeSplitException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException,
			StorageSnaspshotGetException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * The boxed Boolean flags may be null, but this default reads none of them and throws the same
	 * way whatever they hold.
	 */
	@Override
	public StorageSnapshot createSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			Boolean stretchVolume, SafeguardParams safeguardParams)
			throws StorageConnectionException, StorageSnaspshotCreateException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId,
			Map<String, Object> updateParams)
			throws StorageConnectionException, StorageSnaspshotUpdateException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnaspshotCreateException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Two overloads exist. One selects snapshots by age in days and instance count and returns a
	 * Long; the other takes an explicit condenseTime and returns nothing. Both throw here, so a
	 * subclass that overrides only one leaves the other throwing.
	 */
	@Override
	public Long condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes)
			throws StorageConnectionException,
			StorageSnapshotCondenseException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}
	
	@Override
	public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime)
			throws StorageConnectionException,
			StorageSnapshotCondenseException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}


	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException,
			StorageVolumeUnmountException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public void unmountNfs(String path)
			throws StorageConnectionException, StorageVolumeUnmountException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name,
			String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException,
			StorageFileRestoreException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * prepareAsyncSnapshot, startAsyncSnapshot, getAsyncSnapshot and destroyAsyncSnapshot each
	 * throw on their own. The base keeps no pending-snapshot state, so any ordering among them
	 * must be enforced by an overriding class.
	 */
	@Override
	public void prepareAsyncSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			Boolean stretchVolume, StorageParams params,
			SafeguardParams safeguardParams)
			throws StorageConnectionException, StorageSnapshotPrepareException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageSnapshot getAsyncSnapshot()
			throws StorageConnectionException, StorageSnaspshotGetException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params)
			throws StorageConnectionException,
			StorageSnapshotDestroyException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Declares both a LUN-unmap and an unmount exception, but this default raises only the
	 * unchecked not-supported error.
	 */
	@Override
	public void removeClientAcess() throws StorageConnectionException,
			StorageLunUnmapException, StorageVolumeUnmountException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}

	/**
	 * Both replication methods below ignore their session, pool and target arguments. A null
	 * session produces the same not-supported error as a valid one.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicationVolume createReplication(String name,
			String prefix, StoragePool pool, StorageVolume targetVolume,
			StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationCreateException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Answers a yes/no question by throwing rather than returning false. A caller that treats the
	 * exception as "unsupported" gets the same outcome it would from false.
	 */
	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageNotSupportedException(getStorageType(), STORAGE_INTERFACE_NAME, StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * The incremental-snapshot steps that follow all throw here. These are
	 * createIncSnapshotToMimicCg, StorageIncSnapshotSync, isAlreadyExistingIncFlashcopyMapping,
	 * startSyncDataToIncrementalVolume and waitForSyncToComplete. The base therefore imposes no
	 * sequence among them.
	 */
	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnaspshotCreateException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());

	}
	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
			throws StorageConnectionException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * The isalreadyExists flag and fcMappingId are not consulted; the exception is raised whatever
	 * they hold.
	 */
	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists,String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists,String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageNotSupportedException(getStorageType(),STORAGE_INTERFACE_NAME,StorageNotSupportedException.getCallerMethodName());
	}
	
	/**
	 * From here to the end, every method returns null instead of throwing. Offload,
	 * cloud-snapshot, vVol and volume-group lookups can be called on any volume type without an
	 * exception, so callers must treat null as absent.
	 */
	@Override
	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}

	/**
	 * Returns a List despite its is-prefix, and this default gives null rather than an empty list.
	 * Code that iterates the result must null-check it first.
	 */
	@Override
	public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		return null;
	}


	/**
	 * Null default, so a volume without vVol backing reports no id instead of failing.
	 */
	@Override
	public String getVVolId() {
		return null;
	}


	/**
	 * Volume-group id defaults to null, matching getVolumeGroupName below. Callers cannot tell an
	 * ungrouped volume from an unimplemented lookup.
	 */
	@Override
	public String getVolumeGroupId() {
		return null;
	}


	@Override
	public String getVolumeGroupName() {
		return null;
	}

}
