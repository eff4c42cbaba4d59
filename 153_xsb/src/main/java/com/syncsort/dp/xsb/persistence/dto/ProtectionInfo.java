/*
 * Holds the record of one protection run of a resource: the policy and sub-policy behind it, how
 * and when it was taken, where the copy went, and which snapshots, volumes and paths it covers.
 * ProtectionInfo is a bean of private fields with accessors, plus nested value classes for
 * snapshot, volume, offload, destination, object storage, retention, backup path and agent
 * snapshot details, and small enums for method, content type, log method and resource type.
 * Nothing here validates, copies or computes. Each setter stores the given reference, so callers
 * share arrays, lists and nested objects with the record, and a volume may point back to a record.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

/**
 * Extends DTOBase. Every field starts at its Java default: boxed values such as protectionTime,
 * storageProfileId, baseBackupSize or primary read as null until set, while primitive ones such as
 * transferSize, groupSize, masked or baseBackup read as 0 or false, so for those an unset value
 * cannot be told apart from a real zero or false.
 */
public class ProtectionInfo extends DTOBase {
    /**
     * Per-snapshot details, null until set, so callers must check before iterating; the array is
     * kept by reference, so replacing an element in the array a caller got from the getter changes
     * this record too.
     */
    private ProtectionInfo.StorageSnapshotInfo[] storageSnapshots;
    private String recoveryPoint;
    private boolean masked;
    private String policyName;
    private String subPolicyName;
    private String subPolicyType;
    /**
     * One of the ProtectionMethod constants, or null when never set; no default method is chosen
     * here.
     */
    private ProtectionInfo.ProtectionMethod protectionMethod;
    /**
     * Boxed so that an unset time stays null rather than reading as 0. VolumeInfo has its own
     * protectionTime field, and nothing in this class keeps the two in step.
     */
    private Long protectionTime;
    /**
     * VolumeInfo has a protectionInfo field of this class's type; if it is set to this same
     * record, the two objects reference each other, so code that walks the object graph
     * recursively has to allow for that loop.
     */
    private VolumeInfo primaryVolumeInfo;
    private ProtectionInfo.OffloadInfo offloadInfo;
    /**
     * Profile name and id are separate fields; setting one does not look up or change the other.
     */
    private String storageProfileName;
    private Long storageProfileId;
    private ProtectionInfo.ApplicationBliDestinationInfo applicationBliDestinationInfo;
    private String backupMetadata;
    /**
     * The snapshot id arrays from here on (generic, cloud, and per storage kind) are independent
     * fields, and this class does not keep them consistent with each other or with
     * storageSnapshots; an empty array and null are also left distinct.
     */
    private String[] snapshotIds;
    private String[] cloudSnapshotIds;
    /**
     * Keys of volumes included in this run; skipVolumePks is a separate array, and nothing here
     * stops the same key from appearing in both.
     */
    private String[] protectedVolumePks;
    private String sppoBackupId;
    private String sppoBackupTime;
    private String sppoDataMover;
    private String sppoDataCenter;
    private String sppoSourceVmName;
    private String subPolicySubType;
    private ReplicationInfo replicationInfo;
    private String[] emcVnxSnapshotIds;
    private String[] flashCopyIds;
    private String[] ibmsvc2SnapshotIds;
    /**
     * An array of strings, unlike StorageSnapshotInfo.storageType, which holds a single string per
     * snapshot.
     */
    private String[] storageType;
    private String mirrorLabel;
    /**
     * List kept by reference, so adding to the list returned by getSnapLabels changes this record;
     * null until set, not an empty list.
     */
    private List<String> snapLabels;
    private boolean forceBase;
    private String subPolicyLabel;
    private String snapShotName;
    private String downloadFilePath;
    private RetentionInfo retentionInfo;
    private String subPolicyId;
    /**
     * Boxed Boolean with three states: true, false, and null when never set or set to null.
     */
    private Boolean primary;
    private String originalSubPolicyType;
    private ProtectionInfo.AgentSnapshotInfo agentSnapshotInfo;
    /**
     * One BackupPathsInfo per destination entry; the list is shared with the caller and may be
     * null.
     */
    private List<ProtectionInfo.BackupPathsInfo> backupPathsInfos;
    /**
     * Read through getBaseBackup rather than an is-prefixed accessor; defaults to false.
     */
    private boolean baseBackup;
    /**
     * Primitive long, so a run that never recorded a size reads as 0, the same as an empty
     * transfer; transferDuration below behaves the same way.
     */
    private long transferSize;
    private boolean incrementalSnapshot;
    private String recoveryTransactionId;
    private String lastErrorMessage;
    private long transferDuration;
    private ProtectionInfo.DestinationInfo destinationInfo;
    private String groupId;
    private String destinationPk;
    /**
     * Boxed, unlike transferSize, so a base size that is not known stays null instead of 0.
     */
    private Long cbtBaseBackupSize;
    private Long baseBackupSize;
    private String[] skipVolumePks;
    private String vssBackupMetadataKey;
    private String storageInfo;
    private String rmanTag;
    private String vssBackupMetaData;
    private String dbServerTime;
    private boolean isCGCreatedByEcx;
    private String securityScanServerVersion;
    /**
     * Typed as Object, so the setter accepts any value with no type check; whoever reads it has to
     * test the runtime type before casting.
     */
    private Object appMetadata;
    private String backupDocumentKey;
    /**
     * Primitive long, but getGroupSize returns it boxed as Long.
     */
    private long groupSize;
    private String groupType;
    /**
     * Boxed, so null means no delta was recorded, distinct from a delta of 0.
     */
    private Long combinedDelta;
    private boolean excludedFromBackup;
    private String[] storageSiteIds;
    private boolean sppoFromVSnap;
    private String sppoTsmIp;
    private String sppoTsmPort;
    private boolean dummyObject;
    private String offloadTarget;
    /**
     * Nested object kept by reference; changes made to it after setObjectStorageInfo are visible
     * through this record.
     */
    private ProtectionInfo.ObjectStorageInfo objectStorageInfo;
    private ProtectionInfo.LogBackupMethod logBackupMethod;
    private ResourceType resourceType;

    public ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshots() {
        return storageSnapshots;
    }

    public void setStorageSnapshots(ProtectionInfo.StorageSnapshotInfo[] storageSnapshots) {
        this.storageSnapshots = storageSnapshots;
    }

    public String getRecoveryPoint() {
        return recoveryPoint;
    }

    public void setRecoveryPoint(String recoveryPoint) {
        this.recoveryPoint = recoveryPoint;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public ProtectionInfo.ProtectionMethod getProtectionMethod() {
        return protectionMethod;
    }

    public void setProtectionMethod(ProtectionInfo.ProtectionMethod protectionMethod) {
        this.protectionMethod = protectionMethod;
    }

    public Long getProtectionTime() {
        return protectionTime;
    }

    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    public VolumeInfo getPrimaryVolumeInfo() {
        return primaryVolumeInfo;
    }

    public void setPrimaryVolumeInfo(VolumeInfo primaryVolumeInfo) {
        this.primaryVolumeInfo = primaryVolumeInfo;
    }

    public ProtectionInfo.OffloadInfo getOffloadInfo() {
        return offloadInfo;
    }

    public void setOffloadInfo(ProtectionInfo.OffloadInfo offloadInfo) {
        this.offloadInfo = offloadInfo;
    }

    public String getStorageProfileName() {
        return storageProfileName;
    }

    public void setStorageProfileName(String storageProfileName) {
        this.storageProfileName = storageProfileName;
    }

    public Long getStorageProfileId() {
        return storageProfileId;
    }

    public void setStorageProfileId(Long storageProfileId) {
        this.storageProfileId = storageProfileId;
    }

    public ProtectionInfo.ApplicationBliDestinationInfo getApplicationBliDestinationInfo() {
        return applicationBliDestinationInfo;
    }

    public void setApplicationBliDestinationInfo(ProtectionInfo.ApplicationBliDestinationInfo applicationBliDestinationInfo) {
        this.applicationBliDestinationInfo = applicationBliDestinationInfo;
    }

    public String getBackupMetadata() {
        return backupMetadata;
    }

    public void setBackupMetadata(String backupMetadata) {
        this.backupMetadata = backupMetadata;
    }

    public String[] getSnapshotIds() {
        return snapshotIds;
    }

    /**
     * Stores the caller's array itself, not a copy; later writes into that array by the caller
     * change this record.
     */
    public void setSnapshotIds(String[] snapshotIds) {
        this.snapshotIds = snapshotIds;
    }

    public String[] getCloudSnapshotIds() {
        return cloudSnapshotIds;
    }

    public void setCloudSnapshotIds(String[] cloudSnapshotIds) {
        this.cloudSnapshotIds = cloudSnapshotIds;
    }

    public String[] getProtectedVolumePks() {
        return protectedVolumePks;
    }

    public void setProtectedVolumePks(String[] protectedVolumePks) {
        this.protectedVolumePks = protectedVolumePks;
    }

    public String getSppoBackupId() {
        return sppoBackupId;
    }

    public void setSppoBackupId(String sppoBackupId) {
        this.sppoBackupId = sppoBackupId;
    }

    public String getSppoBackupTime() {
        return sppoBackupTime;
    }

    public void setSppoBackupTime(String sppoBackupTime) {
        this.sppoBackupTime = sppoBackupTime;
    }

    public String getSppoDataMover() {
        return sppoDataMover;
    }

    public void setSppoDataMover(String sppoDataMover) {
        this.sppoDataMover = sppoDataMover;
    }

    public String getSppoDataCenter() {
        return sppoDataCenter;
    }

    public void setSppoDataCenter(String sppoDataCenter) {
        this.sppoDataCenter = sppoDataCenter;
    }

    public String getSppoSourceVmName() {
        return sppoSourceVmName;
    }

    public void setSppoSourceVmName(String sppoSourceVmName) {
        this.sppoSourceVmName = sppoSourceVmName;
    }

    public String getSubPolicySubType() {
        return subPolicySubType;
    }

    public void setSubPolicySubType(String subPolicySubType) {
        this.subPolicySubType = subPolicySubType;
    }

    public ReplicationInfo getReplicationInfo() {
        return replicationInfo;
    }

    public void setReplicationInfo(ReplicationInfo replicationInfo) {
        this.replicationInfo = replicationInfo;
    }

    public String[] getEmcVnxSnapshotIds() {
        return emcVnxSnapshotIds;
    }

    public void setEmcVnxSnapshotIds(String[] emcVnxSnapshotIds) {
        this.emcVnxSnapshotIds = emcVnxSnapshotIds;
    }

    public String[] getFlashCopyIds() {
        return flashCopyIds;
    }

    public void setFlashCopyIds(String[] flashCopyIds) {
        this.flashCopyIds = flashCopyIds;
    }

    public String[] getIbmsvc2SnapshotIds() {
        return ibmsvc2SnapshotIds;
    }

    public void setIbmsvc2SnapshotIds(String[] ibmsvc2SnapshotIds) {
        this.ibmsvc2SnapshotIds = ibmsvc2SnapshotIds;
    }

    public String[] getStorageType() {
        return storageType;
    }

    public void setStorageType(String[] storageType) {
        this.storageType = storageType;
    }

    public String getMirrorLabel() {
        return mirrorLabel;
    }

    public void setMirrorLabel(String mirrorLabel) {
        this.mirrorLabel = mirrorLabel;
    }

    public List<String> getSnapLabels() {
        return snapLabels;
    }

    /**
     * Stores the caller's list itself; passing null clears the labels rather than emptying them.
     */
    public void setSnapLabels(List<String> snapLabels) {
        this.snapLabels = snapLabels;
    }

    public boolean isForceBase() {
        return forceBase;
    }

    public void setForceBase(boolean forceBase) {
        this.forceBase = forceBase;
    }

    public String getSubPolicyLabel() {
        return subPolicyLabel;
    }

    public void setSubPolicyLabel(String subPolicyLabel) {
        this.subPolicyLabel = subPolicyLabel;
    }

    public String getSnapShotName() {
        return snapShotName;
    }

    public void setSnapShotName(String snapShotName) {
        this.snapShotName = snapShotName;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public RetentionInfo getRetentionInfo() {
        return retentionInfo;
    }

    public void setRetentionInfo(RetentionInfo retentionInfo) {
        this.retentionInfo = retentionInfo;
    }

    public String getSubPolicyId() {
        return subPolicyId;
    }

    public void setSubPolicyId(String subPolicyId) {
        this.subPolicyId = subPolicyId;
    }

    /**
     * Accepts null, which puts the flag back into its unset state; isPrimary then returns null.
     */
    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getOriginalSubPolicyType() {
        return originalSubPolicyType;
    }

    public void setOriginalSubPolicyType(String originalSubPolicyType) {
        this.originalSubPolicyType = originalSubPolicyType;
    }

    public ProtectionInfo.AgentSnapshotInfo getAgentSnapshotInfo() {
        return agentSnapshotInfo;
    }

    public void setAgentSnapshotInfo(ProtectionInfo.AgentSnapshotInfo agentSnapshotInfo) {
        this.agentSnapshotInfo = agentSnapshotInfo;
    }

    public List<ProtectionInfo.BackupPathsInfo> getBackupPathsInfos() {
        return backupPathsInfos;
    }

    /**
     * Keeps the given list object; callers that later add or remove entries change this record's
     * paths.
     */
    public void setBackupPathsInfos(List<ProtectionInfo.BackupPathsInfo> backupPathsInfos) {
        this.backupPathsInfos = backupPathsInfos;
    }

    public void setBaseBackup(boolean baseBackup) {
        this.baseBackup = baseBackup;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    public boolean isIncrementalSnapshot() {
        return incrementalSnapshot;
    }

    public void setIncrementalSnapshot(boolean incrementalSnapshot) {
        this.incrementalSnapshot = incrementalSnapshot;
    }

    public String getRecoveryTransactionId() {
        return recoveryTransactionId;
    }

    public void setRecoveryTransactionId(String recoveryTransactionId) {
        this.recoveryTransactionId = recoveryTransactionId;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    public long getTransferDuration() {
        return transferDuration;
    }

    public void setTransferDuration(long transferDuration) {
        this.transferDuration = transferDuration;
    }

    public ProtectionInfo.DestinationInfo getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(ProtectionInfo.DestinationInfo destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDestinationPk() {
        return destinationPk;
    }

    public void setDestinationPk(String destinationPk) {
        this.destinationPk = destinationPk;
    }

    public Long getCbtBaseBackupSize() {
        return cbtBaseBackupSize;
    }

    public void setCbtBaseBackupSize(Long cbtBaseBackupSize) {
        this.cbtBaseBackupSize = cbtBaseBackupSize;
    }

    public Long getBaseBackupSize() {
        return baseBackupSize;
    }

    public void setBaseBackupSize(Long baseBackupSize) {
        this.baseBackupSize = baseBackupSize;
    }

    public String[] getSkipVolumePks() {
        return skipVolumePks;
    }

    public void setSkipVolumePks(String[] skipVolumePks) {
        this.skipVolumePks = skipVolumePks;
    }

    public String getVssBackupMetadataKey() {
        return vssBackupMetadataKey;
    }

    public void setVssBackupMetadataKey(String vssBackupMetadataKey) {
        this.vssBackupMetadataKey = vssBackupMetadataKey;
    }

    public void setStorageInfo(String storageInfo) {
        this.storageInfo = storageInfo;
    }

    public void setRmanTag(String rmanTag) {
        this.rmanTag = rmanTag;
    }

    public void setVssBackupMetaData(String vssBackupMetaData) {
        this.vssBackupMetaData = vssBackupMetaData;
    }

    public void setDbServerTime(String dbServerTime) {
        this.dbServerTime = dbServerTime;
    }

    /**
     * Setter name keeps the field's own is-prefix, giving setIsCGCreatedByEcx rather than
     * setCGCreatedByEcx.
     */
    public void setIsCGCreatedByEcx(boolean isCGCreatedByEcx) {
        this.isCGCreatedByEcx = isCGCreatedByEcx;
    }

    public void setSecurityScanServerVersion(String securityScanServerVersion) {
        this.securityScanServerVersion = securityScanServerVersion;
    }

    public void setAppMetadata(Object appMetadata) {
        this.appMetadata = appMetadata;
    }

    public void setBackupDocumentKey(String backupDocumentKey) {
        this.backupDocumentKey = backupDocumentKey;
    }

    public void setGroupSize(long groupSize) {
        this.groupSize = groupSize;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setCombinedDelta(Long combinedDelta) {
        this.combinedDelta = combinedDelta;
    }

    public void setExcludedFromBackup(boolean excludedFromBackup) {
        this.excludedFromBackup = excludedFromBackup;
    }

    public void setStorageSiteIds(String[] storageSiteIds) {
        this.storageSiteIds = storageSiteIds;
    }

    public void setSppoFromVSnap(boolean sppoFromVSnap) {
        this.sppoFromVSnap = sppoFromVSnap;
    }

    public void setSppoTsmIp(String sppoTsmIp) {
        this.sppoTsmIp = sppoTsmIp;
    }

    public void setSppoTsmPort(String sppoTsmPort) {
        this.sppoTsmPort = sppoTsmPort;
    }

    public void setDummyObject(boolean dummyObject) {
        this.dummyObject = dummyObject;
    }

    public void setOffloadTarget(String offloadTarget) {
        this.offloadTarget = offloadTarget;
    }

    public void setObjectStorageInfo(ProtectionInfo.ObjectStorageInfo objectStorageInfo) {
        this.objectStorageInfo = objectStorageInfo;
    }

    public void setLogBackupMethod(ProtectionInfo.LogBackupMethod logBackupMethod) {
        this.logBackupMethod = logBackupMethod;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Returns the boxed field as is, so it can be null. For example, after setPrimary(null),
     * writing if (info.isPrimary()) unboxes null and throws NullPointerException; compare with
     * Boolean.TRUE.equals(...) when null is possible.
     */
    public Boolean isPrimary() {
        return primary;
    }

    /**
     * Named get rather than is, which differs from the other boolean accessors here such as
     * isMasked or isForceBase.
     */
    public boolean getBaseBackup() {
        return baseBackup;
    }

    /**
     * Holds a primaryKey and a name, both null until set; attached to the record through
     * setAgentSnapshotInfo and shared by reference.
     */
    public static class AgentSnapshotInfo {
        private String primaryKey;
        private String name;

        public String getPrimaryKey() {
            return primaryKey;
        }

        public void setPrimaryKey(String primaryKey) {
            this.primaryKey = primaryKey;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds data and log entries side by side: each data key or type field has a log counterpart.
     * The halves are set independently, so one side may be filled while the other stays null.
     */
    public static class ApplicationBliDestinationInfo {
        private String dataVolumePk;
        private String logVolumePk;
        private String dataOsVolumePk;
        private String logOsVolumePk;
        private String dataVolumeType;
        private String logVolumeType;

        public String getDataVolumePk() {
            return dataVolumePk;
        }

        public void setDataVolumePk(String dataVolumePk) {
            this.dataVolumePk = dataVolumePk;
        }

        public String getLogVolumePk() {
            return logVolumePk;
        }

        public void setLogVolumePk(String logVolumePk) {
            this.logVolumePk = logVolumePk;
        }

        public String getDataOsVolumePk() {
            return dataOsVolumePk;
        }

        public void setDataOsVolumePk(String dataOsVolumePk) {
            this.dataOsVolumePk = dataOsVolumePk;
        }

        public String getLogOsVolumePk() {
            return logOsVolumePk;
        }

        public void setLogOsVolumePk(String logOsVolumePk) {
            this.logOsVolumePk = logOsVolumePk;
        }

        public void setDataVolumeType(String dataVolumeType) {
            this.dataVolumeType = dataVolumeType;
        }

        public void setLogVolumeType(String logVolumeType) {
            this.logVolumeType = logVolumeType;
        }
    }

    /**
     * Ties one destination storage volume key to a list of paths on it. The record's
     * backupPathsInfos list can hold several of these, and nothing here prevents two entries with
     * the same destStorageVolumePk.
     */
    public static class BackupPathsInfo {
        private String destStorageVolumePk;
        private List<String> backupPaths;

        public String getDestStorageVolumePk() {
            return destStorageVolumePk;
        }

        public void setDestStorageVolumePk(String destStorageVolumePk) {
            this.destStorageVolumePk = destStorageVolumePk;
        }

        public List<String> getBackupPaths() {
            return backupPaths;
        }

        /**
         * Keeps the caller's list; a null list is stored as null rather than treated as empty.
         */
        public void setBackupPaths(List<String> backupPaths) {
            this.backupPaths = backupPaths;
        }
    }

    /**
     * Groups a destination volume key with file names and a backup path. Each config file field
     * has a separate backup counterpart, and none of these values is derived from another.
     */
    public static class DestinationInfo {
        private String destinationVolumeKey;
        private String destinationFileName;
        private String configFile;
        private String configFileBackup;
        private String extendedConfigFile;
        private String extendedConfigFileBackup;
        private String backupPath;

        public String getDestinationVolumeKey() {
            return destinationVolumeKey;
        }

        public void setDestinationVolumeKey(String destinationVolumeKey) {
            this.destinationVolumeKey = destinationVolumeKey;
        }

        public void setDestinationFileName(String destinationFileName) {
            this.destinationFileName = destinationFileName;
        }

        public void setConfigFile(String configFile) {
            this.configFile = configFile;
        }

        public void setConfigFileBackup(String configFileBackup) {
            this.configFileBackup = configFileBackup;
        }

        public void setExtendedConfigFile(String extendedConfigFile) {
            this.extendedConfigFile = extendedConfigFile;
        }

        public void setExtendedConfigFileBackup(String extendedConfigFileBackup) {
            this.extendedConfigFileBackup = extendedConfigFileBackup;
        }

        public void setBackupPath(String backupPath) {
            this.backupPath = backupPath;
        }
    }

    /**
     * Values for protectionMethod. The declaration order fixes each constant's ordinal, so
     * reordering or inserting constants changes ordinal() and anything that stores or compares by
     * it; name() is unaffected.
     */
    public static enum ProtectionMethod {
        PRIMARY, COPY, BLI, CBT, APPLICATION_BLI, APPLICATION_AGENT_SNAPSHOT, OBJECT_STORAGE_BACKUP, SPECTRUM_PROTECT_OFFLOAD, VMWARE_CBT, STORAGE_PRIMARY_SNAPSHOT;
    }

    /**
     * One element of storageSnapshots. Its contentType separates log snapshots from data
     * snapshots, and its storageType is a single string per snapshot, unlike the record-level
     * array of the same name.
     */
    public static class StorageSnapshotInfo {
        private String storageSnapshotId;
        private String snapshotVersionId;
        private ContentType contentType;
        private String storageType;
        private String snapshotReplicationId;
        private String storageVolumeId;
        /**
         * Volume id and storage id are separate strings; this class does not check that the volume
         * belongs to that storage.
         */
        private String storageId;

        public String getStorageSnapshotId() {
            return storageSnapshotId;
        }

        public void setStorageSnapshotId(String storageSnapshotId) {
            this.storageSnapshotId = storageSnapshotId;
        }

        public String getSnapshotVersionId() {
            return snapshotVersionId;
        }

        public void setSnapshotVersionId(String snapshotVersionId) {
            this.snapshotVersionId = snapshotVersionId;
        }

        public ContentType getContentType() {
            return contentType;
        }

        public void setContentType(ContentType contentType) {
            this.contentType = contentType;
        }

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }

        public String getStorageVolumeId() {
            return storageVolumeId;
        }

        public void setStorageVolumeId(String storageVolumeId) {
            this.storageVolumeId = storageVolumeId;
        }

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        /**
         * Two constants; a StorageSnapshotInfo whose contentType was never set holds null, which
         * matches neither.
         */
        public static enum ContentType {
            LOGS, DATA;
        }
    }

    /**
     * Describes one volume and where its protection data lives. It can hold a reference back to a
     * ProtectionInfo, which is how primaryVolumeInfo and its owner can form a loop. name and
     * volumeName, and nodeName and node, are separate fields that nothing here keeps in step.
     */
    public static class VolumeInfo {
        private ProtectionInfo protectionInfo;
        private String nodeName;
        private String name;
        private String providerNodeId;
        private String primaryKey;
        private String siteId;
        private String host;
        private String jobId;
        /**
         * Primitive long, so an unset session reads as 0.
         */
        private long sessionId;
        private String metadataPath;
        private String location;
        private String volumePk;
        private String vserverName;
        private String node;
        private String volumeName;
        /**
         * Boxed and independent of the enclosing record's protectionTime; null until set.
         */
        private Long protectionTime;
        private String snapShotName;

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        /**
         * Only stores the reference; it does not set this volume as the record's
         * primaryVolumeInfo, so the two links are set separately.
         */
        public void setProtectionInfo(ProtectionInfo protectionInfo) {
            this.protectionInfo = protectionInfo;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProviderNodeId() {
            return providerNodeId;
        }

        public void setProviderNodeId(String providerNodeId) {
            this.providerNodeId = providerNodeId;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public void setPrimaryKey(String primaryKey) {
            this.primaryKey = primaryKey;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getJobId() {
            return jobId;
        }

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public String getMetadataPath() {
            return metadataPath;
        }

        public void setMetadataPath(String metadataPath) {
            this.metadataPath = metadataPath;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getVolumePk() {
            return volumePk;
        }

        public void setVolumePk(String volumePk) {
            this.volumePk = volumePk;
        }

        public void setVserverName(String vserverName) {
            this.vserverName = vserverName;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public void setProtectionTime(Long protectionTime) {
            this.protectionTime = protectionTime;
        }

        public void setSnapShotName(String snapShotName) {
            this.snapShotName = snapShotName;
        }

        public static class IBMSVCVolume {
        }
    }

    /**
     * Names an offload provider, its id, an offload type and a partner id, all plain strings with
     * no cross-check between them.
     */
    public static class OffloadInfo {
        private String offloadProvider;
        private String offloadProviderId;
        private String offloadType;
        private String offloadPartnerId;

        public String getOffloadProvider() {
            return offloadProvider;
        }

        public void setOffloadProvider(String offloadProvider) {
            this.offloadProvider = offloadProvider;
        }

        public String getOffloadProviderId() {
            return offloadProviderId;
        }

        public void setOffloadProviderId(String offloadProviderId) {
            this.offloadProviderId = offloadProviderId;
        }

        public String getOffloadType() {
            return offloadType;
        }

        public void setOffloadType(String offloadType) {
            this.offloadType = offloadType;
        }

        public void setOffloadPartnerId(String offloadPartnerId) {
            this.offloadPartnerId = offloadPartnerId;
        }
    }

    /**
     * Single constant, so a logBackupMethod field is either that constant or null.
     */
    public static enum LogBackupMethod {
        LOG_BACKUP;
    }

    /**
     * Connection details of an object storage target. Each value is kept as a plain string;
     * nothing here parses or checks the URL fields or the bucket name.
     */
    public static class ObjectStorageInfo {
        private String cloudRegistrationUrl;
        private String cloudServiceUrl;
        private String cloudServiceType;
        private String cloudServiceInterface;
        private String bucket;
        private String cloudProviderId;
        private String encPassPhraseUrl;

        public void setCloudRegistrationUrl(String cloudRegistrationUrl) {
            this.cloudRegistrationUrl = cloudRegistrationUrl;
        }

        public void setCloudServiceUrl(String cloudServiceUrl) {
            this.cloudServiceUrl = cloudServiceUrl;
        }

        public void setCloudServiceType(String cloudServiceType) {
            this.cloudServiceType = cloudServiceType;
        }

        public void setCloudServiceInterface(String cloudServiceInterface) {
            this.cloudServiceInterface = cloudServiceInterface;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setCloudProviderId(String cloudProviderId) {
            this.cloudProviderId = cloudProviderId;
        }

        public void setEncPassPhraseUrl(String encPassPhraseUrl) {
            this.encPassPhraseUrl = encPassPhraseUrl;
        }
    }

    /**
     * expiration is boxed and null until set, while count is a primitive int that reads 0 when
     * unset, so a count of zero and a missing count look the same; type is free text with no fixed
     * set of values.
     */
    public static class RetentionInfo {
        private Long expiration;

        public void setExpiration(Long expiration) {
            this.expiration = expiration;
        }

        /**
         * Declared after setExpiration; field order in the source has no effect on Java semantics.
         */
        private String type;
        private int count;

        public Long getExpiration() {
            return expiration;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Single constant, so resourceType is either that constant or null.
     */
    public static enum ResourceType {
        CBT_TARGET;
    }

    /**
     * Returns the stored string as given; nothing here parses it.
     */
    public String getStorageInfo() {
        return storageInfo;
    }

    /**
     * Autoboxes the primitive field, so the result is never null. For example, a record whose
     * setGroupSize was never called returns Long 0, not null.
     */
    public Long getGroupSize() {
        return groupSize;
    }

    public String getGroupType() {
        return groupType;
    }
}
