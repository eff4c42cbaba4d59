/*
 * Gathers the details of one replication between a source and a destination. These include node
 * and volume names, their UUIDs, site, provider and storage resource ids, snapshot names, a
 * consistency group, a policy, transfer progress figures, timing and a connection object for each
 * side. Unlike the DTO classes beside it, it does not extend DTOBase, so it can't be the element
 * type of QueryIterator's list methods. Each field has its own accessors and no validation. Fields
 * are declared in several blocks through the class, so anyone adding or looking for one should
 * search the whole body.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Calendar;

public class ReplicationInfo {
    private String sourceSnapshot;
    private String sourceSiteId;
    private String destinationNodeProviderId;
    private String destinationNode;
    private String destinationLunId;
    private String name;
    private String sourceNode;
    private String sourceVolume;
    private String destinationVolume;
    /**
     * Progress is a boxed Long and may be null, while rate and remaining are primitive longs that
     * start at 0, so an unset rate reads as 0 and can't be told apart from a real zero.
     */
    private Long transferProgress;
    private long transferRate;
    private long transferRemain;
    private String state;
    private String destinationVolumeUUID;
    /**
     * Start time is a Calendar held by reference, and the getter returns that same mutable object,
     * so a caller changing it also changes this record.
     */
    private Calendar startTime;
    /**
     * Freeze time is a boxed Long, null until set, and kept separate from the Calendar start time.
     */
    private Long freezeTime;
    private String destinationFlashCopyId;
    private String consistencyGrpName;
    private String consistencyGrpId;
    private String policyName;
    /**
     * Both connection fields are typed Object, so the compiler checks nothing about what is
     * stored; readers must cast, and a wrong cast fails at run time with ClassCastException.
     */
    private Object destinationConnection;
    private String destinationFlashCopyTargetId;
    private Object sourceConnection;
    private String destinationAggregateUUID;
    private String destinationSiteId;
    private String destinationNodeUUID;
    private String sourceNodeProviderId;
    /**
     * Replication type uses the nested enum, so only its listed constants or null can be stored.
     */
    private ReplicationInfo.ReplicationType replicationType;

    public String getSourceSnapshot() {
        return sourceSnapshot;
    }

    /**
     * The source snapshot and the destination snapshot, declared near the end, are separate
     * fields, so setting one leaves the other null.
     */
    public void setSourceSnapshot(String sourceSnapshot) {
        this.sourceSnapshot = sourceSnapshot;
    }

    public String getSourceSiteId() {
        return sourceSiteId;
    }

    public void setSourceSiteId(String sourceSiteId) {
        this.sourceSiteId = sourceSiteId;
    }

    public String getDestinationNodeProviderId() {
        return destinationNodeProviderId;
    }

    public void setDestinationNodeProviderId(String destinationNodeProviderId) {
        this.destinationNodeProviderId = destinationNodeProviderId;
    }

    public String getDestinationNode() {
        return destinationNode;
    }

    public void setDestinationNode(String destinationNode) {
        this.destinationNode = destinationNode;
    }

    public String getDestinationLunId() {
        return destinationLunId;
    }

    public void setDestinationLunId(String destinationLunId) {
        this.destinationLunId = destinationLunId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(String sourceNode) {
        this.sourceNode = sourceNode;
    }

    public String getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public String getDestinationVolume() {
        return destinationVolume;
    }

    public void setDestinationVolume(String destinationVolume) {
        this.destinationVolume = destinationVolume;
    }

    public Long getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(Long transferProgress) {
        this.transferProgress = transferProgress;
    }

    public long getTransferRate() {
        return transferRate;
    }

    public void setTransferRate(long transferRate) {
        this.transferRate = transferRate;
    }

    public long getTransferRemain() {
        return transferRemain;
    }

    public void setTransferRemain(long transferRemain) {
        this.transferRemain = transferRemain;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDestinationVolumeUUID() {
        return destinationVolumeUUID;
    }

    public void setDestinationVolumeUUID(String destinationVolumeUUID) {
        this.destinationVolumeUUID = destinationVolumeUUID;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Long getFreezeTime() {
        return freezeTime;
    }

    public void setFreezeTime(Long freezeTime) {
        this.freezeTime = freezeTime;
    }

    public String getDestinationFlashCopyId() {
        return destinationFlashCopyId;
    }

    public void setDestinationFlashCopyId(String destinationFlashCopyId) {
        this.destinationFlashCopyId = destinationFlashCopyId;
    }

    public String getConsistencyGrpName() {
        return consistencyGrpName;
    }

    public void setConsistencyGrpName(String consistencyGrpName) {
        this.consistencyGrpName = consistencyGrpName;
    }

    public String getConsistencyGrpId() {
        return consistencyGrpId;
    }

    public void setConsistencyGrpId(String consistencyGrpId) {
        this.consistencyGrpId = consistencyGrpId;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    /**
     * The connection setters accept any object, including null, and store it unchanged for
     * getDestinationConnection and getSourceConnection to return.
     */
    public void setDestinationConnection(Object destinationConnection) {
        this.destinationConnection = destinationConnection;
    }

    public void setDestinationFlashCopyTargetId(String destinationFlashCopyTargetId) {
        this.destinationFlashCopyTargetId = destinationFlashCopyTargetId;
    }

    public void setSourceConnection(Object sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public void setDestinationAggregateUUID(String destinationAggregateUUID) {
        this.destinationAggregateUUID = destinationAggregateUUID;
    }

    public void setDestinationSiteId(String destinationSiteId) {
        this.destinationSiteId = destinationSiteId;
    }

    public void setDestinationNodeUUID(String destinationNodeUUID) {
        this.destinationNodeUUID = destinationNodeUUID;
    }

    public void setSourceNodeProviderId(String sourceNodeProviderId) {
        this.sourceNodeProviderId = sourceNodeProviderId;
    }

    public void setReplicationType(ReplicationInfo.ReplicationType replicationType) {
        this.replicationType = replicationType;
    }

    public ReplicationInfo.ReplicationType getReplicationType() {
        return replicationType;
    }

    public String getPolicyName() {
        return policyName;
    }

    public Object getSourceConnection() {
        return sourceConnection;
    }

    public Object getDestinationConnection() {
        return destinationConnection;
    }

    public String getDestinationFlashCopyTargetId() {
        return destinationFlashCopyTargetId;
    }

    /**
     * These fields sit in the middle of the class body, which Java allows; with no initialisers,
     * each holds its default (null) until a setter runs.
     */
    private Integer cyclePeriodInSeconds;
    private String destinationFlashCopyPrefix;
    private String sourceVolumeUUID;

    public Integer getCyclePeriodInSeconds() {
        return cyclePeriodInSeconds;
    }

    public void setCyclePeriodInSeconds(Integer cyclePeriodInSeconds) {
        this.cyclePeriodInSeconds = cyclePeriodInSeconds;
    }

    public String getDestinationFlashCopyPrefix() {
        return destinationFlashCopyPrefix;
    }

    public void setDestinationFlashCopyPrefix(String destinationFlashCopyPrefix) {
        this.destinationFlashCopyPrefix = destinationFlashCopyPrefix;
    }

    public String getSourceVolumeUUID() {
        return sourceVolumeUUID;
    }

    public void setSourceVolumeUUID(String sourceVolumeUUID) {
        this.sourceVolumeUUID = sourceVolumeUUID;
    }

    /**
     * The consistency group flag is a primitive boolean, so it reads false until set to true; the
     * group name and id above are independent strings that this flag does not check.
     */
    private boolean consistencyGrpEnabled;
    private String replicationTaskId;

    public boolean isConsistencyGrpEnabled() {
        return consistencyGrpEnabled;
    }

    public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
        this.consistencyGrpEnabled = consistencyGrpEnabled;
    }

    public String getReplicationTaskId() {
        return replicationTaskId;
    }

    public void setReplicationTaskId(String replicationTaskId) {
        this.replicationTaskId = replicationTaskId;
    }

    /**
     * Kinds of replication a record can carry; ordinals follow declaration order, so inserting a
     * constant before an existing one shifts that constant's ordinal.
     */
    public static enum ReplicationType {
        EMC_REPLICATION, IBMSVC_GMCV;
    }

    /**
     * The storage resource ids and the destination snapshot name are plain strings that start
     * null, like the other string fields.
     */
    private String sourceStorageResourceId;
    private String destinationStorageResourceId;
    private String destinationSnapshot;

    public String getSourceStorageResourceId() {
        return sourceStorageResourceId;
    }

    public void setSourceStorageResourceId(String sourceStorageResourceId) {
        this.sourceStorageResourceId = sourceStorageResourceId;
    }

    public String getDestinationStorageResourceId() {
        return destinationStorageResourceId;
    }

    public void setDestinationStorageResourceId(String destinationStorageResourceId) {
        this.destinationStorageResourceId = destinationStorageResourceId;
    }

    public String getDestinationSnapshot() {
        return destinationSnapshot;
    }

    public void setDestinationSnapshot(String destinationSnapshot) {
        this.destinationSnapshot = destinationSnapshot;
    }
}
