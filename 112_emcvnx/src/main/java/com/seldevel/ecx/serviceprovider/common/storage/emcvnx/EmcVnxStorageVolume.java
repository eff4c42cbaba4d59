/*
 * Abstract base for VNX volumes that implements the generic StorageVolume interface on top of a
 * few abstract methods for cloning, destroying, mounting and snapshotting. The interface's shorter
 * overloads forward to those abstract forms, filling the extra arguments with false or null.
 * Operations outside that set throw the unchecked StorageNotSupportedException or return null,
 * false or NONE. getReplication finds the array's replication session for this volume by matching
 * getNativeStorageResourceId against each session's source or destination id, according to its
 * local role.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import java.util.List;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EmcVnxStorageVolume extends EmcVnxStorageObject
        implements
            StorageVolume {
    private static final Logger logger = LoggerFactory.getLogger(EmcVnxStorageVolume.class);
    public EmcVnxStorageVolume(String key, String id, String name) {
        super(key, id, name);
    }

    /**
     * Subclasses return the id of the storage resource behind the volume; getReplication compares
     * it, ignoring case, with replication source and destination ids.
     */
    abstract String getNativeStorageResourceId();

    // The forms every VNX volume implements; the storage interface's forms above hand on to them.
    public abstract StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroups, boolean isPermanent,
            boolean isInstantSplit, boolean stretchVolume) throws StorageConnectionException, StorageVolumeCloneException,
            StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException;

    public abstract void destroy() throws StorageConnectionException, StorageVolumeDestroyException;

    public abstract StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException;

    public abstract StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate,
            Boolean isAutoDelete, Boolean stretchVolume, SafeguardParams safeguardParams)
            throws StorageConnectionException, StorageSnapshotCreateException;

    /**
     * The interface overload passes its StorageParams through but gives null stretchVolume and
     * safeguardParams, so implementations receive those nulls.
     */
    public abstract void prepareAsyncSnapshot(String name, String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            Boolean stretchVolume, StorageParams params, SafeguardParams safeguardParams)
            throws StorageConnectionException, StorageSnapshotPrepareException;

    /**
     * Scans every replication on the array and returns the first session in which this volume
     * holds the role the session reports locally, or null when none matches.
     */
    public EMCVNXStorageResourceReplication getReplication()
            throws StorageConnectionException {
        EmcVnxStorage storage = this.getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();
        String srId = this.getNativeStorageResourceId();
        EMCVNXStorageResourceReplication[] reps = provider
                .getStorageResourceReplications(client);
        for (EMCVNXStorageResourceReplication rep : reps) {
            // Source sessions match on the source id, Destination on the destination id, and
            // Loopback on either; other roles are skipped. For example, with srId "res_3", a
            // Destination session with destination id "RES_3" matches, but a Source session with
            // that destination id does not.
            switch (rep.getLocalRole()) {
                case Source :
                    if (rep.getSrcStorageId().equalsIgnoreCase(srId)) {
                        return rep;
                    }
                    break;
                case Destination :
                    if (rep.getDstStorageId().equalsIgnoreCase(srId)) {
                        return rep;
                    }
                    break;
                case Loopback :
                    if ((rep.getSrcStorageId().equalsIgnoreCase(srId))
                            || (rep.getDstStorageId().equalsIgnoreCase(srId))) {
                        return rep;
                    }
                    break;
                default :
                    break;
            }
        }
        return null;
    }

    /**
     * Every call throws StorageSnapshotGetException; no parent snapshot is looked up.
     */
    @Override
    public StorageSnapshot getParentSnapshot()
            throws StorageConnectionException, StorageSnapshotGetException {
        throw new StorageSnapshotGetException(this.getStorage(),
                this.getServer(), "Not implemented", null);
    }

    /**
     * Every call throws StorageVolumeUnmountException; no client access is removed.
     */
    @Override
    public void removeClientAcess()
            throws StorageConnectionException, StorageLunUnmapException,
            StorageVolumeUnmountException {
        throw new StorageVolumeUnmountException(this.getStorage(),
                this.getServer(), "Not implemented", null);
    }

    /**
     * The shared StorageVolumeUtil helper works out the disk ids from this volume.
     */
    @Override
    public String[] getStorageDiskIds() {
        return StorageVolumeUtil.getStorageDiskIds(this);
    }

    /**
     * Revert is reported as unsupported, and each query is logged at info level.
     */
    public boolean isRevertSupported() {
        logger.info("[EMCVNX.Common] isRevertSupported(): false ");
        return false;
    }

    @Override
    public SplitSupport getSplitSupported() {
        return SplitSupport.NONE;
    }
    /**
     * VVol and volume group ids come back as null for these volumes.
     */
    public String getVVolId() {
        return null;
    }
    public String getVolumeGroupId() {
        return null;
    }
    public String getVolumeGroupName() {
        return null;
    }


	/**
	 * Forwards to the six-argument clone with isPermanent and stretchVolume both false, keeping
	 * isInstantSplit.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		return clone(snapshot, name, serverGroupKeys, false, isInstantSplit, false);
	}

	/**
	 * force and destroyAllSnaps are ignored; every call runs the plain destroy.
	 */
	@Override
	public void destroy(boolean force, boolean destroyAllSnaps) throws StorageConnectionException, StorageVolumeDestroyException {
		destroy();
	}

	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	/**
	 * StorageNotSupportedException is built from the storage type, the interface name and the
	 * calling method's name, so the error names the refused operation. No throws clause is needed
	 * because the exception is unchecked.
	 */
	@Override
	public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String getOffloadPartnerId() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}

	@Override
	public StorageSnapshot getSnapshotByName(String name, String prefix) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String formatToSnapshotName(String unique) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * volume and format are ignored; the volume's own mounter is returned.
	 */
	@Override
	public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String format) throws StorageConnectionException, StorageVolumeMountException {
		return getVolumeMounter();
	}

	@Override
	public StorageLun getLun(String id) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * params is dropped here, and stretchVolume and safeguardParams are passed as null.
	 */
	@Override
	public StorageSnapshot createSnapshot(String name, String storagePoolId, Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotCreateException {
		return createSnapshot(name, storagePoolId, replicate, isAutoDelete, null, null);
	}

	/**
	 * Unlike createSnapshot, this passes params on, with null stretchVolume and safeguardParams.
	 */
	@Override
	public void prepareAsyncSnapshot(String name, String storagePoolId, Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotPrepareException {
		prepareAsyncSnapshot(name, storagePoolId, replicate, isAutoDelete, null, params, null);
	}

	@Override
	public StorageSnapshot getAsyncSnapshot(StorageParams params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void cleanupAsyncSnap(StorageParams params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Replication management through the generic interface is refused; only the VNX-specific
	 * getReplication above reads replication state.
	 */
	@Override
	public StorageReplicationVolume createReplication(StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void destroyStorageReplicationOnVolume(String replicationId, String relnType) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void destroyAllReplicationOnVolume(String relnType) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Reports no relationship for any id, without consulting getReplication.
	 */
	@Override
	public boolean hasReplicationRelationshipOnVolume(String replationId) {
		return false;
	}

	@Override
	public StorageVolume updateVolume(StorageVolumeUpdateParam updateParam) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Writes are reported as not synchronous.
	 */
	@Override
	public Boolean isSyncWrite() {
		return false;
	}

	@Override
	public StorageFolder getStorageFolder(String name) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<String> getHostIds() {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Refused like the other replication entry points.
	 */
	@Override
	public StorageReplication getStorageReplicationToTargetServer(StorageServer targetServer, StorageReplication.ReplicationParams replicationParams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
	}
}
