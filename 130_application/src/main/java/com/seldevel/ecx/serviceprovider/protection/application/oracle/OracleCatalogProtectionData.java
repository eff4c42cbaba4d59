/*
 * Persists one protection session's results to the catalog: a recovery point, discovered database,
 * disk, volume and instance records carrying ProtectionInfo, backup metadata, and storage nodes,
 * volumes, snapshots, consistency groups and LUNs. catalogProtectionData reads all inputs from job
 * session properties in init, then runs the catalog steps in a fixed order, each building DTO
 * lists and passing them to the catalog provider context with the session id. The recovery point
 * comes first because later steps stamp its key into ProtectionInfo, and application cataloging
 * precedes storage cataloging because it fills lunsToCatalog and preservedDiscoverDatabases.
 * totalCatalogObjects accumulates across steps.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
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
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorageVolume;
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
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.netappprovider.type.NetappVserver;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

/*
 * Catalogs the data discovered during discover and protect.
 */
@Component
@Scope("prototype")
public class OracleCatalogProtectionData {
    /**
     * Assigned at the start of catalogProtectionData and read by init and every later step;
     * condenseCatalog also uses it, so it depends on a catalog pass having run on this same
     * instance first.
     */
    private TaskContext taskContext;
    private ProtectionCatalogProviderContext catalogProviderContext;
    /**
     * Per application server, the databases chosen for protection. When the job session property
     * is absent this stays null and catalogApplicationData returns without cataloging anything.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
    /**
     * Discovered instances keyed by the value each database reports as its parent primary key;
     * catalogApplicationData looks them up so each instance is cataloged once per server even when
     * several databases share it.
     */
    private Map<String, DiscoverResult.InstanceInfo> appInstances;
    /**
     * Protected storage volumes grouped by storage server. catalogCommonStorageData,
     * catalogIbmSvcData and catalogNetAppData all walk this same map, and each returns at once
     * when it is null.
     */
    private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols;
    /**
     * Each key becomes the primary key of one BackupMetaData record and its value map becomes that
     * record's metadata.
     */
    private Map<String, Map> backupMetadata;
    private String policyName;
    private RecoveryPoint recoveryPoint;
    /**
     * Milliseconds since the epoch; every ProtectionInfo built in this class carries the same
     * value so all records of one pass share one protection time.
     */
    private long protectionTime;
    private static final Logger logger = LoggerFactory.getLogger(OracleCatalogProtectionData.class);
    /**
     * Passed with every persist call and mixed into the recovery point key and metadata names. It
     * is assigned only after init returns, so init must not depend on it.
     */
    private long sessionId = 0;
    private String subPolicyName;
    private String subPolicyType;
    private String subPolicySubType;
    /**
     * Reset to zero at the start of each pass and increased after every persist call by the number
     * of records sent; the final value goes to the end-of-catalog message.
     */
    private int totalCatalogObjects;
    /**
     * Boxed so init can tell an unset value apart from false. It is checked only by
     * catalogCommonStorageData; the IbmSvc and NetApp steps run regardless of it.
     */
    private Boolean skipSnapshotVolumeCataloging;
    private List<String> snapLabels;
    private SWFPolicyInfo swfPolicyInfo;
    private String jobId;
    private Map<String, Set<Volumes.Volume>> volumesToProtect;
    /**
     * Looked up by application server URL inside catalogApplicationData; each volume is cataloged
     * only if its disks map to protection info gathered from the database disks of that server.
     */
    private Map<String, Set<Volumes.Volume>> databasesVolumesToProtect;  // Application db vols, not storage vols.
    /**
     * Filled while database disks are walked in catalogApplicationData and converted to
     * StorageCatalogLun records in catalogCommonStorageData, which is why application cataloging
     * must run first. As a set, repeated LUNs collapse according to StorageLun equality.
     */
    private Set<StorageLun> lunsToCatalog = new HashSet<StorageLun>();
    /**
     * Offloaded consistency-group snapshots mapped to their member snapshots; members are matched
     * by name against catalog snapshots to create the offload copies.
     */
    private HashMap<StorageConsistencyGroupSnapshot, List<StorageSnapshot>> offloadedCGSnapMap;
    /**
     * Replaced with the discover-database set of each application server that has any, so after
     * the loop it holds the last such server's set; createOffloadDatabaseInfos scans it to choose
     * databases to clone.
     */
    private Set<DiscoverResult.InstanceInfo.DatabaseInfo> preservedDiscoverDatabases = new HashSet<>();
    
	/**
	 * Opens storage sessions for getCatalogStorage, getStorageVolume and the mirror-server lookup;
	 * each of those closes its session in a finally block.
	 */
	@Autowired
	private StorageSessionFactory storageFactory;
    
    @Autowired
    private MessageUtils messageUtils;
    
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
    
    /**
     * Used only by condenseCatalog, which runs separately from the catalog pass.
     */
    @Autowired
    private CatalogCondense catalogCondense;
    
    
    /**
     * Should be called before catalogProtectionData: the recovery point takes subPolicyName,
     * instance ProtectionInfo takes both values, and incremental flash-copy records map the job id
     * to subPolicyName.
     */
    public void setSubPolicyNameAndType(String subPolicyName, String subPolicyType){
        this.subPolicyName = subPolicyName;
        this.subPolicyType = subPolicyType;
    }

    /**
     * If left null, catalogApplicationData adopts the first sub-type found on a database disk;
     * because the field is never cleared, that value then applies to every later database in the
     * pass.
     */
    public void setSubPolicySubType(String subPolicySubType) {
        this.subPolicySubType = subPolicySubType;
    }

    /**
     * Runs one full catalog pass. The step order matters: init must load inputs, the recovery
     * point must exist before anything references its key, and application data must be cataloged
     * before the storage steps that read lunsToCatalog and preservedDiscoverDatabases.
     */
    public void catalogProtectionData(TaskContext context, long sessionId) {
        this.taskContext = context;
        // Reset here because one instance may run several passes and the count is reported per
        // pass.
        totalCatalogObjects = 0;
        init();
        // Set after init but before createAndCatalogRecoveryPoint, whose primary key uses the
        // session id.
        this.sessionId = sessionId;
        messageUtils.catalogObjectsBeginMessage();
        createAndCatalogRecoveryPoint();
        catalogApplicationData();
        catalogOsVolume();
        catalogBackupMetaData();
        // The generic storage step runs before the IbmSvc and NetApp steps; it may also emit
        // offload snapshot copies and cloned database records.
        catalogCommonStorageData();
        catalogIbmSvcData();
        catalogNetAppData();  
        messageUtils.catalogObjectsEndMessage(totalCatalogObjects);
    }

    /**
     * Post catalog update, perform catalog condense if needed
     */
    public void condenseCatalog() {
        // Relies on taskContext from the most recent catalogProtectionData call; calling it first
        // would pass a null context.
        catalogCondense.condenseCatalog(taskContext);
    }

    private void init() {
        // Every value below comes from job session properties, so missing properties leave the
        // matching fields null and the steps that need them return early.
        policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName(); 
        jobId = taskContext.getJobsessionContext().getJobId();
        // All persistence in this class, plus the queries and deletes for incremental flash-copy
        // records, goes through this provider context.
        catalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
        databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");
        databasesVolumesToProtect = (Map<String, Set<Volumes.Volume>>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASE_VOLUMES");
        volumesToProtect = (Map<String, Set<Volumes.Volume>>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");
        appInstances = (Map<String, DiscoverResult.InstanceInfo>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES");
        protectedVols = (Map<StorageServer, Set<DatabaseInfo.VolumeInfo>>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS");
        swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        snapLabels = (List<String>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SNAPSHOT_LABELS");
        String skipCat = (String) taskContext.getJobsessionContext().getProperty("SKIPSNAPSHOT_CATALOGING");
        offloadedCGSnapMap = (HashMap<StorageConsistencyGroupSnapshot, List<StorageSnapshot>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_OFFLOADED_SNAPSET");



        // Boolean.valueOf treats only a case-insensitive "true" as true: "TRUE" gives true, "yes"
        // gives false. A missing property leaves the previous value in place.
        if(skipCat != null){
            skipSnapshotVolumeCataloging = Boolean.valueOf(skipCat);
        }

        // A fresh instance has a null field, so an absent property defaults to cataloging
        // snapshots and volumes.
        if(skipSnapshotVolumeCataloging == null){
            skipSnapshotVolumeCataloging = false;
        }
        backupMetadata = (Map<String, Map>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_BACKUP_METADATA");
        Object objProtectionTime = taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
        // Falls back to the current time when no protection time was recorded; a present value
        // must be a Long or the cast fails.
        protectionTime = objProtectionTime == null ? System.currentTimeMillis() : (Long)objProtectionTime;
        TaskStatusUpdater statusUpdater = (TaskStatusUpdater)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_STATUS_UPDATER");
        // Gives messageUtils the job's status updater so the begin and end catalog messages reach
        // the task status.
        messageUtils.setStatusUpdater(statusUpdater);
    }


    /**
     * For each application server, builds ProtectionInfo for every database disk, then for the
     * database from those disks, then catalogs instances, databases, disks, database volumes and
     * the app server record. Disk protection info is also kept by disk UUID so volumes can later
     * be matched to it.
     */
    private void catalogApplicationData() {
        // One mapper for the whole method, used to serialize each database's storage map to JSON.
        ObjectMapper om = new ObjectMapper();
        if(databasesToProtect == null){
            return;
        }
        // loop through appservers
        for(Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry: databasesToProtect.entrySet()){
            Set<DiscoverResult.InstanceInfo.DatabaseInfo> discoverDatabases = new HashSet<>();
            Set<VolumeInfo> discoverDatabaseVols = new HashSet<>();
            Set<DisksInfo> discoverDisks = new HashSet<>();
            String appServerUrl = serverAndDatabasesEntry.getKey().getAppServerUrl();
            // Resolved under the job's run-as user; its id becomes the provider node id of every
            // database volume on this server.
            AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, taskContext.getJobsessionContext().getRunAsUserContext());
            
            Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();
            // A set, so several databases of one instance lead to a single instance record.
            Set<String> instanceIdsToCatalog = new HashSet<String>();
            // Disk UUID to disk ProtectionInfo, filled as disks are processed and read when
            // database volumes look up their parent disks.
            Map<String, ProtectionInfo> diskProtectionInfo = new HashMap<String, ProtectionInfo>();
            // loop through databases
            for(DatabaseInfo database: databases){
                DiscoverResult.InstanceInfo.DatabaseInfo discoverDbInfo = database.getDiscoverDbInfo();
                // Databases with no discovery record have nothing to attach protection info to and
                // are skipped entirely, including their disks.
                if(discoverDbInfo == null){
                    continue;
                }
                instanceIdsToCatalog.add(discoverDbInfo.getParentPrimaryKey());
                discoverDatabases.add(discoverDbInfo);
                // TreeMap of storage server name to TreeSet of volume names, so the JSON is
                // sorted, e.g. servers srvB and srvA with volumes vol2 and vol1 serialize as
                // {"srvA":["vol1"],"srvB":["vol2"]}.
                Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();
                Map<String, VsphereVDisk> vDisksMap = new HashMap<String, VsphereVDisk>();
                SourceVmInfo sourceVm = database.getSourceVmInfo();
                if (sourceVm != null) {
                    List<VsphereVDisk> vDisks = sourceVm.getVirtualDisks();
                    List<SourceVmInfo.DatastoreInfo> datastoreInfoList = sourceVm.getDatastores(); 
                    for( SourceVmInfo.DatastoreInfo datastoreInfo : datastoreInfoList){
                        List<DatastoreStorageInfo.StorageControllerAndVolume> ctrl_VolList = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                        for(DatastoreStorageInfo.StorageControllerAndVolume ctrl_Vol : ctrl_VolList){
                            String volumeName = ctrl_Vol.getVolumeInfo().getName();
                            String serverName = ctrl_Vol.getServerName();
                            Set<String> volumeNames = null;
                            // Merges datastore volumes per storage server so several datastores on
                            // one server yield one entry with the union of volume names.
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
                        if (backingUuid != null) {
                            // Normalized so it can be matched against disk ids: a backing UUID of
                            // "6000C29A-1B2C" becomes "6000c29a1b2c". Virtual disks without a
                            // backing UUID never enter the map.
                            backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
                        } else {
                            continue;
                        }
                        vDisksMap.put(backingUuid, vDisk);
                    }

                }
                Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
                if(dbDisks != null){
                    // loop through disks
                    for(DatabaseInfo.DBDiskInfo dbDisk: dbDisks){
                        DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();
                        if(discoverDisksInfo == null){
                            continue;
                        }

                        // Only the first disk with a sub-type sets the field while it is still
                        // null; later disks with other values do not change it.
                        if(subPolicySubType == null && dbDisk.getSubPolicySubType() != null ){
                            subPolicySubType = dbDisk.getSubPolicySubType();

                        }
                        // A missing match leaves the virtual disk null, and getProtectionInfo then
                        // relies only on the disk's own storage controller and volume.
                        VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
                        if(vsphereVDisk != null){
                            discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                        }
                        StorageLun storageLun = dbDisk.getStorageLun();
                        // Records the LUN's catalog key on the disk and queues the LUN itself for
                        // catalogCommonStorageData.
                        if(storageLun != null){
                            discoverDisksInfo.setStorageLunPk(storageLun.getCatalogObject().getPrimaryKey());
                            lunsToCatalog.add(storageLun);
                        }
                        // get protection info
                        ProtectionInfo protectionInfo = getProtectionInfo(dbDisk, recoveryPoint.getPrimaryKey(), vsphereVDisk);
                        DatabaseInfo.StorageControllerAndVolume ctrl_Vol= dbDisk.getStorageControllerAndVolume();
                        // Adds the disk's own storage server and volume to the same per-database
                        // map the datastores filled, so the map covers both sources.
                        if(ctrl_Vol!= null){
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
                        discoverDisksInfo.setProtectionInfo(protectionInfo);
                        // Keyed by the disk UUID, which database volumes later reach through their
                        // parent disk reference.
                        diskProtectionInfo.put(discoverDisksInfo.getUuid(), protectionInfo);
                        discoverDisks.add(discoverDisksInfo);
                    }
                }
                // Must come after the disk loop: populateSnapshotInfo reads the ProtectionInfo
                // each disk received above, so building it earlier would give empty snapshot and
                // volume arrays.
                ProtectionInfo protectionInfo = getProtectionInfo(database, recoveryPoint.getPrimaryKey());
                try {
                    // A serialization failure is only logged, leaving the database's
                    // ProtectionInfo without storage info but still cataloged.
                    protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
                    // The database record receives the pass-wide sub-type, which may have been
                    // adopted from a disk in this or an earlier database.
                    if(subPolicySubType!=null){
                        protectionInfo.setSubPolicySubType(subPolicySubType);
                    }

                } catch (JsonProcessingException e) {
                    logger.error("Failed to set storageInfo",e);
                }
                discoverDbInfo.setProtectionInfo(protectionInfo);
            }
            // catalog DiscoverResult
            // 1) DiscoverDatabases
            // 2) DiscoverDisks
            // 3) catalog application server using datasource content
            String host=null;
            String providerNodeId=null;
            // Logs a warning whenever the count is not exactly one, including zero, yet every
            // instance in the set is still cataloged.
            if (instanceIdsToCatalog.size() != 1) {
                LogUtil.jobDebugLogWarn(logger, "More than one instance from the same server");
            }
            // host and providerNodeId end up holding the last instance's values, and those are
            // used for all database, disk and volume records of this server.
            for (String instanceId : instanceIdsToCatalog) {
                DiscoverResult.InstanceInfo instanceInfo = appInstances.get(instanceId);
                host = instanceInfo.getHost();
                providerNodeId = instanceInfo.getProviderNodeId();
                ProtectionInfo protectionInfo = getProtectionInfo(instanceInfo);
                instanceInfo.setProtectionInfo(protectionInfo);
                catalogProviderObject(host, providerNodeId, instanceInfo);
                totalCatalogObjects++;
            }
            // Databases, then disks, are persisted only when non-empty, and the database set is
            // kept for the offload step.
            if(discoverDatabases.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<DiscoverResult.InstanceInfo.DatabaseInfo>(discoverDatabases));
                totalCatalogObjects += discoverDatabases.size();
                preservedDiscoverDatabases = discoverDatabases;
            }
            if(discoverDisks.size() > 0){
                catalogProviderObjects(host, providerNodeId, new ArrayList<DisksInfo>(discoverDisks));
                totalCatalogObjects += discoverDisks.size();
            } 

            // Uses the application server URL as the key, the same URL used to resolve the
            // AppServer above.
            Set<Volumes.Volume> dbVolumes = databasesVolumesToProtect.get(appServerUrl);
            for(Volumes.Volume vol : dbVolumes ){
                VolumeInfo volInfoToAdd = vol.getVolInfo();
                volInfoToAdd.setVsphereId(vol.getVsphereId());
                volInfoToAdd.setVmInfo(vol.getVmInfo());
                volInfoToAdd.setProviderNodeId(appServer.getId());
                // Returns null when none of the volume's disks has a parent disk in
                // diskProtectionInfo, and such volumes are skipped rather than cataloged without
                // protection info.
                ProtectionInfo protectionInfo = getProtectionInfo(volInfoToAdd, recoveryPoint.getPrimaryKey(), diskProtectionInfo);
                if(protectionInfo != null){
                    volInfoToAdd.setProtectionInfo(protectionInfo);
                    discoverDatabaseVols.add(volInfoToAdd);
                }else{
                    logger.info("Skipping cataloging of volume info " + volInfoToAdd.getName() + " because disk id mapping was not found");
                }
            }            
            // The application server record is persisted only when at least one database volume
            // was cataloged, and it counts as one object.
            if(discoverDatabaseVols.size() > 0){
                catalogProviderObjects(host, providerNodeId,new ArrayList<VolumeInfo>(discoverDatabaseVols));
                totalCatalogObjects += discoverDatabaseVols.size();
                AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
                catalogProviderObjects(host, providerNodeId,new ArrayList<AppServerInfo>(Arrays.asList(appServerInfo)));
                totalCatalogObjects++;
            }
            
            
        }

    }
    
    
    // add os volumes only 
    private void catalogOsVolume() {

    	//check App type is os volume
        if(!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")){
        	// Any other application type ends here, so volumesToProtect is read only for OS-volume
        	// jobs and may be null otherwise.
        	return; 
        }
        
        ObjectMapper om = new ObjectMapper();
    	for(Map.Entry<String, Set<Volumes.Volume>> serverAndVolumesEntry: volumesToProtect.entrySet()){
    		
    		// Unlike the database path, host and provider node id for this server's records come
    		// from this AppServer, not from discovered instances.
    		AppServer appServer = appProtectionUtils.getAppServer(serverAndVolumesEntry.getKey(), taskContext.getJobsessionContext().getRunAsUserContext());
            Set<VolumeInfo> discoverVols = new HashSet<>();
            Set<DisksInfo> discoverDisks = new HashSet<>();
            String appServerUrl = serverAndVolumesEntry.getKey();
            Set<Volumes.Volume> volumes = serverAndVolumesEntry.getValue();
            for(Volumes.Volume volume : volumes){
                VolumeInfo volInfo = volume.getVolInfo();
                
                // A volume without discovery info is logged and skipped, so none of its disks are
                // cataloged either.
                if(volInfo == null){
                	logger.error("Volume without info:" + volume.getName());
                	continue;
                }
                discoverVols.add(volInfo);
                Map<String, VsphereVDisk> vDisksMap = new HashMap<String, VsphereVDisk>();
                SourceVmInfo sourceVm = volume.getSrcVmInfo();
                Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();
                // Same datastore merge and virtual-disk normalization as catalogApplicationData,
                // kept per volume here instead of per database.
                if (sourceVm != null) {
                    List<VsphereVDisk> vDisks = sourceVm.getVirtualDisks();
                    List<SourceVmInfo.DatastoreInfo> datastoreInfoList = sourceVm.getDatastores(); 
                    for( SourceVmInfo.DatastoreInfo datastoreInfo : datastoreInfoList){
                        List<DatastoreStorageInfo.StorageControllerAndVolume> ctrl_VolList = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                        for(DatastoreStorageInfo.StorageControllerAndVolume ctrl_Vol : ctrl_VolList){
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
                        if (backingUuid != null) {
                            backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
                        } else {
                            continue;
                        }
                        vDisksMap.put(backingUuid, vDisk);
                    }

                }
                // Disks here are not collected into lunsToCatalog and do not change the pass-wide
                // sub-type; only their ProtectionInfo and virtual disk key are set.
                Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
                if(dbDisks != null){
                    // loop through disks
                    for(DatabaseInfo.DBDiskInfo dbDisk: dbDisks){
                        DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();
                        if(discoverDisksInfo == null){
                            continue;
                        }

                        VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
                        if(vsphereVDisk != null){
                            discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                        }
                        // get protection info
                        ProtectionInfo protectionInfo = getProtectionInfo(dbDisk, recoveryPoint.getPrimaryKey(), vsphereVDisk);
                        DatabaseInfo.StorageControllerAndVolume ctrl_Vol= dbDisk.getStorageControllerAndVolume();
                        if(ctrl_Vol!= null){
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
                        discoverDisksInfo.setProtectionInfo(protectionInfo);
                        discoverDisks.add(discoverDisksInfo);
                    }
                }
                // Runs after the disk loop for the same reason as for databases: the volume's
                // snapshot and volume keys are gathered from the disk ProtectionInfo set just
                // above.
                ProtectionInfo protectionInfo = getProtectionInfo(volume, recoveryPoint.getPrimaryKey());
                try {
                    protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
                } catch (JsonProcessingException e) {
                    logger.error("Failed to set storageInfo",e);
                }
                volInfo.setProtectionInfo(protectionInfo);
            }
            
            // If a server's volumes all lack info, both sets stay empty and nothing is persisted
            // for that server.
            String host = appServer.getName();
            String providerNodeId = appServer.getId();
            
            if(discoverVols.size() > 0) {
                catalogProviderObjects(host, providerNodeId, new ArrayList<VolumeInfo>(discoverVols));
                totalCatalogObjects += discoverVols.size();
            }
            if(discoverDisks.size() > 0){
                catalogProviderObjects(host, providerNodeId, new ArrayList<DisksInfo>(discoverDisks));
                totalCatalogObjects += discoverDisks.size();
            } 
    		  
    	} //next server
    	
    }

    /**
     * Turns each backup metadata entry into one BackupMetaData record and persists them in one
     * call without host or provider node id.
     */
    private void catalogBackupMetaData() {
        if(backupMetadata == null || backupMetadata.size() == 0){
            return;
        }
        List<BackupMetaData> backupMetadataToCatalog = new ArrayList<BackupMetaData>();
        int index = 0;
        for(Map.Entry<String, Map> metaDataEntry : backupMetadata.entrySet()){
            String key  = metaDataEntry.getKey();
            Map metadataMap = metaDataEntry.getValue();
            BackupMetaData metaData = new BackupMetaData();
            //MetaData name
            String metaDataName = policyName + "_" + sessionId + "_" + (index + 1);
            metaData.setName(metaDataName);
            metaData.setMetadata(metadataMap);
            metaData.setPrimaryKey(key);
            metaData.setSessionId(sessionId);
            backupMetadataToCatalog.add(metaData);
            index++;
        }
        catalogProviderObjects(backupMetadataToCatalog);
        totalCatalogObjects += backupMetadataToCatalog.size();
    }

    /**
     * When the disk sits on a known storage controller, snapshot and volume ids come from that
     * volume; otherwise a matched virtual disk's existing ProtectionInfo supplies them, including
     * its sub-policy values.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.DBDiskInfo dbDisk, String recoveryPoint, VsphereVDisk vsphereVDisk){
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
        protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
        protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
        protectionInfo.setProtectionTime(protectionTime);
        protectionInfo.setSnapLabels(snapLabels);
        protectionInfo.setStorageType(dbDisk.getStorageType());
        DatabaseInfo.StorageControllerAndVolume controllerAndVolume = dbDisk.getStorageControllerAndVolume();
        if(controllerAndVolume != null){
            // Only the storage volume id is recorded, as a one-element array.
            StorageVolume storageVolume = controllerAndVolume.getVolumeInfo().getStorageVolume();
            if(storageVolume != null){
                String volumePk = storageVolume.getId();
                protectionInfo.setProtectedVolumePks(new String[]{volumePk});
            }
            StorageSnapshot storageSnapshot = controllerAndVolume .getVolumeInfo().getStorageSnapshot();
            if (storageSnapshot != null) {
                ProtectionInfo.StorageSnapshotInfo storageSnapshotId = new ProtectionInfo.StorageSnapshotInfo();
                storageSnapshotId.setStorageSnapshotId(storageSnapshot.getKey());
                storageSnapshotId.setStorageType(storageSnapshot.getStorageType());
                // A snapshot of the NetApp type carries its own version UUID as replication id;
                // any other snapshot type takes the replication id stored on the volume info.
                if (storageSnapshot instanceof NetAppStorageSnapshot ) {
                    NetappSnapshot netappSnapshot = ((NetAppStorageSnapshot)storageSnapshot).getSnapshot();
                    storageSnapshotId.setSnapshotReplicationId(netappSnapshot.getVersionUUID());
                } else {
                    storageSnapshotId.setSnapshotReplicationId(controllerAndVolume.getVolumeInfo().getSnapshotReplicationId());
                }
                protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[]{storageSnapshotId});
            }
        }else if(vsphereVDisk != null){
            ProtectionInfo vmVDiskprotectionInfo = vsphereVDisk.getProtectionInfo();
            if(vmVDiskprotectionInfo != null){
                protectionInfo.setStorageSnapshots(vmVDiskprotectionInfo.getStorageSnapshots());
                protectionInfo.setProtectedVolumePks(vmVDiskprotectionInfo.getProtectedVolumePks());
                protectionInfo.setSnapshotIds(vmVDiskprotectionInfo.getSnapshotIds());
                protectionInfo.setFlashCopyIds(vmVDiskprotectionInfo.getFlashCopyIds());
                protectionInfo.setEmcVnxSnapshotIds(vmVDiskprotectionInfo.getEmcVnxSnapshotIds());
                protectionInfo.setCloudSnapshotIds(vmVDiskprotectionInfo.getCloudSnapshotIds());
                protectionInfo.setStorageType(vmVDiskprotectionInfo.getStorageType());
                //Copying subpolicy information from vmdisk protection info
                protectionInfo.setSubPolicyName(vmVDiskprotectionInfo.getSubPolicyName());
                protectionInfo.setSubPolicyType(vmVDiskprotectionInfo.getSubPolicyType());
                protectionInfo.setSubPolicySubType(vmVDiskprotectionInfo.getSubPolicySubType());
            }
        }
        // Unprotected disks still get a ProtectionInfo, but without a recovery point, which leaves
        // them detached from this session's recovery point.
        if(dbDisk.isProtected()){
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }
        protectionInfo.setLastErrorMessage(dbDisk.getLastErrorMessage());
        return protectionInfo;
    }
    
    /**
     * Instance records get only policy, time and the sub-policy name and type set through
     * setSubPolicyNameAndType; no snapshot data.
     */
    private ProtectionInfo getProtectionInfo(DiscoverResult.InstanceInfo instanceInfo){
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(protectionTime);
        setSubPolicyNameAndType(protectionInfo);
        return protectionInfo;
    }
    

    /*
     * Gets the protection info for the os volume
     */
    private ProtectionInfo getProtectionInfo(Volumes.Volume volume, String recoveryPoint){
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(protectionTime);
        // The recovery point is attached only for protected volumes; snapshot and volume keys are
        // rolled up from the volume's disks either way.
        if(volume.isProtected()){
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }
        Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);
        protectionInfo.setLastErrorMessage(volume.getLastErrorMessage());
        return protectionInfo;
    }
    
    /**
     * Unions volume keys and each kind of snapshot id over all given disks' ProtectionInfo.
     * Sub-policy and storage type are overwritten per disk, first from the disk record and then
     * from its ProtectionInfo when present, so the last disk in set iteration order wins.
     */
    private void populateSnapshotInfo(ProtectionInfo protectionInfo, Set<DatabaseInfo.DBDiskInfo> dbDisks)
    {
        Set<String> volumePks = new HashSet<String>();
        Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet<ProtectionInfo.StorageSnapshotInfo>();
        Set<String> netappSnapshotIds = new HashSet<String>();
        Set<String> emcVnxSnapshotIds = new HashSet<String>();
        Set<String> ibmFlashCopyIds = new HashSet<String>();
        Set<String> cloudStorageSnapshotIds = new HashSet<String>();
        Set<String> storageTypes = new HashSet<String>();
        // A null or empty disk set skips the loop but still reaches the setters below, which then
        // store empty arrays rather than null.
        if(dbDisks != null && dbDisks.size() > 0){
            for(DatabaseInfo.DBDiskInfo dbDisk: dbDisks){
                protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
                protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
                protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
                protectionInfo.setStorageType(dbDisk.getStorageType());
                DisksInfo diskInfo = dbDisk.getDiscoverDisksInfo();
                // Disks whose ProtectionInfo has not been set contribute only their sub-policy and
                // storage type, not any ids.
                if (diskInfo != null && diskInfo.getProtectionInfo() != null) {
                    ProtectionInfo diskProtectionInfo = diskInfo.getProtectionInfo();
                    String[] diskVolumePks = diskProtectionInfo.getProtectedVolumePks();
                    ProtectionInfo.StorageSnapshotInfo[] diskSnapshotIds = diskProtectionInfo.getStorageSnapshots();
                    if(diskVolumePks != null){
                        volumePks.addAll(Arrays.asList(diskVolumePks));
                    }
                    if(diskSnapshotIds != null){
                        snapshotIds.addAll(Arrays.asList(diskSnapshotIds));
                    }
                    String[] diskNetappSnapshots = diskProtectionInfo.getSnapshotIds();
                    if(diskNetappSnapshots != null && diskNetappSnapshots.length > 0){
                        netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
                    }
                    String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
                    if(diskEmcVnxSnapshotIds != null && diskEmcVnxSnapshotIds.length > 0){
                        emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
                    }
                    String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
                    if(diskCloudSnapshotIds != null && diskCloudSnapshotIds.length > 0){
                        cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
                    }    
                    String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
                    if(flasCopyIds != null && flasCopyIds.length > 0) {
                    	ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
                    }
                    String[] diskStorageTypes = diskProtectionInfo.getStorageType();
                    if(diskStorageTypes != null && diskStorageTypes.length > 0) {
                    	storageTypes.addAll(Arrays.asList(diskStorageTypes));
                    }
                    protectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
                    protectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
                    protectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());
                    
                }
            }
        }
        // Sets collapse duplicates, e.g. two disks on volume v1 with snapshots s1 and s1,s2 give
        // volume keys [v1] and snapshots [s1,s2], in unspecified order.
        protectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
        protectionInfo.setStorageSnapshots(snapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
        protectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
        protectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String[cloudStorageSnapshotIds.size()]));
        protectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
        protectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
        
    }
    
    /**
     * Database ProtectionInfo combines the disk roll-up from populateSnapshotInfo with the
     * database's backup metadata key, RMAN tag and last error.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo database, String recoveryPoint){
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setProtectionTime(protectionTime);
        if(database.isProtected()){
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }
        Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);
        protectionInfo.setBackupMetadata(database.getBackupMetatdataPk());
        protectionInfo.setRmanTag(database.getRmanTag());
        protectionInfo.setLastErrorMessage(database.getLastErrorMessage());
        return protectionInfo;
    }

    /**
     * Builds a new ProtectionInfo on every call, so the volume, snapshot and consistency group
     * records each get their own instance and changes to one do not reach the others.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.VolumeInfo volumeInfo, String recoveryPoint) {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setSubPolicyName(volumeInfo.getSubPolicyName());
        protectionInfo.setSubPolicyType(volumeInfo.getSubPolicyType());  
        protectionInfo.setSubPolicySubType(volumeInfo.getSubPolicySubType());
        protectionInfo.setProtectionTime(protectionTime);
        // Unlike disk and database info, the recovery point is set unconditionally for storage
        // volumes.
        protectionInfo.setRecoveryPoint(recoveryPoint);
        protectionInfo.setSnapLabels(snapLabels);
        protectionInfo.setMirrorLabel(volumeInfo.getMirrorLabel());
        protectionInfo.setIncrementalSnapshot(volumeInfo.isIncrementalSnasphsot());
        protectionInfo.setIsCGCreatedByEcx(true);
        return protectionInfo;
    }
    
    /**
     * Rolls up a database volume's protection from the ProtectionInfo of its parent disks. The
     * result is null when no parent disk is found in the map, which the caller uses to skip the
     * volume.
     */
    private ProtectionInfo getProtectionInfo(VolumeInfo volInfo, String recoveryPoint, Map<String, ProtectionInfo> disksProtectionInfo) {
        ProtectionInfo volumeProtectionInfo=null;
        List<VolumeInfo.DiskInfo> diskInfo = volInfo.getDisks();
        Set<String> volumePks = new HashSet<String>();
        Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet<ProtectionInfo.StorageSnapshotInfo>();
        Set<String> netappSnapshotIds = new HashSet<String>();
        Set<String> emcVnxSnapshotIds = new HashSet<String>();
        Set<String> ibmFlashCopyIds = new HashSet<String>();
        Set<String> cloudStorageSnapshotIds = new HashSet<String>();
        Set<String> storageTypes = new HashSet<String>();
        for(VolumeInfo.DiskInfo disk: diskInfo){
            // Disk entries point to their parent disk by the same UUID used as key when the disk
            // map was filled.
            ProtectionInfo diskProtectionInfo = disksProtectionInfo.get(disk.getParentDisk());
            if(diskProtectionInfo == null){
                continue;
            }
            if(volumeProtectionInfo == null){
                volumeProtectionInfo= new ProtectionInfo();    
            }
            // Overwritten for every matched disk, so the last matched disk decides the sub-policy
            // values.
            volumeProtectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
            volumeProtectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
            volumeProtectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());
            String[] diskVolumePks = diskProtectionInfo.getProtectedVolumePks();
            ProtectionInfo.StorageSnapshotInfo[] diskSnapshotIds = diskProtectionInfo.getStorageSnapshots();
            if(diskVolumePks != null){
                volumePks.addAll(Arrays.asList(diskVolumePks));
            }
            if(diskSnapshotIds != null){
                snapshotIds.addAll(Arrays.asList(diskSnapshotIds));
            }
            String[] diskNetappSnapshots = diskProtectionInfo.getSnapshotIds();
            if(diskNetappSnapshots != null && diskNetappSnapshots.length > 0){
                netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
            }
            String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
            if(diskEmcVnxSnapshotIds != null && diskEmcVnxSnapshotIds.length > 0){
                emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
            }
            String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
            if(diskCloudSnapshotIds != null && diskCloudSnapshotIds.length > 0){
                cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
            }    
            String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
            if(flasCopyIds != null && flasCopyIds.length > 0) {
            	ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
            }
            String[] diskStorageTypes = diskProtectionInfo.getStorageType();
            if(diskStorageTypes != null && diskStorageTypes.length > 0) {
            	storageTypes.addAll(Arrays.asList(diskStorageTypes));
            }
        }
        // Policy, time, arrays and recovery point are set only once at least one disk matched,
        // keeping the null result for unmatched volumes.
        if(volumeProtectionInfo!=null){
            volumeProtectionInfo.setPolicyName(policyName);
            volumeProtectionInfo.setProtectionTime(protectionTime);
            volumeProtectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
            volumeProtectionInfo.setStorageSnapshots(snapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
            volumeProtectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
            volumeProtectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String[cloudStorageSnapshotIds.size()]));
            volumeProtectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
            volumeProtectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
            volumeProtectionInfo.setRecoveryPoint(recoveryPoint);
        }
        return volumeProtectionInfo;
    }
    
	/**
	 * Fetches the storage behind a server and converts its catalog object, adding path data. Any
	 * failure is logged and returns null, which the caller skips; the session is closed in every
	 * case.
	 */
	private StorageCatalogStorage getCatalogStorage(StorageServer server) {


		StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		StorageCatalogStorage storage = null;
		try {

			Storage source = storageSession.getStorage(server.getStorageId());
			storage = StorageCatalogPathUtil.addPaths(source, ObjectMappingUtil.convert(source.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());

		} catch (Exception e) {
			logger.error("Failed to catalog the storage: " + e.getMessage());
		} finally {
			storageSession.close();
		}
		return storage;

	}

	/**
	 * Builds generic catalog records for each protected storage server: volumes with snapshot
	 * protection info, snapshots linked to their volume, consistency groups, the server node and
	 * its storage. It also creates offload copies, then persists in a fixed order.
	 */
	private void catalogCommonStorageData() {

		if (protectedVols == null) {
			return;
		}

		// Only this generic step honours the skip flag; the IbmSvc and NetApp steps below still
		// catalog their native records.
		if (skipSnapshotVolumeCataloging) {
			return;
		}

		String recoveryPointPk = recoveryPoint.getPrimaryKey();

		List<StorageCatalogStorage> catalogStorages = new ArrayList<StorageCatalogStorage>();
		List<StorageCatalogServer> catalogNodes = new ArrayList<StorageCatalogServer>();
		List<StorageCatalogVolume> catalogVolumes = new ArrayList<StorageCatalogVolume>();
		List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
		List<StorageCatalogConsistencyGroup> catalogConsistencyGroups = new ArrayList<StorageCatalogConsistencyGroup>();
		List<StorageCatalogLun> catalogLuns = new ArrayList<StorageCatalogLun>();
		List<StorageCatalogSnapshot> catalogCloudSnapshots = new ArrayList<StorageCatalogSnapshot>();
		StorageSession session = null;
		StorageServer[] storageServers = null;
		// For global-mirror backups, the servers of storage type "ibmsvc" are loaded once so a
		// flash copy's host can be matched to its destination server. If loading fails, the array
		// stays null and those lookups are skipped.
		if (swfPolicyInfo.isIbmGlobalMirrorBackup()) {
			taskContext.getJobsessionContext().getRunAsUserContext();
			session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
			try {
				storageServers = session.getServersByStorageType("ibmsvc").toArray(new StorageServer[0]);
			} catch (StorageConnectionException | StorageGetException e) {
				logger.error("Failed to get the storage servers:"+ e.getLocalizedMessage());
				logger.info("Exception stack trace:", e);
			} finally {
				session.close();
			}
		}

		for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : protectedVols.entrySet()) {

			StorageServer storageServer = volEntry.getKey();
			Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();

			for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {

				StorageVolume storageVolume = volumeInfo.getStorageVolume();

				// Adding the storage luns

				try {

					// Converts the whole queued LUN set for each volume; any conversion failure
					// logs and skips the rest of this volume's records.
					for (StorageLun stLun : lunsToCatalog) {

						StorageCatalogLun stcLun = ObjectMappingUtil.convert(stLun.getCatalogObject(), StorageCatalogLun.class);
						catalogLuns.add(stcLun);
					}

				} catch (Exception e) {
					logger.warn("Failed to get storageCatalogLun for storage volume " + storageVolume.getName()
							+ " because of exception " + e.getLocalizedMessage());
					continue;
				}

				StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
				// A volume without a snapshot produces no volume, snapshot or consistency group
				// record.
				if(storageSnapshot == null){
					logger.error("Snapshot object is null....");
					continue;
				}

				// Gaps in provider node id and host are filled from the volume info; values
				// already on the snapshot are kept.
				StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);
				catalogSnapshot.setRecoveryPoint(recoveryPointPk);
				if (catalogSnapshot.getProviderNodeId() == null) {
					catalogSnapshot.setProviderNodeId(volumeInfo.getNodeId());
				}
				if (catalogSnapshot.getHost() == null) {
					catalogSnapshot.setHost(volumeInfo.getHostName());
				}

				StorageCatalogVolume catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject(), StorageCatalogVolume.class);
				ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

				// For a snapshotted volume, the volume's ProtectionInfo lists exactly one
				// snapshot, identified by the catalog snapshot's primary key.
				if (volumeInfo.isSnapshotted()) {
					String snapshotVersionUuid = catalogSnapshot.getPrimaryKey();
					ProtectionInfo.StorageSnapshotInfo snapshotInfo = new ProtectionInfo.StorageSnapshotInfo();
					snapshotInfo.setStorageSnapshotId(snapshotVersionUuid);

					snapshotInfo.setStorageType(catalogSnapshot.getStorageType());
					snapshotInfo.setSnapshotReplicationId(volumeInfo.getSnapshotReplicationId());
					protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] { snapshotInfo });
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

				// Links the snapshot to the volume record cataloged just above.
				catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
				if (catalogSnapshot.getSiteId() == null) {
					catalogSnapshot.setSiteId(storageServer.getSiteId());
				}
				// A snapshot that already carries ProtectionInfo keeps it; otherwise it gets a
				// fresh one built from the volume info.
				protectionInfo = catalogSnapshot.getProtectionInfo();
				if (protectionInfo == null) {
					protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
					catalogSnapshot.setProtectionInfo(protectionInfo);
				}

				// For flash copies, blank provider node id and host are filled from the flash copy
				// itself.
				if (storageSnapshot instanceof IbmSvcStorageSnapshot) {

					IBMSVCFlashCopy ibmFlashCopy = ((IbmSvcStorageSnapshot) storageSnapshot).getFlashCopy();
					if (catalogSnapshot.getProviderNodeId() == null || catalogSnapshot.getProviderNodeId().isEmpty()) {
						catalogSnapshot.setProviderNodeId(ibmFlashCopy.getProviderNodeId());
					}
					if (catalogSnapshot.getHost() == null || catalogSnapshot.getHost().isEmpty()) {
						catalogSnapshot.setHost(ibmFlashCopy.getHost());
					}
					if (catalogSnapshot.getSiteId().isEmpty()) {
						catalogSnapshot.setSiteId(ibmFlashCopy.getSiteId());
					}
					ProtectionInfo.VolumeInfo protectionVolumeInfo = new ProtectionInfo.VolumeInfo();
					// When the flash copy's ProtectionInfo names a primary volume, the snapshot is
					// re-pointed at the flash copy's source volume and carries that primary volume
					// info.
					if (ibmFlashCopy.getProtectionInfo() != null) {
						protectionVolumeInfo = ibmFlashCopy.getProtectionInfo().getPrimaryVolumeInfo();
						if (protectionVolumeInfo != null) {
							catalogSnapshot.setStorageVolumeId(ibmFlashCopy.getSourceVolumeId());
							catalogSnapshot.setStorageVolumeName(ibmFlashCopy.getSourceVolumeName());
							protectionInfo = catalogSnapshot.getProtectionInfo();
							protectionInfo.setPrimaryVolumeInfo(protectionVolumeInfo);
							// Set storageid of the destination storage server.
							StorageServer destStorageServer = null;
							// Case-insensitive match of the flash copy host to a preloaded server
							// name; the first match is used.
							if (storageServers != null) {
								for (StorageServer server : storageServers) {
									if (ibmFlashCopy.getHost().equalsIgnoreCase(server.getName())) {
										destStorageServer = server;
										break;
									}
								}
							}
							// Storage id and storage server id are filled only when empty and a
							// destination server was found.
							if (catalogSnapshot.getStorageId().isEmpty() && destStorageServer != null) {
								catalogSnapshot.setStorageId(destStorageServer.getStorageId());
							}
							if (catalogSnapshot.getStorageServerId().isEmpty() && destStorageServer != null) {
								catalogSnapshot.setStorageServerId(destStorageServer.getStorageServerId());
							}
							// The mirror volume is fetched live; null from getStorageVolume means
							// it is skipped, and the snapshot is still cataloged.
							StorageVolume mirrorStorageVolume = getStorageVolume(volumeInfo.getMirrorVolumeServer(),
									volumeInfo.getMirrorVolume().getId());
							if (mirrorStorageVolume != null) {
								StorageCatalogVolume mirrorVol = ObjectMappingUtil.convert(mirrorStorageVolume.getCatalogObject(), StorageCatalogVolume.class);
								ProtectionInfo mirrorProtectionInfo = new ProtectionInfo();
								mirrorProtectionInfo.setPolicyName(policyName);
								mirrorProtectionInfo.setProtectionTime(protectionTime);
								// The mirror volume gets only policy, time and sub-policy type,
								// with no recovery point or snapshot ids.
								mirrorVol.setProtectionInfo(mirrorProtectionInfo);
								mirrorVol.getProtectionInfo().setSubPolicyType(volumeInfo.getSubPolicyType());
								catalogVolumes.add(mirrorVol);
							}
						}
					}
				}
				if (storageSnapshot instanceof NetAppStorageSnapshot) {
					NetAppStorageSnapshot nass = (NetAppStorageSnapshot) storageSnapshot;
					catalogSnapshot.setSnapshotReplicationId(nass.getSnapshot().getVersionUUID());
				}
				catalogSnapshots.add(catalogSnapshot);

				// A consistency group record is added per volume that has one, with its own fresh
				// ProtectionInfo.
				StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();
				if (storageCG != null) {
					StorageCatalogConsistencyGroup catalogCG = ObjectMappingUtil.convert(storageCG.getCatalogObject(), StorageCatalogConsistencyGroup.class);
					catalogCG.setSiteId(storageServer.getSiteId());
					catalogCG.setHost(volumeInfo.getHostName());
					catalogCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
					catalogCG.setProviderNodeId(volumeInfo.getNodeId());
					catalogConsistencyGroups.add(catalogCG);
				}
			}

			StorageCatalogServer catalogSystemInfo = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
			// Compared in lower case, so "NetApp" or "NETAPP" both take the storage id as provider
			// node id; every other type uses the server id.
			if (storageServer.getStorageType().toLowerCase().equals("netapp")) {
				catalogSystemInfo.setProviderNodeId(storageServer.getStorageId());
			} else {
				catalogSystemInfo.setProviderNodeId(storageServer.getId());
			}
			catalogSystemInfo.setName(storageServer.getName());
			catalogNodes.add(catalogSystemInfo);


			StorageCatalogStorage catalogStorage = this.getCatalogStorage(storageServer);
			if (catalogStorage != null) {
				catalogStorages.add(catalogStorage);
			}

		}

		// Offload copies are made before the original snapshots are persisted, because building
		// them also sets the offload target on those originals.
		if (offloadedCGSnapMap != null && !offloadedCGSnapMap.isEmpty()) {
			catalogCloudSnapshots = createOffloadStorageCatalogSnapshots(catalogSnapshots, catalogStorages);
			if (catalogCloudSnapshots.size() > 0) {
				catalogProviderObjects(catalogCloudSnapshots);
				totalCatalogObjects += catalogCloudSnapshots.size();
			}
			Set<DiscoverResult.InstanceInfo.DatabaseInfo> catalogCloudDatabaseInfos = createOffloadDatabaseInfos(catalogCloudSnapshots);
			// Cloned database records are persisted without host or provider node id, even when
			// the set is empty.
			catalogProviderObjects(null, null, new ArrayList<DiscoverResult.InstanceInfo.DatabaseInfo>(catalogCloudDatabaseInfos));
			totalCatalogObjects += catalogCloudDatabaseInfos.size();
		}

		// Persist order is storages, nodes, volumes, snapshots, consistency groups, then LUNs;
		// each list is skipped when empty.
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

		if (catalogLuns.size() > 0) {
			catalogProviderObjects(catalogLuns);
			totalCatalogObjects += catalogLuns.size();
		}

	}
    /**
     * For every catalog snapshot whose name matches a member of an offloaded group, makes a
     * JSON-round-trip copy marked as an OFFLOAD sub-policy with a target of
     * "offloadName:systemName". Returns an empty list when no offload target name is stored.
     */
    private List<StorageCatalogSnapshot>  createOffloadStorageCatalogSnapshots(List<StorageCatalogSnapshot> scss, List<StorageCatalogStorage> scStorages) {
        List<StorageCatalogSnapshot> otSnapshots = new ArrayList<StorageCatalogSnapshot>();
        ObjectMapper mapper = new ObjectMapper();
        String offloadTargetName = (String) taskContext.getJobsessionContext().getPersistentProperty("OFFLOAD_TARGET_NAME");

        if (offloadTargetName == null || offloadTargetName.isEmpty()) {
            return Collections.emptyList();
        }

        //get the system name
        Iterator<StorageCatalogSnapshot> itrs = scss.iterator();
        while (itrs.hasNext()) {
            StorageCatalogSnapshot scs = itrs.next();
            // The system name is the same for every match of this snapshot, so it is computed once
            // per snapshot.
            String systemName = this.getSystemNameForSnapshot(scs, scStorages);
            String snapshotOffloadTarget = offloadTargetName + ":" + systemName;

            Iterator<StorageConsistencyGroupSnapshot> itr = offloadedCGSnapMap.keySet().iterator();
            while (itr.hasNext()) {
                StorageConsistencyGroupSnapshot offloadedScgs = itr.next();
                List<StorageSnapshot> snaps = offloadedCGSnapMap.get(offloadedScgs);
                for (StorageSnapshot snap : snaps) {
                    // Matching is by snapshot name, and a match in several groups produces a copy
                    // for each.
                    if (snap.getName().equals(scs.getName())) {
                        try {
                            // A deep copy via serialization so that changing the copy's
                            // ProtectionInfo leaves the original's intact; the recovery point is
                            // copied explicitly as well.
                            StorageCatalogSnapshot scsClone = mapper.readValue(mapper.writeValueAsString(scs), StorageCatalogSnapshot.class);
                            scsClone.setRecoveryPoint(scs.getRecoveryPoint());
                            scsClone.getProtectionInfo().setOffloadTarget(snapshotOffloadTarget);
                            scsClone.getProtectionInfo().setSubPolicyType("OFFLOAD");
                            // Appending the system name keeps the copy's key apart from the
                            // original, e.g. "4001.volume12.snap3" on system "arrayA" becomes
                            // "4001.volume12.snap3:arrayA".
                            scsClone.setPrimaryKey(scs.getPrimaryKey() + ":" + systemName);
                            scsClone.setSnapshotVersionId(scs.getStorageSnapshotId());
                            // The original is also given the version id and offload target, and
                            // since it is persisted after this method returns, those values reach
                            // the catalog too.
                            scs.setSnapshotVersionId(scs.getStorageSnapshotId());
                            scs.getProtectionInfo().setOffloadTarget(snapshotOffloadTarget);
                            otSnapshots.add(scsClone);
                        } catch (Exception e) {
                            logger.warn("Failed to construct offload recovery snapshot record for '" + scs.getName() + "' because of exception=" + e.getMessage());
                        }
                    }
                }
            }

        }

        return otSnapshots;

    }

    /**
     * Returns an empty string when no storage matches, which makes the offload target end in a
     * bare colon.
     */
    private String getSystemNameForSnapshot(StorageCatalogSnapshot scs, List<StorageCatalogStorage> scStorages) {
        String systemName = "";

        String pk = scs.getPrimaryKey();
        // Everything before the first ".volume" is the system id, e.g. "4001.volume12.snap3" gives
        // "4001"; a key without ".volume" is used whole.
        String systemId = pk.split("\\.volume")[0];
        for (StorageCatalogStorage scStorage : scStorages) {
            if (scStorage.getSystemId().equals(systemId)) {
                systemName = scStorage.getSystemName();
                break;
            }
        }
        return systemName;
    }

    /**
     * Picks the preserved databases whose ProtectionInfo lists a snapshot id equal to any given
     * snapshot's id, then clones each once and marks the clone's sub-policy type as OFFLOAD.
     */
    private Set<DiscoverResult.InstanceInfo.DatabaseInfo> createOffloadDatabaseInfos(List<StorageCatalogSnapshot> scss) {
        ObjectMapper mapper = new ObjectMapper();
        DiscoverResult.InstanceInfo.DatabaseInfo dbInfoClone;
        Set<DiscoverResult.InstanceInfo.DatabaseInfo> dbInfosToClone = new HashSet<DiscoverResult.InstanceInfo.DatabaseInfo>();
        Set<DiscoverResult.InstanceInfo.DatabaseInfo> clonedDbInfos = new HashSet<DiscoverResult.InstanceInfo.DatabaseInfo>();
        for (StorageCatalogSnapshot scs : scss) {
            for (DiscoverResult.InstanceInfo.DatabaseInfo dbInfo : preservedDiscoverDatabases) {
                ProtectionInfo pi = dbInfo.getProtectionInfo();
                ProtectionInfo.StorageSnapshotInfo[] ssis = pi.getStorageSnapshots();
                // The inner break stops at the first matching snapshot; being a set, a database
                // matched by several snapshots is still cloned once.
                for (ProtectionInfo.StorageSnapshotInfo ssi : ssis) {
                    if (ssi.getStorageSnapshotId().equals(scs.getStorageSnapshotId())) {
                        dbInfosToClone.add(dbInfo);
                        break;
                    }
                }
            }

        }
        for (DiscoverResult.InstanceInfo.DatabaseInfo dbInfoToClone : dbInfosToClone) {
            try {
                logger.info("Constructing offload recovery DatabaseInfo record for DB=" + dbInfoToClone.getName());
                // A failed clone is logged and that database is left out; the others are still
                // returned.
                dbInfoClone = mapper.readValue(mapper.writeValueAsString(dbInfoToClone), DiscoverResult.InstanceInfo.DatabaseInfo.class);
                dbInfoClone.getProtectionInfo().setSubPolicyType("OFFLOAD");
                clonedDbInfos.add(dbInfoClone);
            } catch (Exception e) {
                logger.warn("Failed to construct offload recovery DatabaseInfo record because of exception=" + e.getMessage());
            }
        }

        return clonedDbInfos;
    }
    
    /**
     * Looks up a volume through a fresh session, returning null on any failure; the finally block
     * closes the session on both the success and the failure path.
     */
    private StorageVolume getStorageVolume(StorageServer server, String volumeId){
    	
    	StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		
		try {
		
    		Storage storage = storageSession.getStorage(server.getStorageId());
        	StorageServer storageServer = storage.getStorageServer(server.getId());
    		StorageVolume volume = storageServer.getVolume(volumeId, null);
    		
    		return volume;
    		
		} catch (Exception e) {
			logger.error("Failed to get storage volume object for:( " + server.getName() 
					+ " ) reason:"+e.getMessage()); 
		} finally {
			storageSession.close();
		}
		
		return null;
    	
    }
    
    /**
     * Catalogs native NetApp records for servers of that type: volumes with snapshot ids,
     * snapshots linked to their volume, one vserver and one node info per volume processed. Two
     * short-lived provider sessions are opened per volume.
     */
    private void catalogNetAppData() {
        if(protectedVols == null){
            return;
        }
        
        String recoveryPointPk = recoveryPoint.getPrimaryKey();
        List<NetappNodeInfo> netappNodeInfos = new ArrayList<NetappNodeInfo>();
        List<NetappVolume> netappVolumes = new ArrayList<NetappVolume>();
        List<NetappSnapshot> netappSnapshots = new ArrayList<NetappSnapshot>();
        List<NetappVserver> netappVservers = new ArrayList<NetappVserver>();

        for(Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : protectedVols.entrySet()){
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
                // The server type is fixed per entry, so a non-NetApp server leaves its volume
                // loop on the first volume.
                if (!(storageServer instanceof NetAppStorageServer)) {
                    break;
                }
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                if (storageSnapshot == null || !(storageSnapshot instanceof NetAppStorageSnapshot)) {
                    continue;
                }
                NetappSnapshot netappSnapshot = ((NetAppStorageSnapshot)storageSnapshot).getSnapshot();
                // Sets the recovery point on the snapshot object from the volume info itself, not
                // on a copy.
                netappSnapshot.setRecoveryPoint(recoveryPointPk);
                if (netappSnapshot.getProviderNodeId() == null) {
                    netappSnapshot.setProviderNodeId(storageServer.getStorageId());
                }
                if (netappSnapshot.getHost() == null) {
                    netappSnapshot.setHost(volumeInfo.getHostName());
                }
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                if(!(storageVolume instanceof NetAppStorageVolume)){
                    continue;
                }
                NetAppStorageVolume netAppStorageVolume = (NetAppStorageVolume) storageVolume;
                NetappVolume netappVolume = netAppStorageVolume.getNetAppVolume().getVolume();
                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

                // Snapshotted volumes list the snapshot's primary key under snapshot ids, unlike
                // the generic step which uses storage snapshots.
                if (volumeInfo.isSnapshotted()){
                    String snapshotVersionUuid = netappSnapshot.getPrimaryKey();
                    protectionInfo.setSnapshotIds(new String[]{snapshotVersionUuid});
                }
                netappVolume.setProtectionInfo(protectionInfo);
                if (netappVolume.getProviderNodeId() == null) {
                    netappVolume.setProviderNodeId(storageServer.getId());
                }
                netappVolume.setProviderNodeId(storageServer.getStorageId());
                if (netappVolume.getSiteId() == null) {
                    netappVolume.setSiteId(storageServer.getSiteId());
                }
                netappVolume.setHost(volumeInfo.getHostName());
                netappVolumes.add(netappVolume);
                netappSnapshot.setParentPrimaryKey(netappVolume.getPrimaryKey());
                if (netappSnapshot.getSiteId() == null) {
                    netappSnapshot.setSiteId(storageServer.getSiteId());
                }
                // Keeps existing snapshot ProtectionInfo, as in the generic step.
                protectionInfo = netappSnapshot.getProtectionInfo();
                if (protectionInfo == null) {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    netappSnapshot.setProtectionInfo(protectionInfo);
                }
                netappSnapshots.add(netappSnapshot);
                NetappProvCtx providerCtx = null;
                try {
                    // A session failure stops the rest of this server's volumes, but the volume
                    // and snapshot already added are still persisted.
                    providerCtx = ((NetAppStorageServer)storageServer).getNetappProviderContext(((NetAppStorageServer)storageServer).getVserver());
                } catch (NetAppCreateSessionException e) {
                    logger.error("Failed to create NetApp session for storage server "+storageServer.getName()+"because of exception: " + e.getLocalizedMessage());
                    break;
                }
                NetappProvider provider = ((NetAppStorageServer)storageServer).getNetappProvider();
                NetappVserver vserver = provider.getVserver(providerCtx, netappSnapshot.getVserver());
                // The vserver session is destroyed right after the lookup, before a root session
                // is opened for node info.
                provider.DestroySession(providerCtx.getSession());
                netappVservers.add(vserver);
                try {
                    providerCtx = ((NetAppStorageServer)storageServer).getNetappProviderContext(null);
                } catch (NetAppCreateSessionException e) {
                    logger.error("Failed to create NetApp root node session because of exception: "+ e.getLocalizedMessage());
                    break;
                }
                // getNetappNodeInfo destroys the root session itself and may throw
                // XSBNotFoundException, which is not caught here and ends the pass.
                NetappNodeInfo netappNodeInfo = getNetappNodeInfo(provider, providerCtx.getSession());
                netappNodeInfos.add(netappNodeInfo);
            }
        }
        
        if(netappVolumes.size() > 0){
            catalogProviderObjects(netappVolumes);
            totalCatalogObjects += netappVolumes.size();
        }
        if(netappSnapshots.size() > 0) {
            catalogProviderObjects(netappSnapshots);
            totalCatalogObjects += netappSnapshots.size();
        }
        if(netappVservers.size() > 0) {
            catalogProviderObjects(netappVservers);
            totalCatalogObjects += netappVservers.size();
        }
        if(netappNodeInfos.size() > 0) {
            catalogProviderObjects(netappNodeInfos);
            totalCatalogObjects += netappNodeInfos.size();
        }
    }
    
    
    /**
     * Returns the only node when one is reported, or the first node typed "Cluster" on a cluster
     * session. An empty array, or several nodes with no Cluster entry, throws
     * XSBNotFoundException.
     */
    private NetappNodeInfo getNetappNodeInfo(NetappProvider netappProvider, NetappSession netappSession) {
        NetappNodeInfo[] nodeInfos = null;
        NetappProvCtx netappProvContext = null;

        try {
            netappProvContext = new NetappProvCtx(netappSession);
            netappProvContext.setExtendedInfo(true);
            nodeInfos = netappProvider.getSystemInfo(netappProvContext);
        } finally {
          // The session is destroyed in every case, even if fetching system info throws.
          netappProvider.DestroySession(netappSession);
        }
        if (nodeInfos == null) {
          throw new XSBNotFoundException("Netapp node not found...");
        }
        if (nodeInfos.length == 1) {
          return nodeInfos[0];
        }
        
        if (netappProvContext.getSession().isCluster()) {
          for (NetappNodeInfo node : nodeInfos) {
              if ((node.getNodeType() != null) && (node.getNodeType().equalsIgnoreCase("Cluster")))
            {
              return node;
            }
          }
        }
        throw new XSBNotFoundException("Netapp node not found...");
    }
    
    /**
     * Catalogs native IbmSvc records: volumes plus any mirror volume, flash copies linked to their
     * volume, consistency groups and one system info per server. Incremental flash copies also get
     * a separate record; mirror target systems from the job session are merged in.
     */
    private void catalogIbmSvcData() {
        if(protectedVols == null){
            return;
        }
        
        String recoveryPointPk = recoveryPoint.getPrimaryKey();

        List<IBMSVCSystemInfo> ibmNodes = new ArrayList<IBMSVCSystemInfo>();
        List<IBMSVCVolume> ibmVolumes = new ArrayList<IBMSVCVolume>();
        List<IBMSVCFlashCopy> ibmFlashCopies = new ArrayList<IBMSVCFlashCopy>();
        List<IBMSVCFCConsistGroup> ibmFCConsistencyGroups = new ArrayList<IBMSVCFCConsistGroup>();
        for(Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : protectedVols.entrySet()){
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
                // The server type is fixed per entry, so a non-IbmSvc server leaves its volume
                // loop at once; the later check then skips its system info.
                if (!(storageServer instanceof IbmSvcStorageServer)) {
                    break;
                }
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                if(storageSnapshot == null){
                    logger.error("Snapshot object is null....");
                    continue;
                }
                if (!(storageSnapshot instanceof IbmSvcStorageSnapshot)) {
                    continue;
                }
                IBMSVCFlashCopy ibmFlashCopy = ((IbmSvcStorageSnapshot)storageSnapshot).getFlashCopy();
                ibmFlashCopy.setRecoveryPoint(recoveryPointPk);
                if (ibmFlashCopy.getProviderNodeId() == null) {
                    ibmFlashCopy.setProviderNodeId(volumeInfo.getNodeId());
                }
                if (ibmFlashCopy.getHost() == null) {
                    ibmFlashCopy.setHost(volumeInfo.getHostName());
                }
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                if(!(storageVolume instanceof IbmSvcStorageVolume)){
                    continue;
                }
                IBMSVCVolume ibmVolume = ((IbmSvcStorageVolume)storageVolume).getIbmVolume();
                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);

                // As in the NetApp step, a snapshotted volume lists the flash copy's primary key
                // as its snapshot id.
                if (volumeInfo.isSnapshotted()){
                    String snapshotVersionUuid = ibmFlashCopy.getPrimaryKey();
                    protectionInfo.setSnapshotIds(new String[]{snapshotVersionUuid});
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
                // A mirror volume from the volume info is cataloged alongside the primary one.
                if (volumeInfo.getIbmSvcMirrorVolume() != null){
                	ibmVolumes.add(volumeInfo.getIbmSvcMirrorVolume());
                }
                ibmFlashCopy.setParentPrimaryKey(ibmVolume.getPrimaryKey());
                if (ibmFlashCopy.getSiteId() == null) {
                    ibmFlashCopy.setSiteId(storageServer.getSiteId());
                }
                protectionInfo = ibmFlashCopy.getProtectionInfo();
                if (protectionInfo == null) {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    ibmFlashCopy.setProtectionInfo(protectionInfo);
                }
                ibmFlashCopies.add(ibmFlashCopy);
                StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();
                // Volumes without an IbmSvc consistency group skip both the group record and the
                // incremental handling below.
                if(!(storageCG instanceof IbmSvcStorageConsistencyGroup)){
                    continue;
                }
                IBMSVCFCConsistGroup ibmCG = ((IbmSvcStorageConsistencyGroup) storageCG).getConsistencyGroup();
                ibmCG.setSiteId(storageServer.getSiteId());
                ibmCG.setHost(volumeInfo.getHostName());
                ibmCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                ibmCG.setProviderNodeId(volumeInfo.getNodeId());
                ibmFCConsistencyGroups.add(ibmCG); 

                //IncFc
               if(volumeInfo.isIncrementalSnasphsot()) {   
                   StorageVolume incStorageVolume = null;
                   try { 
                	   // The first failure to get the incremental volume is logged and retried
                	   // once; a second failure falls through to the outer handlers, which log and
                	   // skip only the incremental record.
                	   try {
                		   // try to get inc volume, retry once on failure
                		   incStorageVolume = storageSnapshot.getIncVolume();
                	   } catch (Exception e) {
                		   logger.info("Failed to get inc volume reason " + e.getLocalizedMessage());
                		   logger.info("Retrying to get inc volume ...");
                		   incStorageVolume = storageSnapshot.getIncVolume();
                	   }
                       IBMSVCVolume incVolume = ((IbmSvcStorageVolume)incStorageVolume).getIbmVolume();                            
                       StorageSnapshot incInteralSnapshot = storageSnapshot.getIncrementalSnapshot();                            
                       IBMSVCFlashCopy incFlashCopy = ((IbmSvcStorageSnapshot)incInteralSnapshot).getFlashCopy();                            
                       // The incremental record is keyed by the internal incremental flash copy
                       // and points back to the source volume of the main flash copy.
                       setIncFcVolumeInfo(incVolume, jobId, incFlashCopy.getPrimaryKey(),
                       						ibmFlashCopy.getSourceVolumeId(), storageServer.getName(), volumeInfo.getNodeId());
                   } catch (StorageConnectionException | StorageSnaspshotGetException e){
                       logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
                   }
     	           catch (Exception e){
     	               logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
     	               logger.info("reason:::::: "+ e);
     	           }
               }
               
            }
            if (!(storageServer instanceof IbmSvcStorageServer)) {
                continue;
            }

            try {
                // A connection failure only drops this server's system info record; its volumes
                // and flash copies are still persisted.
                IBMSVCSystemInfo ibmSystemInfo = ((IbmSvcStorageServer) storageServer).getSystemInfo();
                ibmSystemInfo.setIoGroup(((IbmSvcStorageServer) storageServer).getIoGroup());
                ibmSystemInfo.setProviderNodeId(storageServer.getId());
                ibmSystemInfo.setName(storageServer.getName());
                ibmNodes.add(ibmSystemInfo);
            } catch (StorageConnectionException e) {
                logger.error("Failed to get system info for server :"+storageServer.getName());
            }
        }
        List<IBMSVCSystemInfo> mirrorTargetSystems = (List<IBMSVCSystemInfo>) taskContext.getJobsessionContext()
						.getProperty("JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS");
        if (mirrorTargetSystems != null){
        	for(IBMSVCSystemInfo systemInfo : mirrorTargetSystems){
        		boolean found = false;
        	    for(IBMSVCSystemInfo node : ibmNodes){
        	        // Compared case-insensitively, so a target system with key "sysa" is not added
        	        // when node "SYSA" is already listed.
        	        if(systemInfo.getPrimaryKey().equalsIgnoreCase(node.getPrimaryKey())){
        	          found = true;
        	          break;
        	        } 
        	    }
        	    if (found)
        	    	continue;
        	    ibmNodes.add(systemInfo);
        	  }
        } 
        if(ibmNodes.size() > 0){
            catalogProviderObjects(ibmNodes);
            totalCatalogObjects += ibmNodes.size();
        }
        if(ibmVolumes.size() > 0) {
            catalogProviderObjects(ibmVolumes);
            totalCatalogObjects += ibmVolumes.size();
        }
        if(ibmFlashCopies.size() > 0) {
            catalogProviderObjects(ibmFlashCopies);
            totalCatalogObjects += ibmFlashCopies.size();
        }
        if(ibmFCConsistencyGroups.size() > 0) {
            catalogProviderObjects(ibmFCConsistencyGroups);
            totalCatalogObjects += ibmFCConsistencyGroups.size();
        }
        
    }

    /**
     * Wraps one object in an array and persists it with the given host, provider node id and this
     * pass's session id; null objects are ignored.
     */
    private <T extends DTOProviderBase> void catalogProviderObject(String host, String providerNodeId, T object){
        if(object == null){
            return;
        }
        DTOProviderBase[] objArray = {object};
        catalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);

    }

    private <T extends DTOProviderBase> void catalogProviderObject(T object){
        if(object == null){
            return;
        }
        catalogProviderObject(null, null, object);
    }

    /**
     * Persists a whole list in one call; null or empty lists are ignored, so callers need not
     * check before calling.
     */
    private <T extends DTOProviderBase> void catalogProviderObjects(String host, String providerNodeId, List<T> objectList){
        if(objectList == null || objectList.size() == 0){
            return;
        }
        DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
        catalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
    }
    
    private <T extends DTOProviderBase> void catalogProviderObjects(List<T> objectList){
        if(objectList == null || objectList.size() == 0){
            return;
        }
        catalogProviderObjects(null, null, objectList);
    }


    /**
     * Creates the pass's recovery point from the policy snapshot and persists it first, so later
     * ProtectionInfo can reference its key.
     */
    private void createAndCatalogRecoveryPoint(){
        recoveryPoint = new RecoveryPoint();
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryPoint.setPolicyName(policyDTO.getName());
        recoveryPoint.setPolicyId(policyDTO.getId());
        recoveryPoint.setPolicyType(policyDTO.getType());
        String subPolicyName = getSubPolicyName();
        recoveryPoint.setSubPolicyName(subPolicyName);
        recoveryPoint.setName(policyDTO.getName());
        // The key is derived from two strings, e.g. policy "Gold" with id "1003", type "snapshot"
        // and session 42 give "Gold1003" and "snapshot42".
        String recoveryPointPk = GuidGenerator.generateGUID((policyDTO.getName() + policyDTO.getId()), (policyDTO.getType() + sessionId));
        recoveryPoint.setPrimaryKey(recoveryPointPk);
        catalogProviderObject(recoveryPoint);
        totalCatalogObjects++;
    }

    private void setSubPolicyNameAndType(ProtectionInfo protectionInfo){
        protectionInfo.setSubPolicyName(subPolicyName);
        protectionInfo.setSubPolicyType(subPolicyType);
    }


    private String getSubPolicyName(){
        return subPolicyName;
    }
    
    /**
     * Builds the incremental flash-copy record mapping this job id to the sub-policy name and,
     * when the policy name is set, to the policy name; the job id list has exactly one entry.
     */
    private void setIncFcVolumeInfo(IBMSVCVolume incVolume, String jobId, String incFcPk, String sourceVolumePk, String storageServerName, String nodeId){
        Map<String, String> newJobIdAndPolName = new HashMap<String, String>();
        Map<String, String> newJobIdAndSubPolicyName = new HashMap<String, String>();
        newJobIdAndSubPolicyName.put(jobId, subPolicyName);
        
        IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume(); 
        ibmIncFcVol.setVolumeName(incVolume.getName());
        ibmIncFcVol.setIncVolumePk(incVolume.getPrimaryKey());
        ibmIncFcVol.setNodeName(storageServerName);
        ibmIncFcVol.setNodeId(nodeId);
        //create array of size 1
        ibmIncFcVol.setPolicy_jobIds(new String[] {jobId});
        ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
        ibmIncFcVol.setPrimaryKey(incFcPk);
        ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);
        if(policyName != null){
            newJobIdAndPolName.put(jobId, policyName);
            ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
        }
        catalogIBMIncFCVolume(ibmIncFcVol);
    }
    
    /**
     * Any existing record for the same volume name and job id is deleted first, so a repeated run
     * in one job replaces the record.
     */
    private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcVol){ 
       updateIbmIncInfoAlreadyCataloged(incFcVol);
       // This overload takes no session id, and the storage server name stored as node name is
       // passed in second position.
       catalogProviderContext.persistProviderObjects(null, incFcVol.getNodeName(), new IBMIncFlashCopyVolume[]{incFcVol});
    }
    
  private void updateIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol){
    List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", incFcVol.getVolumeName());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId); 
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    // The query only serves to learn whether a match exists; the delete below applies the same
    // filter to remove all matches.
    List<IBMIncFlashCopyVolume> incFcInfo = catalogProviderContext.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEONLY.name());
    if (incFcInfo != null && !incFcInfo.isEmpty()) {
        catalogProviderContext.delete(new IBMIncFlashCopyVolume(), filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());
    }
  }

}
