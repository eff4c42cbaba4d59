/*
 * Gathers a job run's protection results from the job session properties and writes them as
 * provider objects into a catalog, all tied to one session id. catalogProtectionData drives the
 * run. init copies the session properties into fields, then a recovery point is created and
 * persisted first so that later ProtectionInfo records can carry its primary key. After that come
 * application databases, OS volumes, backup metadata, generic storage objects and the two
 * storage-specific families, in that order. Each step builds ProtectionInfo records through the
 * overloaded getProtectionInfo helpers, persists batches through catalogProviderObjects, and adds
 * to totalCatalogObjects, which is reported when the run ends.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.oracle.CatalogCondense;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2SystemInfo;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.ibm.cdm.serviceprovider.common.storage.ibmsvc2.IbmSvc2StorageConsistencyGroup;
import com.ibm.cdm.serviceprovider.common.storage.ibmsvc2.IbmSvc2StorageServer;
import com.ibm.cdm.serviceprovider.common.storage.ibmsvc2.IbmSvc2StorageSnapshot;
import com.ibm.cdm.serviceprovider.common.storage.ibmsvc2.IbmSvc2StorageVolume;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because every field below
 * holds state for a single cataloging run and is overwritten by catalogProtectionData and init.
 */
@Component
@Scope("prototype")
public class GenericCatalogProtectionData {


    /**
     * Set at the start of each catalogProtectionData call; init and every catalog step read job
     * session properties and the run-as user context through it.
     */
    private  TaskContext taskContext;
    /**
     * Target of every persist, query and delete call in this class; init takes it from the
     * "catalogProvider" job session property.
     */
    private ProtectionCatalogProviderContext catalogProviderContext;
    /**
     * Keyed by application server; catalogApplicationData walks it and attaches ProtectionInfo to
     * the DatabaseInfo, disk and instance objects it holds, changing them in place.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
    /**
     * The empty map is only an initial value; init replaces it with whatever the job session
     * property holds, which may be null.
     */
    private Map<String, Set<Volumes.Volume>> volumesToProtect = new HashMap<>();
    /**
     * Looked up by a database's parent primary key to find the instance that owns the database.
     */
    private Map<String, DiscoverResult.InstanceInfo> appInstances;
    /**
     * Maps each storage server to the volumes protected on it; a null map makes all three storage
     * catalog steps return at once.
     */
    private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols;
    /**
     * Each key becomes the primary key of one BackupMetaData record, and each value becomes that
     * record's metadata.
     */
    private Map<String, Map> backupMetadata;
    private String policyName;
    /**
     * Created by createAndCatalogRecoveryPoint before any other step; its primary key is the
     * recovery point reference written into ProtectionInfo records.
     */
    private RecoveryPoint recoveryPoint;
    /**
     * Epoch milliseconds, written as the protection time on every ProtectionInfo built here.
     */
    private long protectionTime;

    private static final Logger logger = LoggerFactory.getLogger(GenericCatalogProtectionData.class);
    /**
     * Passed to each persistProviderObjects call that takes a session id, and used in backup
     * metadata names and in the recovery point key.
     */
    private long sessionId = 0;
    /**
     * Set only through setSubPolicyNameAndType; it must be called before catalogProtectionData for
     * the value to reach the recovery point and the instance ProtectionInfo.
     */
    private String subPolicyName;
    private String subPolicyType;
    /**
     * Running count of persisted objects, reset at the start of each run and reported in the end
     * message.
     */
    private int totalCatalogObjects;
    /**
     * Boxed so init can tell "never set" apart from false. init writes it only when the property
     * is present or the field is still null, so on a reused instance a missing property keeps the
     * previous run's value.
     */
    private Boolean skipSnapshotVolumeCataloging;
    /**
     * Read in catalogCommonStorageData to decide whether the ibmsvc storage servers are loaded for
     * destination matching.
     */
    private SWFPolicyInfo swfPolicyInfo;
    /**
     * Job id used for incremental flash copy records and to find the emulated consistency groups
     * to replace.
     */
    private String jobId;
    /**
     * Keyed by the same application server URL as the databasesToProtect entries;
     * catalogApplicationData reads it with getActiveServerUrl.
     */
    private Map<String, Set<Volumes.Volume>> databasesVolumesToProtect;
    /**
     * Copied into each ProtectionInfo built here; null when the property is missing or is not a
     * String.
     */
    private String securityScanServerVersion;

    /**
     * Stores the sub-policy name and type for the recovery point and the instance-level
     * ProtectionInfo; call it before catalogProtectionData.
     */
    public void setSubPolicyNameAndType(String subPolicyName, String subPolicyType){
        this.subPolicyName = subPolicyName;
        this.subPolicyType = subPolicyType;
    }

    /**
     * Opens storage sessions; the helpers that use it close each session in a finally block.
     */
    @Autowired
    private StorageSessionFactory storageFactory;
    @Autowired
    private MessageUtils messageUtils;
    /**
     * Used only by condenseCatalog.
     */
    @Autowired
    private CatalogCondense catalogCondense;
    /**
     * Resolves an AppServer from a server URL or key and the run-as user context.
     */
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;

    /**
     * The method is responsible for cataloging the relevant info. to the endeavour catalog
     * @param context
     * @param sessionId
     */

     public void catalogProtectionData(TaskContext context, long sessionId) {

        taskContext = context;
        // Reset so that a reused instance reports only this run's count.
        totalCatalogObjects = 0;
        init();                     // initialize the required attributes with values from context.

        this.sessionId = sessionId;     // get the session id and use it while inserting data to the endeavour catalog
        // Called after init because init hands the status updater to messageUtils.
        messageUtils.catalogObjectsBeginMessage();

        // Must come first: the steps below call recoveryPoint.getPrimaryKey(), and on the first
        // run of an instance the field would otherwise still be null.
        createAndCatalogRecoveryPoint();
        // Application and OS volume cataloging come before the storage steps, but none of the
        // steps reads objects produced by another, apart from the recovery point.
        catalogApplicationData();
        catalogOsVolumeData();
        catalogBackupMetaData();
        catalogCommonStorageData();
        catalogIbmSvcData();
        catalogIbmSvc2Data();
        // Reports the total gathered from every step above, including the recovery point itself.
        messageUtils.catalogObjectsEndMessage(totalCatalogObjects);
    }

    /**
     * Delegates to CatalogCondense with the given context; it uses none of this object's per-run
     * fields.
     */
    public void condenseCatalog(TaskContext context) {
       catalogCondense.condenseCatalog(context);
    }



    /**
     * method to get all the relevant info from the context before we start cataloging into provider catalog DB.
     */

    private void init() {

        // The policy snapshot must be present, or this line throws; its name becomes the policy
        // name on every ProtectionInfo and in backup metadata names.
        policyName =  taskContext.getJobsessionContext().getPolicySnapshot().getName();
        jobId = taskContext.getJobsessionContext().getJobId();
        // The casts are unchecked for the generic maps, so a property of the wrong outer type
        // fails here with ClassCastException, and a wrong element type fails only later, when the
        // element is used.
        catalogProviderContext = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
                .getProperty("catalogProvider");

        // Not null-checked; catalogApplicationData iterates this map directly.
        databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");

        volumesToProtect = (Map<String, Set<Volumes.Volume>>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");

        // Read by catalogApplicationData with the application server URL as key; every server in
        // databasesToProtect needs an entry here.
        databasesVolumesToProtect = (Map<String, Set<Volumes.Volume>>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASE_VOLUMES");

        appInstances = (Map<String, DiscoverResult.InstanceInfo>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES");

        protectedVols = (Map<StorageServer, Set<DatabaseInfo.VolumeInfo>>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS");

        swfPolicyInfo = (SWFPolicyInfo) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

        // Expected as a String; Boolean.valueOf gives true only for "true" in any letter case, and
        // any other text gives false.
        String skipCat = (String) taskContext
                .getJobsessionContext().getProperty("SKIPSNAPSHOT_CATALOGING");
        if(skipCat != null) {
        	skipSnapshotVolumeCataloging = Boolean.valueOf(skipCat);
        }

        // Default to false when the property is not set
        if(skipSnapshotVolumeCataloging == null) {
        	skipSnapshotVolumeCataloging = false;
        }

        // Optional; catalogBackupMetaData skips the whole step when this is null or empty.
        backupMetadata = (Map<String, Map>) taskContext
                .getJobsessionContext().getProperty("JOB_CONTEXT_BACKUP_METADATA");

        Object objProtectionTime = taskContext
                .getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");

        // Unboxing cast: the property must hold a Long, so 1700000000000L is used as is, while an
        // Integer value throws ClassCastException. An absent property falls back to the current
        // time.
        protectionTime = objProtectionTime == null ? System.currentTimeMillis() : (long) objProtectionTime;

        // Handed to messageUtils at the end of init, so the begin, progress and end messages go
        // through this run's updater.
        TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_STATUS_UPDATER");
        // catalog the security scan server version.
        Object ecValue = taskContext.getJobsessionContext().getProperty("SECURITY_SCAN_SERVER_VERSION");
        // instanceof is false for null, so the null test adds nothing; a non-String value is
        // treated like an absent one.
        if (ecValue != null && ecValue instanceof String) {
            securityScanServerVersion = (String) ecValue;
            logger.info("securityScanServerVersion: " + securityScanServerVersion);
        }
        else {
            // Cleared explicitly so that a reused instance does not carry the previous run's
            // version.
            securityScanServerVersion = null;
        }

        messageUtils.setStatusUpdater(statusUpdater);
    }

    /**
     * For each application server, collects the discovered databases, their disks and the database
     * volumes, attaches ProtectionInfo to each, then persists instances, databases, disks, volumes
     * and finally the server info. Disk ProtectionInfo is indexed by disk uuid, so each volume can
     * later be built from its parent disks.
     */
    private void catalogApplicationData()  {

        // One mapper is reused to turn every per-database storage map into JSON.
        ObjectMapper om = new ObjectMapper();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : databasesToProtect.entrySet()) {
            // Hash sets drop duplicates by equals, so a disk or database reached through two
            // entries is persisted once per server.
            Set<DiscoverResult.InstanceInfo.DatabaseInfo> discoverDatabases = new HashSet<>();
            Set<VolumeInfo> discoverDatabaseVols = new HashSet<VolumeInfo>();
            Set<DisksInfo> discoverDisks = new HashSet<DisksInfo>();
            // Disk uuid to that disk's ProtectionInfo; filled in the disk loop and read when the
            // database volumes are built.
            Map<String, ProtectionInfo> diskProtectionInfo = new HashMap<>();

            String appServerUrl = serverAndDatabasesEntry.getKey().getActiveServerUrl();
            AppServer appServer = appProtectionUtils.getAppServer(appServerUrl,
                    taskContext.getJobsessionContext().getRunAsUserContext());
            Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();
            Set<String> instanceIdsToCatalog = new HashSet<>();
            for (DatabaseInfo database : databases) {
                DiscoverResult.InstanceInfo.DatabaseInfo discoverDbInfo = database.getDiscoverDbInfo();

                // Databases without discovery info are skipped entirely: they add no instance id,
                // disks or storage info.
                if (discoverDbInfo == null) {
                    continue;
                }

                // The parent primary key is the instance id later used to look up appInstances.
                instanceIdsToCatalog.add(discoverDbInfo.getParentPrimaryKey());
                discoverDatabases.add(discoverDbInfo);


                // catalog the discover disks
                Map<String, VsphereVDisk> vDisksMap = new HashMap<>();
                SourceVmInfo sourceVm = database.getSourceVmInfo();
                // Storage server name to its volume names; TreeMap and TreeSet keep keys and names
                // sorted, so the JSON is stable, e.g. {"srvA":["v1","v2"]}.
                Map<String, Set<String>> storageInfo = new TreeMap<>();
                if (sourceVm != null) {
                    List<VsphereVDisk> vDisks = sourceVm.getVirtualDisks();
                    //fill the storage information
                    List<SourceVmInfo.DatastoreInfo> datastoreInfoList = sourceVm.getDatastores();
                    // Every datastore of the source VM adds its controller and volume pairs, so
                    // the storage info covers VM datastores as well as the disk-level volumes
                    // added later.
                    for (SourceVmInfo.DatastoreInfo datastoreInfo : datastoreInfoList) {
                        List<DatastoreStorageInfo.StorageControllerAndVolume> ctrl_VolList = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                        for (DatastoreStorageInfo.StorageControllerAndVolume ctrl_Vol: ctrl_VolList) {
                            String volumeName = ctrl_Vol.getVolumeInfo().getName();
                            String serverName = ctrl_Vol.getServerName();
                            Set<String> volumeNames = null;
                            // Looks up or creates the name set for this server; put is repeated
                            // even when the set already exists, which leaves the map unchanged.
                            if (storageInfo.containsKey(serverName)) {
                                volumeNames = storageInfo.get(serverName);
                            } else {
                                volumeNames = new TreeSet<>();
                            }
                            volumeNames.add(volumeName);
                            storageInfo.put(serverName, volumeNames);
                        }
                    }

                    for (VsphereVDisk vDisk : vDisks) {
                        String backingUuid = vDisk.getBackingUuid();
                        if (backingUuid == null) {
                            continue;
                        }

                        // Strips dashes and lowercases the backing uuid, e.g. "AB-CD-12" becomes
                        // "abcd12". dbDisk.getId() must use the same form for the lookup below to
                        // find the virtual disk.
                        backingUuid = backingUuid.replaceAll("-","").toLowerCase();
                        vDisksMap.put(backingUuid, vDisk);
                    }

                }
                Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
                if (dbDisks != null) {
                    for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                        //Only catalog Discovery objects for now
                        DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();

                        // Only disks that carry discovery info are cataloged or given
                        // ProtectionInfo.
                        if (discoverDisksInfo == null) {
                            continue;
                        }

                        //Find the corresponding virtual disk, if any
                        VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
                        // Links the discovered disk to its vSphere disk by primary key when a
                        // match exists.
                        if (vsphereVDisk != null) {
                            discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                        }

                        // Builds the disk ProtectionInfo; controller volume data wins over the
                        // vSphere disk's own protection data inside that helper.
                        ProtectionInfo protectionInfo = getProtectionInfo(dbDisk,
                                                                          recoveryPoint.getPrimaryKey(),
                                                                          vsphereVDisk);

                        // get the volumes associated with this disk -->
                        DatabaseInfo.StorageControllerAndVolume ctrl_Vol = dbDisk.getStorageControllerAndVolume();
                        // A disk backed directly by a storage volume adds its server and volume
                        // name to this database's storage info, merging with any datastore entries
                        // for the same server.
                        if(ctrl_Vol != null) {
                            Set<String> diskVolumeName = new TreeSet<String>();
                            String volumeName = ctrl_Vol.getVolumeInfo().getName();
                            String serverName =  ctrl_Vol.getStorageServer().getName();
                            Set<String> volumeNames = null;
                            if(storageInfo.containsKey(serverName)) {
                                volumeNames = storageInfo.get(serverName);
                            }
                            else {
                                volumeNames = new TreeSet<String>();
                            }
                            volumeNames.add(volumeName);
                            diskVolumeName.add(volumeName);
                            storageInfo.put(serverName,volumeNames);
                        }

                        // Must be set before the database-level getProtectionInfo below, because
                        // populateSnapshotInfo reads the ProtectionInfo already attached to each
                        // disk.
                        discoverDisksInfo.setProtectionInfo(protectionInfo);

                        // Keyed by the discovery uuid; volumes later look disks up by
                        // VolumeInfo.DiskInfo.getParentDisk(), so both must carry the same
                        // identifier.
                        diskProtectionInfo.put(discoverDisksInfo.getUuid(), protectionInfo);

                        discoverDisks.add(discoverDisksInfo);

                    }
                }

                //catalog the discover DB info object
                ProtectionInfo protectionInfo = getProtectionInfo(database, recoveryPoint.getPrimaryKey());

                //setting the storageinfo
                try {
                    // On a serialization failure the storage info is left unset and the database
                    // is still cataloged.
                    protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
                } catch (JsonProcessingException e) {
                    logger.error("Failed to set storageInfo", e);
                }

                discoverDbInfo.setProtectionInfo(protectionInfo);
            }

            // Logged whenever the count is not exactly one, including when no database had
            // discovery info.
            if (instanceIdsToCatalog.size() != 1) {
                LogUtil.jobDebugLogWarn(logger, "More than one instance from the same server");
            }

            // After the loop these hold the last instance iterated, so with several instances the
            // databases, disks and volumes are persisted under whichever one the HashSet yields
            // last; with none, both stay null.
            String host = null;
            String providerNodeId = null;
            for (String instanceId: instanceIdsToCatalog) {
                DiscoverResult.InstanceInfo instanceInfo = appInstances.get(instanceId);
                // Also writes the subtype onto the shared policy snapshot in the job session, so
                // later readers of that snapshot see it.
                appServer.setApplicationSubtype(instanceInfo.getApplicationSubtype());
                if (taskContext.getJobsessionContext().getPolicySnapshot() != null) {
                    taskContext.getJobsessionContext().getPolicySnapshot().
                        setApplicationSubtype(instanceInfo.getApplicationSubtype());
                }

                host = instanceInfo.getHost();
                providerNodeId = instanceInfo.getProviderNodeId();

                //set the protection info to instance info
                ProtectionInfo protectionInfo = getProtectionInfo(instanceInfo);
                instanceInfo.setProtectionInfo(protectionInfo);
                // Persisted one at a time, each under its own host and provider node id.
                catalogProviderObject(host, providerNodeId, instanceInfo);
                totalCatalogObjects++;
            }

            if (discoverDatabases.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(discoverDatabases));
                totalCatalogObjects += discoverDatabases.size();
            }

            if (discoverDisks.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(discoverDisks));
                totalCatalogObjects += discoverDisks.size();
            }


            //Catalog the volumes for protection of database information.
            Set<Volumes.Volume> dbVolumes = databasesVolumesToProtect.get(appServerUrl);

            for (Volumes.Volume vol: dbVolumes) {
                VolumeInfo volInfoToAdd = vol.getVolInfo();
                volInfoToAdd.setVsphereId(vol.getVsphereId());
                volInfoToAdd.setVmInfo(vol.getVmInfo());
                // The volume's provider node id is the AppServer id, not the instance's provider
                // node id used as the persist argument.
                volInfoToAdd.setProviderNodeId(appServer.getId());
                // Returns null when none of the volume's disks is found in diskProtectionInfo,
                // which is the skip case below.
                ProtectionInfo protectionInfo = getProtectionInfo(volInfoToAdd, recoveryPoint.getPrimaryKey(),
                        diskProtectionInfo);

                if (protectionInfo != null) {
                    volInfoToAdd.setProtectionInfo(protectionInfo);
                    discoverDatabaseVols.add(volInfoToAdd);
                } else {
                    logger.info("Skipping cataloging of volume info " + volInfoToAdd.getName()
                            + " because disk id mapping was not found");
                }
            }

            // The server info is persisted only when at least one database volume was cataloged
            // for this server.
            if (discoverDatabaseVols.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(discoverDatabaseVols));
                totalCatalogObjects += discoverDatabaseVols.size();

                // Derived from the same AppServer whose subtype was set from the instances above.
                AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(Arrays.asList(appServerInfo)));
                totalCatalogObjects++;
            }
        }
    }

    /**
     * Runs only for the "osvolume" application type: for each server key, catalogs the discovered
     * disks and volumes with ProtectionInfo, then the server info, all under the AppServer's name
     * and id.
     */
    private void catalogOsVolumeData() {

        // equals is called on the returned type, so this line needs a non-null application type.
        if (!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
            return;
        }

        ObjectMapper om = new ObjectMapper();
        // The key is passed to getAppServer to resolve the host; the value holds the volumes
        // selected on it.
        for (Map.Entry<String, Set<Volumes.Volume>> serverAndDatabasesEntry : volumesToProtect.entrySet()) {

            AppServer appServer = appProtectionUtils.getAppServer(serverAndDatabasesEntry.getKey(),
                    taskContext.getJobsessionContext().getRunAsUserContext());
            Set<DisksInfo> discoverDisks = new HashSet<DisksInfo>();
            Set<VolumeInfo> discoverVols = new HashSet<>();

            Set<Volumes.Volume> volumes = serverAndDatabasesEntry.getValue();
            Set<String> instanceIdsToCatalog = new HashSet<>();

            for (Volumes.Volume volume : volumes) {
                VolumeInfo volInfo = volume.getVolInfo();

                // Volumes without discovery info are logged and skipped, so they contribute
                // neither disks nor a volume record.
                if (volInfo == null) {
                    logger.error("Volume without info:" + volume.getName());
                    continue;
                }

                // Added before its ProtectionInfo is set; the set holds the same object, so the
                // assignment further down is still seen when it is persisted.
                discoverVols.add(volInfo);

                Map<String, VsphereVDisk> vDisksMap = new HashMap<>();
                // The per-volume storage map, vDisk index and disk handling below repeat the steps
                // in catalogApplicationData, scoped to one volume instead of one database.
                SourceVmInfo sourceVm = volume.getSrcVmInfo();
                Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();
                if (sourceVm != null) {
                    List<VsphereVDisk> vDisks = sourceVm.getVirtualDisks();
                    //fill the storage information
                    List<SourceVmInfo.DatastoreInfo> datastoreInfoList = sourceVm.getDatastores();
                    for (SourceVmInfo.DatastoreInfo datastoreInfo : datastoreInfoList) {
                        List<DatastoreStorageInfo.StorageControllerAndVolume> ctrl_VolList = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                        for (DatastoreStorageInfo.StorageControllerAndVolume ctrl_Vol: ctrl_VolList) {
                            String volumeName = ctrl_Vol.getVolumeInfo().getName();
                            String serverName = ctrl_Vol.getServerName();
                            Set<String> volumeNames = null;
                            if (storageInfo.containsKey(serverName)) {
                                volumeNames = storageInfo.get(serverName);
                            } else {
                                volumeNames = new TreeSet<String>();
                            }
                            volumeNames.add(volumeName);
                            storageInfo.put(serverName, volumeNames);
                        }
                    }


                    for (VsphereVDisk vDisk : vDisks) {
                        String backingUuid = vDisk.getBackingUuid();
                        if (backingUuid == null) {
                            continue;
                        }
                        // Same dash-stripped, lowercase form as in catalogApplicationData, so that
                        // it matches dbDisk.getId().
                        backingUuid = backingUuid.replaceAll("-","").toLowerCase();
                        vDisksMap.put(backingUuid, vDisk);
                    }

                }
                Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
                if (dbDisks != null) {
                    for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                        //Only catalog Discovery objects for now
                        DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();

                        if (discoverDisksInfo == null) {
                            continue;
                        }

                    //Find the corresponding virtual disk, if any
                    VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
                    if (vsphereVDisk != null) {
                        discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                    }

                    ProtectionInfo protectionInfo = getProtectionInfo(dbDisk,
                            recoveryPoint.getPrimaryKey(),
                            vsphereVDisk);

                    DatabaseInfo.StorageControllerAndVolume ctrl_Vol = dbDisk.getStorageControllerAndVolume();
                    if (ctrl_Vol != null) {

                        Set<String> diskVolumeName = new TreeSet<String>();
                        String volumeName = ctrl_Vol.getVolumeInfo().getName();
                        String serverName = ctrl_Vol.getStorageServer().getName();

                        Set<String> volumeNames = null;
                        if (storageInfo.containsKey(serverName)) {
                            volumeNames = storageInfo.get(serverName);
                        } else {
                            volumeNames = new TreeSet<String>();
                        }
                        volumeNames.add(volumeName);
                        diskVolumeName.add(volumeName);
                        storageInfo.put(serverName, volumeNames);
                    }

                    // Set before the volume ProtectionInfo is built, because populateSnapshotInfo
                    // reads the ProtectionInfo attached to each disk.
                    discoverDisksInfo.setProtectionInfo(protectionInfo);

                    discoverDisks.add(discoverDisksInfo);

                }
                }

                //catalog the discover volume info object
                ProtectionInfo protectionInfo = getProtectionInfo(volume, recoveryPoint.getPrimaryKey());

                //setting the storageinfo
                try {
                    // A serialization failure only logs; the volume keeps its ProtectionInfo
                    // without storage info.
                    protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
                } catch (JsonProcessingException e) {
                    logger.error("Failed to set storageInfo", e);
                }

                volInfo.setProtectionInfo(protectionInfo);

            }

            // Host and provider node id come from the AppServer here, not from instance info as in
            // catalogApplicationData.
            String host = appServer.getName();

            String providerNodeId = appServer.getId();

            if (discoverDisks.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(discoverDisks));
                totalCatalogObjects += discoverDisks.size();
            }


            if (discoverVols.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<>(discoverVols));
                totalCatalogObjects += discoverVols.size();
            }

            // Unlike the database path, the server info is persisted for every server entry, even
            // when it had no disks or volumes.
            AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
            catalogProviderObjects(host, providerNodeId, new ArrayList<>(Arrays.asList(appServerInfo)));
            totalCatalogObjects++;
        }
    }
    /**
     * Turns each backup metadata entry into a BackupMetaData record and persists them all in one
     * batch without host or provider node.
     */
    private void catalogBackupMetaData() {

        // Returns early on null or empty input, so no batch is sent and the count is unchanged.
        if(backupMetadata == null || backupMetadata.size() == 0) {
            return;
        }
        List<BackupMetaData> backupMetadataToCatalog = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, Map> metaDataEntry: backupMetadata.entrySet()) {
            String key = metaDataEntry.getKey();
            Map metadataMap = metaDataEntry.getValue();

            BackupMetaData metaData = new BackupMetaData();
            // policyName is a String, so '_' and the longs concatenate as text: policy "P1",
            // session 42 gives "P1_42_1", "P1_42_2" and so on, numbered in map iteration order.
            String metaDataName = policyName + '_' + sessionId + '_' + (index + 1);
            index++;
            metaData.setName(metaDataName);
            metaData.setMetadata(metadataMap);
            // The map key becomes the primary key, so the same key in a later session maps to the
            // same record key.
            metaData.setPrimaryKey(key);
            metaData.setSessionId(sessionId);
            backupMetadataToCatalog.add(metaData);
        }
        catalogProviderObjects(backupMetadataToCatalog);
        totalCatalogObjects += backupMetadataToCatalog.size();
    }

    /**
     * Builds one disk's ProtectionInfo. A storage controller volume, when present, supplies the
     * protected volume and storage snapshot; only without it are all snapshot ids, storage type
     * and sub-policy copied from the vSphere disk's own ProtectionInfo.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.DBDiskInfo dbDisk, String recoveryPoint,
                                             VsphereVDisk vsphereVDisk) {

        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
        protectionInfo.setPolicyName(policyName);

        protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
        protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
        protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
        protectionInfo.setProtectionTime(protectionTime);
        // May be replaced below when the vSphere disk's ProtectionInfo is used.
        protectionInfo.setStorageType(dbDisk.getStorageType());
        DatabaseInfo.StorageControllerAndVolume controllerAndVolume = dbDisk.getStorageControllerAndVolume();

        if(controllerAndVolume != null) {
            StorageVolume storageVolume = controllerAndVolume.getVolumeInfo().getStorageVolume();
            if(storageVolume != null) {
                String volumePk = storageVolume.getId();
                // A single-element array: one disk maps to one storage volume.
                protectionInfo.setProtectedVolumePks(new String[]{volumePk});
            }

            StorageSnapshot storageSnapshot = controllerAndVolume.getVolumeInfo().getStorageSnapshot();

            if (storageSnapshot != null) {
                ProtectionInfo.StorageSnapshotInfo storageSnapshotId = new ProtectionInfo.StorageSnapshotInfo();
                storageSnapshotId.setStorageSnapshotId(storageSnapshot.getId());
                storageSnapshotId.setStorageType(storageSnapshot.getStorageType());
                // The replication id comes from the volume info, not from the snapshot.
                storageSnapshotId.setSnapshotReplicationId(controllerAndVolume.getVolumeInfo().getSnapshotReplicationId());
                protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] {storageSnapshotId});
            }

        } else if (vsphereVDisk != null) {

            // Without a controller volume and without vSphere protection data, only policy, time,
            // sub-policy, storage type and error fields are set.
            ProtectionInfo vmVDiskprotectionInfo = vsphereVDisk.getProtectionInfo();
            if (vmVDiskprotectionInfo != null) {
                protectionInfo.setStorageSnapshots(vmVDiskprotectionInfo.getStorageSnapshots());
                protectionInfo.setProtectedVolumePks(vmVDiskprotectionInfo.getProtectedVolumePks());
                protectionInfo.setSnapshotIds(vmVDiskprotectionInfo.getSnapshotIds());
                protectionInfo.setFlashCopyIds(vmVDiskprotectionInfo.getFlashCopyIds());
                protectionInfo.setIbmsvc2SnapshotIds(vmVDiskprotectionInfo.getIbmsvc2SnapshotIds());
                protectionInfo.setEmcVnxSnapshotIds(vmVDiskprotectionInfo.getEmcVnxSnapshotIds());
                protectionInfo.setCloudSnapshotIds(vmVDiskprotectionInfo.getCloudSnapshotIds());

                protectionInfo.setStorageType(vmVDiskprotectionInfo.getStorageType());
                protectionInfo.setSubPolicyName(vmVDiskprotectionInfo.getSubPolicyName());
                protectionInfo.setSubPolicyType(vmVDiskprotectionInfo.getSubPolicyType());
                protectionInfo.setSubPolicySubType(vmVDiskprotectionInfo.getSubPolicySubType());

            }

        }


        // Unprotected disks are still cataloged, but without a link to this run's recovery point.
        if (dbDisk.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }

        // Set lastErrorMessage
        protectionInfo.setLastErrorMessage(dbDisk.getLastErrorMessage());

        return protectionInfo;

    }

    /**
     * Instance-level ProtectionInfo: no recovery point or snapshot data, the consistency-group
     * flag set to true, and the sub-policy taken from this object's fields.
     */
    private ProtectionInfo getProtectionInfo(DiscoverResult.InstanceInfo instanceInfo) {

        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(protectionTime);
        protectionInfo.setIsCGCreatedByEcx(true);
        setSubPolicyNameAndType(protectionInfo);

        return protectionInfo;

    }

    /**
     * Merges the ProtectionInfo of the given disks into one target. Each id kind is unioned in a
     * set to drop duplicates and then written as an array. Sub-policy and storage type are
     * overwritten for every disk, so the last disk in iteration order decides them.
     */
    private void populateSnapshotInfo(ProtectionInfo protectionInfo, Set<DatabaseInfo.DBDiskInfo> dbDisks) {
        Set<String> volumePks = new HashSet<>();
        Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet<>();
        Set<String> netappSnapshotIds = new HashSet<>();
        Set<String> emcVnxSnapshotIds = new HashSet<>();
        Set<String> ibmFlashCopyIds = new HashSet<>();
        Set<String> cloudStorageSnapshotIds = new HashSet<>();
        Set<String> storageTypes = new HashSet<>();
        Set<String> ibmsvc2SnapshotIds = new HashSet<>(); 

        // With null or no disks every id array is still written, empty, and sub-policy and storage
        // type stay as they were.
        if(dbDisks != null && dbDisks.size() >0) {
            for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
                protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
                protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
                protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
                protectionInfo.setStorageType(dbDisk.getStorageType());
                DisksInfo diskInfo = dbDisk.getDiscoverDisksInfo();
                // Only disks whose discovery info already carries ProtectionInfo add ids; the
                // callers attach disk ProtectionInfo before calling this.
                if (diskInfo != null && diskInfo.getProtectionInfo() != null) {
                    ProtectionInfo diskProtectionInfo = diskInfo.getProtectionInfo();
                    String[] diskVolumePks = diskProtectionInfo.getProtectedVolumePks();
                    ProtectionInfo.StorageSnapshotInfo[] diskSnapshotIds = diskProtectionInfo.getStorageSnapshots();
                    if (diskVolumePks != null) {
                        volumePks.addAll(Arrays.asList(diskVolumePks));
                    }

                    if (diskSnapshotIds != null) {
                        snapshotIds.addAll(Arrays.asList(diskSnapshotIds));
                    }

                    String[] diskNetappSnapshots = diskProtectionInfo.getSnapshotIds();
                    if (diskNetappSnapshots != null && diskNetappSnapshots.length > 0) {
                        netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
                    }

                    String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
                    if (diskEmcVnxSnapshotIds != null && diskEmcVnxSnapshotIds.length > 0) {
                        emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
                    }

                    String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
                    if (diskCloudSnapshotIds != null && diskCloudSnapshotIds.length > 0) {
                        cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
                    }

                    String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
                    if (flasCopyIds != null && flasCopyIds.length > 0) {
                        ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
                    }
                    
                    String[] svc2SnapshotIds = diskProtectionInfo.getIbmsvc2SnapshotIds();
                    if (svc2SnapshotIds != null && svc2SnapshotIds.length > 0) {
                        ibmsvc2SnapshotIds.addAll(Arrays.asList(svc2SnapshotIds));
                    }

                    String[] diskStorageTypes = diskProtectionInfo.getStorageType();
                    if (diskStorageTypes != null && diskStorageTypes.length > 0) {
                        storageTypes.addAll(Arrays.asList(diskStorageTypes));
                    }

                    // Overrides the values set from dbDisk above with those in the disk's
                    // ProtectionInfo.
                    protectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
                    protectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
                    protectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());
                }
            }
        }
        // Arrays are written even when empty, so readers get an empty array rather than null for
        // these fields.
        protectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
        protectionInfo.setStorageSnapshots(snapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
        protectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
        protectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String[cloudStorageSnapshotIds.size()]));
        protectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
        protectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
        protectionInfo.setIbmsvc2SnapshotIds(ibmsvc2SnapshotIds.toArray(new String[ibmsvc2SnapshotIds.size()]));
    }

    /**
     * Database-level ProtectionInfo: recovery point only if protected, ids merged from its disks,
     * plus backup metadata key and RMAN tag.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo database, String recoveryPoint) {

        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
        protectionInfo.setPolicyName(policyName);

        protectionInfo.setProtectionTime(protectionTime);

        if (database.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }

        Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);
        protectionInfo.setBackupMetadata(database.getBackupMetatdataPk());
        protectionInfo.setRmanTag(database.getRmanTag());
        // Set lastErrorMessage
        protectionInfo.setLastErrorMessage(database.getLastErrorMessage());

        return protectionInfo;
    }
    /**
     * Volume-level ProtectionInfo for the OS volume path: same as the database version, without
     * backup metadata or RMAN tag.
     */
    private ProtectionInfo getProtectionInfo(Volumes.Volume vol, String recoveryPoint) {

        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
        protectionInfo.setPolicyName(policyName);

        protectionInfo.setProtectionTime(protectionTime);

        if (vol.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }

        Set<DatabaseInfo.DBDiskInfo> dbDisks = vol.getDbDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);

        // Set lastErrorMessage
        protectionInfo.setLastErrorMessage(vol.getLastErrorMessage());

        return protectionInfo;
    }


    /**
     * Builds the protection info for a protected storage volume.
     * @param volumeInfo
     * @param recoveryPoint
     *
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.VolumeInfo volumeInfo, String recoveryPoint) {

        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setSubPolicyName(volumeInfo.getSubPolicyName());
        protectionInfo.setSubPolicyType(volumeInfo.getSubPolicyType());
        protectionInfo.setSubPolicySubType(volumeInfo.getSubPolicySubType());
        // The incremental flag and snapshot labels come from the volume info; the recovery point
        // below is set unconditionally, unlike the disk, database and volume versions.
        protectionInfo.setIncrementalSnapshot(volumeInfo.isIncrementalSnasphsot());
        protectionInfo.setSnapLabels(volumeInfo.getSnapLabels());
        protectionInfo.setProtectionTime(protectionTime);
        protectionInfo.setRecoveryPoint(recoveryPoint);
        return protectionInfo;
    }


    /**
     * Builds a database volume's ProtectionInfo from its parent disks. For example, with parent
     * disks d1 and d2 and only d1 in the map, the result holds d1's ids alone; with neither, it
     * returns null and the caller skips the volume.
     */
    private ProtectionInfo getProtectionInfo(VolumeInfo volInfo, String recoveryPoint, Map<String, ProtectionInfo> disksProtectionInfo) {

        ProtectionInfo volumeProtectionInfo = null;

        List<VolumeInfo.DiskInfo> diskInfo = volInfo.getDisks();

        Set<String> volumePks = new HashSet<>();
        Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet<>();
        Set<String> netappSnapshotIds = new HashSet<>();
        Set<String> emcVnxSnapshotIds = new HashSet<>();
        Set<String> ibmFlashCopyIds = new HashSet<>();
        Set<String> ibmsvc2SnaphotIds = new HashSet<>();
        Set<String> cloudStorageSnapshotIds = new HashSet<>();
        Set<String> storageTypes = new HashSet<>();

        // Iterates getDisks() directly, so a volume with null disks throws here.
        for (VolumeInfo.DiskInfo disk: diskInfo) {
            ProtectionInfo diskProtectionInfo = disksProtectionInfo.get(disk.getParentDisk());
            if (diskProtectionInfo == null) {
                continue;
            }

            // Created lazily, so a null result signals that no parent disk matched.
            if (volumeProtectionInfo == null) {
                volumeProtectionInfo = new ProtectionInfo();
                volumeProtectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
            }
            // Overwritten for each matching disk, so the last match in list order decides the
            // sub-policy.
            volumeProtectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
            volumeProtectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
            volumeProtectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());

            String[] diskVolumePks = diskProtectionInfo.getProtectedVolumePks();
            ProtectionInfo.StorageSnapshotInfo[] diskSnapshotIds = diskProtectionInfo.getStorageSnapshots();
            if (diskVolumePks != null) {
                volumePks.addAll(Arrays.asList(diskVolumePks));
            }

            if (diskSnapshotIds != null) {
                snapshotIds.addAll(Arrays.asList(diskSnapshotIds));
            }

            String[] diskNetappSnapshots = diskProtectionInfo.getSnapshotIds();
            if (diskNetappSnapshots != null && diskNetappSnapshots.length > 0) {
                netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
            }

            String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
            if (diskEmcVnxSnapshotIds != null && diskEmcVnxSnapshotIds.length > 0) {
                emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
            }

            String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
            if (diskCloudSnapshotIds != null && diskCloudSnapshotIds.length > 0) {
                cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
            }

            String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
            if (flasCopyIds != null && flasCopyIds.length > 0) {
                ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
            }

            String[] Ibmsvc2SnapshotIds = diskProtectionInfo.getIbmsvc2SnapshotIds();
            if (Ibmsvc2SnapshotIds != null && Ibmsvc2SnapshotIds.length > 0) {
                ibmsvc2SnaphotIds.addAll(Arrays.asList(Ibmsvc2SnapshotIds));
            }

            String[] diskStorageTypes = diskProtectionInfo.getStorageType();
            if (diskStorageTypes != null && diskStorageTypes.length > 0) {
                storageTypes.addAll(Arrays.asList(diskStorageTypes));
            }
        }

        if (volumeProtectionInfo != null) {

            volumeProtectionInfo.setPolicyName(policyName);

            volumeProtectionInfo.setProtectionTime(protectionTime);
            volumeProtectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
            volumeProtectionInfo.setStorageSnapshots(snapshotIds.toArray(
                                        new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
            volumeProtectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
            volumeProtectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String
                    [cloudStorageSnapshotIds.size()]));
            volumeProtectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
            volumeProtectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
            volumeProtectionInfo.setIbmsvc2SnapshotIds(ibmsvc2SnaphotIds.toArray(new String[ibmsvc2SnaphotIds.size()]));

            // Set for every volume with at least one matched disk, whatever that disk's own
            // recovery point state.
            volumeProtectionInfo.setRecoveryPoint(recoveryPoint);
        }

        return volumeProtectionInfo;
    }


    /**
     * Loads the storage for a server and converts it to a catalog object with paths added. The
     * session is closed in finally; any failure is logged and null is returned, and the caller
     * adds that null to its list as well.
     */
    private StorageCatalogStorage getCatalogStorage(StorageServer server) {
        StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());

        StorageCatalogStorage storage = null;

        try {
            try {
                Storage source = storageSession.getStorage(server.getStorageId());
                // ObjectMappingUtil converts the storage's catalog object to the catalog type, and
                // StorageCatalogPathUtil fills in paths from the live storage.
                storage = StorageCatalogPathUtil.addPaths(source, ObjectMappingUtil.convert(source.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());
            } finally {
                storageSession.close();
            }
        } catch (Exception e) {
            logger.error("Failed to catalog the storage: " + e.getMessage());
        }

        return storage;
    }

    /**
     * Converts every protected volume, its snapshot, an optional mirror volume and consistency
     * group, plus each server and its storage, into generic catalog objects, and persists them in
     * typed batches.
     */
    private void catalogCommonStorageData() {
        if (protectedVols == null) {
            return; //There is nothing to catalog
        }
        
        // Runs after the null check, so a set skip flag stops this step even when there are
        // protected volumes.
        if(skipSnapshotVolumeCataloging) {
        	return;
        }

        String recoveryPointPk = recoveryPoint.getPrimaryKey();

        List<StorageCatalogStorage> catalogStorages = new ArrayList<>();
        List<StorageCatalogServer> catalogNodes = new ArrayList<>();
        List<StorageCatalogVolume> catalogVolumes = new ArrayList<>();
        List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList<>();
        List<StorageCatalogConsistencyGroup> catalogConsistencyGroups = new ArrayList<>();
        //Get all the storage servers for the mapping of source to destination
        StorageSession session = null;
        StorageServer [] storageServers = null;
        // swfPolicyInfo must be non-null here. Only global mirror backups load the ibmsvc servers;
        // if that fails, storageServers stays null and no destination server is matched below.
        if(swfPolicyInfo.isIbmGlobalMirrorBackup()) {
            taskContext.getJobsessionContext().getRunAsUserContext();
            session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
            try {
                try {
                    storageServers = session.getServersByStorageType("ibmsvc").toArray(new StorageServer[0]);
                } finally {
                    session.close();
                }
            }
            catch (StorageConnectionException | StorageGetException e) {
                logger.error("Failed to get the storage servers:" + e.getLocalizedMessage());
                logger.info("Exception stack trace:",e);
            }
        }
        for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry: protectedVols.entrySet()) {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo: volumeInfos) {
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                // Volumes without a snapshot are skipped with their volume and consistency group,
                // but the server itself is still cataloged.
                if (storageSnapshot == null) {
                    logger.error("Snapshot object is null....");
                    continue;
                }

                // Converted from the snapshot's catalog object; the fields below are filled only
                // where the conversion left them null.
                StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);

                catalogSnapshot.setRecoveryPoint(recoveryPointPk);
                if (catalogSnapshot.getProviderNodeId() == null) {
                    catalogSnapshot.setProviderNodeId(volumeInfo.getNodeId());
                }
                if (catalogSnapshot.getHost() == null) {
                    catalogSnapshot.setHost(volumeInfo.getHostName());
                }
                // A snapshot is present here, but the storage volume is not checked, so it must be
                // non-null as well.
                StorageCatalogVolume catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject(), StorageCatalogVolume.class);

                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

                // A snapshotted volume's ProtectionInfo points at the catalog snapshot's primary
                // key as its single storage snapshot.
                if (volumeInfo.isSnapshotted()) {
                    String snapshotVersionUuid = catalogSnapshot.getPrimaryKey();

                    ProtectionInfo.StorageSnapshotInfo snapshotInfo = new ProtectionInfo.StorageSnapshotInfo();
                    snapshotInfo.setStorageSnapshotId(snapshotVersionUuid);
                    snapshotInfo.setStorageType(catalogSnapshot.getStorageType());
                    snapshotInfo.setSnapshotReplicationId(volumeInfo.getSnapshotReplicationId());
                    protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] {snapshotInfo});
                }

                catalogVolume.setProtectionInfo(protectionInfo);

                if (catalogVolume.getProviderNodeId() == null) {
                    catalogVolume.setProviderNodeId(storageServer.getId());
                }

                if (catalogVolume.getSiteId() == null) {
                    catalogVolume.setSiteId(storageServer.getSiteId());
                }

                catalogVolume.setHost(volumeInfo.getHostName());

                catalogVolumes.add(catalogVolume);

                // Links the snapshot to its parent volume record by primary key.
                catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
                if (catalogSnapshot.getSiteId() == null) {
                    catalogSnapshot.setSiteId(storageServer.getSiteId());
                }

                // Keeps protection data already on the snapshot; otherwise a fresh ProtectionInfo
                // is built, separate from the volume's, without the snapshot pointer.
                protectionInfo = catalogSnapshot.getProtectionInfo();
                if (protectionInfo == null) {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    catalogSnapshot.setProtectionInfo(protectionInfo);
                }

                // For IbmSvc snapshots, blank provider node, host and site are filled from the
                // flash copy. When the flash copy's ProtectionInfo has primary volume info, the
                // snapshot is pointed at the flash copy's source volume, its storage ids come from
                // the server whose name matches the flash copy host, and the mirror volume is
                // cataloged too.
                if(storageSnapshot instanceof IbmSvcStorageSnapshot) { // ibmsvc regular mirroring source and target handling
                    IBMSVCFlashCopy ibmFlashCopy = ((IbmSvcStorageSnapshot) storageSnapshot).getFlashCopy();

                    if(catalogSnapshot.getProviderNodeId() == null || catalogSnapshot.getProviderNodeId().isEmpty()) {
                        catalogSnapshot.setProviderNodeId(ibmFlashCopy.getProviderNodeId());
                    }
                    if(catalogSnapshot.getHost() == null || catalogSnapshot.getHost().isEmpty()) {
                        catalogSnapshot.setHost(ibmFlashCopy.getHost());
                    }
                    if(catalogSnapshot.getSiteId().isEmpty()) {
                        catalogSnapshot.setSiteId(ibmFlashCopy.getSiteId());
                    }
                    ProtectionInfo.VolumeInfo protectionVolumeInfo = new ProtectionInfo.VolumeInfo();
                    if(ibmFlashCopy.getProtectionInfo() != null) {
                        protectionVolumeInfo = ibmFlashCopy.getProtectionInfo().getPrimaryVolumeInfo();
                        if (protectionVolumeInfo != null) {
                            catalogSnapshot.setStorageVolumeId(ibmFlashCopy.getSourceVolumeId());
                            catalogSnapshot.setStorageVolumeName(ibmFlashCopy.getSourceVolumeName());

                            // Not null at this point, since the snapshot either had ProtectionInfo
                            // or received one above.
                            protectionInfo = catalogSnapshot.getProtectionInfo();
                            protectionInfo.setPrimaryVolumeInfo(protectionVolumeInfo);
                            StorageServer destStorageServer = null;
                            if(storageServers != null) {
                                for(StorageServer server : storageServers) {
                                    // Case-insensitive name match on the flash copy host; the
                                    // first match wins.
                                    if(ibmFlashCopy.getHost().equalsIgnoreCase(server.getName())) {
                                        destStorageServer = server;
                                        break;
                                    }
                                }
                            }
                            // Storage and server ids are filled only when blank and a destination
                            // was found.
                            if(catalogSnapshot.getStorageId().isEmpty() && destStorageServer != null) {
                                catalogSnapshot.setStorageId(destStorageServer.getStorageId());
                            }
                            if(catalogSnapshot.getStorageServerId().isEmpty() && destStorageServer != null) {
                                catalogSnapshot.setStorageServerId(destStorageServer.getStorageServerId());
                            }
                            // getStorageVolume returns null on any failure, in which case no
                            // mirror volume record is added.
                            StorageVolume mirrorStorageVolume = getStorageVolume(volumeInfo.getMirrorVolumeServer(), volumeInfo.getMirrorVolume().getId());
                            if (mirrorStorageVolume != null) {
                                StorageCatalogVolume mirrorVol = ObjectMappingUtil.convert(mirrorStorageVolume.getCatalogObject(), StorageCatalogVolume.class);
                                ProtectionInfo mirrorProtectionInfo = new ProtectionInfo();
                                mirrorProtectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
                                mirrorProtectionInfo.setPolicyName(policyName);
                                mirrorProtectionInfo.setProtectionTime(protectionTime);
                                // The mirror volume gets a minimal ProtectionInfo: version,
                                // policy, time and sub-policy type, with no recovery point or
                                // snapshot ids.
                                mirrorVol.setProtectionInfo(mirrorProtectionInfo);
                                mirrorVol.getProtectionInfo().setSubPolicyType(volumeInfo.getSubPolicyType());
                                catalogVolumes.add(mirrorVol);
                            }
                        }
                    }
                }else if(storageSnapshot instanceof IbmSvc2StorageSnapshot) { // ibmsvc2 regular mirroring source and target handling
                	IBMSVC2VolumeSnapshot ibmSnapshot = ((IbmSvc2StorageSnapshot) storageSnapshot).getSnapshot();

                    if(catalogSnapshot.getProviderNodeId() == null || catalogSnapshot.getProviderNodeId().isEmpty()) {
                        catalogSnapshot.setProviderNodeId(ibmSnapshot.getProviderNodeId());
                    }
                    if(catalogSnapshot.getHost() == null || catalogSnapshot.getHost().isEmpty()) {
                        catalogSnapshot.setHost(ibmSnapshot.getHost());
                    }
                    if(catalogSnapshot.getSiteId().isEmpty()) {
                        catalogSnapshot.setSiteId(ibmSnapshot.getSiteId());
                    }
                    ProtectionInfo.VolumeInfo protectionVolumeInfo = new ProtectionInfo.VolumeInfo();
                    if(ibmSnapshot.getProtectionInfo() != null) {
                        protectionVolumeInfo = ibmSnapshot.getProtectionInfo().getPrimaryVolumeInfo();
                        if (protectionVolumeInfo != null) {
                            catalogSnapshot.setStorageVolumeId(ibmSnapshot.getVolumeId());
                            catalogSnapshot.setStorageVolumeName(ibmSnapshot.getVolumeName());

                            protectionInfo = catalogSnapshot.getProtectionInfo();
                            protectionInfo.setPrimaryVolumeInfo(protectionVolumeInfo);
                            StorageServer destStorageServer = null;
                            if(storageServers != null) {
                                for(StorageServer server : storageServers) {
                                    if(ibmSnapshot.getHost().equalsIgnoreCase(server.getName())) {
                                        destStorageServer = server;
                                        break;
                                    }
                                }
                            }
                            if(catalogSnapshot.getStorageId().isEmpty() && destStorageServer != null) {
                                catalogSnapshot.setStorageId(destStorageServer.getStorageId());
                            }
                            if(catalogSnapshot.getStorageServerId().isEmpty() && destStorageServer != null) {
                                catalogSnapshot.setStorageServerId(destStorageServer.getStorageServerId());
                            }
                            StorageVolume mirrorStorageVolume = getStorageVolume(volumeInfo.getMirrorVolumeServer(), volumeInfo.getMirrorVolume().getId());
                            if (mirrorStorageVolume != null) {
                                StorageCatalogVolume mirrorVol = ObjectMappingUtil.convert(mirrorStorageVolume.getCatalogObject(), StorageCatalogVolume.class);
                                ProtectionInfo mirrorProtectionInfo = new ProtectionInfo();
                                mirrorProtectionInfo.setSecurityScanServerVersion(securityScanServerVersion);
                                mirrorProtectionInfo.setPolicyName(policyName);
                                mirrorProtectionInfo.setProtectionTime(protectionTime);
                                mirrorVol.setProtectionInfo(mirrorProtectionInfo);
                                mirrorVol.getProtectionInfo().setSubPolicyType(volumeInfo.getSubPolicyType());
                                catalogVolumes.add(mirrorVol);
                            }
                        }
                    }
                }
                // Added after all enrichment, so the persisted snapshot carries the fields filled
                // above.
                catalogSnapshots.add(catalogSnapshot);

                // CataloG the storage consistency group data - start
                StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();


                if (storageCG != null) {

                    // The consistency group gets its own ProtectionInfo with this run's recovery
                    // point and the volume's host and node id.
                    StorageCatalogConsistencyGroup catalogCG = ObjectMappingUtil.convert(storageCG.getCatalogObject(), StorageCatalogConsistencyGroup.class);
                    catalogCG.setSiteId(storageServer.getSiteId());
                    catalogCG.setHost(volumeInfo.getHostName());
                    catalogCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                    catalogCG.setProviderNodeId(volumeInfo.getNodeId());
                    catalogConsistencyGroups.add(catalogCG);
                }
                // CataloG the storage consistency group data - end

            }



            // One server record per map entry, whatever number of volumes it had.
            StorageCatalogServer catalogSystemInfo = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
            // Storage type "netapp", in any letter case, uses the storage id as provider node id;
            // every other type uses the server id.
            if(storageServer.getStorageType().toLowerCase().equals("netapp")){
            	catalogSystemInfo.setProviderNodeId(storageServer.getStorageId());
            }else{
            	catalogSystemInfo.setProviderNodeId(storageServer.getId());
            }
            catalogSystemInfo.setName(storageServer.getName());
            catalogNodes.add(catalogSystemInfo);
            catalogStorages.add(getCatalogStorage(storageServer));
        }

        // Batches are persisted in this order: storages, servers, volumes, snapshots, consistency
        // groups.
        if (catalogStorages.size() > 0) {
            catalogProviderObjects(catalogStorages);
            totalCatalogObjects += catalogStorages.size();
        }

        if (catalogNodes.size() > 0) {
            catalogProviderObjects(catalogNodes);
            totalCatalogObjects += catalogNodes.size();
        }

        if (catalogVolumes.size() > 0) {
            catalogProviderObjects(catalogVolumes);
            totalCatalogObjects += catalogVolumes.size();
        }

        if (catalogSnapshots.size() > 0) {
            catalogProviderObjects(catalogSnapshots);
            totalCatalogObjects += catalogSnapshots.size();
        }

        if (catalogConsistencyGroups.size() > 0) {
            catalogProviderObjects(catalogConsistencyGroups);
            totalCatalogObjects += catalogConsistencyGroups.size();
        }

    }

    /**
     * Fetches one volume from a server through a short-lived storage session, which is closed in
     * finally; any exception is logged and turns into null.
     */
    private StorageVolume getStorageVolume(StorageServer server, String volumeId) {
        StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
        try {
            // Returns null on any failure, with only the message logged.
            try {
                Storage storage = storageSession.getStorage(server.getStorageId());
                StorageServer storageServer = storage.getStorageServer(server.getId());

                // The second argument is passed as null.
                StorageVolume volume = storageServer.getVolume(volumeId, null);

                return volume;
            } finally {
                storageSession.close();
            }
        } catch (Exception e) {
            logger.error("Failed to get storage volume object for:( " + server.getName() + " ) reason:" + e.getMessage());
            return null;
        }
    }
    /**
     * Catalogs the IbmSvc-specific objects for protected volumes: flash copies, volumes, mirror
     * volumes, consistency groups, incremental flash copy records and system info. Mirror target
     * systems from the job session are then added to the node list, without duplicates.
     */
    private void catalogIbmSvcData() {
        if (protectedVols == null) {
            return; //There is nothing to catalog
        }

        String recoveryPointPk = recoveryPoint.getPrimaryKey();

        List<IBMSVCSystemInfo> ibmNodes = new ArrayList<>();
        List<IBMSVCVolume> ibmVolumes = new ArrayList<>();

        List<IBMSVCFlashCopy> ibmFlashCopies = new ArrayList<>();
        List<IBMSVCFCConsistGroup> ibmFCConsistencyGroups = new ArrayList<>();


        serverLoop: for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry: protectedVols.entrySet()) {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo: volumeInfos) {
                // A server of another type leaves at once through serverLoop, which also skips the
                // mirror target merge for that entry.
                if (!(storageServer instanceof IbmSvcStorageServer)) {
                    continue serverLoop;
                }


                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();

                if (storageSnapshot == null) {
                    logger.error("Snapshot object is null....");
                    continue;
                }

                // Snapshots of another type are skipped with their volume and consistency group.
                if (!(storageSnapshot instanceof IbmSvcStorageSnapshot)) {
                    continue;
                }

                IBMSVCFlashCopy ibmFlashCopy = ((IbmSvcStorageSnapshot) storageSnapshot).getFlashCopy();


                // Stamps the flash copy object directly, before the volume type check, so a
                // skipped volume still leaves its flash copy stamped but not persisted.
                ibmFlashCopy.setRecoveryPoint(recoveryPointPk);
                if (ibmFlashCopy.getProviderNodeId() == null) {
                    ibmFlashCopy.setProviderNodeId(volumeInfo.getNodeId());
                }
                if (ibmFlashCopy.getHost() == null) {
                    ibmFlashCopy.setHost(volumeInfo.getHostName());
                }


                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                if (!(storageVolume instanceof IbmSvcStorageVolume)) {
                    continue;
                }

                IBMSVCVolume ibmVolume = ((IbmSvcStorageVolume)storageVolume).getIbmVolume();

                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

                // A snapshotted volume records the flash copy primary key in snapshotIds, not in
                // storageSnapshots as in the generic path.
                if (volumeInfo.isSnapshotted()) {
                    String snapshotVersionUuid = ibmFlashCopy.getPrimaryKey();
                    protectionInfo.setSnapshotIds(new String[] {snapshotVersionUuid});
                }

                ibmVolume.setProtectionInfo(protectionInfo);


                if (ibmVolume.getProviderNodeId() == null) {
                    ibmVolume.setProviderNodeId(storageServer.getId());
                }

                if (ibmVolume.getSiteId() == null) {
                    ibmVolume.setSiteId(storageServer.getSiteId());
                }

                ibmVolume.setHost(volumeInfo.getHostName());

                ibmVolumes.add(ibmVolume);
                // The mirror volume from the volume info is added as given, without new
                // ProtectionInfo.
                if(volumeInfo.getIbmSvcMirrorVolume() != null) {
                    ibmVolumes.add(volumeInfo.getIbmSvcMirrorVolume());
                }

                ibmFlashCopy.setParentPrimaryKey(ibmVolume.getPrimaryKey());
                if (ibmFlashCopy.getSiteId() == null) {
                    ibmFlashCopy.setSiteId(storageServer.getSiteId());
                }

                // Keeps existing flash copy protection data; otherwise a fresh one is built for
                // this volume.
                protectionInfo = ibmFlashCopy.getProtectionInfo();
                if (protectionInfo == null) {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    ibmFlashCopy.setProtectionInfo(protectionInfo);
                }

                ibmFlashCopies.add(ibmFlashCopy);

                // CataloG the storage consistency group data - start
                StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();

                // A missing or other-type consistency group ends this volume here, so neither the
                // incremental record nor the system info below is produced for it.
                if (!(storageCG instanceof IbmSvcStorageConsistencyGroup)) {
                    continue;
                }

                IBMSVCFCConsistGroup ibmCG = ((IbmSvcStorageConsistencyGroup)storageCG).getConsistencyGroup();
                ibmCG.setSiteId(storageServer.getSiteId());
                ibmCG.setHost(volumeInfo.getHostName());
                ibmCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                ibmCG.setProviderNodeId(volumeInfo.getNodeId());

                ibmFCConsistencyGroups.add(ibmCG);
                // CataloG the storage consistency group data - end
                if(volumeInfo.isIncrementalSnasphsot()) {
                    // getIncVolume is retried once after any exception; a second failure, or a
                    // cast failing on another storage type, ends up in the catch blocks, so only
                    // the incremental record is lost.
                    try{
                        StorageVolume incStorageVolume = null;
                        try{
                            incStorageVolume = storageSnapshot.getIncVolume();
                        }catch(Exception e){
                            logger.info("Failed to get inc volume reason " + e.getLocalizedMessage());
                            logger.info("Retrying to get inc volume ...");
                            incStorageVolume = storageSnapshot.getIncVolume();
                        }
                        IBMSVCVolume incVolume = ((IbmSvcStorageVolume) incStorageVolume).getIbmVolume();
                        StorageSnapshot incInteralSnapshot = storageSnapshot.getIncrementalSnapshot();
                        IBMSVCFlashCopy incFlashCopy = ((IbmSvcStorageSnapshot) incInteralSnapshot).getFlashCopy();
                        // The incremental record is keyed by the internal incremental flash copy's
                        // primary key and tied to this job and the flash copy's source volume.
                        setIncFcVolumeInfo(incVolume,jobId,incFlashCopy.getPrimaryKey(),ibmFlashCopy.getSourceVolumeId(),storageServer.getName(), volumeInfo.getNodeId());
                    } catch(StorageConnectionException|StorageSnaspshotGetException e){
                        logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
                    } catch(Exception e) {
                        logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
                        logger.info("reason:::::: " + e);
                    }
                }
                if (!(storageServer instanceof IbmSvcStorageServer)) {
                    continue serverLoop;
                }
                try {
                    // Added once for every volume that reaches this point, so a server with three
                    // such volumes contributes three entries.
                    IBMSVCSystemInfo ibmSystemInfo = ((IbmSvcStorageServer)storageServer).getSystemInfo();
                    ibmSystemInfo.setIoGroup(((IbmSvcStorageServer) storageServer).getIoGroup());
                    ibmSystemInfo.setProviderNodeId(storageServer.getId());
                    ibmSystemInfo.setName(storageServer.getName());
                    ibmNodes.add(ibmSystemInfo);
                } catch (StorageConnectionException e) {
                    logger.error("Failed to get system info for server :" + storageServer.getName());
                }


            }
            // Runs once per server entry that did not leave through serverLoop; the merge skips
            // systems already present, so repeated runs add nothing new.
            List<IBMSVCSystemInfo> mirrorTargetSystems = (List<IBMSVCSystemInfo>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS");
            if(mirrorTargetSystems != null) {
                outer: for(IBMSVCSystemInfo systemInfo : mirrorTargetSystems) {
                    for(IBMSVCSystemInfo node : ibmNodes) {
                        // Primary keys are compared ignoring case, so with nodes {"S1"} and
                        // targets {"s1","S2"} only "S2" is added.
                        if(systemInfo.getPrimaryKey().equalsIgnoreCase(node.getPrimaryKey())) {
                            continue outer;
                        }
                    }
                    ibmNodes.add(systemInfo);
                }
            }
        }
            // Batches are persisted in this order: nodes, volumes, flash copies, consistency
            // groups.
            if (ibmNodes.size() > 0) {
                catalogProviderObjects(ibmNodes);
                totalCatalogObjects += ibmNodes.size();
            }

            if (ibmVolumes.size() > 0) {
                catalogProviderObjects(ibmVolumes);
                totalCatalogObjects += ibmVolumes.size();
            }

            if (ibmFlashCopies.size() > 0) {
                catalogProviderObjects(ibmFlashCopies);
                totalCatalogObjects += ibmFlashCopies.size();
            }

            if (ibmFCConsistencyGroups.size() > 0) {
                catalogProviderObjects(ibmFCConsistencyGroups);
                totalCatalogObjects += ibmFCConsistencyGroups.size();
            }

    }
    /**
     * Catalogs IbmSvc2 volumes, snapshots, emulated consistency groups and system info, the same
     * way as catalogIbmSvcData but without mirror volumes, incremental records or mirror target
     * systems.
     */
    private void catalogIbmSvc2Data() {
        if (protectedVols == null) {
            return; //There is nothing to catalog
        }

        String recoveryPointPk = recoveryPoint.getPrimaryKey();

        List<IBMSVC2SystemInfo> ibm2Nodes = new ArrayList<>();
        List<IBMSVC2Volume> ibm2Volumes = new ArrayList<>();

        List<IBMSVC2VolumeSnapshot> ibm2Snapshots = new ArrayList<>();
        List<IBMSVC2EmulatedConsistGroup> ibm2EmuConsistencyGroups = new ArrayList<>();


        serverLoop: for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry: protectedVols.entrySet()) {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo: volumeInfos) {
                if (!(storageServer instanceof IbmSvc2StorageServer)) {
                    continue serverLoop;
                }


                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();

                if (storageSnapshot == null) {
                    logger.error("Snapshot object is null....");
                    continue;
                }

                if (!(storageSnapshot instanceof IbmSvc2StorageSnapshot)) {
                    continue;
                }

                IBMSVC2VolumeSnapshot ibm2Snapshot = ((IbmSvc2StorageSnapshot) storageSnapshot).getSnapshot();


                // Stamps the snapshot before the volume type check, so a skipped volume leaves it
                // stamped but not persisted.
                ibm2Snapshot.setRecoveryPoint(recoveryPointPk);
                if (ibm2Snapshot.getProviderNodeId() == null) {
                    ibm2Snapshot.setProviderNodeId(volumeInfo.getNodeId());
                }
                if (ibm2Snapshot.getHost() == null) {
                    ibm2Snapshot.setHost(volumeInfo.getHostName());
                }


                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                if (!(storageVolume instanceof IbmSvc2StorageVolume)) {
                    continue;
                }

                IBMSVC2Volume ibm2Volume = ((IbmSvc2StorageVolume)storageVolume).getIbmVolume();

                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

                // Records the IbmSvc2 snapshot primary key in snapshotIds for a snapshotted
                // volume.
                if (volumeInfo.isSnapshotted()) {
                    String snapshotVersionUuid = ibm2Snapshot.getPrimaryKey();
                    protectionInfo.setSnapshotIds(new String[] {snapshotVersionUuid});
                }

                ibm2Volume.setProtectionInfo(protectionInfo);


                if (ibm2Volume.getProviderNodeId() == null) {
                    ibm2Volume.setProviderNodeId(storageServer.getId());
                }

                if (ibm2Volume.getSiteId() == null) {
                    ibm2Volume.setSiteId(storageServer.getSiteId());
                }

                ibm2Volume.setHost(volumeInfo.getHostName());

                ibm2Volumes.add(ibm2Volume);

                ibm2Snapshot.setParentPrimaryKey(ibm2Volume.getPrimaryKey());
                if (ibm2Snapshot.getSiteId() == null) {
                    ibm2Snapshot.setSiteId(storageServer.getSiteId());
                }

                protectionInfo = ibm2Snapshot.getProtectionInfo();
                if (protectionInfo == null) {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    ibm2Snapshot.setProtectionInfo(protectionInfo);
                }

                ibm2Snapshots.add(ibm2Snapshot);
                // CataloG the storage consistency group data - start
                StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();

                // Without an IbmSvc2 consistency group the volume ends here, and no system info is
                // added for it.
                if (!(storageCG instanceof IbmSvc2StorageConsistencyGroup)) {
                    continue;
                }

                IBMSVC2EmulatedConsistGroup ibm2CG = ((IbmSvc2StorageConsistencyGroup)storageCG).getConsistencyGroup();
                ibm2CG.setSiteId(storageServer.getSiteId());
                ibm2CG.setHost(volumeInfo.getHostName());
                ibm2CG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                ibm2CG.setProviderNodeId(volumeInfo.getNodeId());

                ibm2EmuConsistencyGroups.add(ibm2CG);
                // CataloG the storage consistency group data - end

                if (!(storageServer instanceof IbmSvc2StorageServer)) {
                    continue serverLoop;
                }
                try {
                    // Added once per volume that reaches here, so a server can appear several
                    // times in the list.
                    IBMSVC2SystemInfo ibm2SystemInfo = ((IbmSvc2StorageServer)storageServer).getSystemInfo();
                    ibm2SystemInfo.setIoGroup(((IbmSvc2StorageServer) storageServer).getIoGroup());
                    ibm2SystemInfo.setProviderNodeId(storageServer.getId());
                    ibm2SystemInfo.setName(storageServer.getName());
                    ibm2Nodes.add(ibm2SystemInfo);
                } catch (StorageConnectionException e) {
                    logger.error("Failed to get system info for server :" + storageServer.getName());
                }


            }
        }
            if (ibm2Nodes.size() > 0) {
                catalogProviderObjects(ibm2Nodes);
                totalCatalogObjects += ibm2Nodes.size();
            }

            if (ibm2Volumes.size() > 0) {
                catalogProviderObjects(ibm2Volumes);
                totalCatalogObjects += ibm2Volumes.size();
            }

            if (ibm2Snapshots.size() > 0) {
                catalogProviderObjects(ibm2Snapshots);
                totalCatalogObjects += ibm2Snapshots.size();
            }
            // Emulated consistency groups already cataloged for this job id are fetched and
            // deleted first, so the catalog holds only this run's groups.
            if (ibm2EmuConsistencyGroups.size() > 0) {
                List<IBMSVC2EmulatedConsistGroup> cgs =catalogProviderContext.getIBMSVC2EmulatedConsistencyGroupInfo(jobId);
                catalogProviderContext.deleteIBMSVC2EmulatedConsistencyGrp(cgs);
                catalogProviderObjects(ibm2EmuConsistencyGroups);
                totalCatalogObjects += ibm2EmuConsistencyGroups.size();
            }

    }

    /**
     * Wraps one object in an array and persists it under the given host, provider node and this
     * run's session id; null objects are ignored.
     */
    private<T extends DTOProviderBase> void catalogProviderObject(String host, String providerNodeId, T object) {
        if (object == null) {
            return;
        }
        DTOProviderBase[] objArray = new  DTOProviderBase[] {object};
        catalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
    }

    /**
     * Persists one object with null host and provider node.
     */
    private<T extends DTOProviderBase> void catalogProviderObject(T object) {
        if (object == null) {
            return;
        }
        catalogProviderObject(null, null, object);
    }

    /**
     * Copies the list into an array and persists it in one call; null or empty lists send nothing.
     */
    private<T extends DTOProviderBase> void catalogProviderObjects(String host, String providerNodeId,
                                                                   List<T> objectList) {
        if (objectList == null || objectList.size() == 0) {
            return;
        }

        DTOProviderBase[] objArray = objectList.toArray(new  DTOProviderBase[objectList.size()]);
        catalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
    }

    /**
     * Persists a list with null host and provider node; the empty check is repeated by the
     * overload it calls.
     */
    private<T extends DTOProviderBase> void catalogProviderObjects(List<T> objectList) {
        if (objectList == null || objectList.size() == 0) {
            return;
        }

        catalogProviderObjects(null, null, objectList);
    }

    /**
     * Builds this run's RecoveryPoint from the policy snapshot and the stored sub-policy name,
     * gives it a GUID primary key, and persists it at once.
     */
    private void createAndCatalogRecoveryPoint() {

        recoveryPoint = new RecoveryPoint();

        // The policy snapshot must be present; its name, id and type fill the recovery point.
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryPoint.setPolicyName(policyDTO.getName());
        recoveryPoint.setPolicyId(policyDTO.getId());
        recoveryPoint.setPolicyType(policyDTO.getType());

        // Null unless setSubPolicyNameAndType ran earlier on this instance.
        String subPolicyName =getSubPolicyName();
        recoveryPoint.setSubPolicyName(subPolicyName);
        recoveryPoint.setName(policyDTO.getName());

        // The GUID inputs are policy name plus id, and type plus session id; for name "Daily", id
        // "7", type "backup" and session 42 they are "Daily7" and "backup42".
        String recoveryPointPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(),
                policyDTO.getType() + sessionId);
        recoveryPoint.setPrimaryKey(recoveryPointPk);

        //Catalog the recovery point
        catalogProviderObject(recoveryPoint);
        totalCatalogObjects++;

    }

    /**
     * Copies the stored sub-policy name and type; used only for the instance-level ProtectionInfo.
     */
    private void setSubPolicyNameAndType(ProtectionInfo protectionInfo) {
        protectionInfo.setSubPolicyName(subPolicyName);
        protectionInfo.setSubPolicyType(subPolicyType);
    }

    private String getSubPolicyName() {
        return subPolicyName;
    }

    /**
     * Builds the incremental flash copy volume record, keyed by the incremental flash copy's
     * primary key and mapping this job id to the sub-policy and, when present, the policy name,
     * then hands it to catalogIBMIncFCVolume.
     */
    private void setIncFcVolumeInfo(IBMSVCVolume incVolume, String jobId, String incFcPk, String sourceVolumePk, String storageServerName, String nodeId) {
        Map<String,String> newJobIdAndPolName = new HashMap<String,String>();
        Map<String,String> newJobIdAndSubPolicyName = new HashMap<String,String>();
        newJobIdAndSubPolicyName.put(jobId, subPolicyName);
        IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
        ibmIncFcVol.setVolumeName(incVolume.getName());
        ibmIncFcVol.setIncVolumePk(incVolume.getPrimaryKey());
        ibmIncFcVol.setNodeName(storageServerName);
        ibmIncFcVol.setNodeId(nodeId);
        ibmIncFcVol.setPolicy_jobIds(new String[] {jobId});
        ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
        ibmIncFcVol.setPrimaryKey(incFcPk);
        ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);
        // With a null policy name the job-to-policy map is not set at all, rather than set empty.
        if(policyName != null) {
        	newJobIdAndPolName.put(jobId, policyName);
        	ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
        }
        catalogIBMIncFCVolume(ibmIncFcVol);
    }

    /**
     * Replaces any earlier record for the same volume name and job id, then persists the new one
     * with a null host, the storage server name as node argument and no session id.
     */
    private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcVol) {
        updateIbmIncInfoAlreadyCataloged(incFcVol);
        catalogProviderContext.persistProviderObjects(null,incFcVol.getNodeName(),new IBMIncFlashCopyVolume[] {incFcVol});
    }

    /**
     * Queries the base collection for records whose volumeName and jobId both match, for example
     * volume "vol1" and job "1001", reading up to 1024 rows; if any exist, all records matching
     * that filter are deleted.
     */
    private void updateIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.
                getFilterSpec("volumeName", "=", incFcVol.getVolumeName());
        filterSpecs = ApiFilterUtils.
                addFilterSpec(filterSpecs, "jobId", "=", jobId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMIncFlashCopyVolume> incFcInfo = catalogProviderContext.query(new IBMIncFlashCopyVolume(),filterString, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEONLY.name());
        if(incFcInfo != null && !incFcInfo.isEmpty()) {
            catalogProviderContext.delete(new IBMIncFlashCopyVolume(),filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());
        }
    }

}
