/*
 * Converts a Database to and from a JSON-annotated snapshot so that it can be stored in the job
 * session context and rebuilt later. fromObject reads each value from a live Database into the
 * fields, and toObject builds a new Database from uri and sets the same values back. Backup
 * metadata is kept in one of two forms for each volume kind, either as a URI or as inline JSON
 * text of the first metadata entry. The inline form is filled only when the matching URI is
 * absent. The path-to-copy map passes through Util.removeDots when stored and Util.addDots when
 * rebuilt.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreMetadata;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * ignoreUnknown lets stored JSON that carries properties not declared here deserialize without
 * failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextDatabase implements ContextObject<Database> {

    @JsonProperty
    private String uri;

    @JsonProperty
    private String sourceId;

    @JsonProperty
    private String appType;

    @JsonProperty
    private String managementServerUri;

    // Recovery point for data volumes
    @JsonProperty
    private String recoveryPointUriData;

    // Recovery point for log volumes
    @JsonProperty
    private String recoveryPointUriLog;

    @JsonProperty
    private Integer order;

    @JsonProperty
    private String sourceName;

    @JsonProperty
    private String destName;

    @JsonProperty
    private String sourceDatabaseGroupId;

    @JsonProperty
    private String destDatabaseGroupId;

    @JsonProperty
    private String sourceInstanceId;

    @JsonProperty
    private String destInstanceId;

    /**
     * A primitive long, so JSON that lacks this property leaves it at 0 rather than null. pitLog
     * below behaves the same way.
     */
    @JsonProperty
    private long pitData;

    @JsonProperty
    private long pitLog;

    /**
     * A boxed Long, unlike pitData and pitLog, so an absent restore point stays null through the
     * round trip.
     */
    @JsonProperty
    private Long pitRestore;

    @JsonProperty
    private String transactionId;

    @JsonProperty
    private String dbServerTimeData;

    @JsonProperty
    private String dbServerTimeLog;

    /**
     * Holds JSON text of only the first metadata entry. It is set only when backupMetadataUriData
     * is null, so a stored URI and inline text do not both appear for the data side.
     */
    @JsonProperty
    private String backupMetadataData;

    @JsonProperty
    private String backupMetadataLog;

    @JsonProperty
    private String backupMetadataUriData;

    @JsonProperty
    private String backupMetadataUriLog;

    @JsonProperty
    private String backupDocKeyData;

    @JsonProperty
    private String backupDocKeyLog;

    @JsonProperty
    private String copiesUriData;

    @JsonProperty
    private String copiesUriLog;

    @JsonProperty
    private List<String> copyUris;

    @JsonProperty
    private String sourceAppHostUri;

    @JsonProperty
    private String destAppHostUri;

    @JsonProperty
    private List<String> osVolumeIdsData;

    @JsonProperty
    private List<String> osVolumeIdsLog;

    @JsonProperty
    private List<String> vmUris;

    /**
     * Jackson serializes this field under its own name, isTemporaryLog, because the annotation is
     * on the field.
     */
    @JsonProperty
    private boolean isTemporaryLog;

    @JsonProperty
    private Map<String, String> pathCopyMapping;

    @JsonProperty
    private boolean isLogBackupDisabled;

    @JsonProperty
    HypervisorJobContext.Source.ProtectionMethod pm;

    @JsonProperty
    private Long protectionTimeData;

    @JsonProperty
    private Long protectionTimeLog;

    /**
     * Only a true value has an effect on rebuild, because toObject calls setRestored solely when
     * this flag is set.
     */
    @JsonProperty
    private boolean isRestored;

    @JsonProperty
    private String jobGroupName;

    @JsonProperty
    private String subType;


    /*
    *
    * Object deserialize,serialize methods with context
    *
    * */

    @Override
    public void fromObject(Database object) {
        // Several getters and fields have different names (getRecoveryPointUri to
        // recoveryPointUriData, getCopiesUri to copiesUriData, getTargetVmUris to vmUris).
        // toObject must use the matching setters, or the values will not survive a round trip.
        uri = object.getUri();
        sourceId = object.getSourceId();
        appType = object.getAppType();
        managementServerUri = object.getManagementServerUri();
        recoveryPointUriData = object.getRecoveryPointUri();
        recoveryPointUriLog = object.getRecoveryPointUriLog();
        order = object.getOrder();
        sourceName = object.getSourceName();
        destName = object.getDestName();
        sourceDatabaseGroupId = object.getSourceDatabaseGroupId();
        destDatabaseGroupId = object.getDestDatabaseGroupId();
        sourceInstanceId = object.getSourceInstanceId();
        destInstanceId = object.getDestInstanceId();
        pitData = object.getPointInTimeData();
        pitLog = object.getPointInTimeLog();
        pitRestore = object.getPitRestore();
        transactionId = object.getTransactionId();
        dbServerTimeData = object.getDbServerTimeData();
        dbServerTimeLog = object.getDbServerTimeLog();

        // The URIs are copied before the inline metadata because the two checks below test them.
        backupMetadataUriData = object.getBackupMetadataUriData();
        backupMetadataUriLog = object.getBackupMetadataUriLog();

        // The inline form is written only when there is no URI and metadata exists. For example,
        // if the URI is set, backupMetadataData stays null, and toObject later passes null to
        // getDatabaseMetadata. Only getFirstMetadata is serialized, so any later entries are not
        // stored.
        if (backupMetadataUriData == null && object.getBackupMetadataData() != null) {
            backupMetadataData = Util.jsonStringFromObject(object.getBackupMetadataData().getFirstMetadata());
        }

        // The log-side counterpart of the data check above, with the same URI-first rule and
        // first-entry-only serialization.
        if (backupMetadataUriLog == null && object.getBackupMetadataLog() != null) {
            backupMetadataLog = Util.jsonStringFromObject(object.getBackupMetadataLog().getFirstMetadata());
        }

        backupDocKeyData = object.getBackupDocKeyData();
        backupDocKeyLog = object.getBackupDocKeyLog();
        copiesUriData = object.getCopiesUri();
        copiesUriLog = object.getCopiesUriLog();
        copyUris = object.getCopyUris();
        sourceAppHostUri = object.getSourceAppHostUri();
        destAppHostUri = object.getDestAppHostUri();
        osVolumeIdsData = object.getOsVolumesIdsData();
        osVolumeIdsLog = object.getOsVolumesIdsLog();
        vmUris = object.getTargetVmUris();
        isTemporaryLog = object.isTemporaryLog();
        // removeDots here is paired with addDots in toObject. The two must stay in step so that
        // the keys are rebuilt as they were read.
        pathCopyMapping = Util.removeDots(object.getPathCopyMapping());
        isLogBackupDisabled = object.isLogBackupDisabled();
        pm = object.getProtectionMethod();
        protectionTimeData = object.getProtectionTimeData();
        protectionTimeLog = object.getProtectionTimeLog();
        isRestored = object.isRestored();
        jobGroupName = object.getJobGroupName();
        subType = object.getSubType();
    }

    @Override
    public Database toObject() {
        // uri is the only constructor argument. Every other value is applied through setters
        // afterward.
        Database database = new Database(uri);
        database.setSourceId(sourceId);
        database.setAppType(appType);
        database.setManagementServerUri(managementServerUri);
        database.setRecoveryPointUri(recoveryPointUriData);
        database.setRecoveryPointUriLog(recoveryPointUriLog);
        database.setOrder(order);
        database.setSourceName(sourceName);
        database.setDestName(destName);
        database.setSourceDatabaseGroupId(sourceDatabaseGroupId);
        database.setDestDatabaseGroupId(destDatabaseGroupId);
        database.setSourceInstanceId(sourceInstanceId);
        database.setDestInstanceId(destInstanceId);
        database.setPointInTimeData(pitData);
        database.setPointInTimeLog(pitLog);
        database.setPitRestore(pitRestore);
        database.setTransactionId(transactionId);
        database.setDbServerTimeData(dbServerTimeData);
        database.setDbServerTimeLog(dbServerTimeLog);
        // Rebuilds metadata from the stored JSON text, which is null whenever a metadata URI was
        // stored instead.
        database.setBackupMetadataData(DatabaseRestoreMetadata.getDatabaseMetadata(backupMetadataData));
        database.setBackupMetadataLog(DatabaseRestoreMetadata.getDatabaseMetadata(backupMetadataLog));

        database.setBackupMetadataUriData(backupMetadataUriData);
        database.setBackupMetadataUriLog(backupMetadataUriLog);

        database.setBackupDocKeyData(backupDocKeyData);
        database.setBackupDocKeyLog(backupDocKeyLog);
        database.setCopiesUri(copiesUriData);
        database.setCopiesUriLog(copiesUriLog);
        database.setCopyUris(copyUris);
        database.setSourceAppHostUri(sourceAppHostUri);
        database.setDestAppHostUri(destAppHostUri);
        database.setOsVolumesIdsData(osVolumeIdsData);
        database.setOsVolumesIdsLog(osVolumeIdsLog);
        database.setTargetVmUris(vmUris);
        database.setTemporaryLog(isTemporaryLog);
        // Reverses the removeDots step applied in fromObject.
        database.setPathCopyMapping(Util.addDots(pathCopyMapping));
        database.setLogBackupDisabled(isLogBackupDisabled);
        database.setProtectionMethod(pm);
        database.setProtectionTimeData(protectionTimeData);
        database.setProtectionTimeLog(protectionTimeLog);
        database.setJobGroupName(jobGroupName);
        database.setSubType(subType);

        // setRestored takes no argument, so a false flag simply leaves the new Database in its
        // constructed state.
        if (isRestored) {
            database.setRestored();
        }

        return database;
    }
}
