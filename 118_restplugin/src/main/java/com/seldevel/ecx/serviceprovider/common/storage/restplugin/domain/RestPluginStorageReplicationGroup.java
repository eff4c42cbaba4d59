/*
 * Tracks replication of a REST plugin consistency group from a source group to a target group by
 * taking snapshots on the source and querying their replication status through the source group.
 * State is shared between calls: progress(snapshot) and the async start both record the current
 * source snapshot and its name, and getStatus later looks that snapshot up again against the
 * target's storage server. The async path must be driven in order:
 * prepareAsyncSnapshotReplication, then startAsyncSnapshotReplication, then
 * getAsyncReplicationSnapshot. Volume replication is refused with an exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestPluginStorageReplicationGroup implements StorageReplicationGroup {
    private static final Logger logger = LoggerFactory.getLogger(RestPluginStorageReplicationGroup.class);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static SimpleDateFormat suffixFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Names of the source and target storages, captured once in the constructor and not refreshed
     * afterwards.
     */
    private String replicationSourceServer;
    private String replicationTargetServer;

    private RestPluginStorageConsistencyGroup source;
    private RestPluginStorageConsistencyGroup target;
    /**
     * Source snapshot whose replication is being followed; set by progress(snapshot) or by the
     * async start, and read by getStatus and getAsyncReplicationSnapshot.
     */
    private RestPluginStorageConsistencyGroupSnapshot sourceSnap = null;
    /**
     * Holds the suffix between prepareAsyncSnapshotReplication and startAsyncSnapshotReplication,
     * and stays null until prepare is called.
     */
    private RestPluginStorageAsyncConsistencyGroupSnapshot asyncSnapshot = null;
    /**
     * Name used to find the replicated snapshot on the target; wherever it is set, it is the name
     * of sourceSnap.
     */
    private String destSnapName = null;
    
    public RestPluginStorageReplicationGroup(RestPluginStorageConsistencyGroup source, RestPluginStorageConsistencyGroup target) {
    	this.source = source;
    	this.target = target;
    	this.replicationSourceServer = source.getStorage().getName();
    	this.replicationTargetServer = target.getStorage().getName();
    }
    
    public void abort() throws StorageConnectionException, StorageReplicationAbortException {
        //  NOT implemented
    }

    @Override
    public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		//  NOT implemented
    }

    @Override
    public void update(StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationUpdateException {
        //  NOT implemented
    }

    public void done() throws StorageConnectionException, StorageReplicationDoneException {
        //  NOT implemented
    }

    public StorageReplication.Progress progress(String snapshotId) throws StorageConnectionException, StorageReplicationGetException {
        return null;
    }

    @Override
    public StorageReplication.Progress progress(final StorageConsistencyGroupSnapshot snapshot) throws StorageConnectionException, StorageReplicationGetException{
        // The cast happens before the try block, so a snapshot of another type raises
        // ClassCastException directly rather than StorageReplicationGetException.
        RestPluginStorageConsistencyGroupSnapshot snap = (RestPluginStorageConsistencyGroupSnapshot)snapshot;
        // keeping track of snapshot created for future status checking
        this.sourceSnap = snap;
        this.destSnapName = snap.getName();

        try {
           // Looks the snapshot up by its ID, the name expected on the target and the target's
           // storage server ID, so the status returned describes replication to that target.
           RestPluginStorageConsistencyGroupSnapshot consistencyGroupSnapshot =
                   (RestPluginStorageConsistencyGroupSnapshot)this.source.findSnapWithReplicationStatus(
                   snap.getId(),
                   this.destSnapName,
                   this.target.getStorageServerId()
           );

           final PluginConsistencyGroupSnapshot.PluginConsistencyGroupSnapshotWithRepStat snapWithStat = consistencyGroupSnapshot
                   .getSnapshot().getSnapshotReplicationStatus();

            // The returned Progress reads only from the status fetched above; its getters make no
            // further plugin request, so progress must be called again for fresh figures.
            return new StorageReplication.Progress() {

                @Override
                public boolean isInProgress() {
                    return snapWithStat.isInProgress();
                }

                @Override
                public long getStartTime() {
                    return snapWithStat.getStartTime();
                }

                @Override
                public long getEndTime() {
                    // End time maps to the plugin's completion time.
                    return snapWithStat.getCompleteTime();
                }

                @Override
                public int getPercent() {
                    return snapWithStat.getPercentComplete();
                }

                @Override
                public long getTransferRate() {
                    return snapWithStat.getTransferRate();
                }

                @Override
                public long getTransfered() {
                    return snapWithStat.getTransferred();
                }

                @Override
                public long getTotalSizeToBeSynchronized() {
                    return snapWithStat.getTotalSizeToBeSynchronized();
                }

                @Override
                public long getEstimatedSyncTime() {
                    return snapWithStat.getEstimatedSyncTime();
                }
            };
        } catch (Exception ex) {
            // Any failure in the lookup, including a null result or a failed cast of the found
            // snapshot, is reported as StorageReplicationGetException with the original message
            // and cause.
            throw new StorageReplicationGetException(source.getStorage(), source.getServer(), ex.getMessage(), ex);
        }
    }

    @Override
    public StorageReplication.Status getStatus() {
        try {
            // Repeats the lookup for the snapshot recorded earlier; if none has been recorded,
            // sourceSnap is null, and the exception that follows ends in ERROR.
            RestPluginStorageConsistencyGroupSnapshot consistencyGroupSnapshot =
                    (RestPluginStorageConsistencyGroupSnapshot)this.source.findSnapWithReplicationStatus(
                    this.sourceSnap.getId(),
                    this.destSnapName,
                    this.target.getStorageServerId()
            );

            final PluginConsistencyGroupSnapshot.PluginConsistencyGroupSnapshotWithRepStat snapWithStat = consistencyGroupSnapshot
                    .getSnapshot().getSnapshotReplicationStatus();

            // In-progress is tested first, so a status reporting both in progress and completed
            // gives TRANSFERING, and one with neither flag set gives IDLE.
            if (snapWithStat.isInProgress())
                return StorageReplication.Status.TRANSFERING;
            else
            if (snapWithStat.getIsCompleted())
                return StorageReplication.Status.SYNCHRONIZED;
            else
                return StorageReplication.Status.IDLE;
        } catch (Exception ex) {
            // Any exception, connection failures included, is turned into ERROR instead of being
            // thrown to the caller.
            return StorageReplication.Status.ERROR;
        }
    }

    @Override
    public boolean isProgressSupported() {
        return false;
    }

    public long getLastSyncTime() throws StorageConnectionException, StorageReplicationGetException {
        //TODO: IMPLEMENT ME
        return 0;
    }

    @Override
    public PluginStorageCatalogReplication getCatalogObject() {
    	// The replication record is catalogued against the source consistency group, its storage
    	// and its server.
    	return StorageCatalogUtil.getReplicationCatalogObject(this, this.source.getConsistencyGroup(), source.getStorage(), source.getServer());
    }

    @Override
    public String getKey() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public String getId() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public String getName() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public String getStorageType() {
        return this.source.getStorageType();
    }

    @Override
    public String getStorageId() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public String getStorageServerId() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public String getSiteId() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public void prepareAsyncSnapshotReplication(
            StorageReplication.ReplicationParams options, 
            String suffix,
            StorageParams params) throws StorageConnectionException, StorageReplicationPrepareException {
        // Only the suffix is stored; no storage request is made until
        // startAsyncSnapshotReplication.
        this.asyncSnapshot = new RestPluginStorageAsyncConsistencyGroupSnapshot(suffix);
    }

    @Override
    public void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException {
        // Requires prepareAsyncSnapshotReplication to have run first, since asyncSnapshot is null
        // until then.
        this.asyncSnapshot.startSnapshot();
    }

    @Override
    public StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException, StorageReplicationGetException {
        // Returns the outer sourceSnap, which a later progress(snapshot) call may replace, so the
        // result is the most recently tracked snapshot.
        return this.asyncSnapshot.getAsyncSnapshot();
    }

    /**
     * A non-static inner class, so that startSnapshot can write the outer sourceSnap and
     * destSnapName fields directly.
     */
    private class RestPluginStorageAsyncConsistencyGroupSnapshot {
        String suffix;

        RestPluginStorageAsyncConsistencyGroupSnapshot( String suffix ) {
            this.suffix = suffix;
        }

        void startSnapshot() throws StorageReplicationStartException {
            try {
                // Creates the snapshot on the source group with the stored suffix and Boolean
                // true, then records it and its name so that getStatus can follow its replication.
                sourceSnap = (RestPluginStorageConsistencyGroupSnapshot)source.createSnapshot(
                        suffix, Boolean.valueOf(true), null, null);
                destSnapName = sourceSnap.getName();
            } catch( Exception ex ) {
                // Any creation failure, including a snapshot of an unexpected type, becomes
                // StorageReplicationStartException carrying the source storage and server.
                throw new StorageReplicationStartException(source.getStorage() , source.getServer(), ex.getMessage(), ex);
            }
        }

        StorageConsistencyGroupSnapshot getAsyncSnapshot() {
            return sourceSnap;
        }
    }

    @Override
    public StorageConsistencyGroupSnapshot startSnapshotReplication(final StorageReplication.ReplicationParams options,
                                                                    final String suffix) throws StorageConnectionException, StorageReplicationStartException {
        return null;
    }

    @Override
    public void startVolumeReplication (final String prefix) throws StorageConnectionException,
    StorageReplicationStartException {
        // Volume replication always fails here, with a fixed message and no underlying cause
        // attached.
        throw new StorageReplicationStartException(source.getStorage(), source.getServer(), "Not supported", null);
    }

    @Override
    public StorageConsistencyGroup getSource() {
        return this.source;
    }

    @Override
    public StorageConsistencyGroup getTarget() { return this.target; }

    @Override
    public String getReplicationSourceServer() {
        return this.replicationSourceServer;
    }

    @Override
    public String getReplicationTargetServer() {
        return this.replicationTargetServer;
    }

    @Override
    public String getSourceVolumeId(String targetVolumeId) throws StorageConnectionException, StorageVolumeGetException {
        // Builds the source volume ID from the source storage server ID, a dot, and the unpacked
        // form of the target volume ID; a server ID srv1 and an unpacked ID 42 give srv1.42.
        String sourceVolumeId = this.source.getStorageServerId().concat(".").concat(
                RestPluginIdTranslator.getUnpackedId(targetVolumeId));

        return sourceVolumeId;
    }

    @Override
    public String getUnpackedId() {
        //  NOT Supported
        return null;
    }

	public StorageReplication.Progress progress(StorageReplication.ReplicationParams params, boolean isInitialSyncInProgress) {
		// Progress by parameters is refused with StorageNotSupportedException under the kind
		// "StorageReplication".
		throw new StorageNotSupportedException(getStorageType(), "StorageReplication",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicationVolume done(StorageReplication.ReplicationParams params) throws StorageConnectionException, StorageReplicationDoneException {
		// Delegates to done() and returns no replica volume.
		done();
		return null;
	}

	public void abort(String message) throws StorageConnectionException, StorageReplicationAbortException {
		// The message is not passed on, because abort() takes no arguments.
		abort();
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.REPLICATION_GROUP;
	}

	/**
	 * The group sits under its source consistency group in the storage path, matching
	 * getParentKey.
	 */
	public StoragePathObject getPathParent() {
		return source;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return source.getKey();
	}
}
