/*
 * Records the outcome of an application protection job in the recovery catalog.
 * catalogProtectionData uploads each protected database's backup document file as a blob. It then
 * gathers instances, groups, folders, labels, storage classes, volumes, disks, backup metadata and
 * the storage objects behind BLI data and log targets into primary-key maps, attaching protection
 * info as it goes. Finally it persists every map through the recovery catalog provider and updates
 * high-level protection state. catalogLogBackupResults instead builds a LogBackupStatus for each
 * database with log backup info and persists those. Both entry points must set sourceObjects and
 * taskContext and call init first, because policy names, the session id, the shared protection
 * time and both provider contexts are loaded there from the job session context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceStorageClassInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.ApplicationBliDestinationInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.BackupPathsInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.ProtectionMethod;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupStatus;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup or injection a fresh handler. This matters because the maps
 * and policy fields below hold per-job state, and nothing in this class ever clears them.
 */
@Component
@Scope("prototype")
public class ProtectionCatalogHandler {

    /**
     * Used only to format the log line that reports the backup document key assigned to a
     * database.
     */
    @Autowired
    private EnumMessageSource messageSource;

    // Protection source objects
    private Map<String, DatabaseGroupInfo> dbGroupsToCatalog = new HashMap<>();
    /**
     * Each map in this block is keyed by the object's primary key, and only the first object seen
     * for a key is stored. An object shared by several instances or databases is therefore
     * cataloged once, with the protection info built when it was first met.
     */
    private Map<String, InstanceInfo> instancesToCatalog = new HashMap<>();
    private Map<String, DatabaseInfo> databasesToCatalog = new HashMap<>();
    private Map<String, DatabaseFolderInfo> databaseFoldersToCatalog = new HashMap<>();
    /**
     * Folders and labels found on instances are staged in the InJob maps first. Only those reached
     * from a protected database's folder or label keys are copied into the matching ToCatalog map.
     */
    private Map<String, DatabaseFolderInfo> databaseFoldersInJob = new HashMap<>();
    private Map<String, DatabaseLabelInfo> databaseLabelsInJob = new HashMap<>();
    private Map<String, DatabaseLabelInfo> databaseLabelsToCatalog = new HashMap<>();
    private Map<String, StorageClass> storageClassesToCatalog = new HashMap<>();
    private Map<String, VolumeInfo> volumesToCatalog = new HashMap<>();
    private Map<String, DisksInfo> disksToCatalog = new HashMap<>();
    /**
     * Holds backup metadata for protected databases only, keyed by the value from
     * Utils.getDatabaseBackupMetadatPk.
     */
    private Map<String, BackupMetaData> appMetaDatasToCatalog = new HashMap<>();
    /**
     * Filled only on the log backup path, and persisted as one batch at its end.
     */
    private Map<String, LogBackupStatus> logBackupStatusesToCatalog = new HashMap<>();

    // storage objects
    private Map<String, StorageCatalogStorage> storagesToCatalog = new HashMap<>();
    /**
     * Storage-side objects converted from the BLI data and log backup targets, keyed by each
     * storage object's getKey value rather than by a catalog primary key.
     */
    private Map<String, StorageCatalogServer> storageServersToCatalog = new HashMap<>();
    private Map<String, StorageCatalogVolume> storageVolumesToCatalog = new HashMap<>();
    /**
     * A storage volume is put here only together with a snapshot key not seen before, so a target
     * volume without a snapshot is never cataloged.
     */
    private Map<String, StorageCatalogSnapshot> storageSnapshotsToCatalog = new HashMap<>();

    private SourceObjects sourceObjects;
    private TaskContext taskContext;
    /**
     * Receives every persisted object and the session error cleanup call; init reads it from the
     * RECOVERY_CATALOG_PROVIDER session property.
     */
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
    /**
     * Supplies the catalog provider that updateHLOProtection passes along with each key list.
     */
    private AppCatalogProviderContext appCatalogProviderContext;
    private String policyName;
    /**
     * Set in init from the SWF policy info only for CBT or primary snapshot backups; otherwise it
     * keeps its prior value, which is null on a new handler.
     */
    private String subPolicyName;
    private String subPolicyType;
    /**
     * One timestamp taken in init and shared by the protection info built in a run. Databases that
     * carry their own non-zero recovery time stamp use that instead.
     */
    private long policyProtectionTime;
    /**
     * Rebuilt on each run. Its primary key links databases, folders, snapshots and storage
     * snapshots to this job's recovery point.
     */
    private RecoveryPoint recoveryPoint;
    @SuppressWarnings("unused")
    private int totalCatalogedObjects = 0;
    private SWFPolicyInfo swfPolicyInfo;
    /**
     * Zero until init copies the job session id. It feeds the recovery point key, the backup
     * metadata and the error cleanup.
     */
    private long sessionId = 0;

    private static final Logger logger = LoggerFactory.getLogger(ProtectionCatalogHandler.class);

    /**
     * Stores uploaded backup document files as blobs; the id it returns becomes the backup
     * document key of each database that names that file.
     */
    @Autowired
    private BlobDAO blobDAO;    
    
    /**
     * Performs the per-class high-level protection updates for the success and failure key lists
     * built in updateHLOProtection.
     */
    @Autowired
    private CommonProtectionUtils commonProtectionUtil;

    /**
     * Entry point for log backup jobs. init must run before createRecoveryPoint because the
     * sub-policy name and session id come from it. The recovery point is built so its fields are
     * ready, but on this path only the log backup statuses are persisted.
     */
    public void catalogLogBackupResults(SourceObjects sourceObjects, TaskContext taskContext) {
        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                LogMessages.CATALOGING_LOG_BACKUP_RESULTS.toString());
        this.sourceObjects = sourceObjects;
        this.taskContext = taskContext;
        init();
        createRecoveryPoint();
        catalogLogBackupResults();
    }

    /**
     * Builds one LogBackupStatus per database that has log backup info and is not skipped per
     * islogBackupSkippedBySpp, then persists them all in one call.
     */
    private void catalogLogBackupResults() {
        // Index instances and database groups by id for faster lookup.
        Map<String, SourceInstanceInfo> instances = new HashMap<>();
        Map<String, SourceDbGroupInfo> dbGroups = new HashMap<>();
        // Keyed by the SourceInstanceInfo id, which is matched below against the database's parent
        // primary key. An instance is found only when those two values agree.
        sourceObjects.getInstances().stream().forEach((instance) -> {
            instances.put(instance.getId(), instance);
        });
        sourceObjects.getDatabaseGroups().stream().forEach((dbGroup) -> {
            dbGroups.put(dbGroup.getId(), dbGroup);
        });

        // Every database in the job is visited, protected or not; only the presence of log backup
        // info and the skip flag decide whether it gets a status.
        for (SourceDatabaseInfo sourceDatabase : sourceObjects.getDatabases()) {
            SourceDatabaseInfo.LogBackupInfo logBackupInfo = sourceDatabase.getLogBackupInfo();

            // Databases with no log backup info, or skipped per islogBackupSkippedBySpp, get no
            // status at all. Those skipped per the agent check further down still get one, marked
            // failed.
            if (logBackupInfo != null && !sourceDatabase.islogBackupSkippedBySpp()) {
                DatabaseInfo discoverDatabase = sourceDatabase.getDiscoverDatabaseInfo();
                // Same fallback as in setupResourcesToCatalog: the catalog copy of the database is
                // used when no discovered info exists.
                if (discoverDatabase == null) {
                    discoverDatabase = sourceDatabase.getCatalogDatabaseInfo();
                }
                // The status shares the database's primary key, so it is stored under the same key
                // as the database it reports on.
                LogBackupStatus statObj = new LogBackupStatus();
                statObj.setAppType(discoverDatabase.getApplicationType());
                statObj.setDatabaseName(discoverDatabase.getName());
                statObj.setDatabasePk(discoverDatabase.getPrimaryKey());
                String instancePk = discoverDatabase.getParentPrimaryKey();
                // Instance name and key stay unset when the parent key is null or when no instance
                // in this job has that id.
                if (instancePk != null) {
                    SourceInstanceInfo instance = instances.get(instancePk);
                    if (instance != null) {
                        statObj.setInstanceName(instance.getName());
                        statObj.setInstancePk(instancePk);
                    }
                }
                statObj.setPrimaryKey(discoverDatabase.getPrimaryKey());
                // The database's recovery time stamp is used as is. Unlike the database protection
                // info, a zero value is not replaced by the policy time.
                statObj.setTime(sourceDatabase.getRecoveryTimeStamp());
                statObj.setMessage(sourceDatabase.getLastErrorMessage());
                statObj.setAppMetadata(sourceDatabase.getLogBackupMetadata());

                // The status goes into the map before setStatus runs, and that still works because
                // the map holds this same object. A later database with the same primary key
                // replaces the earlier status.
                logBackupStatusesToCatalog.put(statObj.getPrimaryKey(), statObj);

                // Only a successful log backup that the agent did not skip is completed. Success
                // with an agent skip gives failed, and so does a failed backup.
                if (logBackupInfo.isLogBackupSuccess() && !sourceDatabase.islogBackupSkippedByAgent()) {
                    statObj.setStatus("completed");
                } else {
                    statObj.setStatus("failed");
                }
            }

        }
        // Sent as a single batch; when no database qualified, the map is empty and nothing reaches
        // the provider.
        catalogProviderObjects(logBackupStatusesToCatalog.values());
    }

    /**
     * Entry point for protection jobs, and the order of its steps matters. Backup document keys
     * must be on the source databases before setupResourcesToCatalog copies them into protection
     * info. cleanupErrors needs databasesToCatalog filled, and it runs before catalogResources
     * writes the new objects. updateHLOProtection reads the recovery point keys placed in each
     * database's protection info.
     */
    public void catalogProtectionData(SourceObjects sourceObjects, TaskContext taskContext) {
        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                LogMessages.CATALOGING_APPLICATION_STORAGE_RESOURCES.toString());        
        this.sourceObjects = sourceObjects;
        this.taskContext = taskContext;
        init();
        catalogBackupDocumentFiles();
        setupResourcesToCatalog();
        cleanupErrors();
        catalogResources();
        updateHLOProtection(databasesToCatalog);
    }

    /**
     * Loads per-job values from the job session context. The JOB_CONTEXT_SWF_POLICY_INFO property
     * must be set, since its flag methods are called on it directly.
     */
    private void init() {
        // policyName is also the prefix of every backup metadata name built in this run.
        policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

        // A CBT backup takes precedence when both flags are true, because it is checked first.
        // With neither flag set, the sub-policy fields are left untouched.
        if(swfPolicyInfo.isCbtBackup()) {
            subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
            subPolicyType = swfPolicyInfo.getVMCopySubPolicyType();
        } else if(swfPolicyInfo.isPrimarySnapshotBackup()) {
            subPolicyName = swfPolicyInfo.getSnapshotSubPolicyName();
            subPolicyType = swfPolicyInfo.getSnapshotSubPolicyType();
        }
        sessionId = taskContext.getJobsessionContext().getSessionId();
        // Taken once per run, so every object built in the run shares one protection time unless
        // it has its own.
        policyProtectionTime = System.currentTimeMillis();
        // Both provider contexts are cast from session properties here. Every later persist call
        // and high-level update depends on them.
        recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
        appCatalogProviderContext = (AppCatalogProviderContext) taskContext.getJobsessionContext().getProperty("appCatalogProvider");
    }

    /**
     * Walks the source objects and fills every ToCatalog map, attaching protection info, without
     * persisting anything; catalogResources writes the maps afterwards. createRecoveryPoint runs
     * first because several getProtectionInfo overloads copy its primary key.
     */
    private void setupResourcesToCatalog() {
        createRecoveryPoint();

        // pre-catalog instances, dbFolders, dbLabels and storage classes
        Set<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances();
        for (SourceInstanceInfo sourceInstance : sourceInstances) {
            // An instance without discovered info is skipped entirely, so its folders, labels and
            // storage classes are skipped too.
            InstanceInfo discoverInstance = sourceInstance.getDiscoverInstanceInfo();
            if (discoverInstance == null) {
                continue;
            }

            String instancePk = discoverInstance.getPrimaryKey();
            // The first instance seen for a key gets protection info and is stored; later
            // duplicates are ignored.
            if (instancesToCatalog.get(instancePk) == null) {
                discoverInstance.setProtectionInfo(getProtectionInfo(sourceInstance));
                instancesToCatalog.put(instancePk, discoverInstance);
            }

            Set<SourceDatabaseFolderInfo> instanceFolders = sourceInstance.getDatabaseFolders();
            // Folders, labels and storage classes lacking discovered info or a primary key are
            // skipped, because a null key could not be matched from a database's key lists.
            for (SourceDatabaseFolderInfo folderInfo : instanceFolders) {
                DatabaseFolderInfo discoverDbFolderInfo = folderInfo.getDiscoverDatabaseFolderInfo();
                if (discoverDbFolderInfo == null) {
                    continue;
                }
                String folderKey = discoverDbFolderInfo.getPrimaryKey();
                if (folderKey == null) {
                    continue;
                }
                DatabaseFolderInfo dbFolderInfo = databaseFoldersInJob.get(folderKey);
                if (dbFolderInfo == null) {
                    // getProtectionInfo returns null for a folder whose backup failed, so such a
                    // folder is staged and may be cataloged with null protection info.
                    discoverDbFolderInfo.setProtectionInfo(getProtectionInfo(folderInfo));
                    databaseFoldersInJob.put(folderKey, discoverDbFolderInfo);
                }

            }

            Set<SourceDatabaseLabelInfo> instanceLabels = sourceInstance.getDatabaseLabels();
            for (SourceDatabaseLabelInfo labelInfo : instanceLabels) {
                DatabaseLabelInfo discoverDbLabelInfo = labelInfo.getDiscoverDatabaseLabelInfo();
                if (discoverDbLabelInfo == null) {
                    continue;
                }
                String labelKey = discoverDbLabelInfo.getPrimaryKey();
                if (labelKey == null) {
                    continue;
                }
                DatabaseLabelInfo dbLabelInfo = databaseLabelsInJob.get(labelKey);
                if (dbLabelInfo == null) {
                    // Labels are staged without protection info, unlike folders.
                    databaseLabelsInJob.put(labelKey, discoverDbLabelInfo);
                }
            }

            // Storage classes are cataloged whenever their instance is present. Unlike folders and
            // labels, they do not depend on a database referencing them.
            Set<SourceStorageClassInfo> instanceStorageClasses = sourceInstance.getStorageClasses();
            for (SourceStorageClassInfo storageClassInfo : instanceStorageClasses) {
                StorageClass discoverStorageClass = storageClassInfo.getDiscoverStorageClass();
                if (discoverStorageClass == null) {
                    continue;
                }
                String storageClassKey = discoverStorageClass.getPrimaryKey();
                if (storageClassKey == null) {
                    continue;
                }
                StorageClass storageClass = storageClassesToCatalog.get(storageClassKey);
                if (storageClass == null) {
                    storageClassesToCatalog.put(storageClassKey, discoverStorageClass);
                }
            }

        }

        // pre-catalog database groups
        Set<SourceDbGroupInfo> sourceDbGroups = sourceObjects.getDatabaseGroups();
        // Database groups are taken from the job's group set directly, not through instances, and
        // get the same policy-level protection info as instances.
        for (SourceDbGroupInfo sourceDbGroup : sourceDbGroups) {
            DatabaseGroupInfo discoverDbGroup = sourceDbGroup.getDiscoverDbGroupInfo();
            if (discoverDbGroup == null) {
                continue;
            }
            String dbGroupPk = discoverDbGroup.getPrimaryKey();
            if (dbGroupsToCatalog.get(dbGroupPk) == null) {
                discoverDbGroup.setProtectionInfo(getProtectionInfo(sourceDbGroup));
                dbGroupsToCatalog.put(dbGroupPk, discoverDbGroup);
            }
        }

        Set<SourceDatabaseInfo> sourceDatabases = sourceObjects.getDatabases();
        // Each database is processed in full here, including its volumes, disks and backup
        // targets, whether or not it is protected.
        for (SourceDatabaseInfo sourceDatabase : sourceDatabases) {
            DatabaseInfo discoverDatabase = sourceDatabase.getDiscoverDatabaseInfo();
            if (discoverDatabase == null) {
                // fall back to the catalog database info when no discovered info exists
                discoverDatabase = sourceDatabase.getCatalogDatabaseInfo();
            }

            // A protected instance reported by the database is stored only when no discovered
            // instance had that key. In that case it carries no protection info set here.
            InstanceInfo protectedInstanceInfo = sourceDatabase.getProtectedInstanceInfo();
            if (protectedInstanceInfo != null) {
                String instancePk = protectedInstanceInfo.getPrimaryKey();
                if (instancesToCatalog.get(instancePk) == null) {
                    instancesToCatalog.put(instancePk, protectedInstanceInfo);
                }
            }

            // Metadata is built for every database because its key is also written into the
            // database's protection info. It is queued for cataloging only when the database is
            // protected.
            BackupMetaData appMetaData = getApplicationMetaDataForDatabase(sourceDatabase);
            // Everything in this branch applies only to protected databases, so folders and labels
            // used only by unprotected databases never leave the InJob maps.
            if (sourceDatabase.isProtected()) {
                //add only protected  dbs metadata
                String metaDataPk = appMetaData.getPrimaryKey();
                if (appMetaDatasToCatalog.get(metaDataPk) == null) {
                    appMetaDatasToCatalog.put(metaDataPk, appMetaData);
                }

                List<String> folderPks = discoverDatabase.getFolderPks();
                if (folderPks != null) {
                    for (String folderPk : folderPks) {
                        String key = folderPk;
                        // Climbs at most 10 levels from each folder through getParentPrimaryKey.
                        // For example, folder f3 with parent f2, f2 with parent f1, and f1 with a
                        // null parent catalogs f3, f2 and f1. The loop then stops because the null
                        // key finds nothing. Ancestors more than 10 levels up are not reached.
                        for (int i = 0; i < 10; i++) {
                            DatabaseFolderInfo folderInfo = databaseFoldersInJob.get(key);
                            if (folderInfo == null) {
                                // pk hierarchy is broken in between
                                break;
                            }
                            databaseFoldersToCatalog.put(key, folderInfo);
                            key = folderInfo.getParentPrimaryKey();
                        }
                    }
                }

                // Labels have no parent chain, so each listed label key is looked up once.
                List<String> labelPks = discoverDatabase.getLabelPks();
                if (labelPks != null) {
                    for (String labelPk : labelPks) {
                        // A label key that no instance staged is skipped, and the database's other
                        // labels are still collected.
                        DatabaseLabelInfo labelInfo = databaseLabelsInJob.get(labelPk);
                        if (labelInfo == null) {
                            continue; // broken hierarchy?
                        }
                        databaseLabelsToCatalog.put(labelPk, labelInfo);
                    }
                }
            }
            // Stored for protected and unprotected databases alike. The first database seen for a
            // key keeps its protection info; later ones with the same key are ignored.
            String databasePk = discoverDatabase.getPrimaryKey();
            if (databasesToCatalog.get(databasePk) == null) {
                discoverDatabase.setProtectionInfo(getProtectionInfo(sourceDatabase, appMetaData));
                databasesToCatalog.put(databasePk, discoverDatabase);
            }

            // pre-catalog volumes and disks
            Set<SourceVolumeInfo> sourceDatabaseVolumes = sourceDatabase.getVolumes();
            // Disks are visited even when their volume key was already stored, so disks reached
            // through a second database on the same volume are still collected.
            for (SourceVolumeInfo sourceDatabaseVolume : sourceDatabaseVolumes) {
                VolumeInfo discoverVolumeInfo = sourceDatabaseVolume.getDiscoverVolumeInfo();
                if (discoverVolumeInfo == null) {
                    continue;
                }
                String volumePk = discoverVolumeInfo.getPrimaryKey();
                if (volumesToCatalog.get(volumePk) == null) {
                    volumesToCatalog.put(volumePk, discoverVolumeInfo);
                }

                // Disk keys are global across volumes, so a disk listed under two volumes is
                // stored once.
                Set<SourceDiskInfo> sourceDatabaseDisks = sourceDatabaseVolume.getDisks();
                for (SourceDiskInfo sourceDiskInfo : sourceDatabaseDisks) {
                    DisksInfo discoverDiskInfo = sourceDiskInfo.getDiscoverDisksInfo();
                    if (discoverDiskInfo == null) {
                        continue;
                    }
                    String diskPk = discoverDiskInfo.getPrimaryKey();
                    if (disksToCatalog.get(diskPk) == null) {
                        disksToCatalog.put(diskPk, discoverDiskInfo);
                    }
                }
            }

            // pre-catalog protection information
            List<BliBackupTargetInfo> bliBackupTargetInfos = new ArrayList<>();
            // collect the BLI backup target and the log backup target
            SourceDatabaseInfo.BliBackupInfo bliBackupInfo = sourceDatabase.getBliBackupInfo();
            // At most two targets per database: the BLI data target first and the log target
            // second. Each one runs through the same storage chain below.
            if (bliBackupInfo != null) {
                BliBackupTargetInfo targetInfo = bliBackupInfo.getBliBackupTargetInfo();
                if (targetInfo != null) {
                    bliBackupTargetInfos.add(targetInfo);
                }
            }

            // Log backup info is read here regardless of protection state, so a log target's
            // storage objects are gathered even for an unprotected database.
            SourceDatabaseInfo.LogBackupInfo logBackupInfo = sourceDatabase.getLogBackupInfo();
            if (logBackupInfo != null) {
                BliBackupTargetInfo targetInfo = logBackupInfo.getLogBackupTargetInfo();
                if (targetInfo != null) {
                    bliBackupTargetInfos.add(targetInfo);
                }
            }

            // A null storage, server, volume or snapshot stops processing of that target, so the
            // objects after it in the chain are not gathered. A failed storage conversion, by
            // contrast, only logs and moves on to the server.
            for (BliBackupTargetInfo bliBackupTargetInfo : bliBackupTargetInfos) {
                if (bliBackupTargetInfo == null) {
                    continue;
                }
                Storage storage = bliBackupTargetInfo.getStorage();
                if (storage == null) {
                    continue;
                }
                // A storage already converted for an earlier target is not converted again.
                String key = storage.getKey();
                if (storagesToCatalog.get(key) == null) {
                    try {
                        // A StorageConnectionException from this step is logged, and this storage
                        // is then left out of the catalog.
                        StorageCatalogStorage catalogStorage = StorageCatalogPathUtil.addPaths(storage, ObjectMappingUtil.convert(
                                storage.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());
                        storagesToCatalog.put(key, catalogStorage);
                    } catch (StorageConnectionException e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                                LogMessages.FAILED_GET_STORAGE_INFORMATION.toString());
                    }
                }

                // The server must be present before the volume is considered, even when the
                // storage step above failed.
                StorageServer storageServer = bliBackupTargetInfo.getStorageServer();
                if (storageServer == null) {
                    continue;
                }
                key = storageServer.getKey();
                StorageCatalogServer storageCatalogServer = null;
                if (storageServersToCatalog.get(key) == null) {
                    // Besides the converted catalog object, the catalog server records the
                    // server's site id and uses the server's id as its provider node id.
                    storageCatalogServer = StorageCatalogPathUtil.addPaths(storageServer, ObjectMappingUtil.convert(
                            storageServer.getCatalogObject(), StorageCatalogServer.class), new StoragePathBuilder());
                    storageCatalogServer.setSiteId(storageServer.getSiteId());
                    storageCatalogServer.setProviderNodeId(storageServer.getId());
                    storageServersToCatalog.put(key, storageCatalogServer);
                } else {
                    storageCatalogServer = storageServersToCatalog.get(key);
                }

                // The volume check uses the volume's own key, which is also the key passed to the
                // snapshot's protection info below.
                StorageVolume storageVolume = bliBackupTargetInfo.getStorageVolume();
                if (storageVolume == null) {
                    continue;
                }
                StorageCatalogVolume catalogVolume = null;
                String volumeKey = storageVolume.getKey();
                // getStorageCatalogVolume returns null when conversion or protection info setup
                // fails, and that target's snapshot is then skipped.
                if (storageVolumesToCatalog.get(volumeKey) == null) {
                    catalogVolume = getStorageCatalogVolume(storageVolume);
                } else {
                    catalogVolume = storageVolumesToCatalog.get(volumeKey);
                }
                if (catalogVolume == null) {
                    continue;
                }

                // Without a snapshot, the converted volume is discarded, because volumes are
                // stored only alongside a snapshot.
                StorageSnapshot storageSnapshot = bliBackupTargetInfo.getStorageSnapshot();
                if (storageSnapshot == null) {
                    continue;
                }
                key = storageSnapshot.getKey();
                // For a new snapshot key, the snapshot gets fresh protection info pointing at this
                // run's recovery point. It also gets the server's site id and is parented to the
                // catalog volume. The same ProtectionInfo object is then set on the volume,
                // replacing whatever an earlier snapshot had placed there.
                if (storageSnapshotsToCatalog.get(key) == null) {
                    ProtectionInfo protectionInfo = getProtectionInfo(storageSnapshot, storageVolume.getKey());
                    StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(),
                            StorageCatalogSnapshot.class);
                    // recoveryPoint was created at the start of this method, so its key is always
                    // set by this point.
                    catalogSnapshot.setRecoveryPoint(recoveryPoint.getPrimaryKey());
                    catalogSnapshot.setSiteId(storageServer.getSiteId());
                    catalogSnapshot.setProtectionInfo(protectionInfo);
                    catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
                    catalogVolume.setProtectionInfo(protectionInfo);
                    storageSnapshotsToCatalog.put(key, catalogSnapshot);
                    storageVolumesToCatalog.put(volumeKey, catalogVolume);
                }
            }
        }
    }

    /**
     * Builds backup metadata for one database. The name is the policy name followed directly by
     * the database name; for example, Gold and sales give Goldsales. Empty app and snapshot
     * metadata maps become null, while log backup metadata is copied as it comes. The version is
     * fixed at 2.
     */
    private BackupMetaData getApplicationMetaDataForDatabase(SourceDatabaseInfo databaseInfo) {
        BackupMetaData metaData = new BackupMetaData();
        String metaDataName = policyName + databaseInfo.getName();
        metaData.setName(metaDataName);
        metaData.setDatabseId(databaseInfo.getId());
        metaData.setAppMetadataType(databaseInfo.getAppMetadataType());
        // Null and empty app metadata end up the same, so consumers see null whenever there is
        // nothing to store.
        Map<String, Object> appMetaData = databaseInfo.getAppMetadata();
        if (appMetaData != null) {
            // empty app metadata is stored as null
            if (appMetaData.size() == 0) {
                appMetaData = null;
            }
        }
        metaData.setMetadata(appMetaData);
        metaData.setLogBackupMetadataType(databaseInfo.getLogBackupMetadataType());
        metaData.setLogBackupMetadata(databaseInfo.getLogBackupMetadata());
        metaData.setSnapshotBackupMetadataType(databaseInfo.getSnapshotBackupMetadataType());
        Map<String, Object> snapshotBackupMetaData = databaseInfo.getSnapshotBackupMetadata();
        if (snapshotBackupMetaData != null && snapshotBackupMetaData.size() == 0) {
            // empty snapshot backup metadata is stored as null, same as appMetaData
            snapshotBackupMetaData = null;
        }
        metaData.setSnapshotBackupMetadata(snapshotBackupMetaData);
        // The key depends on both the database and the task context, so the same database can get
        // a different key in another job.
        String key = Utils.getDatabaseBackupMetadatPk(databaseInfo, taskContext);
        metaData.setPrimaryKey(key);
        metaData.setSessionId(sessionId);
        metaData.setVersion(2);
        return metaData;
    }

    /**
     * Persists the recovery point first, then the application objects, then the storage objects.
     * Each map goes as one batch, and empty maps make no call.
     */
    private void catalogResources() {
        // Only the protection path persists the recovery point. The log backup path builds one but
        // does not write it.
        catalogProviderObject(recoveryPoint);
        catalogProviderObjects(databasesToCatalog.values());
        catalogProviderObjects(instancesToCatalog.values());
        catalogProviderObjects(dbGroupsToCatalog.values());
        catalogProviderObjects(databaseFoldersToCatalog.values());
        catalogProviderObjects(databaseLabelsToCatalog.values());
        catalogProviderObjects(storageClassesToCatalog.values());
        catalogProviderObjects(volumesToCatalog.values());
        catalogProviderObjects(disksToCatalog.values());
        catalogProviderObjects(appMetaDatasToCatalog.values());

        // Storage objects follow the application objects, so databases that reference storage
        // volume keys are written first.
        catalogProviderObjects(storagesToCatalog.values());
        catalogProviderObjects(storageServersToCatalog.values());
        catalogProviderObjects(storageVolumesToCatalog.values());
        catalogProviderObjects(storageSnapshotsToCatalog.values());
    }
    
    /**
     * A database counts as successful when its protection info has a recovery point key. Its
     * group, folder and label keys go into the matching success or failure list, each key at most
     * once per list. A key shared by a successful and a failed database lands on both lists.
     */
    private void updateHLOProtection(Map<String, DatabaseInfo> dbsToCatalog) {
        Collection<String> successfulDbs = new ArrayList<String>();
        Collection<String> successfulGroupPks = new ArrayList<String>();
        Collection<String> successfulLabels = new ArrayList<String>();
        Collection<String> successfulFolderPks = new ArrayList<String>();
        Collection<String> failedDbs = new ArrayList<String>();
        Collection<String> failedGroupPks = new ArrayList<String>();
        Collection<String> failedFolderPks = new ArrayList<String>();
        Collection<String> failedLabels = new ArrayList<String>();

        // Unprotected databases were also stored in databasesToCatalog, so they are judged here
        // too; they count as failed unless an agent snapshot or object storage success set a
        // recovery point.
        for (Map.Entry<String, DatabaseInfo> entry : dbsToCatalog.entrySet()) {
            DatabaseInfo db = entry.getValue();
            if (db.getProtectionInfo() != null && db.getProtectionInfo().getRecoveryPoint() != null) {
                if (db.getDatabaseGroupPk() != null && !successfulGroupPks.contains(db.getDatabaseGroupPk())) {
                    successfulGroupPks.add(db.getDatabaseGroupPk());
                }
                if (db.getFolderPks() != null) {
                    for (String pk : db.getFolderPks()) {
                        if (!successfulFolderPks.contains(pk)) {
                            successfulFolderPks.add(pk);
                        }
                    }
                }
                if (db.getLabelPks() != null) {
                    for (String pk : db.getLabelPks()) {
                        if (!successfulLabels.contains(pk)) {
                            successfulLabels.add(pk);
                        }
                    }
                }
                successfulDbs.add(db.getPrimaryKey());
            } else {

                if (db.getDatabaseGroupPk() != null && !failedGroupPks.contains(db.getDatabaseGroupPk())) {
                    failedGroupPks.add(db.getDatabaseGroupPk());
                }
                if (db.getFolderPks() != null) {
                    for (String pk : db.getFolderPks()) {
                        if (!failedFolderPks.contains(pk)) {
                            failedFolderPks.add(pk);
                        }
                    }
                }
                if (db.getLabelPks() != null) {
                    for (String pk : db.getLabelPks()) {
                        if (!failedLabels.contains(pk)) {
                            failedLabels.add(pk);
                        }
                    }
                }
                failedDbs.add(db.getPrimaryKey());
            }
        }

        // Logs only the count of successful databases.
        logger.info("update vm hlo protection " + successfulDbs.size());

        // The database keys are also passed with InstanceInfo.class, while group, label and folder
        // updates use their own key lists. Success lists are all sent before failure lists.
        commonProtectionUtil.upateHLOProtection(successfulDbs, DatabaseInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateHLOProtection(successfulDbs, InstanceInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateHLOProtection(successfulGroupPks, DatabaseGroupInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateHLOProtection(successfulLabels, DatabaseLabelInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateHLOProtection(successfulFolderPks, DatabaseFolderInfo.class, appCatalogProviderContext.getCatalogProvider());

        // Failure updates are sent even when the lists are empty; what an empty list does is up to
        // commonProtectionUtil.
        commonProtectionUtil.upateFailedHLOProtection(failedDbs, DatabaseInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateFailedHLOProtection(failedDbs, InstanceInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateFailedHLOProtection(failedGroupPks, DatabaseGroupInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateFailedHLOProtection(failedLabels, DatabaseLabelInfo.class, appCatalogProviderContext.getCatalogProvider());
        commonProtectionUtil.upateFailedHLOProtection(failedFolderPks, DatabaseFolderInfo.class, appCatalogProviderContext.getCatalogProvider());

    }

    /**
     * Removal of earlier recovery point errors for this session runs only when at least one
     * database was collected. A run with none leaves them in place.
     */
    private void cleanupErrors() {
        // only when DBs are cataloged then cleanup errors
        if (databasesToCatalog.values().size() > 0) {
            cleanupErrorsForSession();
        }
    }

    /**
     * Builds the recovery point for this run. Its key comes from GuidGenerator given the policy
     * name plus the id, and the type plus the session id. For example, name Gold, id 7, type
     * protection and session 42 give the inputs Gold7 and protection42.
     */
    private void createRecoveryPoint() {
        recoveryPoint = new RecoveryPoint();
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryPoint.setPolicyName(policyDTO.getName());
        recoveryPoint.setPolicyId(policyDTO.getId());
        recoveryPoint.setPolicyType(policyDTO.getType());
        // subPolicyName is null unless init found a CBT or primary snapshot backup.
        recoveryPoint.setSubPolicyName(subPolicyName);
        recoveryPoint.setName(policyDTO.getName());
        // sessionId must already be set by init; otherwise 0 goes into the second input.
        String recoveryPointPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(),
                policyDTO.getType() + sessionId);
        recoveryPoint.setPrimaryKey(recoveryPointPk);
    }

    /**
     * Instances get only policy, time and sub-policy fields, with no recovery point key or
     * protection method.
     */
    private ProtectionInfo getProtectionInfo(SourceInstanceInfo instanceInfo) {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(policyProtectionTime);
        setSubPolicyNameAndType(protectionInfo);
        return protectionInfo;
    }

    /**
     * Groups get the same minimal protection info as instances, with no recovery point key or
     * method.
     */
    private ProtectionInfo getProtectionInfo(SourceDbGroupInfo dbGroupInfo) {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(policyProtectionTime);
        setSubPolicyNameAndType(protectionInfo);
        return protectionInfo;
    }

    /**
     * Returns null for a folder whose backup failed. Otherwise later checks override earlier ones.
     * A folder with both snapshot and copy success ends with APPLICATION_BLI as its method but
     * keeps the snapshot metadata, since the copy branch sets no metadata.
     */
    private ProtectionInfo getProtectionInfo(SourceDatabaseFolderInfo folderInfo) {
        boolean folderBackupSuccess = folderInfo.isBackupSuccess();
        if (!folderBackupSuccess) {
            // if the folder backup is unsuccessful, we won't write any protection info
            return null;
        }

        // Unlike instances and groups, a successful folder records this run's recovery point and
        // its transfer duration and size.
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(policyProtectionTime);
        setSubPolicyNameAndType(protectionInfo);
        protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
        protectionInfo.setTransferDuration(folderInfo.getTransferDuration());
        protectionInfo.setTransferSize(folderInfo.getTransferSize());
        if (folderInfo.isSnapshotBackupSuccess()) {
            protectionInfo.setProtectionMethod(ProtectionMethod.APPLICATION_AGENT_SNAPSHOT);
            protectionInfo.setAppMetadata(folderInfo.getSnapshotBackupMetadata());
        }
        if (folderInfo.isObjectStorageBackupSuccess()) {
            protectionInfo.setProtectionMethod(ProtectionMethod.OBJECT_STORAGE_BACKUP);
            protectionInfo.setAppMetadata(folderInfo.getBackupMetadata());
        }
        if (folderInfo.isCopyBackupSuccess()) {
            protectionInfo.setProtectionMethod(ProtectionMethod.APPLICATION_BLI);
        }
        return protectionInfo;
    }

    /**
     * Builds database protection info. The recovery point key is set for protected databases and
     * for successful agent snapshot or object storage backups. updateHLOProtection relies on that
     * key to judge success.
     */
    private ProtectionInfo getProtectionInfo(SourceDatabaseInfo database, BackupMetaData appMetaData) {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        setSubPolicyNameAndType(protectionInfo);
        // A zero recovery time stamp means none was reported. For example, 0 yields the run's
        // policy time, while any other value is kept as given.
        long dbProtectionTime = database.getRecoveryTimeStamp();
        if (dbProtectionTime == 0) {
            dbProtectionTime = policyProtectionTime;
        }
        protectionInfo.setProtectionTime(dbProtectionTime);
        protectionInfo.setRecoveryTransactionId(database.getRecoveryTransactionId());
        // An unprotected database can still get the recovery point key from the snapshot or object
        // storage branches below.
        if (database.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
        }
        SourceDatabaseInfo.SnapshotBackupInfo snapshotBackupInfo = database.getSnapshotBackupInfo();
        if (snapshotBackupInfo != null && snapshotBackupInfo.isAgentSnapshotBackupSuccess()) {
            // The method is chosen by order of checks: agent snapshot, then object storage, then
            // BLI last. A database with any BLI info therefore always ends as APPLICATION_BLI.
            protectionInfo.setProtectionMethod(ProtectionMethod.APPLICATION_AGENT_SNAPSHOT);
            protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
            protectionInfo.setAgentSnapshotInfo(snapshotBackupInfo.getAgentSnapshotInfo());
        }

        // Object storage transfer figures set here are overwritten if the BLI data branch below
        // also records its figures.
        SourceDatabaseInfo.ObjectStorageBackupInfo objectStorageBackupInfo = database.getObjectStorageBackupInfo();
        if (objectStorageBackupInfo != null && objectStorageBackupInfo.isObjectStorageBackupSuccess()) {
            protectionInfo.setProtectionMethod(ProtectionMethod.OBJECT_STORAGE_BACKUP);
            protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
            protectionInfo.setObjectStorageInfo(objectStorageBackupInfo.getObjectStorageInfo());
            protectionInfo.setTransferDuration(objectStorageBackupInfo.getTransferDuration());
            protectionInfo.setTransferSize(objectStorageBackupInfo.getTransferSize());
        }

        if (database.getBliBackupInfo() != null) {
            protectionInfo.setProtectionMethod(ProtectionMethod.APPLICATION_BLI);
        }
        SourceDatabaseInfo.BliBackupInfo bliBackupInfo = database.getBliBackupInfo();
        // One destination object is shared by the data and log branches, so a database with both
        // targets gets its data and log volume keys in the same object.
        ApplicationBliDestinationInfo destinationInfo = new ApplicationBliDestinationInfo();
        List<StorageSnapshotInfo> storageSnapshotInfos = new ArrayList<>();
        List<String> destVolumeKeys = new ArrayList<>();
        // The data destination, transfer figures and DATA snapshot entry are recorded only when
        // the target has both a volume and a snapshot.
        if (bliBackupInfo != null) {
            BliBackupTargetInfo bliBackupTargetInfo = bliBackupInfo.getBliBackupTargetInfo();
            StorageVolume storageVolume = bliBackupTargetInfo != null ? bliBackupTargetInfo.getStorageVolume() : null;
            StorageSnapshot storageSnapshot = bliBackupTargetInfo != null ? bliBackupTargetInfo.getStorageSnapshot() : null;
            if (storageVolume != null && storageSnapshot != null) {
                String destVoluemKey = bliBackupTargetInfo.getStorageVolume().getKey();
                destVolumeKeys.add(destVoluemKey);
                destinationInfo.setDataVolumePk(destVoluemKey);
                destinationInfo.setDataVolumeType(bliBackupTargetInfo.getVolumeType());
                destinationInfo.setDataOsVolumePk(database.getBliBackupDestVolumePk());
                protectionInfo.setApplicationBliDestinationInfo(destinationInfo);
                protectionInfo.setTransferDuration(bliBackupInfo.getTransferDuration());
                protectionInfo.setTransferSize(bliBackupInfo.getTransferSize());
                StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                if (storageVolume != null) {
                    storageSnapshotInfo.setStorageVolumeId(storageVolume.getKey());
                }
                storageSnapshotInfo.setContentType(StorageSnapshotInfo.ContentType.DATA);
                storageSnapshotInfos.add(storageSnapshotInfo);
                // The download file path is recorded only with a complete BLI data target.
                String downloadFilePath = database.getDownloadFilePath();
                if (downloadFilePath != null) {
                    protectionInfo.setDownloadFilePath(downloadFilePath);
                }
            }
        }

        // The log branch adds a LOGS snapshot entry and the log backup method. It sets no transfer
        // figures.
        SourceDatabaseInfo.LogBackupInfo logBackupInfo = database.getLogBackupInfo();
        if (logBackupInfo != null) {
            BliBackupTargetInfo logBackupTargetInfo = logBackupInfo.getLogBackupTargetInfo();
            StorageVolume storageVolume = logBackupTargetInfo != null ? logBackupTargetInfo.getStorageVolume() : null;
            StorageSnapshot storageSnapshot = logBackupTargetInfo != null ? logBackupTargetInfo.getStorageSnapshot() : null;
            if (storageVolume != null && storageSnapshot != null) {
                String destVoluemKey = storageVolume.getKey();
                destVolumeKeys.add(destVoluemKey);
                destinationInfo.setLogVolumePk(destVoluemKey);
                destinationInfo.setLogVolumeType(logBackupTargetInfo.getVolumeType());
                destinationInfo.setLogOsVolumePk(database.getLogBackupDestVolumePk());
                protectionInfo.setApplicationBliDestinationInfo(destinationInfo);
                protectionInfo.setLogBackupMethod(database.getLogBackupMethod());
                StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
                storageSnapshotInfo.setStorageId(storageSnapshot.getStorageId());
                storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getKey());
                storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                storageSnapshotInfo.setSnapshotVersionId(storageSnapshot.getVersionId());
                storageSnapshotInfo.setStorageVolumeId(storageVolume.getKey());
                storageSnapshotInfo.setContentType(StorageSnapshotInfo.ContentType.LOGS);
                storageSnapshotInfos.add(storageSnapshotInfo);
            }
        }

        // With data target volume A and log target volume B, the snapshot array holds a DATA entry
        // then a LOGS entry, and the protected volume keys are A then B. With neither target, both
        // fields stay unset.
        if (storageSnapshotInfos.size() > 0) {
            protectionInfo.setStorageSnapshots(storageSnapshotInfos.toArray(
                    new StorageSnapshotInfo[storageSnapshotInfos.size()]));
        }
        if (destVolumeKeys.size() > 0) {
            protectionInfo.setProtectedVolumePks(
                    destVolumeKeys.toArray(new String[destVolumeKeys.size()]));
        }
        // Set earlier by catalogBackupDocumentFiles. A database it skipped or failed to upload for
        // keeps whatever value it already had.
        protectionInfo.setBackupDocumentKey(database.getBackupDocumentKey());
        // appMetaData is always non-null from setupResourcesToCatalog, so every database records a
        // backup metadata key, even when the metadata itself is not cataloged.
        if (appMetaData != null) {
            protectionInfo.setBackupMetadata(appMetaData.getPrimaryKey());
        }
        protectionInfo.setLastErrorMessage(database.getLastErrorMessage());        
        protectionInfo.setBackupPathsInfos(getBackupPathsInfos(database));
        // The storage workflow id and name come from the SWF helper. If the helper or its map is
        // missing, they stay unset and an error is logged.
        populateStorageWorkFlowIdAndName(protectionInfo);
        return protectionInfo;
    }

    /**
     * Converts a storage volume for the catalog and attaches protection info built from task
     * parameters and session properties, not from the fields set in init. Returns null if either
     * step throws. When conversion fails the volume stays null, so setProtectionInfo in the second
     * step throws and that catch also returns null.
     */
    protected StorageCatalogVolume getStorageCatalogVolume(StorageVolume volumeToCatalogObject) {
        StorageCatalogVolume storageCatalogVolume = null;

        try {
            storageCatalogVolume = StorageCatalogPathUtil.addPaths(volumeToCatalogObject, ObjectMappingUtil.convert(
                    volumeToCatalogObject.getCatalogObject(),
                    StorageCatalogVolume.class), new StoragePathBuilder());
        } catch (Exception e) {
            logger.info("Failed to get the storage volume that needs to be cataloged.", e);
        }

        try {
            ProtectionInfo protectionInfo = new ProtectionInfo();
            Long storageProfileId = null;

            // storageworkflowid is held as a String and parsed to a long. A non-numeric value
            // throws, which makes this method return null.
            if (taskContext.getJobsessionContext().getProperty("storageworkflowid") != null) {
                storageProfileId = Long.parseLong((String) taskContext.getJobsessionContext().getProperty(
                        "storageworkflowid"));
            }
            // Sub-policy fields here come from task parameters, so they can differ from the
            // subPolicyName and type used in other protection info.
            protectionInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
            protectionInfo.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
            protectionInfo.setSubPolicyId((String) taskContext.getParameters().getParameter("subpolicyId"));
            protectionInfo.setSubPolicyType((String) taskContext.getParameters().getParameter("subpolicyType"));
            protectionInfo.setSubPolicySubType((String) taskContext.getParameters().getParameter("subpolicySubType"));

            protectionInfo.setStorageProfileId(storageProfileId);
            protectionInfo.setStorageProfileName((String) taskContext.getJobsessionContext().getProperty(
                    "storageworkflowname"));
            storageCatalogVolume.setProtectionInfo(protectionInfo);
        } catch (Exception e) {
            storageCatalogVolume = null;
            logger.info("Failed to add protectionInfo to the volume being cataloged", e);
        }

        return storageCatalogVolume;
    }

    /**
     * Returns at most one entry, pairing the database's backup paths with its BLI data target
     * volume key. Any missing link from the paths to the volume gives an empty list, never null.
     */
    private List<BackupPathsInfo> getBackupPathsInfos(SourceDatabaseInfo databaseInfo) {
        List<BackupPathsInfo> backupPathsInfos = new ArrayList<>();
        List<String> backupPaths = databaseInfo.getBackupPaths();
        if (backupPaths == null) {
            return backupPathsInfos;
        }

        SourceDatabaseInfo.BliBackupInfo bliBackupInfo = databaseInfo.getBliBackupInfo();
        if (bliBackupInfo == null) {
            return backupPathsInfos;
        }

        BliBackupTargetInfo bliBackupTargetInfo = bliBackupInfo.getBliBackupTargetInfo();
        if (bliBackupTargetInfo == null) {
            return backupPathsInfos;
        }

        StorageVolume storageVolume = bliBackupTargetInfo.getStorageVolume();
        if (storageVolume == null) {
            return backupPathsInfos;
        }
        // Log targets never add entries; only the data target's volume is paired with the paths.
        BackupPathsInfo backupPathsInfo = new BackupPathsInfo();
        backupPathsInfo.setDestStorageVolumePk(storageVolume.getKey());
        backupPathsInfos.add(backupPathsInfo);
        backupPathsInfo.setBackupPaths(databaseInfo.getBackupPaths());
        return backupPathsInfos;
    }

    /**
     * Protection info for a storage snapshot: a single-entry snapshot array for the given volume
     * key with no content type, plus this run's recovery point and storage workflow.
     */
    private ProtectionInfo getProtectionInfo(StorageSnapshot snapshot, String volumeKey) {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(policyProtectionTime);
        setSubPolicyNameAndType(protectionInfo);
        protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
        StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
        storageSnapshotInfo.setStorageId(snapshot.getStorageId());
        storageSnapshotInfo.setStorageSnapshotId(snapshot.getKey());
        storageSnapshotInfo.setSnapshotVersionId(snapshot.getVersionId());
        storageSnapshotInfo.setStorageType(snapshot.getStorageType());
        storageSnapshotInfo.setStorageVolumeId(volumeKey);
        // Carries only the snapshot itself, unlike database protection info, which may list both
        // DATA and LOGS entries.
        protectionInfo.setStorageSnapshots(new StorageSnapshotInfo[]{storageSnapshotInfo});
        populateStorageWorkFlowIdAndName(protectionInfo);
        return protectionInfo;
    }

    /**
     * Fills the storage workflow id and name from the SWF_HELPER session property, leaving both
     * unset when the helper or its map is missing.
     */
    private void populateStorageWorkFlowIdAndName(ProtectionInfo protectionInfo) {
        StorageWorkFlowHelper swfHelper = (StorageWorkFlowHelper) taskContext.getJobsessionContext().getProperty(
                "SWF_HELPER");
        if (swfHelper == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_FIND_STORAGE_WORK_FLOW_HELPER.toString());
            return;
        }

        // get the storage-workflow-name and storage-workflow-id for this policy
        Map<String, String> storageWorkFlows = swfHelper.getStorageWorkFlows();
        // Either case is logged as an error but does not stop cataloging.
        if (storageWorkFlows == null || storageWorkFlows.isEmpty()) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_STORAGE_WORK_FLOW_NAME_ID.toString());
            return;
        }

        // use the first storage workflow entry
        String swfId = null, swfName = null;
        // When the map holds more than one entry, which one comes first depends on the map's own
        // iteration order.
        Iterator iterator = storageWorkFlows.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, String> swfEntry = (Map.Entry<String, String>) iterator.next();
            swfId = swfEntry.getKey();
            swfName = swfEntry.getValue();
        }

        // The workflow id key must be numeric, since Long.parseLong throws otherwise.
        protectionInfo.setStorageProfileId(Long.parseLong(swfId));
        protectionInfo.setStorageProfileName(swfName);
    }

    /**
     * Uploads each protected database's backup document file once and stores the blob id as that
     * database's key. For example, two databases naming the same file share one upload; if it
     * returns id 15, both get key 15. An id of 0 marks a failure: that database is logged and left
     * without a key.
     */
    private void catalogBackupDocumentFiles() {
        Map<String, String> metadataIdForFiles = new HashMap<>();
        Set<SourceDatabaseInfo> allSourceDatabases = sourceObjects.getDatabases();
        for (SourceDatabaseInfo db : allSourceDatabases) {
            if (!db.isProtected()) {
                continue;
            }
            String metaDataFile = db.getBackupDocumentFile();
            if (metaDataFile == null) {
                continue;
            }
            // Failures are not cached, so a later database naming a file that failed to upload
            // retries the upload.
            String metaDataPk = metadataIdForFiles.get(metaDataFile);
            if (metaDataPk == null) {
                long id = catalogBackupDocumentFile(metaDataFile);
                if (id == 0) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.FAILED_CATALOG_BACKUP_DOCUMENT_FILE.toString(),
                            metaDataFile);
                    continue;
                }
                metaDataPk = Long.toString(id);
                metadataIdForFiles.put(metaDataFile, metaDataPk);
            }
            // This must happen before setupResourcesToCatalog, which copies the key into the
            // database's protection info.
            db.setBackupDocumentKey(metaDataPk);
            logger.info(
                    messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.BACKUP_DOCUMENT_FILE_KEY_DATABASE,
                            new Object[]{db.getName(), metaDataPk})
            );
        }
    }

    /**
     * Returns 0 for a null or empty path and whenever opening or storing the file throws;
     * otherwise it returns the id from blobDAO.create.
     */
    private long catalogBackupDocumentFile(String manifestFile) {
        long vssMetadataId = 0;
        if (manifestFile == null || manifestFile.length() == 0) {
            return vssMetadataId;
        }
        // try-with-resources closes the stream whether the upload succeeds or throws.
        try (FileInputStream fipStream = new FileInputStream(manifestFile)) {
            BlobDTO blobDTO = new BlobDTO();
            blobDTO.setName("spp_backup_document");
            blobDTO.setComment("backup document generated by spp");
            vssMetadataId = blobDAO.create(blobDTO, fipStream);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_CATALOG_VSS_META_DATA_FILE.toString(),
                    manifestFile);
        }
        return vssMetadataId;
    }

    /**
     * Shared by the protection info builders in this class, so each carries the sub-policy name
     * and type chosen in init.
     */
    private void setSubPolicyNameAndType(ProtectionInfo protectionInfo) {
        protectionInfo.setSubPolicyName(subPolicyName);
        protectionInfo.setSubPolicyType(subPolicyType);
    }

    /**
     * Persists one object under the session id read from the job context at call time, which
     * shadows the field of the same name.
     */
    private <T extends DTOProviderBase> void catalogProviderObject(String host, String providerNodeId, T object) {
        if (object == null) {
            return;
        }
        
        // Read fresh rather than from the field, so the value reflects the context even if init
        // was not called.
        long sessionId = taskContext.getJobsessionContext().getSessionId();
        DTOProviderBase[] objArray = new DTOProviderBase[] { object };
        recoveryCatalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
    }

    private <T extends DTOProviderBase> void catalogProviderObject(T object) {
        if (object == null) {
            return;
        }
        catalogProviderObject(null, null, object);
    }


    /**
     * Converts the collection to an array and persists it in one provider call.
     */
    private <T extends DTOProviderBase> void catalogProviderObjects(String host, String providerNodeId, Collection<T> objectList) {
        if (objectList == null || objectList.size() == 0) {
            // nothing to do
            return;
        }
        long sessionId = taskContext.getJobsessionContext().getSessionId();
        // The array's runtime type is DTOProviderBase, matching the provider's parameter type
        // whatever subtype the collection holds.
        DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
        recoveryCatalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
    }

    /**
     * Every call in this class passes through this overload or the single-object one, so host and
     * provider node id are always null.
     */
    private <T extends DTOProviderBase> void catalogProviderObjects(Collection<T> objectList) {
        if (objectList == null || objectList.size() == 0) {
            // nothing to do
            return;
        }
        catalogProviderObjects(null, null, objectList);
    }

    /**
     * Deletes earlier recovery point errors recorded under this handler's session id.
     */
    private <T extends DTOProviderBase> void cleanupErrorsForSession() {
        recoveryCatalogProviderContext.deletePrevRecoveryPointErrors(sessionId);
    }
}
