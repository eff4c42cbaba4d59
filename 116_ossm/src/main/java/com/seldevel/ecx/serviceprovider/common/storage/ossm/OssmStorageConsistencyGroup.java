/*
 * Represents an OSSM VolumeGroup as a consistency group that sits under the storage server in the
 * path tree. Its storage id is built from the server's id, the CONSISTENCY_GROUP type and the
 * group id. addVolume is the one operation here that reaches the storage: it obtains a
 * VolumeClient through the server's client factory and asks it to put a volume into the wrapped
 * group. Any failure is logged and rethrown as the interface's add-volume exception. The server,
 * its name and the group are captured once in the constructor and read by later calls.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server passed in becomes the path parent, so the inherited getServer, connection and
 * clientFactory resolve through it.
 */
public class OssmStorageConsistencyGroup extends OssmBaseStoragePathObject implements StorageConsistencyGroup {

    private static final Logger logger = LoggerFactory.getLogger(OssmStorageProvider.class);

    /**
     * Holds the same server object that was handed to the superclass as parent.
     */
    private OssmStorageServer sourceServer;
    /**
     * The server's storage name, read once at construction.
     */
    private String replicationSourceServer;
    /**
     * Supplies the group id that addVolume sends to the volume client and puts in its failure
     * message.
     */
    private VolumeGroup sourceReplicationGroup;

    public OssmStorageConsistencyGroup(OssmStorageServer source, VolumeGroup replicationGroup) {
        // Both arguments must be non-null, because the group id, the group name and the server's
        // storage id and type are all read before any field is set. With server storage id s1 and
        // group id g7, the path id becomes s1, then the enum's string form, then g7, joined by
        // dots.
        super(source, StorageObjectType.CONSISTENCY_GROUP, replicationGroup.getVolumeGroupId(), replicationGroup.getName());
        this.sourceServer = source;
        this.replicationSourceServer = source.getStorageName();
        this.sourceReplicationGroup = replicationGroup;
    }

    @Override
    public PluginStorageCatalogConsistencyGroup getCatalogObject() {
        return null;
    }

    @Override
    public StorageSnapshot getSnapshot(StorageVolume volume) throws StorageConnectionException, StorageSnapshotGetException {
        return null;
    }

    @Override
    public void condense(int ageInDays, int numInstances, List<String> snapshotPrefixes, StorageParams params) throws StorageConnectionException, StorageSnapshotCondenseException {

    }

    @Override
    public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException {

    }

    @Override
    public List<StorageVolume> getVolumes() throws StorageConnectionException, StorageVolumeGetException {
        return null;
    }

    @Override
    public void addVolume(StorageVolume volume, String name, StoragePool pool, StorageParams params) throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {
        try {
            // A VolumeClient is fetched from the factory on every call instead of being kept in
            // this object.
            VolumeClient volumeClient = clientFactory().volumeClient();
            // Only the volume's id and the group id are sent to the client.
            volumeClient.addVolumeToGroup(volume.getId(), sourceReplicationGroup.getVolumeGroupId());
        } catch (Exception e) {
            logger.info("Failed to add volume " + volume.getId() + " to group " + sourceReplicationGroup.getVolumeGroupId() + " reason" + e);
            // Only the message text is carried over, so the original exception type and stack
            // trace survive only in the log line above. A null message yields an exception with a
            // null message.
            throw new StorageConsistencyGroupAddVolumeException(e.getMessage());
        }


    }

    @Override
    public void removeVolumes(List<String> volumeIds) throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException {

    }

    @Override
    public StorageConsistencyGroupSnapshot createSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException {
        return null;
    }

    @Override
    public List<StorageConsistencyGroupSnapshot> getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
        return null;
    }

    @Override
    public StorageReplicationGroup[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationCreateException {
        return null;
    }

    @Override
    public StorageReplicationGroup createReplication(String name, String prefix, StoragePool pool, StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationCreateException {
        return null;
    }

    @Override
    public boolean isReplicationTarget() {
        // Always false, whatever the wrapped group holds.
        return false;
    }

    @Override
    public void prepareAsyncSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {

    }

    @Override
    public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {

    }

    @Override
    public StorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
        return null;
    }

    @Override
    public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException {

    }

    @Override
    public boolean isIncremental() {
        // Always false for this group.
        return false;
    }

}
