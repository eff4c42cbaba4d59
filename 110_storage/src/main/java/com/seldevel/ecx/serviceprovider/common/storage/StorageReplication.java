/*
 * Models one replication between storage sides as a path-tree node, along with the parameter,
 * progress and status types its operations exchange. Callers fill a ReplicationParams bean and
 * pass it to progress, or to the deprecated update and done calls. Progress returns a Progress
 * view, and ReplicationStatus bundles such a view with a Status, a session id and a message. Two
 * defaults throw UnsupportedOperationException unless a provider overrides them, so callers should
 * use them only on providers that do.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;

import java.util.List;
import java.util.Map;

public interface StorageReplication extends StoragePathObject {
    /**
     * Values returned by the deprecated getStatus and held in ReplicationStatus; nothing in this
     * interface orders these values or defines transitions between them.
     */
    enum Status {
        ERROR, INIT, TRANSFERING, SYNCHRONIZED, IDLE, INCONSISTENT, CONSISTENT, HEALTHY, OTHER, NONINIT
    }

    /**
     * Mutable holder for two long timestamps; both read 0 until set. The fields have no access
     * modifier, so code in this package can also write them directly.
     */
    class ReplicationCompletedParams {
        long startTime;
        long freezeTime;

        public long getStartTime() {
            return startTime;
        }

        public long getFreezeTime() {
            return freezeTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setFreezeTime(long freezeTime) {
            this.freezeTime = freezeTime;
        }

    }

    /**
     * Mutable bean describing a replication request: source and target snapshots, pools, servers,
     * sync settings and limits. Its fields have no access modifier, so code in this package can
     * bypass the accessors. The boxed fields rpo, isAutoDelete and maxParallelVolume start null,
     * and isConsistencyGroup and reuse start false.
     */
    class ReplicationParams {

        String sourceSnapshotName;
        String sourceSnapshotId;
        // Generally a Replicated Volume Name
        String targetSnapshotName;
        Integer rpo;
        SyncronizationType syncType;
        SyncronizationInitMethod syncInitMethod;
        String cgName;
        Boolean isAutoDelete;
        String targetPoolId;
        String sourcePoolId;
        String replicationTargetVolumeId;
        boolean isConsistencyGroup;
        StoragePool targetStoragePool;
        /**
         * Nests a StorageParams, so settings such as incremental snapshot names can travel with a
         * replication request.
         */
        StorageParams storageParams;
        StorageSession storageSession;
        String targetVolumeName;
        /**
         * Target and source servers sit in the same bean, so one request describes both sides.
         */
        StorageServer targetServer;
        StorageServer sourceServer;
        String storageReplicationId;
        String partnerType;
        String parternId;
        String fsType;
        Long maxParallelVolume;
        boolean reuse;

        /**
         * Nested enums are implicitly static, so code outside refers to them as
         * ReplicationParams.SyncronizationType and ReplicationParams.SyncronizationInitMethod.
         */
        public enum SyncronizationType {
            ASYNC, SYNC
        }

        public enum SyncronizationInitMethod {
            AUTO, MANUAL
        }

        public Long getMaxParallelVolume() {
            return maxParallelVolume;
        }

        public void setMaxParallelVolume(Long maxParallelVolume) {
            this.maxParallelVolume = maxParallelVolume;
        }

        public String getStorageReplicationId() {
            return storageReplicationId;
        }

        public void setStorageReplicationId(String storageReplicationId) {
            this.storageReplicationId = storageReplicationId;
        }

        public String getCgName() {
            return cgName;
        }

        public void setCgName(String cgName) {
            this.cgName = cgName;
        }

        public SyncronizationInitMethod getSyncInitMethod() {
            return syncInitMethod;
        }

        public void setSyncInitMethod(SyncronizationInitMethod syncInitMethod) {
            this.syncInitMethod = syncInitMethod;
        }

        public Integer getRpo() {
            return rpo;
        }

        public void setRpo(Integer rpo) {
            this.rpo = rpo;
        }

        public SyncronizationType getSyncType() {
            return syncType;
        }

        public void setSyncType(SyncronizationType syncType) {
            this.syncType = syncType;
        }

        public String getTargetSnapshotName() {
            return targetSnapshotName;
        }

        public void setTargetSnapshotName(String targetSnapshotName) {
            this.targetSnapshotName = targetSnapshotName;
        }

        public Boolean getIsAutoDelete() {
            return isAutoDelete;
        }

        public void setIsAutoDelete(Boolean isAutoDelete) {
            this.isAutoDelete = isAutoDelete;
        }

        public String getTargetPoolId() {
            return targetPoolId;
        }

        public void setTargetPoolId(String targetVolumeFlashCopyTargetPoolId) {
            this.targetPoolId = targetVolumeFlashCopyTargetPoolId;
        }

        public String getReplicationTargetVolumeId() {
            return replicationTargetVolumeId;
        }

        public void setReplicationTargetVolumeId(String replicationTargetVolumeId) {
            this.replicationTargetVolumeId = replicationTargetVolumeId;
        }

        public boolean isConsistencyGroup() {
            return isConsistencyGroup;
        }

        public void setConsistencyGroup(boolean isConsistencyGroup) {
            this.isConsistencyGroup = isConsistencyGroup;
        }

        public StorageParams getStorageParams() {
            return storageParams;
        }

        public void setStorageParams(StorageParams storageParams) {
            this.storageParams = storageParams;
        }

        public StoragePool getTargetStoragePool() {
            return targetStoragePool;
        }

        public void setTargetStoragePool(StoragePool targetStoragePool) {
            this.targetStoragePool = targetStoragePool;
        }

        public StorageSession getStorageSession() {
            return storageSession;
        }

        public void setStorageSession(StorageSession storageSession) {
            this.storageSession = storageSession;
        }

        public String getTargetVolumeName() {
            return targetVolumeName;
        }

        public boolean isReuse() {
            return reuse;
        }

        public void setTargetVolumeName(String targetVolumeName) {
            this.targetVolumeName = targetVolumeName;
        }

        public void setReuse(boolean reuse) {
            this.reuse = reuse;
        }

        public String getSourceSnapshotId() {
            return sourceSnapshotId;
        }

        public void setSourceSnapshotId(String sourceSnapshotId) {
            this.sourceSnapshotId = sourceSnapshotId;
        }

        public StorageServer getTargetServer() {
            return targetServer;
        }

        public void setTargetServer(StorageServer targetServer) {
            this.targetServer = targetServer;
        }

        public String getPartnerType() {
            return partnerType;
        }

        public void setPartnerType(String partnerType) {
            this.partnerType = partnerType;
        }

        public String getParternId() {
            return parternId;
        }

        public void setParternId(String parternId) {
            this.parternId = parternId;
        }

        public String getSourceSnapshotName() {
            return sourceSnapshotName;
        }

        public void setSourceSnapshotName(String sourceSnapshotName) {
            this.sourceSnapshotName = sourceSnapshotName;
        }

        public String getFsType() {
            return fsType;
        }

        public void setFsType(String fsType) {
            this.fsType = fsType;
        }

        public String getSourcePoolId() {
            return sourcePoolId;
        }

        public void setSourcePoolId(String sourcePoolId) {
            this.sourcePoolId = sourcePoolId;
        }

        public StorageServer getSourceServer() {
            return sourceServer;
        }

        public void setSourceServer(StorageServer sourceServer) {
            this.sourceServer = sourceServer;
        }

    }

    /**
     * Read-only view of a replication's transfer state, as returned by progress. The interface
     * fixes no unit for its times, rates or sizes, so their meaning depends on the implementation.
     */
    interface Progress {
        boolean isInProgress();

        long getStartTime();

        long getEndTime();

        /**
         * An int, so a fractional percentage such as 37.5 has to be rounded or truncated by the
         * implementation.
         */
        int getPercent();

        long getTransferRate();

        long getTransfered();

        long getTotalSizeToBeSynchronized();

        long getEstimatedSyncTime();

        /**
         * In the replication paused at last, it is the list of available snapshot IDs on the
         * remote pool, which is replicated from the local pool
         *
         * @return Map between local volume ID and remote snapshots IDs
         */
        default Map<String, List<String>> getSourceVolumeToReplicatedSnapshotMap() {
            // Returns null unless overridden, so callers must null-check before reading the map.
            return null;
        }

        /**
         * In the replication paused at last, it is the list of available snapshot IDs on the
         * remote pool, which is replicated from the local pool
         *
         * @return Map between local volume ID and remote snapshots IDs
         */
        default Map<String, List<String>> getSourceVolumeToReplicatedSnapshotIdsMap() {
            // Keeps its own default, separate from the method above, so a provider may override
            // one and leave the other returning null.
            return null;
        }

        /**
         * In the replication paused at last, it is the list of available snapshot IDs on the
         * remote pool, which is replicated from the local pool
         *
         * @return Map between remote pool volume ID and remote snapshots IDs
         */
        default Map<String, List<String>> getTargetVolumeToReplicatedSnapshotIdsMap() {
            // Also returns null by default, independent of the two source-keyed methods above.
            return null;
        }
    }

    /**
     * Bundles a Progress view, a Status, a replica session id and a message. After the no-argument
     * constructor all four are null and are set one by one.
     */
    class ReplicationStatus {
        Progress progress;
        String replicaSessionId;
        Status status;
        String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ReplicationStatus() {
        }

        public Progress getProgress() {
            return progress;
        }

        public Status getStatus() {
            return status;
        }

        public void setProgress(Progress progress) {
            this.progress = progress;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public String getReplicaSessionId() {
            return replicaSessionId;
        }

        public void setReplicaSessionId(String replicaSessionId) {
            this.replicaSessionId = replicaSessionId;
        }

    }

    /**
     * StorageReplicationCompletedAbortException is declared apart from
     * StorageReplicationAbortException and StorageOffloadException, so a catch clause can handle
     * each on its own.
     */
    void abort(String message) throws StorageConnectionException, StorageReplicationAbortException, StorageOffloadException, StorageReplicationCompletedAbortException;

    /**
     * Deprecated, like update, done, the snapshot overload of progress, getStatus and
     * isProgressSupported, so the compiler warns at each call site.
     */
    @Deprecated
    void delete(boolean isRemoteVolume) throws StorageConnectionException, StorageReplicationDeleteException;

    @Deprecated
    void update(ReplicationParams params) throws StorageConnectionException, StorageReplicationUpdateException;

    @Deprecated
    StorageReplicationVolume done(ReplicationParams params) throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException;

    /**
     * The non-deprecated progress overload. It takes the request bean plus a boolean passed as
     * isInitialSyncInProgress, and returns a Progress view.
     */
    Progress progress(ReplicationParams params, boolean isInitialSyncInProgress) throws StorageConnectionException, StorageReplicationGetException;

    @Deprecated
    Progress progress(StorageConsistencyGroupSnapshot snapshot) throws StorageConnectionException, StorageReplicationGetException;


    @Deprecated
    Status getStatus();

    @Deprecated
    boolean isProgressSupported();

    PluginStorageCatalogReplication getCatalogObject();

    /**
     * This and getRemoteVolumeId return null unless a provider overrides them.
     */
    default String getPartnerType() {
        return null;
    }

    default String getRemoteVolumeId() {
        return null;
    }

    /**
     * Throws UnsupportedOperationException by default, unlike the null-returning defaults above,
     * as does getLastReplicatedSnapshoName. Calling either on a provider that doesn't override it
     * fails at run time instead of yielding null.
     */
    default String getLastReplicatedSnapshotId() {
        throw new UnsupportedOperationException();
    }

    /**
     * This will return the last sourceSnapshotName replicated to the remote.
     * If the initial synchronization isn't complete, it will be null
     */
    default String getLastReplicatedSnapshoName() {
        throw new UnsupportedOperationException();
    }
}
