/*
 * Supplies a default for every StorageVolume method declared here: each override throws
 * UnsupportedOperationException, so a concrete volume subclass overrides only the operations its
 * storage back end supports and inherits the throwing default for the rest. The constructor tags
 * the object as a volume for BaseStoragePathObject. UnsupportedOperationException is unchecked, so
 * it passes through callers that catch only the declared storage exceptions. A caller should
 * expect it from any method a subclass has not overridden.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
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
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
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

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it is never instantiated itself; a concrete subclass must exist even though every
 * method shown here has a body.
 */
public abstract class BaseStorageVolume extends BaseStoragePathObject implements StorageVolume
{
    /**
     * Passes the key, id, name and storage type to BaseStoragePathObject unchanged; a subclass
     * chooses all four but cannot choose the object type.
     */
    public BaseStorageVolume(String uniqueKey, String id, String name, String storageType)
    {
        // StorageObjectType.VOLUME is fixed here, so every subclass reports itself as a volume
        // whatever arguments it passes.
        super(StorageObjectType.VOLUME, uniqueKey, id, name, storageType);
    }

    /**
     * The descriptive getters from here through getCatalogObject declare no checked exceptions, so
     * an override that has to reach the storage system to answer must wrap any failure in an
     * unchecked exception.
     */
    @Override
    public String getStorageVolumeType()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStorageServerKey()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStorageName()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStorageVendor()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getStorageDiskIds()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a primitive int, so an override cannot report an absent limit as null; the default
     * throws instead of returning any sentinel value.
     */
    @Override
    public int getMaxNameLength()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * getSize and getUsedSize return primitive longs; the default throws rather than returning
     * zero, so a caller cannot mistake an unsupported volume for an empty one.
     */
    @Override
    public long getSize()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getUsedSize()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * An override may throw only StorageConnectionException or StorageVolumeResizeException as
     * checked exceptions, because an overriding method cannot widen the declared list.
     */
    @Override
    public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isThinProvisioned()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getServerGroupKey()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStoragePoolId()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getCreationTime()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public PluginStorageCatalogVolume getCatalogObject()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Snapshot lookups declare StorageSnapshotNotFoundException apart from
     * StorageSnapshotGetException, which lets an override tell an absent snapshot from a failed
     * query; the default throws neither.
     */
    @Override
    public StorageSnapshot getSnapshot(String snapshotId) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes a volumId as well as the name even though it is called on a volume instance; the
     * default reads neither.
     */
    @Override
    public StorageSnapshot getSnapshotByName(String snapshotName, String volumId) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declares no checked exceptions, so an override must build the name without any call that
     * throws a checked storage exception.
     */
    @Override
    public String formatToSnapshotName(String jobSnapShotName) 
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSnapshot getParentSnapshot() throws StorageConnectionException, StorageSnapshotGetException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declares the widest checked-exception list in the class, covering snapshot lookup, volume
     * lookup, existence and clone failures, and an override may throw any subset of it.
     * serverGroupKeys is an array reference, so an override may receive it null or empty.
     */
    @Override
    public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) 
            throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException,
            StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Both flags are primitive booleans, so a caller must choose forced and deleteRelationships
     * explicitly; no null default is possible.
     */
    @Override
    public void destroy(boolean forced, boolean deleteRelationships) throws StorageConnectionException, StorageVolumeDestroyException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String mount(String path) throws StorageConnectionException, StorageVolumeMountException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a StorageVolumeMounter; BaseStorageVolumeMounter in this package is a matching
     * default whose methods also throw, so overriding this method alone does not make mounting
     * work.
     */
    @Override
    public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String storageShareType) throws StorageConnectionException, StorageVolumeMountException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * getLuns and getLun share StorageLunGetException; the default throws rather than returning an
     * empty array or null.
     */
    @Override
    public StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageLun getLun(String lunId) throws StorageConnectionException, StorageLunGetException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * getSplitSupported declares no checked exceptions while split does; a caller that checks
     * support first still gets the unchecked exception here if neither is overridden.
     */
    @Override
    public SplitSupport getSplitSupported()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * replicate and isAutoDelete are boxed Booleans, so an override must handle null as well as
     * true and false, or unboxing throws NullPointerException.
     */
    @Override
    public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete,StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams) throws StorageConnectionException, StorageSnapshotUpdateException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * createIncSnapshot and createIncSnapshotToMimicCg take the same three strings and return
     * StorageIncVolumeInfo, but they are separate overrides, so a subclass that supports one still
     * throws on the other.
     */
    @Override
    public StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId,String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * ageInDays and numInstances are primitive ints, so zero or negative values reach an override
     * unchecked by this signature; snapshotPrefixes may arrive null or empty.
     */
    @Override
    public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) throws StorageConnectionException, StorageSnapshotCondenseException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * CIFS and NFS unmounts are separate methods, keyed by share name and by path; a subclass that
     * supports only one protocol leaves the other throwing.
     */
    @Override
    public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns one StorageFileRestoreStatus array for the whole request; the default throws before
     * it reads either path array or targetVolume.
     */
    @Override
    public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths, StorageVolume targetVolume)throws StorageConnectionException, StorageFileRestoreException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * prepareAsyncSnapshot, startAsyncSnapshot, getAsyncSnapshot, destroyAsyncSnapshot and
     * cleanupAsyncSnap are separate overrides. A subclass that overrides only some of them leaves
     * the rest throwing, so a caller that uses them together fails at the first one not
     * overridden.
     */
    @Override
    public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete,StorageParams params)throws StorageConnectionException, StorageSnapshotPrepareException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes no arguments, so an override can act only on state held by the volume object or
     * reachable from it.
     */
    @Override
    public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSnapshot getAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotGetException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void destroyAsyncSnapshot(StorageParams params)throws StorageConnectionException, StorageSnapshotDestroyException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a StorageVolumeRestore; BaseStorageVolumeRestore in this package is a matching
     * default whose methods also throw.
     */
    @Override
    public StorageVolumeRestore getStorageVolumeRestore()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declares both StorageLunUnmapException and StorageVolumeUnmountException, so an override may
     * report either kind of failure from this one call.
     */
    @Override
    public void removeClientAcess() throws StorageConnectionException, StorageLunUnmapException, StorageVolumeUnmountException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * getReplications and isAutoGrowVadpRepSupported take a StorageSession from the caller, unlike
     * most methods here; the default ignores it.
     */
    @Override
    public StorageReplicationVolume[] getReplications(StorageSession session)throws StorageConnectionException, StorageReplicationGetException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * options is typed StorageReplication.ReplicationParams, a type nested in StorageReplication;
     * the default throws before reading pool, targetVolume or options.
     */
    @Override
    public StorageReplicationVolume createReplication(String name,String prefix,StoragePool pool,StorageVolume targetVolume,StorageReplication.ReplicationParams options)throws StorageConnectionException, StorageReplicationCreateException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAutoGrowVadpRepSupported(StorageSession session)throws StorageConnectionException, StorageReplicationGetException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId,
            String incSnapPrefix)throws StorageConnectionException, StorageSnapshotCreateException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void StorageIncSnapshotSync( String incSnapshotId, String storagePoolId,
            String incSnapPrefix) throws StorageConnectionException,StorageIncSnapshotSyncException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * isAlreadyExistingIncFlashcopyMapping, startSyncDataToIncrementalVolume and
     * waitForSyncToComplete all take incSnapPrefix, and the last two share fcMappingId and
     * isalreadyExists; each throws until it is overridden on its own.
     */
    @Override
    public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)throws StorageConnectionException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startSyncDataToIncrementalVolume(String fcMappingId,boolean isalreadyExists, String incSnapPrefix) throws StorageConnectionException,StorageIncSnapshotSyncException 
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void waitForSyncToComplete( String fcMappingId,
            boolean isalreadyExists,String incSnapPrefix)throws StorageConnectionException,StorageIncSnapshotSyncException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declares only StorageConnectionException, so an override cannot report a cleanup failure
     * with a more specific checked storage exception.
     */
    @Override
    public void cleanupAsyncSnap(StorageParams params)throws StorageConnectionException 
    {
        throw new UnsupportedOperationException();
    }


}
