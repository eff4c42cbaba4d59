/*
 * Holds the restore state of one database: source and destination names and ids, and a data side
 * and a log side, each with its own recovery point, copies, point in time, metadata and OS volume
 * ids. As a Source, it registers its data and log volume ids with the job context under its URI.
 * When the log recovery point or copy differs from the data one, getSecondarySources adds a
 * DatabaseSecondarySource that presents the log side under the same URI and key. Completion is
 * reported only after setRestored, and remove deletes the database from the job session's
 * repository.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Database implements Source, HasAppType {
    private String appType;
    private final String uri;
    private String sourceId;
    private String managementServerUri;
    private String recoveryPointUriData;
    private String recoveryPointUriLog;
    /**
     * Nullable; the secondary source ignores it and always reports Integer.MAX_VALUE.
     */
    private Integer order;
    private String sourceName;
    private String destName;
    private String sourceDatabaseGroupId;
    private String destDatabaseGroupId;
    private String sourceInstanceId;
    private String destInstanceId;
    private String location;
    /**
     * Primitive points in time stay 0 until set, while pitRestore below is a nullable Long.
     */
    private long pitData;
    private long pitLog;
    private Long pitRestore;
    private String transactionId;
    private String dbServerTimeData;
    private String dbServerTimeLog;
    private Metadata backupMetadataData;
    private Metadata backupMetadataLog;
    private String backupMetadataUriData;
    private String backupMetadataUriLog;
    private String backupDocKeyData;
    private String backupDocKeyLog;
    private String copiesUriData;
    private String copiesUriLog;
    private List<String> copyUris;
    private String sourceAppHostUri;
    private String destAppHostUri;
    /**
     * These lists start empty so addDependency and getVolumes can iterate them; their setters
     * replace the reference, so passing null would make those calls throw.
     */
    private List<String> osVolumeIdsData = new ArrayList<>();
    private List<String> osVolumeIdsLog = new ArrayList<>();
    private List<String> vmUris = new ArrayList<>();
    /**
     * Read only through DatabaseSecondarySource; Database itself always answers false for
     * temporary recovery points.
     */
    private boolean isTemporaryLog;
    private boolean isTemporaryLogReplica;
    private Map<String, String> pathCopyMapping;
    private ProtectionMethod pm;
    private Long protectionTimeData;
    private Long protectionTimeLog;
    private boolean isLogBackupDisabled;
    private boolean isRestored;
    /**
     * Folder and storage class stay null until their setters build them from loose values.
     */
    private String targetDestination = null;
    private Folder folder = null;
    private StorageClass storageClass = null;
    private String subType;
    private String jobGroupName;
    private ObjectStorageInfo objectStorageInfo;
    private String logBackupMethod;
    private String metadataPath;
    private List<String> alternatePaths;
    private boolean skipped = false;


    /**
     * Pairs a collection of per-app-server metadata with a type string; the type decides whether
     * the backup holds one entry or several.
     */
    public static class Metadata {
        private final Collection<AppServerMetadata> appServerMetadata;
        private final String type;

        public Metadata(Collection<AppServerMetadata> appServerMetadata, String type) {
            this.appServerMetadata = appServerMetadata;
            this.type = type;
        }

        public Collection<AppServerMetadata> getAppServerMetadata() {
            return appServerMetadata;
        }

        public String getType() {
            return type;
        }

        /**
         * Compared case-insensitively with the catalog constant; a null type gives false.
         */
        public boolean isMultiple() {
            return Catalog.BackupMetadataV2.Properties.METADATA_TYPE_MULTIPLE.equalsIgnoreCase(type);
        }

        /**
         * Takes the first element in the collection's iteration order, so with an unordered
         * collection "first" depends on its implementation; returns null for a null or empty
         * collection.
         */
        public Object getFirstMetadata() {
            if (appServerMetadata != null && !appServerMetadata.isEmpty()) {
                return appServerMetadata.iterator().next().getMetadata();
            }

            return null;
        }
    }

    /**
     * Immutable record of one app server's id, address and metadata; the metadata is an untyped
     * Object that callers must cast.
     */
    public static class AppServerMetadata {
        private final String appServerId;
        private final String appServerAddress;
        private final Object metadata;

        public AppServerMetadata(String appServerId, String appServerAddress, Object metadata) {
            this.appServerId = appServerId;
            this.appServerAddress = appServerAddress;
            this.metadata = metadata;
        }

        public String getAppServerId() {
            return appServerId;
        }

        public String getAppServerAddress() {
            return appServerAddress;
        }

        public Object getMetadata() {
            return metadata;
        }
    }

    /**
     * Presents the log side of a Database as a separate Source. It keeps a reference to the
     * database, not a copy, so later changes to the database show through, and it shares the
     * database's URI and dependency key.
     */
    public static class DatabaseSecondarySource implements Source {
        private Database database;
        private List<String> copyUris;

        public DatabaseSecondarySource(Database database) {
            this.database = database;
        }

        /**
         * Registers nothing; the parent Database's addDependency already includes the log volume
         * ids under the same key.
         */
        @Override
        public void addDependency(HypervisorJobContext context) {
        }

        public String getDependencyKey() {
            return database.getDependencyKey();
        }

        public String getName() {
            return database.getName();
        }

        @Override
        public String getUri() {
            return database.getUri();
        }

        /**
         * Always returns null for the management server.
         */
        public String getManagementServerUri() {
            return null;
        }

        /**
         * Points at the log recovery point, where the parent returns the data recovery point.
         */
        public String getRecoveryPointUri() {
            return database.getRecoveryPointUriLog();
        }

        public boolean isTemporaryRecoveryPoint() {
            return database.isTemporaryLog();
        }

        public boolean isTemporaryReplicaRp() {
            return database.isTemporaryLogReplica();
        }

        /**
         * Volumes are returned only when the log is flagged temporary or temporary replica; they
         * are resolved from the log OS volume ids through the session repository.
         */
        public List<Volume> getTemporaryVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
            if (!isTemporaryRecoveryPoint() && !isTemporaryReplicaRp()) return new ArrayList<>();
            return database.getVolumesLog(hjc, jc);
        }

        public String getCopiesUri() {
            return database.getCopiesUriLog();
        }

        /**
         * This source's own list, separate from the database's copyUris; null until set.
         */
        public List<String> getCopyUris() {
            return copyUris;
        }

        public void setCopyUris(List<String> copyUris) {
            this.copyUris = copyUris;
        }

        /**
         * Always returns the largest possible order, and setOrder below ignores its argument, so
         * the order cannot be changed.
         */
        public Integer getOrder() {
            return Integer.MAX_VALUE;
        }

        public void setOrder(Integer order) {
        }

        /**
         * A fresh empty list on each call; setTargetVmUris stores nothing, so the result never
         * changes.
         */
        public List<String> getTargetVmUris() {
            return new ArrayList<String>();
        }

        @Override
        public void setTargetVmUris(List<String> vmUris) {
            // no-op
        }

        public List<CatalogObjectInfo> getDatastoreUris() {
            return new ArrayList<>();
        }

        public List<CatalogObjectInfo> getVDiskUris() {
            return new ArrayList<>();
        }

        public List<String> getNetworkUris() {
            return new ArrayList<>();
        }

        public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
        }

        public void setTargetProxyVmUris(List<String> proxyVmUris) {
        }

        public ProtectionMethod getProtectionMethod() {
            return database.getProtectionMethod();
        }

        public List<Source> getSecondarySources(HypervisorJobContext hjc) {
            return new ArrayList<>();
        }

        public void remove(JobsessionContext jc, HypervisorJobContext hjc) {
        }

        /**
         * Never reports completion.
         */
        public boolean isComplete(HypervisorJobContext hjc) {
            return false;
        }
    }


    /**
     * The URI is final and set only here; it also serves as the dependency key and the repository
     * key in remove.
     */
    public Database(String uri) {
        this.uri = uri;
    }

    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String getAppType() {
        return appType;
    }

    public String getName() {
        return sourceName;
    }

    public void setName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceDatabaseGroupId() {
        return sourceDatabaseGroupId;
    }

    public void setSourceDatabaseGroupId(String sourceDatabaseGroupId) {
        this.sourceDatabaseGroupId = sourceDatabaseGroupId;
    }

    public String getDestDatabaseGroupId() {
        return destDatabaseGroupId;
    }

    public void setDestDatabaseGroupId(String destDatabaseGroupId) {
        this.destDatabaseGroupId = destDatabaseGroupId;
    }

    public String getSourceInstanceId() {
        return sourceInstanceId;
    }

    public void setSourceInstanceId(String sourceInstanceId) {
        this.sourceInstanceId = sourceInstanceId;
    }

    public String getDestInstanceId() {
        return destInstanceId;
    }

    public void setDestInstanceId(String destInstanceId) {
        this.destInstanceId = destInstanceId;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Merges data and log volume ids into a set so an id on both sides is registered once. For
     * example, data [v1, v2] and log [v2, v3] give {v1, v2, v3}. The dependency is flagged with
     * the negation of continue-on-error.
     */
    @Override
    public void addDependency(HypervisorJobContext context) {
        Set<String> dependencies = new HashSet<>();
        dependencies.addAll(osVolumeIdsData);
        dependencies.addAll(osVolumeIdsLog);
        context.addDependency(getDependencyKey(), dependencies, !context.isContinueOnError());
    }

    /**
     * Equal to the URI, so the database and its secondary source use the same key.
     */
    public String getDependencyKey() {
        return getUri();
    }

    /**
     * Resource URI of the database.
     * 
     * @return URI
     */
    @Override
    public String getUri() {
        return uri;
    }

    public String getManagementServerUri() {
        return managementServerUri;
    }

    /**
     * Resource URI for the recovery point.
     * 
     * @return URI
     */
    public String getRecoveryPointUri() {
        // Returns the data-side recovery point; the log one is read through
        // getRecoveryPointUriLog.
        return recoveryPointUriData;
    }

    /**
     * The data side is never temporary, so getTemporaryVolumes on Database always returns an empty
     * list.
     */
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    public boolean isTemporaryReplicaRp() {
        return false;
    }

    /**
     * Data-side copies URI; the secondary source uses copiesUriLog instead.
     */
    public String getCopiesUri() {
        return copiesUriData;
    }

    public List<String> getCopyUris() {
        return copyUris;
    }

    public void setCopyUris(List<String> copyUris) {
        this.copyUris = copyUris;
    }

    
    public List<String> getTargetVmUris() {
        return vmUris;
    }

    @Override
    public void setTargetVmUris(List<String> vmUris) {
        this.vmUris = vmUris;
    }

    /**
     * Ignores the proxy VM list.
     */
    public void setTargetProxyVmUris(List<String> proxyVmUris){
        
    }

    /**
     * Datastore, disk and network lists are a new empty list on every call.
     */
    public List<CatalogObjectInfo> getDatastoreUris() {
        return new ArrayList<CatalogObjectInfo>(0);
    }

    public List<CatalogObjectInfo> getVDiskUris() {
        return new ArrayList<CatalogObjectInfo>(0);
    }

    public List<String> getNetworkUris() {
        return new ArrayList<String>(0);
    }

    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
    }

    public ProtectionMethod getProtectionMethod() {
        return pm;
    }

    public void setProtectionMethod(ProtectionMethod pm) {
        this.pm = pm;
    }

    /**
     * Protection time means the data-side time; the log time has its own getter.
     */
    public Long getProtectionTime() {
        return getProtectionTimeData();
    }

    public Long getProtectionTimeData() {
        return this.protectionTimeData;
    }

    public void setProtectionTimeData(Long protectionTimeData) {
        this.protectionTimeData = protectionTimeData;
    }

    public Long getProtectionTimeLog() {
        return this.protectionTimeLog;
    }

    public void setProtectionTimeLog(Long protectionTimeLog) {
        this.protectionTimeLog = protectionTimeLog;
    }

    public List<Source> getSecondarySources(HypervisorJobContext hjc) {
        List<Source> list = new ArrayList<>();
        // Log restore needs its own source when it comes from a different recovery point or copy
        if (!recoveryPointUriData.equalsIgnoreCase(recoveryPointUriLog)
                || !copiesUriData.equalsIgnoreCase(copiesUriLog)) {
            // Added when the recovery point or the copies URI differs between data and log,
            // compared case-insensitively. For example, data "rpA" with log "RPA" and equal copies
            // adds nothing, while a null log value counts as different. The data-side values must
            // be non-null, or the comparison throws.
            list.add(new DatabaseSecondarySource(this));
        }

        return list;
    }

    /**
     * Database has no temporary volumes of its own; temporary log volumes come through the
     * secondary source.
     */
    public List<Volume> getTemporaryVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
        return new ArrayList<>(0);
    }

    public void remove(JobsessionContext jc, HypervisorJobContext hjc) {
        // Looks up the database repository for this job session and removes the entry keyed by
        // this database's URI.
        DatabaseRepositoryFactory.get(jc).removeDatabase(getUri());
        
    } 

    /**
     * The source is complete once the database has been restored.
     */
    public boolean isComplete(HypervisorJobContext hjc) {
        // Becomes true only through setRestored, and nothing clears it.
        return isRestored;
    }

    /**
     * Prefers the destination name. For example, destName "" or null falls back to sourceName, and
     * destName "db2" returns "db2".
     */
    public String getNameOrNewName() {
        if (destName != null && !destName.isEmpty()) return destName;
        return sourceName;
    }

    /**
     * Always returns null.
     */
    public String getProxyAppHostUri() {
        return null;
    }

    /**
     * Returns 0 if setPointInTimeData was never called.
     */
    public long getPointInTimeData() {
        return pitData;
    }

    public long getPointInTimeLog() {
        return pitLog;
    }

    public List<String> getOsVolumesIdsData() {
        return osVolumeIdsData;
    }

    public List<String> getOsVolumesIdsLog() {
        return osVolumeIdsLog;
    }

    public String getRecoveryPointUriLog() {
        return recoveryPointUriLog;
    }

    public void setPointInTimeLog(long pitLog) {
        this.pitLog = pitLog;
    }

    public Metadata getBackupMetadataData() {
        return backupMetadataData;
    }

    public void setBackupMetadataData(Metadata backupMetadataData) {
        this.backupMetadataData = backupMetadataData;
    }

    public Metadata getBackupMetadataLog() {
        return backupMetadataLog;
    }

    public void setBackupMetadataLog(Metadata backupMetadataLog) {
        this.backupMetadataLog = backupMetadataLog;
    }

    public String getBackupMetadataUriData() {
        return backupMetadataUriData;
    }

    public void setBackupMetadataUriData(String backupMetadataUriData) {
        this.backupMetadataUriData = backupMetadataUriData;
    }

    public String getBackupMetadataUriLog() {
        return backupMetadataUriLog;
    }

    public void setBackupMetadataUriLog(String backupMetadataUriLog) {
        this.backupMetadataUriLog = backupMetadataUriLog;
    }

    public String getBackupDocKeyData() {
        return backupDocKeyData;
    }

    public void setBackupDocKeyData(String backupDocKeyData) {
        this.backupDocKeyData = backupDocKeyData;
    }

    public String getBackupDocKeyLog() {
        return backupDocKeyLog;
    }

    public void setBackupDocKeyLog(String backupDocKeyLog) {
        this.backupDocKeyLog = backupDocKeyLog;
    }

    public String getCopiesUriLog() {
        return copiesUriLog;
    }

    public void setCopiesUriLog(String copiesUriLog) {
        this.copiesUriLog = copiesUriLog;
    }

    public String getSourceAppHostUri() {
        return sourceAppHostUri;
    }

    public void setSourceAppHostUri(String sourceAppHostUri) {
        this.sourceAppHostUri = sourceAppHostUri;
    }

    public String getDestAppHostUri() {
        return destAppHostUri;
    }

    public void setDestAppHostUri(String destAppHostUri) {
        this.destAppHostUri = destAppHostUri;
    }

    public String getDbServerTimeData() {
        return dbServerTimeData;
    }

    public void setDbServerTimeData(String dbServerTimeData) {
        this.dbServerTimeData = dbServerTimeData;
    }

    public String getDbServerTimeLog() {
        return dbServerTimeLog;
    }

    public void setDbServerTimeLog(String dbServerTimeLog) {
        this.dbServerTimeLog = dbServerTimeLog;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDestName() {
        return destName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    
    public void setManagementServerUri(String managementServerUri) {
        this.managementServerUri = managementServerUri;
    }

    /**
     * Despite its name, this sets the data-side recovery point that getSecondarySources compares.
     */
    public void setRecoveryPointUri(String recoveryPointUriData) {
        this.recoveryPointUriData = recoveryPointUriData;
    }

    public void setPointInTimeData(long pitData) {
        this.pitData = pitData;
    }

    public void setRecoveryPointUriLog(String recoveryPointUriLog) {
        this.recoveryPointUriLog = recoveryPointUriLog;
    }

    /**
     * Writes the same field as setName, and getName and getSourceName both read it.
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    /**
     * Sets the data-side copies URI; the log side uses setCopiesUriLog.
     */
    public void setCopiesUri(String copiesUriData) {
        this.copiesUriData = copiesUriData;
    }

    /**
     * Replaces the list used by addDependency and getVolumes; pass a non-null list.
     */
    public void setOsVolumesIdsData(List<String> osVolumeIdsData) {
        this.osVolumeIdsData = osVolumeIdsData;
    }

    public void setOsVolumesIdsLog(List<String> osVolumeIdsLog) {
        this.osVolumeIdsLog = osVolumeIdsLog;
    }

    public boolean isTemporaryLog() {
        return isTemporaryLog;
    }

    public void setTemporaryLog(boolean isTemporaryLog) {
        this.isTemporaryLog = isTemporaryLog;
    }

    public boolean isTemporaryLogReplica() {
        return isTemporaryLogReplica;
    }

    public void setTemporaryLogReplica(boolean isTemporaryLogReplica) {
        this.isTemporaryLogReplica = isTemporaryLogReplica;
    }

    /**
     * Resolves the log volume ids to volumes; used by the secondary source for temporary log
     * volumes.
     */
    public List<Volume> getVolumesLog(HypervisorJobContext hjc, JobsessionContext jc) {
        return getVolumes(hjc, jc, osVolumeIdsLog);
    }

    public Map<String, String> getPathCopyMapping() {
        return pathCopyMapping;
    }

    public void setPathCopyMapping(Map<String, String> pathCopyMapping) {
        this.pathCopyMapping = pathCopyMapping;
    }

    /**
     * For each id in the given order, fetches the OsVolume from the job session's repository and
     * appends all of its volumes. An empty id list gives an empty result.
     */
    public static List<Volume> getVolumes(HypervisorJobContext hjc, JobsessionContext jc,
        List<String> osVolumeIds) {
        List<Volume> volumes = new ArrayList<>();

        OsVolumeRepository vr = OsVolumeRepositoryFactory.get(jc);
        for (String osVolumeId : osVolumeIds) {
            OsVolume osVolume = vr.getOsVolume(osVolumeId);
            volumes.addAll(osVolume.getVolumes(hjc, jc));
        }

        return volumes;
    }

    public Long getPitRestore() {
        return pitRestore;
    }

    public void setPitRestore(Long pitRestore) {
        this.pitRestore = pitRestore;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isLogBackupDisabled() {
        return isLogBackupDisabled;
    }

    public void setLogBackupDisabled(boolean isLogBackupDisabled) {
        this.isLogBackupDisabled = isLogBackupDisabled;
    }

    public String getTargetDestination() {
        return targetDestination;
    }

    public void setTargetDestination(String targetDestination) {
        this.targetDestination = targetDestination;
    }

    public String getJobGroupName() {
        return jobGroupName;
    }

    public void setJobGroupName(String jobGroupName) {
        this.jobGroupName = jobGroupName;
    }

    public Folder getFolder() {
        return this.folder;
    }

    /**
     * Builds a new Folder on each call and replaces any earlier one.
     */
    public void setFolder(String name, String id, String location, String subType) {
        this.folder = new Folder(name, id, location, subType);
    }

    public String getSubType() {
        return this.subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public StorageClass getStorageClass() {
        return this.storageClass;
    }

    /**
     * Builds a new StorageClass on each call and replaces any earlier one.
     */
    public void setStorageClass(String name, String primaryKey, String provisioner) {
        this.storageClass = new StorageClass(name, primaryKey, provisioner);
    }

    public ObjectStorageInfo getObjectStorageInfo() {
        return objectStorageInfo;
    }

    public String getLogBackupMethod() {
        return logBackupMethod;
    }

    public void setLogBackupMethod(String logBackupMethod) {
        this.logBackupMethod = logBackupMethod;
    }

    public static class Folder {
        private String name;
        private String id;
        private String location;
        private String subType;

        public Folder(String name, String id, String location, String subType) {
            this.name = name;
            this.id = id;
            this.location = location;
            this.subType = subType;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getLocation() {
            return location;
        }

        public String getSubType() {
            return subType;
        }
    }

    public static class StorageClass {
        private String name;
        private String primaryKey;
        private String provisioner;

        public StorageClass(String name, String primaryKey, String provisioner) {
            this.name = name;
            this.primaryKey = primaryKey;
            this.provisioner = provisioner;
        }

        public String getName() {
            return name;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public String getProvisioner() {
            return provisioner;
        }
    }

    /**
     * A null argument returns early and leaves any existing value in place rather than clearing
     * it.
     */
    public void setObjectStorageInfo(Catalog.ObjectStorageInfo osi) {
        if (osi == null) return;

        // Copies six fields from the catalog object into a new domain object, so later changes to
        // the catalog object do not show here.
        objectStorageInfo = new ObjectStorageInfo();
        objectStorageInfo.setBucket(osi.getBucket());
        objectStorageInfo.setCloudServiceInterface(osi.getCloudServiceInterface());
        objectStorageInfo.setCloudServiceType(osi.getCloudServiceType());
        objectStorageInfo.setCloudServiceUrl(osi.getCloudServiceUrl());
        objectStorageInfo.setEncPassPhraseUrl(osi.getEncPassPhraseUrl());
        objectStorageInfo.setCloudRegistrationUrl(osi.getCloudRegistrationUrl());
    }

    /**
     * Defaults to false until setSkipped is called.
     */
    public boolean getSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /**
     * Cloud object storage details of the backup.
     */ 
    public static class ObjectStorageInfo {
        private String cloudServiceUrl;
        private String cloudServiceType;
        private String cloudServiceInterface;
        private String cloudRegistrationUrl;
        private String encPassPhraseUrl;
        private String bucket;

        public String getCloudServiceUrl() {
            return cloudServiceUrl;
        }
        public void setCloudServiceUrl(String cloudServiceUrl) {
            this.cloudServiceUrl = cloudServiceUrl;
        }

        public String getEncPassPhraseUrl() {
            return encPassPhraseUrl;
        }
        public void setEncPassPhraseUrl(String encPassPhraseUrl) {
            this.encPassPhraseUrl = encPassPhraseUrl;
        }

        public String getBucket() {
            return bucket;
        }
        public void setBucket(String bucket) {
            this.bucket = bucket;
        }
        public String getCloudServiceType() {
            return cloudServiceType;
        }
        public void setCloudServiceType(String cloudServiceType) {
            this.cloudServiceType = cloudServiceType;
        }
        public String getCloudServiceInterface() {
            return cloudServiceInterface;
        }
        public void setCloudServiceInterface(String cloudServiceInterface) {
            this.cloudServiceInterface = cloudServiceInterface;
        }

        public String getCloudRegistrationUrl() {
            return cloudRegistrationUrl;
        }
        public void setCloudRegistrationUrl(String cloudRegistrationUrl) {
            this.cloudRegistrationUrl = cloudRegistrationUrl;
        }

        
    }

    /**
     * One-way flag that makes isComplete return true.
     */
    public void setRestored() {
        isRestored = true;
    }

    public boolean isRestored() {
        return isRestored;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    /**
     * Stores the caller's list reference as given.
     */
    public void setAlternatePaths(List<String> alternatePaths) {
        this.alternatePaths = alternatePaths;
    }

    public List<String> getAlternatePaths() {
        return alternatePaths;
    }
}
