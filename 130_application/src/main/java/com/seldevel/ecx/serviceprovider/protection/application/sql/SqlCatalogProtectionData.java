/*
 * Writes the results of a SQL database protection job into the catalog. catalogProtectionData
 * pulls the job-session properties into fields through init. It then decides, database by
 * database, whether each one is protected: virtual-machine databases are checked first, then
 * physical or all-pRDM servers. Next it prints, purges logs and creates or reuses a recovery
 * point, whose primary key every later ProtectionInfo refers to. After that it persists, in a
 * fixed order, backup metadata, VSS manifest blobs, the application objects, and the generic,
 * IbmSvc, IbmSvc2 and NetApp storage objects. The protected flags and error messages set on the
 * shared DatabaseInfo and disk objects are read back by the later steps, and totalCatalogObjects
 * collects the counts for the closing message.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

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
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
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
import com.syncsort.dp.xsb.commons.UserContext;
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
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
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

import java.io.File;
import java.io.FileInputStream;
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

/**
 * Prototype scope gives each injection its own instance, so the per-run fields below are not
 * shared with other protection runs that obtain their own bean.
 */
@Component
@Scope("prototype")
public class SqlCatalogProtectionData
{
    private static final Logger logger = LoggerFactory.getLogger(SqlCatalogProtectionData.class);
    /**
     * Set at the start of catalogProtectionData. Every property lookup, user context and policy
     * snapshot comes from its job-session context.
     */
    private TaskContext taskContext;
    /**
     * Running count of persisted objects, added to right after each persist call and reported by
     * catalogObjectsEndMessage. It starts at zero for each new instance.
     */
    private int totalCatalogObjects = 0;
    /**
     * Assigned in createAndCatalogRecoveryPoint. Every later cataloging step reads its primary
     * key, so it is null until that step has run.
     */
    private RecoveryPoint recoveryPoint;
    /**
     * Passed to every persistProviderObjects call that takes a session id. It also forms part of
     * the backup metadata names and of the inputs to the recovery point key.
     */
    private long sessionId;
    /**
     * Read from the "catalogProvider" session property. All persist, query and delete calls in
     * this class go through it.
     */
    private ProtectionCatalogProviderContext catalogProviderContext;
    /**
     * Stays null when the job session has no source-VM property. In that case
     * findProtectedDatabasesVirtual returns at once.
     */
    private Map<String, Set<SourceVmInfo>> databaseSourceVms;
    /**
     * Maps each application server to its selected databases. Nearly every phase iterates this map
     * and reads or changes the flags on its DatabaseInfo objects.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
    private long protectionTime;
    private String policyName;
 /**
  * Keyed by instance primary key, which catalogApplicationData takes from each discovered
  * database's parent primary key.
  */
 private Map<String, DiscoverResult.InstanceInfo> appInstances;
  /**
   * Keyed by database group primary key, as found on each discovered database.
   */
  private Map<String, DatabaseGroupInfo> databaseGroups;
  /**
   * Each entry becomes one BackupMetaData object whose primary key is the entry's key.
   */
  private Map<String,Map> backupMetadata;
  /**
   * Storage volumes snapshotted by the job, grouped by storage server. When it is null, every
   * storage cataloging step and the CIFS log destination step are skipped.
   */
  private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols;
  private SWFPolicyInfo swfPolicyInfo;
  private String jobId;
  /**
   * Keyed by application server URL, the same URL used for the databasesToProtect keys.
   */
  private Map<String, Set<Volumes.Volume>> databasesVolumesToProtect;
  /**
   * Filled by catalogApplicationData and read by catalogCommonStorageData, so the application step
   * has to run first for any LUN to be cataloged.
   */
  private Set<StorageLun> lunsToCatalog=new HashSet<>();
  /**
   * Snap labels used in place of a volume's own labels when its sub-policy type contains "MIRROR".
   */
  private List<String> globalMirrorSnapLabels;
  /**
   * Offloaded consistency-group snapshots with their member snapshots. Snapshots are matched to
   * catalog snapshots by name when the offload records are built.
   */
  private HashMap<StorageConsistencyGroupSnapshot,List<StorageSnapshot>> offloadedCGSnapMap;
  /**
   * Replaced, not merged, by catalogApplicationData for each server that has discovered databases.
   * createOffloadDatabaseInfos later searches it for databases to clone.
   */
  private Set<DiscoverResult.InstanceInfo.DatabaseInfo> preservedDiscoverDatabases = new HashSet<DiscoverResult.InstanceInfo.DatabaseInfo>();
  
  @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private DisksResolver disksResolver;
    @Autowired
    private BlobDAO blobDAO;
    @Autowired
    private SqlLogBackupHandler logBackupHandler;
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
    
    @Autowired
    private StorageSessionFactory storageFactory;
    
    @Autowired
    private CatalogCondense catalogCondense;
    /**
     * Passes the same updater to the two collaborators that report progress and log-backup
     * results.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater)
    {
        this.messageUtils.setStatusUpdater(statusUpdater);
        this.logBackupHandler.setStatusUpdater(statusUpdater);
    }
    
    /**
     * Runs the whole cataloging pass. Each later step depends on the fields set by init and on the
     * protected flags decided before the first catalog message is sent.
     */
    public void catalogProtectionData(TaskContext context, long sessionId)
    {
        this.taskContext = context;
        this.sessionId = sessionId;
        // Has to come first, because every following step reads the fields that init fills from
        // the job session.
        init();
        
        // The CIFS step walks protectedVols, so it runs only when storage volumes were
        // snapshotted. It also has to run before the protection decisions that read the log
        // destination.
        if (this.protectedVols != null) {
          setPhysicalCifsLogDestination();
        }
        // Sets the database and disk protected flags and error messages. The prints, VSS
        // cataloging, ProtectionInfo building and the final task status all read them.
        findProtectedDatabases();
        printProtectedDatabaseDetails();
        printUnProtectedDatabaseDetails();
        // Hands the databases to the log backup handler for its purge step.
        autoPurgeLogs();
        
        this.messageUtils.catalogObjectsBeginMessage();
        // Must come before any catalog step below, since they all read recoveryPoint's primary
        // key.
        createAndCatalogRecoveryPoint();
        
        catalogBackupMetaData();
        // Runs before catalogApplicationData so each protected database already carries its VSS
        // blob key when its ProtectionInfo is built.
        catalogVssMetaData();
        // Also fills lunsToCatalog and preservedDiscoverDatabases. catalogCommonStorageData, which
        // follows, reads both.
        catalogApplicationData();
        catalogCommonStorageData();
        catalogIbmSvcData();
        catalogIbmSvc2Data();
        catalogNetAppData();
        this.messageUtils.catalogObjectsEndMessage(this.totalCatalogObjects);
        // Condensing runs only after every object of this pass has been persisted.
        this.catalogCondense.condenseCatalog(context);
        // The task status is derived from the protected flags and error messages gathered above.
        setTaskStatus();
    }
    
    /**
     * Copies job-session properties into fields using unchecked casts. A property that is absent
     * becomes null, apart from the source VMs and protection time, which are handled explicitly.
     */
    private void init()
    {
        this.policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();
        this.catalogProviderContext = 
        		(ProtectionCatalogProviderContext)this.taskContext.getJobsessionContext().getProperty("catalogProvider");
       

        this.databasesToProtect = ((Map)this.taskContext.getJobsessionContext()
          .getProperty("JOB_CONTEXT_SOURCE_DATABASES"));

        this.databasesVolumesToProtect = ((Map)this.taskContext.getJobsessionContext()
          .getProperty("JOB_CONTEXT_SOURCE_DATABASE_VOLUMES"));
        this.appInstances = ((Map)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES"));

        this.databaseGroups = ((Map)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_DATABASE_GROUPS"));
        this.protectedVols = ((Map)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS"));
        this.globalMirrorSnapLabels = ((List)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_MIRROR_LABELS"));
        
        this.swfPolicyInfo = ((SWFPolicyInfo)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO"));
        this.jobId = this.taskContext.getJobsessionContext().getJobId();
        this.backupMetadata = ((Map)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_BACKUP_METADATA"));
        Object objSourceVms = this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
        if (objSourceVms != null) {
            this.databaseSourceVms = ((Map)objSourceVms);
        }
        Object objProtectionTime = this.taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
        // Uses the stored application protection time when present. Otherwise it falls back to the
        // current clock, so every ProtectionInfo of this run shares one timestamp.
        this.protectionTime = (objProtectionTime == null ? System.currentTimeMillis() : ((Long)objProtectionTime).longValue());
        this.offloadedCGSnapMap = ((HashMap)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_OFFLOADED_SNAPSET"));
    }
    
    private void autoPurgeLogs()
    {
        this.logBackupHandler.autoPurgeLogs(this.databasesToProtect, this.taskContext);
    }
    
    /**
     * The virtual check runs before the physical one. Each only handles servers of its own kind,
     * except virtual servers whose disks are all pRDMs, which the physical check also takes.
     */
    private void findProtectedDatabases()
    {
        findProtectedDatabasesVirtual();
        findProtectedDatabasesPhysical();
    }
    
    /**
     * Decides protection for databases on physical servers and on virtual servers whose database
     * disks are all pRDMs. A disk is protected when its storage volume was snapshotted. A database
     * is protected when its agent snapshot succeeded, any selected log backup is configured with a
     * usable log destination, and all its disks are protected; each failure appends a message to
     * the database.
     */
    private void findProtectedDatabasesPhysical()
    {
        UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : this.databasesToProtect.entrySet())
        {
            ApplicationServerInfo appServerInfo = entry.getKey();
            Set<DatabaseInfo> dbs = (Set)entry.getValue();
            
            AppServer appServer = this.appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
            // Other virtual servers are left to findProtectedDatabasesVirtual, which already ran.
            if ((!ApplicationProtectionUtils.isAppServerPhysical(appServer)) && 
              (!this.appProtectionUtils.isVirtualWithAllpRdms(appServer, dbs))) {
              continue;
            }
            for (DatabaseInfo db : dbs) {
              // A failed agent snapshot stops all checks for this database, so it is never marked
              // protected here.
              if (!db.isAgentSnapshotSuccess())
              {
                db.appendToLastErrorMessage("Database snapshot failed");
              }
              else
              {
                Set<DatabaseInfo.DBDiskInfo> disks = db.getDisks();
                // A null disk set stops the checks. An empty set passes them and leads to a
                // protected database, because the all-disks loop below has nothing to reject.
                if (disks == null)
                {
                  db.appendToLastErrorMessage("There are no disks for the database");
                }
                else
                {
                  for (DatabaseInfo.DBDiskInfo disk : disks)
                  {
                    DatabaseInfo.StorageControllerAndVolume controllerAndVolume = disk.getStorageControllerAndVolume();
                                
                    
                    // Each missing link in disk, controller/volume, volume info and snapshotted
                    // state adds a message, and the disk is left unprotected.
                    if (controllerAndVolume == null)
                    {
                      db.appendToLastErrorMessage("No storage controller/volume for the database disk");
                    }
                    else
                    {
                    
                      DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
                      if (volumeInfo == null)
                      {
                        db.appendToLastErrorMessage("No storage volume info for the database disk");
                      }
                      else
                      {
                                    
                        if (volumeInfo.isSnapshotted())
                        {  
                          disk.setProtected(true);
                            }
                        else
                        
                        {
                          db.appendToLastErrorMessage("Volume is not snapshotted");
                          }
                          }   }}
                  // Each continue in the log destination branch skips the final marking below, so
                  // a log backup failure keeps the database unprotected even when all data disks
                  // are protected.
                  if (db.isLogBackupSelected())
                  {
                    if (!db.isLogBackupEnabled())
                    {
                      db.appendToLastErrorMessage("Configuring log backup failed");
                      continue;
                    }
                    else
                    {
                    
                      DatabaseInfo.DBDiskInfo logDestDisk = db.getLogDestinationDisk();
                                
                      if (logDestDisk == null)
                      {
                        db.appendToLastErrorMessage("Failed to find a log destination volume");  
                        continue;
                        }
                      else
                      {
                                
                      
                      
                      DatabaseInfo.StorageControllerAndVolume controllerAndVolume = logDestDisk.getStorageControllerAndVolume();
                                
                      if (controllerAndVolume == null)
                      {
                        db.appendToLastErrorMessage("Failed to protect log destination volume");
                        continue;
                      }
                      else
                      {
                      
                        DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
                        if (volumeInfo == null)
                        {
                          db.appendToLastErrorMessage("Failed to protect log destination volume");
                          continue;
                                }
                                else
                                {
                                   
                                // The log destination disk is marked protected only when its
                                // volume was snapshotted. The volume key is recorded on the
                                // discovered database either way.
                                if (volumeInfo.isSnapshotted())
                                {
                                    logDestDisk.setProtected(true);
                                    }
                                  db.getDiscoverDbInfo().setLogDestinationVolumePk(
                                     volumeInfo.getStorageVolume().getId());
                                }}}}}
                  // Marks the database protected first, then reverts it at the first unprotected
                  // disk. For example, with disks A (snapshotted) and B (not), the result is
                  // false, and B's own error message, when it has one, is appended after "Volume
                  // is not snapshotted".
                  db.setProtected(true);
                    
                  for (DatabaseInfo.DBDiskInfo dbDisk : disks)
                  {
                    if (!dbDisk.isProtected())
                    {
                      db.setProtected(false);
                      String message = dbDisk.getLastErrorMessage();
                      if (message == null) {
                        break;
                      }
                      db.appendToLastErrorMessage(message); break;
                    }
                  }
                }
              }
            }
          }
        }
          
    
    /**
     * For databases on non-physical servers, finds the protected storage volume behind a CIFS
     * remote log destination. It then records that volume's catalog key and the remote path on the
     * discovered database info. Databases without discovered info or VM info are skipped.
     */
    private void setPhysicalCifsLogDestination() {
      UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
      for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : this.databasesToProtect.entrySet())
      {
        ApplicationServerInfo appServerInfo = entry.getKey();
        AppServer appServer = this.appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
        if (!ApplicationProtectionUtils.isAppServerPhysical(appServer)) {
          Set<DatabaseInfo> dbs = (Set)entry.getValue();
          for (DatabaseInfo db : dbs) {
            if (db.getDiscoverDbInfo() == null) {
              continue;
            }
            if (db.getDiscoverDbInfo().getVmInfo() == null) {
              continue;
            }
            // A selected log backup that failed to configure is recorded here and no destination
            // is looked up.
            if ((db.isLogBackupSelected()) && (!db.isLogBackupEnabled())) {
              db.appendToLastErrorMessage("Configuring log backup failed");
            }
            else
            {
              DatabaseInfo.RemoteLogDestintionDetails rldd = db.getRemoteLogDestinationDetails();
             // Works only when a remote destination exists, some volumes were protected and a CIFS
             // server is named.
             if ((rldd != null) && (!this.protectedVols.isEmpty()) && (rldd.getCifsServer() != null))
              {
                StorageServer cifsStorageServer = rldd.getCifsStorageServer();
                for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
                {
                  // Looks only at volumes of the storage server that serves the CIFS share, and
                  // compares each one against the destination's volume info with equals.
                  if (cifsStorageServer.equals(volEntry.getKey())) {
                  Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
                 for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
                  if (volumeInfo.equals(rldd.getCifsVolumeInfo())) {
                              
                    logger.info("Log backup destination for instance=" + db.getInstance() + " uses CIFS volume=" + 
                                                volumeInfo.getHostName() + "::" + volumeInfo.getName());
                   StorageVolume stVol = volumeInfo.getStorageVolume();
                    db.getDiscoverDbInfo().setLogDestinationVolumePk(
                                           stVol.getCatalogObject().getPrimaryKey());
                 db.getDiscoverDbInfo()
                         .setLogDestinationVolumeRemotePath(db.getLogDestinationVolumeRemotePath());
                                            // Leaves the volume loop at the first match. The outer
                                            // loop still goes on to the remaining server entries.
                                            break;
                                        }}}}}}}}}}
    
    
    private void OLDER_setPhysicalCifsLogDestination() {
      UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
      for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : this.databasesToProtect.entrySet())
      {
        ApplicationServerInfo appServerInfo = entry.getKey();
        AppServer appServer = this.appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
        if (!ApplicationProtectionUtils.isAppServerPhysical(appServer)) {
          Set<DatabaseInfo> dbs = (Set)entry.getValue();
          for (DatabaseInfo db : dbs) {
            if (db.getDiscoverDbInfo() == null) {
              continue;
            }
            if (db.getDiscoverDbInfo().getVmInfo() == null) {
              continue;
            }
            if ((db.isLogBackupSelected()) && (!db.isLogBackupEnabled())) {
              db.appendToLastErrorMessage("Configuring log backup failed");
            }
            else
            {
              DatabaseInfo.RemoteLogDestintionDetails rldd = db.getRemoteLogDestinationDetails();
             if ((rldd != null) && (!this.protectedVols.isEmpty()) && (rldd.getCifsServer() != null))
              {
                for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
                {
                  Set<DatabaseInfo.VolumeInfo> volumeInfos = volEntry.getValue();
                 for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
                  String[] pathParts = rldd.getPath().substring(2).split("\\\\");
                   if ((rldd.getCifsServer().toLowerCase().equals(volumeInfo.getHostName().toLowerCase())) && (pathParts[1].equals(volumeInfo.getName())))
                   
                    {
                   StorageVolume stVol = volumeInfo.getStorageVolume();
                    db.getDiscoverDbInfo().setLogDestinationVolumePk(
                        stVol.getCatalogObject().getPrimaryKey());
                 break;
                   }}}}}}}}}
    
    
    /**
     * Decides protection for databases on virtual servers from the result of the VM snapshot. A
     * database is protected when its VM's manifest check passed, any selected log backup was
     * configured, and its disks were resolved to virtual disks. The storage-system UDMP case skips
     * the resolution check.
     */
    private void findProtectedDatabasesVirtual()
    {
        if (this.databaseSourceVms == null) {
            return;
        }
        Map<String, SourceVmInfo> vmsMap = new HashMap<String, SourceVmInfo>();
        // Checks every source VM's manifest before indexing by UUID, so a VM that fails the check
        // is already unprotected when its databases are looked up.
        for (Map.Entry<String, Set<SourceVmInfo>> entry : this.databaseSourceVms.entrySet())
        {
            Set<SourceVmInfo> vms = (Set)entry.getValue();
            for (SourceVmInfo vm : vms)
            {
                verifySnapshotManifestFile(vm);
                
                
                // A VM UUID that appears under more than one key keeps the entry put last.
                vmsMap.put(vm.getUuid(), vm);
            }
        }
        UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : this.databasesToProtect.entrySet())
        {
            ApplicationServerInfo appServerInfo = entry.getKey();
            AppServer appServer = this.appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
            // Physical servers are handled by findProtectedDatabasesPhysical.
            if (ApplicationProtectionUtils.isAppServerPhysical(appServer)) {
                continue;
            }
            Set<DatabaseInfo> dbs = (Set)entry.getValue();
            for (DatabaseInfo db : dbs)
            {
            	if (db.getDiscoverDbInfo() == null) {
                    continue;
                }

                
                if (db.getDiscoverDbInfo().getVmInfo() == null)
                {
                    continue;  
                }
                String vmUUid = db.getDiscoverDbInfo().getVmInfo().getUuid();
                SourceVmInfo dbVm = vmsMap.get(vmUUid);
                // Databases whose VM was not among this job's source VMs are left unchanged, with
                // no error message.
                if (dbVm == null) {
                    continue;
                }
                db.setSourceVmInfo(dbVm);
                // The VM's own failure message, such as a missing or small manifest, becomes the
                // database's error.
                if (!dbVm.isProtected())
                {
                    db.appendToLastErrorMessage(dbVm.getLastErrorMessage());

                } else if ((db.isLogBackupSelected()) && (!db.isLogBackupEnabled())) {
                    db.appendToLastErrorMessage("Configuring log backup failed");
                }
                else
                {
                    SourceVmInfo logDestVm = dbVm;
                    
                    DatabaseInfo.RemoteLogDestintionDetails remoteLogDestDetails = db.getRemoteLogDestinationDetails();
                    
                    // True when a remote log destination has a path but no destination VM UUID.
                    // For example, a share path with a null VM UUID selects the branch that
                    // resolves only the database disks.
                    boolean storageSystemUdmp = false;
                     if ((remoteLogDestDetails != null) && (remoteLogDestDetails.getLogDestinationVmuuid() == null)) {
                       if (remoteLogDestDetails.getPath() != null) {
                         storageSystemUdmp = true;
                         }}
                    if (!storageSystemUdmp)
                    {
                    
                   
                         if (remoteLogDestDetails != null)
                        {
                            String logDestVmUuid = remoteLogDestDetails.getLogDestinationVmuuid();
                            // The destination VM is looked up among this job's source VMs. When it
                            // is not found, a null is logged and still passed to the resolver.
                            logDestVm = vmsMap.get(logDestVmUuid);
                            if (logDestVm == null) {
                                logger.error("Failed to find the log destination virtual machine");
                            }
                            
                        }
                        this.disksResolver.resolveDatabaseDisksAndLogDestination(db, dbVm, logDestVm);
                        // Only a full resolution of database disks to virtual disks counts as
                        // protected on this branch.
                        if (!db.isAllDisksReolved())  {
                            db.appendToLastErrorMessage("Failed to resolve database disks to virtual disks");
                        }
                        else
                        {
                    
                            db.setProtected(true);
                        
                             logger.info("Database " + db.getName() + " is protected on vm " + dbVm.getName());
                              
                // Stores the VM's manifest path on the database. catalogVssMetaData later catalogs
                // each distinct path once.
                final String vssMetadataFile = dbVm.getVmSnapshotManifestFile();
                    
                            
                db.setVssMetatdataFile(vssMetadataFile);

                Set<DatabaseInfo.DBDiskInfo> disks = db.getDisks();
                // Every disk of the database is marked protected and takes the VM's sub-policy,
                // because the VM snapshot covers all of them.
                for (DatabaseInfo.DBDiskInfo disk : disks)
                {
                disk.setProtected(true);
                disk.setSubPolicyName(dbVm.getSubPolicyName());
                disk.setSubPolicyType(dbVm.getSubPolicyType());
                disk.setSubPolicySubType(dbVm.getSubPolicySubType());
                    }
                }}
            else
                {
                    // In the storage-system log destination branch the database is marked
                    // protected right after resolving its disks, without checking that all were
                    // resolved.
                    this.disksResolver.resolveDatabaseDisks(db, dbVm);
                               db.setProtected(true);
                           

                               logger.info("Database " + db.getName() + " is protected on vm " + dbVm.getName());

                               final String vssMetadataFile = dbVm.getVmSnapshotManifestFile();

                               db.setVssMetatdataFile(vssMetadataFile);

                               Set<DatabaseInfo.DBDiskInfo> disks = db.getDisks();
                               for (DatabaseInfo.DBDiskInfo disk : disks)
                               {
                                   disk.setProtected(true);
                                   disk.setSubPolicyName(dbVm.getSubPolicyName());
                                   disk.setSubPolicyType(dbVm.getSubPolicyType());
                                   disk.setSubPolicySubType(dbVm.getSubPolicySubType());
                               }
                }  }
            }
        }
    }
    
    
    /**
     * Marks the VM unprotected and appends an explanation when its snapshot manifest is missing
     * from the VM info, missing on disk, or under 1024 bytes. A manifest that passes all three
     * checks leaves the protected flag as it was.
     */
    private void verifySnapshotManifestFile(SourceVmInfo vm)
    {
        String manifestFile = vm.getVmSnapshotManifestFile();
        
        
        String message;
        if (manifestFile == null)
        {
            vm.setProtected(false);
            message = "There is no manifest file for vm " + vm.getName() + ". Please check the vm from vSphere client and make sure the latest VMware tools is running.";
            

            logger.error(message);
           vm.appendToLastErrorMessage(message);
            
            vm.setProtected(false);
            return;
        }
        File file = new File(manifestFile);
        if (!file.exists())
        {
            message = "Manifest file " + manifestFile + "for vm " + vm.getName() + " does not exist.";
            logger.error(message);
            vm.appendToLastErrorMessage(message);
            
            vm.setProtected(false);
            return;
        }
        long fileSize = file.length();
        logger.info("Manifest file " + manifestFile + " size is " + fileSize);
        // For example, an 800-byte manifest fails here and gets two messages: the consistency
        // warning and the disk.EnableUUID hint. Files of 1024 bytes or more pass.
        if (fileSize < 1024L)
        {
            

            message = "Size of manifest file " + manifestFile + " for vm " + vm.getName() + " is only " + fileSize + " bytes. Snapshot is considered not application consistent.";
            

            logger.error(message);
            vm.appendToLastErrorMessage(message);
            message = "Solution: disk.EnableUUID is set for \"false\", go to your virtual machine and set for \"true\"";
            
                logger.error(message);
            vm.appendToLastErrorMessage(message);
            vm.setProtected(false);
            return;
        }
    }
    
/**
 * Builds one BackupMetaData per entry of the job's metadata map and persists them in one call. The
 * counter takes the map's iteration order.
 */
private void catalogBackupMetaData()
  {
    if (this.backupMetadata == null || this.backupMetadata.size()==0) {
      return;
    }
    List<BackupMetaData> backupMetadataToCatalog = new ArrayList<BackupMetaData>();
    
    int index = 0;
    for (Map.Entry<String, Map> metaDataEntry : this.backupMetadata.entrySet())
    {
    
       String key = metaDataEntry.getKey();
        Map metadataMap = metaDataEntry.getValue();

        BackupMetaData metaData = new BackupMetaData();
        // Names are 1-based. For example, policy "P" in session 42 with two entries gives "P_42_1"
        // and "P_42_2".
        String metaDataName = this.policyName + "_" + this.sessionId + "_" + (index + 1);
        metaData.setName(metaDataName);
        metaData.setMetadata(metadataMap);
        metaData.setPrimaryKey(key);
        metaData.setSessionId(this.sessionId);

        backupMetadataToCatalog.add(metaData);
        index++;
      }
    catalogProviderObjects(backupMetadataToCatalog);
    this.totalCatalogObjects += backupMetadataToCatalog.size();
  }
    
  /**
   * Wraps one object in an array for the batch persist call. A null object is ignored, so callers
   * can pass optional objects directly.
   */
  private <T extends DTOProviderBase> void catalogProviderObject(String host, String providerNodeId, T object)
 {
    if (object == null) {
      return;
    }
    
    DTOProviderBase[] objArray = { object };
    this.catalogProviderContext.persistProviderObjects(host, providerNodeId, this.sessionId, objArray);
  }
  
  /**
   * Persists with a null host and provider node id.
   */
  private <T extends DTOProviderBase> void catalogProviderObject(T object){
    if (object == null) {
      return;
    }
   
    catalogProviderObject(null, null, object);
     }
  
  
  
  /**
   * Skips null or empty lists, so no persist call is made with an empty batch.
   */
  private <T extends DTOProviderBase> void catalogProviderObjects(String host, String providerNodeId, List<T> objectList)
  {
    if ((objectList == null) || (objectList.size() == 0)) {
      return;
    }
    
    DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
    this.catalogProviderContext.persistProviderObjects(host, providerNodeId, this.sessionId, objArray);
  }
  
  private <T extends DTOProviderBase> void catalogProviderObjects(List<T> objectList)
  {
    if ((objectList == null) || (objectList.size() == 0)) {
      return;
    }
    
    catalogProviderObjects(null, null, objectList);
  }
  
  
  /**
   * Reuses the recovery point that VM protection put in the job session, if there is one. That
   * case is neither persisted nor counted here. Otherwise it builds a new recovery point from the
   * policy snapshot and persists it.
   */
  private void createAndCatalogRecoveryPoint()
  {
    Object objRecoveryPoint = this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT");
    if ((objRecoveryPoint != null) && ((objRecoveryPoint instanceof RecoveryPoint)))
    {
      this.recoveryPoint = ((RecoveryPoint)objRecoveryPoint);
    }
    else
    {
      this.recoveryPoint = new RecoveryPoint();
      EndeavourPolicyDTO policyDTO = this.taskContext.getJobsessionContext().getPolicySnapshot();
      this.recoveryPoint.setPolicyName(policyDTO.getName());
      this.recoveryPoint.setPolicyId(policyDTO.getId());
      this.recoveryPoint.setPolicyType(policyDTO.getType());
      this.recoveryPoint.setName(policyDTO.getName());
      // The key is generated from the policy name plus id and from the policy type plus this
      // session id.
      String recoveryPointPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(), policyDTO.getType() + this.sessionId);
      this.recoveryPoint.setPrimaryKey(recoveryPointPk);
      
      catalogProviderObject(this.recoveryPoint);
      this.totalCatalogObjects += 1;
    }
  }
    
    /**
     * For each application server, tags the discovered databases, their disks and volumes with
     * ProtectionInfo. It then persists the server's instances, database groups, databases, disks,
     * volumes and application server info. Disk ProtectionInfo is built first, then aggregated per
     * database and per volume. All objects of one server use the host and provider node id of the
     * last instance found.
     */
    private void catalogApplicationData()
    {
        ObjectMapper om = new ObjectMapper();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databasesToProtect.entrySet())
        {
            Set<DiscoverResult.InstanceInfo.DatabaseInfo> discoverDatabases = new HashSet<DiscoverResult.InstanceInfo.DatabaseInfo>();
            Set<VolumeInfo> discoverDatabaseVols = new HashSet<VolumeInfo>();
            // Disk ProtectionInfo keyed by disk UUID. The volume pass near the end of this
            // server's loop looks disks up here.
            Map<String, ProtectionInfo> diskProtectionInfo = new HashMap<String, ProtectionInfo>();
            String appServerUrl = serverAndDatabasesEntry.getKey().getAppServerUrl();
            
            
            AppServer appServer = this.appProtectionUtils.getAppServer(appServerUrl, this.taskContext.getJobsessionContext().getRunAsUserContext());
            
            Set<DisksInfo> discoverDisks = new HashSet<DisksInfo>();
            Set<DatabaseInfo> databases = (Set)serverAndDatabasesEntry.getValue();
            
            
            
            Set<String> instanceIdsToCatalog = new HashSet<String>();
            Set<String> dbGroupIdsToCatalog = new HashSet<String>();
            for (DatabaseInfo database : databases)
            {
                DiscoverResult.InstanceInfo.DatabaseInfo discoverDbInfo = database.getDiscoverDbInfo();
                if (discoverDbInfo == null) {
                    continue;
                }
                // The discovered database's parent key identifies its instance in appInstances.
                instanceIdsToCatalog.add(discoverDbInfo.getParentPrimaryKey());
                
                String dbGroupPk = discoverDbInfo.getDatabaseGroupPk();
                if ((dbGroupPk != null) && (dbGroupPk.length() > 0)) {
                    dbGroupIdsToCatalog.add(dbGroupPk);
                }
                discoverDatabases.add(discoverDbInfo);
                
                Map<String, VsphereVDisk> vDisksMap = new HashMap<String, VsphereVDisk>();
                
                SourceVmInfo vmInfo = database.getSourceVmInfo();
                Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
				
				
				// The TreeMap and TreeSet keep the server and volume names sorted, so the JSON
				// written into the database ProtectionInfo comes out in a stable order.
				Set<String> diskVolNames = new TreeSet<String>();
				Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();
				
				
				
				if (vmInfo != null)
                {
                    List<VsphereVDisk> vDisks = vmInfo.getVirtualDisks();
                     List<SourceVmInfo.DatastoreInfo> datastoreInfoList = vmInfo.getDatastores();
                  
					
					 // Collects the server and volume names behind the VM's datastores. For
					 // example, datastore volumes "v2" and "v1" on server "s1" give
					 // {"s1":["v1","v2"]}.
					 for(SourceVmInfo.DatastoreInfo datastoreInfo: datastoreInfoList ){
					   
					    List<DatastoreStorageInfo.StorageControllerAndVolume> ctrl_VolList = 
					   datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
					      for(DatastoreStorageInfo.StorageControllerAndVolume ctrl_Vol: ctrl_VolList){
					        
					    	  String volumeName = ctrl_Vol.getVolumeInfo().getName();
					    	  String serverName = ctrl_Vol.getServerName();
					    	  
					    	  Set<String> volumeNames = null;
					    	  if(storageInfo.containsKey(serverName)){
					    		  volumeNames = storageInfo.get(serverName);
					    	  }else{
					    		  volumeNames = new TreeSet<String>();
					    	  }
					    	  
					    	  volumeNames.add(volumeName);
					    	  storageInfo.put(serverName, volumeNames);
					      }
					    }
					
                    // Indexes the VM's virtual disks by backing UUID with dashes removed and
                    // lower-cased, for example "AB-CD" becomes "abcd". This is the form in which a
                    // database disk id is looked up below. Disks without a backing UUID are left
                    // out.
                    for (VsphereVDisk vDisk : vDisks)
                    {
                        String backingUuid = vDisk.getBackingUuid();
                        if (backingUuid == null) {
                            continue;
                        }
                        backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
                        vDisksMap.put(backingUuid, vDisk);
                    }
                    
                    String vsphereId = appServer.getVsphereId();
                    
                    
                    // For a VM-hosted server, each discovered volume gets the vSphere id and a
                    // VmInfo made from the source VM. These are copied into the cataloged
                    // VolumeInfo further down.
                    Set<Volumes.Volume> dbVolumes = (Set)this.databasesVolumesToProtect.get(appServerUrl);
                    
                    if (null != dbVolumes)
                    {
                        DiscoverResult.VmInfo _vmInfo = new DiscoverResult.VmInfo();
                        _vmInfo.setName(vmInfo.getName());
                        _vmInfo.setUuid(vmInfo.getUuid());
                        _vmInfo.setHost(vmInfo.getHostId());
                        
                        // When the VM's vSphere details are present, their host replaces the host
                        // id set just above.
                        if (null != vmInfo.getVsphereVM())
                        {
                            _vmInfo.setHost(vmInfo.getVsphereVM().getHost());
                            _vmInfo.setEsxHost(vmInfo.getVsphereVM().getEsxHostName());
                        }
                        
                        
                        for (Volumes.Volume vol : dbVolumes)
                        {
                            vol.setVsphereId(vsphereId);
                            vol.setVmInfo(_vmInfo);
                        }
                    }
                }
                for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks)
                {
                    DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();
                    if (discoverDisksInfo == null) {
                        continue;
                    }
                    String vendor = discoverDisksInfo.getVendor();
                    String uuid = discoverDisksInfo.getUuid();
                    // UUIDs of disks whose vendor is "netapp" are lower-cased. The key stored in
                    // diskProtectionInfo is then lower-case, which is why the volume lookup
                    // retries with a lower-cased parent disk.
                    if ((null != vendor) && (vendor.equalsIgnoreCase("netapp")))
                    {
                        String lowerUuid = uuid.toLowerCase();
                        discoverDisksInfo.setUuid(lowerUuid);
                    }
                    // For physical databases vmInfo is null, the map stays empty and no virtual
                    // disk is found.
                    VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
                    if (vsphereVDisk != null) {
                        discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
                    }
                    // The LUN is recorded for catalogCommonStorageData, which converts and
                    // persists each LUN once.
                    StorageLun storageLun = dbDisk.getStorageLun();
                    if (storageLun != null)
                    {
                        discoverDisksInfo.setStorageLunPk(storageLun.getCatalogObject().getPrimaryKey());
                        this.lunsToCatalog.add(storageLun);
                    }
                    ProtectionInfo protectionInfo = getProtectionInfo(dbDisk, this.recoveryPoint.getPrimaryKey(), vsphereVDisk);
                    
					
					 // Adds the disk's own storage server and volume to storageInfo, so disks on
					 // storage volumes also appear in the database's storage info.
					 DatabaseInfo.StorageControllerAndVolume ctrl_Vol = dbDisk.getStorageControllerAndVolume(); 
					 if( ctrl_Vol != null ){
					 
					 Map<String, Set<String>> storageInfo1 = new TreeMap<String, Set<String>>();
					 Set<String> diskVolumeName = new TreeSet<String>();
			    	 String volumeName = ctrl_Vol.getVolumeInfo().getName();
					 String serverName = ctrl_Vol.getStorageServer().getName();
					 Set<String> volumeNames = null;
					 if(storageInfo.containsKey(serverName)){
						volumeNames = storageInfo.get(serverName);
					 }else{
							volumeNames = new TreeSet<String>();
					 }
					  volumeNames.add(volumeName);
					  diskVolumeName.add(volumeName);
			    	  storageInfo.put(serverName, volumeNames);
					  }
				
				
				    // The disk ProtectionInfo must be set here before the database ProtectionInfo
				    // below, because populateSnapshotInfo reads it back from the disk.
				    discoverDisksInfo.setProtectionInfo(protectionInfo);
                    discoverDisksInfo.setVirtualDiskPk(dbDisk.getVirtualDiskPk());
                    
                    discoverDisks.add(discoverDisksInfo);
                    diskProtectionInfo.put(discoverDisksInfo.getUuid(), protectionInfo);
                }
                
                
                // Aggregates the snapshot ids of the disks processed above. If JSON serialization
                // fails, the storage info is only logged and left unset.
                ProtectionInfo  protectionInfo = getProtectionInfo(database, this.recoveryPoint.getPrimaryKey());
				try {
				protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
				}catch(JsonProcessingException e){
					  logger.error("Failed to set storageInfo", e);
				}
				
                discoverDbInfo.setProtectionInfo(protectionInfo);
            }
           
            
           
            if (instanceIdsToCatalog.size() > 1)
            {
                logger.info("More than one instance from the same server");
               
            }
          
            String host = null;
           String providerNodeId = null;
            // host and providerNodeId end up as those of the last instance found, and are then
            // used for every object of this server persisted below.
            for (String instanceId : instanceIdsToCatalog)
            {
               DiscoverResult.InstanceInfo instanceInfo = this.appInstances.get(instanceId);
                if (instanceInfo == null)
                {
                   logger.error("failed to get the instance for key:" + instanceId);
                }
                else
                {
                    host = instanceInfo.getHost();
                    providerNodeId = instanceInfo.getProviderNodeId();
                   ProtectionInfo protectionInfo = getProtectionInfo(instanceInfo);
                    instanceInfo.setProtectionInfo(protectionInfo);
                    catalogProviderObject(host, providerNodeId, instanceInfo);
                    this.totalCatalogObjects += 1;
                }
                }
           
            
             
           // Groups missing from the job's map are logged and skipped. The others get policy-level
           // ProtectionInfo.
           for (String dbGroupId : dbGroupIdsToCatalog)
            {
                DatabaseGroupInfo dbGroupInfo = this.databaseGroups.get(dbGroupId);
               if (dbGroupInfo == null)
               {
                    logger.error("Failed to get the database group for key:" + dbGroupId);
                    
                }
              else
                {
                    ProtectionInfo protectionInfo = getProtectionInfo(dbGroupInfo);
                    dbGroupInfo.setProtectionInfo(protectionInfo);
                    catalogProviderObject(host, providerNodeId, dbGroupInfo);
                    this.totalCatalogObjects += 1;
              }
           }
            
           
            if (discoverDatabases.size() > 0)
            {
                catalogProviderObjects(host, providerNodeId, new ArrayList(discoverDatabases));
                this.totalCatalogObjects += discoverDatabases.size();
              // Kept for createOffloadDatabaseInfos. Only the set from the last server that had
              // databases remains.
              this.preservedDiscoverDatabases = discoverDatabases;
            }
            
           
           if (discoverDisks.size() > 0)
            {
                catalogProviderObjects(host, providerNodeId, new ArrayList(discoverDisks));
                this.totalCatalogObjects += discoverDisks.size();
            }
            

          
            // A volume whose disks have no ProtectionInfo in diskProtectionInfo gets null and is
            // left out of the catalog.
            Set<Volumes.Volume> dbVolumes = (Set)this.databasesVolumesToProtect.get(appServerUrl);
            if (dbVolumes != null) {
            for(Volumes.Volume vol :dbVolumes){
              
              VolumeInfo volInfoToAdd = vol.getVolInfo();
             volInfoToAdd.setVsphereId(vol.getVsphereId());
              volInfoToAdd.setVmInfo(vol.getVmInfo());
              volInfoToAdd.setProviderNodeId(appServer.getId());
              ProtectionInfo protectionInfo = getProtectionInfo(volInfoToAdd, this.recoveryPoint.getPrimaryKey(), diskProtectionInfo);    
              if (protectionInfo != null) {
                            volInfoToAdd.setProtectionInfo(protectionInfo);
                          
                            discoverDatabaseVols.add(volInfoToAdd);
                      } else {
                            logger.info("Skipping cataloging of volume info " + volInfoToAdd.getName() + " because disk id mapping was not found");
                          }
                   }
            }
            
            
            // The application server record is persisted only when at least one of its volumes was
            // cataloged.
            if (discoverDatabaseVols.size() > 0)
            {
                catalogProviderObjects(host, providerNodeId, new ArrayList(discoverDatabaseVols));
                this.totalCatalogObjects += discoverDatabaseVols.size();
               
              
              
              
               AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
              catalogProviderObjects(host, providerNodeId,new ArrayList(Arrays.asList(new AppServerInfo[] {appServerInfo})));

                this.totalCatalogObjects += 1;
            }
        }
    }
    
    
    
    
    /**
     * Persists each distinct manifest file of protected databases once as a blob and stores the
     * blob key on every database that uses it. For example, three databases on one VM share a
     * manifest and get the same key from a single blob. A failed upload is not cached, so the next
     * database with that file tries again.
     */
    private void catalogVssMetaData() {
        Map<String, String> metadataIdForFiles = new HashMap<String, String>();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databasesToProtect.entrySet())
        {
            Set<DatabaseInfo> dbs = (Set)serverAndDatabasesEntry.getValue();
            for (DatabaseInfo db : dbs)
            {
                if (!db.isProtected()) {
                    continue;
                }
                String metaDataFile = db.getVssMetatdataFile();
                
                String metaDataPk = metadataIdForFiles.get(metaDataFile);
                if (metaDataPk == null)
                {
                    // A null or empty path returns 0 and counts as a failure, so that database
                    // gets no VSS key.
                    long id = catalogVssMetaDataFile(metaDataFile);
                    if (id == 0L)
                    {
                       logger.error("Failed to catalog vss metadata file " + metaDataFile);
                       continue;
                    }
                    else
                    {
                        metaDataPk = Long.toString(id);
                        metadataIdForFiles.put(metaDataFile, metaDataPk);
                    }
                }
                db.setVssMetatdataPk(metaDataPk);
            }
        }
    }
    
    /**
     * Streams the manifest file into a new blob and returns its id. It returns 0 for a null or
     * empty path and for any exception while opening or storing the file.
     */
    private long catalogVssMetaDataFile(String manifestFile)
    {
        long vssMetadataId = 0L;
        if ((manifestFile == null) || (manifestFile.length() == 0)) {
            return vssMetadataId;
        }
        try (FileInputStream fipStream = new FileInputStream(manifestFile))
        {
            
            BlobDTO blobDTO = new BlobDTO();
            blobDTO.setName("ecx_vss_metadata");
            blobDTO.setComment("vss meta data generated by ecx");
            
            vssMetadataId = this.blobDAO.create(blobDTO, fipStream);
            fipStream.close();
        }
        catch (Exception e)
        {
            logger.error("Failed to catalog vss meta data file :" + manifestFile);
        }
        return vssMetadataId;
    }
    
    /**
     * Instances and database groups get only the policy and sub-policy names from the recovery
     * point, plus the run's protection time. No snapshot or recovery point key is included.
     */
    private ProtectionInfo getProtectionInfo(DiscoverResult.InstanceInfo instanceInfo)
    {
       ProtectionInfo protectionInfo = new ProtectionInfo();
       protectionInfo.setPolicyName(this.recoveryPoint.getPolicyName());
       protectionInfo.setSubPolicyName(this.recoveryPoint.getSubPolicyName());
       protectionInfo.setProtectionTime(this.protectionTime);
       return protectionInfo;
   }
  
  private ProtectionInfo getProtectionInfo(DatabaseGroupInfo dbGroupInfo)
   {
       ProtectionInfo protectionInfo = new ProtectionInfo();
       protectionInfo.setPolicyName(this.recoveryPoint.getPolicyName());
       protectionInfo.setSubPolicyName(this.recoveryPoint.getSubPolicyName());
       protectionInfo.setProtectionTime(this.protectionTime);
       return protectionInfo;
    }
   
 /**
  * Builds a database's ProtectionInfo. The recovery point key is set only when the database is
  * protected, and the snapshot and volume ids are the union of those on its disks' ProtectionInfo,
  * which must already be set. The VSS blob key, backup metadata key, RMAN tag, error message and
  * server time are copied from the database.
  */
 private ProtectionInfo getProtectionInfo(DatabaseInfo database, String recoveryPoint)
  {
       ProtectionInfo protectionInfo = new ProtectionInfo();
       protectionInfo.setPolicyName(this.policyName);
        protectionInfo.setProtectionTime(this.protectionTime);
       if (database.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
       }
       Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);      
       protectionInfo.setBackupMetadata(database.getBackupMetatdataPk());
        protectionInfo.setRmanTag(database.getRmanTag());
        protectionInfo.setLastErrorMessage(database.getLastErrorMessage());
        protectionInfo.setVssBackupMetaData(database.getVssMetatdataPk());
       protectionInfo.setBackupMetadata(database.getBackupMetatdataPk());
       protectionInfo.setDbServerTime(database.getDbServerTime());
       return protectionInfo;
  }
    
    /**
     * Sets on protectionInfo the union of the id arrays from each disk's ProtectionInfo. For
     * example, disk A with flash copy {f1} and disk B with {f1, f2} give {f1, f2}. With no disks,
     * or none carrying ProtectionInfo, the arrays are set empty, not null. The sub-policy fields
     * end up as those of the last disk visited, in set iteration order.
     */
    private void populateSnapshotInfo(ProtectionInfo protectionInfo, Set<DatabaseInfo.DBDiskInfo> dbDisks) {
      Set<String> volumePks = new HashSet<String>();
      Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet<ProtectionInfo.StorageSnapshotInfo>();
      Set<String> netappSnapshotIds = new HashSet<String>();
      Set<String> emcVnxSnapshotIds = new HashSet<String>();
      Set<String> ibmFlashCopyIds = new HashSet<String>();
      Set<String> cloudStorageSnapshotIds = new HashSet<String>();
      Set<String> storageTypes = new HashSet<String>();
      Set<String> ibmsvc2SnapshotIds = new HashSet<String>();
      
      if (dbDisks.size() > 0)
        {
            for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks)
            {
              protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
              protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
              protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
              protectionInfo.setStorageType(dbDisk.getStorageType());
              
               DisksInfo diskInfo = dbDisk.getDiscoverDisksInfo();
              // Disks without discovered info or without ProtectionInfo add no ids. Only their own
              // sub-policy fields, set just above, take effect.
              if ((diskInfo != null) && (diskInfo.getProtectionInfo() != null))
              {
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
                    if ((diskNetappSnapshots != null) && (diskNetappSnapshots.length > 0)) {
                      netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
                    }
                    
                    
                    String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
                    if ((diskEmcVnxSnapshotIds != null) && (diskEmcVnxSnapshotIds.length > 0)) {
                      emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
                    }
                    
                    
                    String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
                    if ((diskCloudSnapshotIds != null) && (diskCloudSnapshotIds.length > 0)) {
                      cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
                    }
                    
                    String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
                    if ((flasCopyIds != null) && (flasCopyIds.length > 0)) {
                      ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
                    }
                    
                    //ibm svc 2.0 snapshots
                    String[] svc2SnapshotIds = diskProtectionInfo.getIbmsvc2SnapshotIds();
                    if ((svc2SnapshotIds != null) && (svc2SnapshotIds.length > 0)) {
                      ibmsvc2SnapshotIds.addAll(Arrays.asList(svc2SnapshotIds));
                    }
                    
                    
                    String[] diskStorageTypes = diskProtectionInfo.getStorageType();
                    if ((diskStorageTypes != null) && (diskStorageTypes.length > 0)) {
                      storageTypes.addAll(Arrays.asList(diskStorageTypes));
                    }
                    
                    protectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
                    protectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
                    protectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());
                  }
              }
          }
      // The arrays come from HashSets, so their element order is unspecified.
      protectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
      protectionInfo
        .setStorageSnapshots(snapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
      protectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
      protectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String[cloudStorageSnapshotIds.size()]));
      protectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
      protectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
      
      protectionInfo.setIbmsvc2SnapshotIds(ibmsvc2SnapshotIds.toArray(new String[ibmsvc2SnapshotIds.size()]));
      
      
    }
    
    
    /**
     * Builds a disk's ProtectionInfo. A disk backed by a storage volume gets that volume's key and
     * snapshot. Otherwise a matching virtual disk's ProtectionInfo ids are copied. The recovery
     * point key is added only for protected disks.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.DBDiskInfo dbDisk, String recoveryPoint, VsphereVDisk vsphereVDisk)
    {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(this.policyName);
        protectionInfo.setSubPolicyName(dbDisk.getSubPolicyName());
        protectionInfo.setSubPolicyType(dbDisk.getSubPolicyType());
        protectionInfo.setSubPolicySubType(dbDisk.getSubPolicySubType());
        protectionInfo.setProtectionTime(this.protectionTime);
        protectionInfo.setStorageType(dbDisk.getStorageType());
        DatabaseInfo.StorageControllerAndVolume controllerAndVolume = dbDisk.getStorageControllerAndVolume();
        if (controllerAndVolume != null)
        {
            StorageVolume storageVolume = controllerAndVolume.getVolumeInfo().getStorageVolume();
            if (storageVolume != null)
            {
                String volumePk = storageVolume.getId();
                protectionInfo.setProtectedVolumePks(new String[] { volumePk });
            }
            StorageSnapshot storageSnapshot = controllerAndVolume.getVolumeInfo().getStorageSnapshot();
            if (storageSnapshot != null)
            {
                ProtectionInfo.StorageSnapshotInfo storageSnapshotId = new ProtectionInfo.StorageSnapshotInfo();
                storageSnapshotId.setStorageSnapshotId(storageSnapshot.getId());
                storageSnapshotId.setStorageType(storageSnapshot.getStorageType());
                // For snapshots of type NetAppStorageSnapshot, the replication id is the
                // snapshot's version UUID. For other snapshot types it comes from the volume info.
                if ((storageSnapshot instanceof NetAppStorageSnapshot))
                {
                    NetappSnapshot netappSnapshot = ((NetAppStorageSnapshot)storageSnapshot).getSnapshot();
                    storageSnapshotId.setSnapshotReplicationId(netappSnapshot.getVersionUUID());
                }
                else
                {
                    storageSnapshotId.setSnapshotReplicationId(controllerAndVolume.getVolumeInfo().getSnapshotReplicationId());
                }
                protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] { storageSnapshotId });
            }
        }
        else if (vsphereVDisk != null)
        {
            ProtectionInfo vmVDiskprotectionInfo = vsphereVDisk.getProtectionInfo();
            if (vmVDiskprotectionInfo != null)
            {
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
        if (dbDisk.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }
        protectionInfo.setLastErrorMessage(dbDisk.getLastErrorMessage());
        return protectionInfo;
    }
    
    private void printProtectedDatabaseDetails() {
        this.messageUtils.printProtectedDatabasesDetails(this.databasesToProtect);
    }
    
    private void printUnProtectedDatabaseDetails() {
        this.messageUtils.printUnprotectedDatabasesDetails(this.databasesToProtect);
    }
    
    private void setTaskStatus() {
        DatabaseUtils.setTaskStatus(this.databasesToProtect, this.taskContext);
    }
    
    /**
     * Persists the generic storage catalog objects for every protected volume: LUNs, snapshots,
     * volumes, mirror volumes and consistency groups. It also persists each server and its
     * storage, plus offload clones when the job offloaded snapshots. The SKIPSNAPSHOT_CATALOGING
     * property set to "true" (any case) skips all of it.
     */
    private void catalogCommonStorageData()
    {
        if (this.protectedVols == null) {
            return;
        }
        Boolean skipSnapshotVolumeCataloging = Boolean.valueOf(false);
        String skipCat = (String)this.taskContext.getJobsessionContext().getProperty("SKIPSNAPSHOT_CATALOGING");
        if (skipCat != null) {
            skipSnapshotVolumeCataloging = Boolean.valueOf(skipCat);
        }
        if (skipSnapshotVolumeCataloging.booleanValue()) {
            return;
        }
        String recoveryPointPk = this.recoveryPoint.getPrimaryKey();
        List<StorageCatalogStorage> catalogStorages = new ArrayList();
        List<StorageCatalogServer> catalogNodes = new ArrayList();
        List<StorageCatalogVolume> catalogVolumes = new ArrayList();
        List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList();
        List<StorageCatalogConsistencyGroup> catalogConsistencyGroups = new ArrayList();
        List<StorageCatalogLun> catalogLuns = new ArrayList();
        Set<StorageLun> catalogedLuns = new HashSet<>();
        List<StorageCatalogSnapshot> catalogCloudSnapshots=new ArrayList();
        StorageSession session=null;
        StorageServer[] storageServers=null;
        // For a global mirror backup, the IbmSvc servers are loaded once so that flash copies can
        // be matched to their destination server by host name. If loading fails, storageServers
        // stays null and that matching is skipped.
        if(swfPolicyInfo.isIbmGlobalMirrorBackup()) {
        	UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
        	session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
        	try
        	{
        		storageServers=session.getServersByStorageType("ibmsvc").toArray(new StorageServer[0]);
        	}
        	catch(StorageConnectionException|StorageGetException e)
        	{
           logger.error("Failed to get the storage servers:" +e.getLocalizedMessage());
           logger.info("Exception stack trace:",e);
        	}
        	finally
        	{
        		session.close();
        	}
        }
        
       
        for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
        {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = (Set)volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos)
            {
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                
                try {
                	
                	// Runs for each volume, but catalogedLuns means each LUN gathered by
                	// catalogApplicationData is converted only once, on the first pass.
                	for(StorageLun stLun:lunsToCatalog) {
                		 if (catalogedLuns.contains(stLun)) {
                			 continue;
                		 }
                		 StorageCatalogLun stcLun = ObjectMappingUtil.convert(stLun.getCatalogObject(), StorageCatalogLun.class);
                         catalogLuns.add(stcLun);
                         catalogedLuns.add(stLun);
                	}
                
                
                    
                   
                   
                }
                catch (Exception e)
                
                {
                    // A LUN conversion failure skips the whole current volume, so its snapshot,
                    // volume and consistency group are not cataloged.
                    this.logger.warn("Failed to get storageCatalogLun for storage volume " + storageVolume.getName() + " because of exception " + e.getLocalizedMessage());
                    continue;
                }
              
                
                  
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                // Without a snapshot the volume itself is not cataloged either.
                if (storageSnapshot == null)
                {
                    this.logger.error("Snapshot object is null....");
                    
                }
                else
                {
                    StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);       
                   catalogSnapshot.setRecoveryPoint(recoveryPointPk);
                    // The snapshot's provider node id and host are filled from the volume info
                    // only when the catalog object lacks them.
                    if (catalogSnapshot.getProviderNodeId() == null) {
                        catalogSnapshot.setProviderNodeId(volumeInfo.getNodeId());
                  }
                   if (catalogSnapshot.getHost() == null) {
                       catalogSnapshot.setHost(volumeInfo.getHostName());
                    }
                   
                   
                    StorageCatalogVolume catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject(), StorageCatalogVolume.class);
                  
                    
                    
                   ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    // The snapshot reference is put on the volume's ProtectionInfo only when the
                    // volume was snapshotted.
                    if (volumeInfo.isSnapshotted())
                    {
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
                    
                    
                 // Links the snapshot to its volume through the volume's catalog key.
                 catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
                   
                    
                   if (catalogSnapshot.getSiteId() == null) {
                       catalogSnapshot.setSiteId(storageServer.getSiteId());
                    }
                    // A ProtectionInfo already on the snapshot's catalog object is kept. A new one
                    // is built only when it has none.
                    protectionInfo = catalogSnapshot.getProtectionInfo();                
                    if (protectionInfo == null)
                    {
                        protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                       catalogSnapshot.setProtectionInfo(protectionInfo);
                    }
                   // For IbmSvc flash copies, missing node, host and site values are taken from
                   // the flash copy.
                   if ((storageSnapshot instanceof IbmSvcStorageSnapshot))
                    {
                       IBMSVCFlashCopy ibmFlashCopy = ((IbmSvcStorageSnapshot)storageSnapshot).getFlashCopy();
                        if ((catalogSnapshot.getProviderNodeId() == null) || (catalogSnapshot.getProviderNodeId().isEmpty())) {
                            catalogSnapshot.setProviderNodeId(ibmFlashCopy.getProviderNodeId());
                    }
                      if ((catalogSnapshot.getHost() == null) || (catalogSnapshot.getHost().isEmpty())) {
                            catalogSnapshot.setHost(ibmFlashCopy.getHost());
                        }
                        if (catalogSnapshot.getSiteId().isEmpty()) {
                            catalogSnapshot.setSiteId(ibmFlashCopy.getSiteId());
                       }
                      
                      
                      
                       ProtectionInfo.VolumeInfo protectionVolumeInfo = new ProtectionInfo.VolumeInfo();
                       if (ibmFlashCopy.getProtectionInfo() != null) {
                           // A primary volume in the flash copy's ProtectionInfo marks a mirror
                           // target copy. The snapshot then points to the flash copy's source
                           // volume, gets the destination server's storage and server ids when
                           // they are empty, and the mirror volume is cataloged too.
                           protectionVolumeInfo = ibmFlashCopy.getProtectionInfo().getPrimaryVolumeInfo();
                            
                            if (protectionVolumeInfo != null) {
                                catalogSnapshot.setStorageVolumeId(ibmFlashCopy.getSourceVolumeId());
                                catalogSnapshot.setStorageVolumeName(ibmFlashCopy.getSourceVolumeName());
                               protectionInfo = catalogSnapshot.getProtectionInfo();
                                protectionInfo.setPrimaryVolumeInfo(protectionVolumeInfo);
                                StorageServer destStorageServer=null;
                               if(storageServers!=null) {
                                for(StorageServer server:storageServers) {
                                	if(ibmFlashCopy.getHost().equalsIgnoreCase(server.getName())) {
                                		destStorageServer=server;
                                		break;
                                	}
                                }
                               }
                               if(catalogSnapshot.getStorageId().isEmpty() && destStorageServer!=null) {
                                catalogSnapshot.setStorageId(destStorageServer.getStorageId());
                               }
                               
                               if(catalogSnapshot.getStorageServerId().isEmpty() && destStorageServer!=null) {
                            	   catalogSnapshot.setStorageServerId(destStorageServer.getStorageServerId());
                               }
                               
                                // The mirror volume is fetched live from storage. If the fetch
                                // fails it is null and skipped. It is cataloged with only the
                                // policy, protection time and sub-policy type, with no recovery
                                // point.
                                StorageVolume mirrorStorageVolume = getStorageVolume(volumeInfo.getMirrorVolumeServer(), volumeInfo.getMirrorVolume().getId());
                                if (mirrorStorageVolume != null) {
                                StorageCatalogVolume mirrorVol=ObjectMappingUtil.convert(mirrorStorageVolume.getCatalogObject(), StorageCatalogVolume.class);
                                ProtectionInfo mirrorProtectionInfo=new ProtectionInfo();
                                 mirrorProtectionInfo.setPolicyName(policyName);
                                 mirrorProtectionInfo.setProtectionTime(protectionTime);
                                 mirrorVol.setProtectionInfo(mirrorProtectionInfo);
                                 mirrorVol.getProtectionInfo().setSubPolicyType(volumeInfo.getSubPolicyType());

                                 catalogVolumes.add(mirrorVol);
                                }
                           }
                        }
         }
                
                
                   // The snapshot is added to the list before its NetApp replication id is set
                   // just below. That still counts, because the lists are persisted only after
                   // this loop.
                   catalogSnapshots.add(catalogSnapshot);
                    
                   
                    StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();
                  if ((storageSnapshot instanceof NetAppStorageSnapshot))
                    {
                       NetAppStorageSnapshot nass = (NetAppStorageSnapshot)storageSnapshot;
                       catalogSnapshot.setSnapshotReplicationId(nass.getSnapshot().getVersionUUID());
                    }
                   if (storageCG != null)
                    {
                        StorageCatalogConsistencyGroup catalogCG = ObjectMappingUtil.convert(storageCG.getCatalogObject(), StorageCatalogConsistencyGroup.class);
                       catalogCG.setSiteId(storageServer.getSiteId());
                       catalogCG.setHost(volumeInfo.getHostName());
                       catalogCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                       catalogCG.setProviderNodeId(volumeInfo.getNodeId());
                     catalogConsistencyGroups.add(catalogCG);
                 }
               }   }
          
            // Runs once per server entry, after its volumes. NetApp servers use their storage id
            // as the provider node id, and other servers use their server id.
            StorageCatalogServer catalogSystemInfo = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
             if (storageServer.getStorageType().toLowerCase().equals("netapp")) {
               catalogSystemInfo.setProviderNodeId(storageServer.getStorageId());
              } else {
                catalogSystemInfo.setProviderNodeId(storageServer.getId());
           }
            catalogSystemInfo.setName(storageServer.getName());
            catalogNodes.add(catalogSystemInfo);
           StorageCatalogStorage catalogStorage = getCatalogStorage(storageServer);
           if (catalogStorage != null) {
               catalogStorages.add(catalogStorage);
           }
           }
        
        // Must come before catalogSnapshots is persisted: building the clones also sets the
        // snapshot version id and offload target on the originals in that list.
        if ((this.offloadedCGSnapMap != null) && (!this.offloadedCGSnapMap.isEmpty()))
        {
          catalogCloudSnapshots = createOffloadStorageCatalogSnapshots(catalogSnapshots, catalogStorages);
          if (catalogCloudSnapshots.size() > 0)
          {
            catalogProviderObjects(catalogCloudSnapshots);
            this.totalCatalogObjects += catalogCloudSnapshots.size();
          }
          Set<DiscoverResult.InstanceInfo.DatabaseInfo> catalogCloudDatabaseInfos = createOffloadDatabaseInfos(catalogCloudSnapshots);
         // The cloned database records are persisted with a null host and provider node id.
         catalogProviderObjects(null, null, new ArrayList(catalogCloudDatabaseInfos));
          this.totalCatalogObjects += catalogCloudDatabaseInfos.size();
    }
        // Objects are persisted in this order: storages, servers, volumes, snapshots, consistency
        // groups, LUNs.
        if (catalogStorages.size() > 0)
      {
            catalogProviderObjects(catalogStorages);
          this.totalCatalogObjects += catalogStorages.size();
      }
       if (catalogNodes.size() > 0)
        {
            catalogProviderObjects(catalogNodes);
            this.totalCatalogObjects += catalogNodes.size();
        }
        if (catalogVolumes.size() > 0)
        {
            catalogProviderObjects(catalogVolumes);
           this.totalCatalogObjects += catalogVolumes.size();
        }
       if (catalogSnapshots.size() > 0)
        {
            catalogProviderObjects(catalogSnapshots);
           this.totalCatalogObjects += catalogSnapshots.size();
        }
       if (catalogConsistencyGroups.size() > 0)
      {
           catalogProviderObjects(catalogConsistencyGroups);
          this.totalCatalogObjects += catalogConsistencyGroups.size();
    }
        if (catalogLuns.size() > 0)
      {
            catalogProviderObjects(catalogLuns);
          this.totalCatalogObjects += catalogLuns.size();
     }
  }
    
    /**
     * Opens a storage session and walks from storage to server to volume. It returns null on any
     * exception and closes the session in every case.
     */
    private StorageVolume getStorageVolume(StorageServer server, String volumeId){
    	
    	StorageVolume volume=null;
    	StorageSession storageSession = this.storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
    	try {
    		Storage storage=storageSession.getStorage(server.getStorageId());
    		StorageServer storageServer=storage.getStorageServer(server.getId());
    		volume =storageServer.getVolume(volumeId, null);
    		
    	}catch(Exception e) {
    		logger.error("Failed to get storage volume object for:( "+server.getName()+" ) reason:"+e.getMessage());
    	}finally {
    		storageSession.close();
    	}
		
		return volume;
		
    }
    
    private ProtectionInfo getProtectionInfo(Volumes.Volume volume, String recoveryPoint)
    {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(this.policyName);
        protectionInfo.setProtectionTime(this.protectionTime);
        if (volume.isProtected()) {
            protectionInfo.setRecoveryPoint(recoveryPoint);
        }
        Set<DatabaseInfo.DBDiskInfo> dbDisks = volume.getDbDisks();
        populateSnapshotInfo(protectionInfo, dbDisks);
        protectionInfo.setLastErrorMessage(volume.getLastErrorMessage());
        return protectionInfo;
    }
    
    /**
     * Builds the ProtectionInfo used for storage volumes, snapshots and consistency groups. The
     * recovery point key is always set, and the sub-policy type must be non-null. For example, a
     * type of "GLOBAL_MIRROR" contains "MIRROR" and takes the job's global mirror labels instead
     * of the volume's own.
     */
    private ProtectionInfo getProtectionInfo(DatabaseInfo.VolumeInfo volumeInfo, String recoveryPoint)
    {
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(this.policyName);
        protectionInfo.setSubPolicyName(volumeInfo.getSubPolicyName());
        protectionInfo.setSubPolicyType(volumeInfo.getSubPolicyType());
       protectionInfo.setSubPolicySubType(volumeInfo.getSubPolicySubType());
        if(volumeInfo.getSubPolicyType().contains("MIRROR")) {
       protectionInfo.setSnapLabels(this.globalMirrorSnapLabels);
      }else {
      protectionInfo.setSnapLabels(volumeInfo.getSnapLabels());
     }
        protectionInfo.setMirrorLabel(volumeInfo.getMirrorLabel());
        protectionInfo.setProtectionTime(this.protectionTime);
      protectionInfo.setRecoveryPoint(recoveryPoint);
        protectionInfo.setIncrementalSnapshot(volumeInfo.isIncrementalSnasphsot());
        protectionInfo.setIsCGCreatedByEcx(true);
            return protectionInfo;
   }
    
    
    
    /**
     * Aggregates a discovered volume's ProtectionInfo from the ProtectionInfo of its parent disks,
     * looked up by disk UUID. It returns null when no parent disk matches, and the caller then
     * skips the volume.
     */
    private ProtectionInfo getProtectionInfo(VolumeInfo volInfo, String recoveryPoint, Map<String, ProtectionInfo> disksProtectionInfo)
    {
      ProtectionInfo volumeProtectionInfo = null;
      List<VolumeInfo.DiskInfo> diskInfo = volInfo.getDisks();
      
      Set<String> volumePks = new HashSet();
      Set<ProtectionInfo.StorageSnapshotInfo> snapshotIds = new HashSet();
      Set<String> netappSnapshotIds = new HashSet();
      Set<String> emcVnxSnapshotIds = new HashSet();
      Set<String> ibmFlashCopyIds = new HashSet();
      Set<String> ibmSnapshotIds = new HashSet();
      Set<String> cloudStorageSnapshotIds = new HashSet();
      Set<String> storageTypes = new HashSet();
      
      for (VolumeInfo.DiskInfo disk : diskInfo)
      {
        String parentDisk = disk.getParentDisk();
        ProtectionInfo diskProtectionInfo = disksProtectionInfo.get(parentDisk);
        // Retries with a lower-cased UUID to match the lower-cased NetApp disk keys. On a hit the
        // lower-case form is also written back to the disk, so "ABC" becomes "abc".
        if (diskProtectionInfo == null)
      {
          parentDisk = parentDisk.toLowerCase();
          diskProtectionInfo = disksProtectionInfo.get(parentDisk);
          if (diskProtectionInfo != null) {
            disk.setParentDisk(parentDisk);
          }
       }
        if (diskProtectionInfo != null)
        {
         if (volumeProtectionInfo == null) {
            volumeProtectionInfo = new ProtectionInfo();
      }
      // The sub-policy fields come from the last matching disk.
      volumeProtectionInfo.setSubPolicyName(diskProtectionInfo.getSubPolicyName());
       volumeProtectionInfo.setSubPolicyType(diskProtectionInfo.getSubPolicyType());
          volumeProtectionInfo.setSubPolicySubType(diskProtectionInfo.getSubPolicySubType());
          String[] diskVolumePks = diskProtectionInfo.getProtectedVolumePks();
          ProtectionInfo.StorageSnapshotInfo[] diskSnapshotIds = 
           diskProtectionInfo.getStorageSnapshots();
          if (diskVolumePks != null) {
            volumePks.addAll(Arrays.asList(diskVolumePks));
      }
    if (diskSnapshotIds != null) {
            snapshotIds.addAll(Arrays.asList(diskSnapshotIds));
          }
          String[] diskNetappSnapshots = diskProtectionInfo.getSnapshotIds();
          if ((diskNetappSnapshots != null) && (diskNetappSnapshots.length > 0)) {
            netappSnapshotIds.addAll(Arrays.asList(diskNetappSnapshots));
          }
          String[] diskEmcVnxSnapshotIds = diskProtectionInfo.getEmcVnxSnapshotIds();
          if ((diskEmcVnxSnapshotIds != null) && (diskEmcVnxSnapshotIds.length > 0)) {
           emcVnxSnapshotIds.addAll(Arrays.asList(diskEmcVnxSnapshotIds));
         }
          String[] diskCloudSnapshotIds = diskProtectionInfo.getCloudSnapshotIds();
          if ((diskCloudSnapshotIds != null) && (diskCloudSnapshotIds.length > 0)) {
           cloudStorageSnapshotIds.addAll(Arrays.asList(diskCloudSnapshotIds));
         }
          String[] flasCopyIds = diskProtectionInfo.getFlashCopyIds();
         if ((flasCopyIds != null) && (flasCopyIds.length > 0)) {
            ibmFlashCopyIds.addAll(Arrays.asList(flasCopyIds));
         }
          
         //ibm snapshots
          String[] ibmsnapshots = diskProtectionInfo.getIbmsvc2SnapshotIds();
          if ((ibmsnapshots != null) && (ibmsnapshots.length > 0)) {
            ibmSnapshotIds.addAll(Arrays.asList(ibmsnapshots));
         }
          
          
          String[] diskStorageTypes = diskProtectionInfo.getStorageType();
         if ((diskStorageTypes != null) && (diskStorageTypes.length > 0)) {
            storageTypes.addAll(Arrays.asList(diskStorageTypes));
         }
        }
      }
      if (volumeProtectionInfo != null)
      {
        volumeProtectionInfo.setPolicyName(this.policyName);
       volumeProtectionInfo.setProtectionTime(this.protectionTime);
        volumeProtectionInfo.setProtectedVolumePks(volumePks.toArray(new String[volumePks.size()]));
        volumeProtectionInfo.setStorageSnapshots(snapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[snapshotIds.size()]));
        volumeProtectionInfo.setSnapshotIds(netappSnapshotIds.toArray(new String[netappSnapshotIds.size()]));
        volumeProtectionInfo.setCloudSnapshotIds(cloudStorageSnapshotIds.toArray(new String[cloudStorageSnapshotIds.size()]));
        volumeProtectionInfo.setFlashCopyIds(ibmFlashCopyIds.toArray(new String[ibmFlashCopyIds.size()]));
        volumeProtectionInfo.setIbmsvc2SnapshotIds(ibmSnapshotIds.toArray(new String[ibmSnapshotIds.size()]));
        volumeProtectionInfo.setEmcVnxSnapshotIds(emcVnxSnapshotIds.toArray(new String[emcVnxSnapshotIds.size()]));
        volumeProtectionInfo.setRecoveryPoint(recoveryPoint);
      }
      return volumeProtectionInfo;
    }
    
    /**
     * Loads the server's storage, converts its catalog object and adds its paths. It returns null
     * on any failure, and the caller then leaves the storage out.
     */
    private StorageCatalogStorage getCatalogStorage(StorageServer server){
    	
    	StorageSession storageSession = this.storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
    	StorageCatalogStorage storage=null;
    	
    	try {
    		
    	   Storage source = storageSession.getStorage(server.getStorageId());
    	   storage = StorageCatalogPathUtil.addPaths(source, ObjectMappingUtil.convert(source.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());
    	}catch(Exception e) {
    		logger.error("Failed to catalog the storage: "+e.getMessage());
    		
    	}finally {
    		storageSession.close();
    	}
    	return storage;
    }
    
    
    /**
     * Persists native IbmSvc catalog objects for volumes on IbmSvcStorageServer entries whose
     * snapshot and volume are of IbmSvc types: flash copies, volumes, mirror volumes, consistency
     * groups and incremental flash copy records. It then adds each server's system info, merges in
     * the mirror target systems and persists nodes, volumes, flash copies and groups in that
     * order.
     */
    private void catalogIbmSvcData()
    {
        if (this.protectedVols == null) {
            return;
        }
        String recoveryPointPk = this.recoveryPoint.getPrimaryKey();
        List<IBMSVCSystemInfo> ibmNodes = new ArrayList();
        List<IBMSVCVolume> ibmVolumes = new ArrayList();
        List<IBMSVCFlashCopy> ibmFlashCopies = new ArrayList();
        List<IBMSVCFCConsistGroup> ibmFCConsistencyGroups = new ArrayList();
        for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
        {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = (Set)volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos)
            {
                // The server is the same for all volumes of an entry, so break leaves the volume
                // loop as soon as the server is not an IbmSvc one.
                if (!(storageServer instanceof IbmSvcStorageServer)) {
                    break;
                }
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                if (storageSnapshot == null)
                {
                   this.logger.error("Snapshot object is null....");
                   
                }
                else
                {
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
                   if (!(storageVolume instanceof IbmSvcStorageVolume))
                    {
                        continue;
                   }
                    IBMSVCVolume ibmVolume = ((IbmSvcStorageVolume)storageVolume).getIbmVolume();
                    
                    
                    ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    // The volume's snapshot ids hold the flash copy key only when the volume was
                    // snapshotted.
                    if (volumeInfo.isSnapshotted())
                    {
                        String snapshotVersionUuid = ibmFlashCopy.getPrimaryKey();
                        protectionInfo.setSnapshotIds(new String[] { snapshotVersionUuid });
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
                   // The mirror volume object is added as it is, with no ProtectionInfo set here.
                   if (volumeInfo.getIbmSvcMirrorVolume() != null)
                    {
                       ibmVolumes.add(volumeInfo.getIbmSvcMirrorVolume());
                    }
                   ibmFlashCopy.setParentPrimaryKey(ibmVolume.getPrimaryKey());
                    if (ibmFlashCopy.getSiteId() == null) {
                        ibmFlashCopy.setSiteId(storageServer.getSiteId());
                    }
                    protectionInfo = ibmFlashCopy.getProtectionInfo();                
                   if (protectionInfo == null)
                   {
                      protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                   ibmFlashCopy.setProtectionInfo(protectionInfo);
                    }
                   ibmFlashCopies.add(ibmFlashCopy);
                   StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();
                    // continue here also skips the incremental step below, so incremental records
                    // are written only for volumes with an IbmSvc consistency group.
                    if (!(storageCG instanceof IbmSvcStorageConsistencyGroup)) {
                      continue;
                    }
                  IBMSVCFCConsistGroup ibmCG = ((IbmSvcStorageConsistencyGroup)storageCG).getConsistencyGroup();
                  ibmCG.setSiteId(storageServer.getSiteId());
                    ibmCG.setHost(volumeInfo.getHostName());
                    ibmCG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                   ibmCG.setProviderNodeId(volumeInfo.getNodeId());
                    ibmFCConsistencyGroups.add(ibmCG);
                    // Records the incremental flash copy volume under the incremental snapshot's
                    // key. Failures to load or cast it are logged and do not stop the loop.
                    if (volumeInfo.isIncrementalSnasphsot())
                    {
                        try
                        {
                            StorageVolume incStorageVolume = storageSnapshot.getIncVolume();
                            IBMSVCVolume incVolume = ((IbmSvcStorageVolume)incStorageVolume).getIbmVolume();
                            StorageSnapshot incInteralSnapshot = storageSnapshot.getIncrementalSnapshot();
                            IBMSVCFlashCopy incFlashCopy = ((IbmSvcStorageSnapshot)incInteralSnapshot).getFlashCopy();
                            setIncFcVolumeInfo(incVolume, this.jobId, incFlashCopy.getPrimaryKey(), 
                             ibmFlashCopy.getSourceVolumeId(), storageServer.getName(), volumeInfo.getNodeId(), volumeInfo.getSubPolicyName());
                        }
                      catch (StorageConnectionException|StorageSnaspshotGetException e)
                         {
                            this.logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
                    }
                        catch (Exception e)
                       {
                            this.logger.error("Failed to catalog incremental snapshot " + e.getLocalizedMessage());
                            this.logger.info("reason:::::: " + e);
                     }
                   }
                    
                }
            }
            // Only IbmSvc servers contribute system info. A server whose system info cannot be
            // read is logged and left out.
            if (!(storageServer instanceof IbmSvcStorageServer)) {
               continue;
            }
            try
            {
                IBMSVCSystemInfo ibmSystemInfo = ((IbmSvcStorageServer)storageServer).getSystemInfo();
                
                ibmSystemInfo.setIoGroup(((IbmSvcStorageServer)storageServer).getIoGroup());
               ibmSystemInfo.setProviderNodeId(storageServer.getId());
                ibmSystemInfo.setName(storageServer.getName());
                ibmNodes.add(ibmSystemInfo);
            }
            catch (StorageConnectionException e)
            {
                this.logger.error("Failed to get system info for server :" + storageServer.getName());
            }
        }
        
       // Mirror target systems from the job session are added only when no node already has the
       // same primary key, compared ignoring case.
       List<IBMSVCSystemInfo> mirrorTargetSystems = (List)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS");
        if (mirrorTargetSystems != null) {
            for (IBMSVCSystemInfo systemInfo : mirrorTargetSystems)
            {
                boolean found = false;
                for (IBMSVCSystemInfo node : ibmNodes) {
                    if (systemInfo.getPrimaryKey().equalsIgnoreCase(node.getPrimaryKey()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ibmNodes.add(systemInfo);
                }
            }
        }
        if (ibmNodes.size() > 0)
       {
            catalogProviderObjects(ibmNodes);
            this.totalCatalogObjects += ibmNodes.size();
       }
        if (ibmVolumes.size() > 0)
        {
           catalogProviderObjects(ibmVolumes);
           this.totalCatalogObjects += ibmVolumes.size();
        }
        if (ibmFlashCopies.size() > 0)
        {
           catalogProviderObjects(ibmFlashCopies);
            this.totalCatalogObjects += ibmFlashCopies.size();
        }
       if (ibmFCConsistencyGroups.size() > 0)
        {
            catalogProviderObjects(ibmFCConsistencyGroups);
          this.totalCatalogObjects += ibmFCConsistencyGroups.size();
      }
 }
    
    
    //ibm svc 2.0 snapshots cataloging
    private void catalogIbmSvc2Data(){
      if (this.protectedVols == null) {
            return;
        }
    
      
      String recoveryPointPk = this.recoveryPoint.getPrimaryKey();
        List<IBMSVC2SystemInfo> ibm2Nodes = new ArrayList();
       List<IBMSVC2Volume> ibm2Volumes = new ArrayList();
       List<IBMSVC2VolumeSnapshot> ibm2Snapshots = new ArrayList();
       List<IBMSVC2EmulatedConsistGroup> ibm2EmuConsistencyGroups = new ArrayList();
        serverLoop: for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
       {
            StorageServer storageServer = volEntry.getKey();
          Set<DatabaseInfo.VolumeInfo> volumeInfos = (Set)volEntry.getValue();
           for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos)
            {
                if (!(storageServer instanceof IbmSvc2StorageServer)) {
                    continue serverLoop;
                }
               
              StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                if (storageSnapshot == null)
                {
                  this.logger.error("Snapshot object is null....");
                  
               }
                else
                {
                    // Snapshots and volumes of other types are skipped one volume at a time.
                    if (!(storageSnapshot instanceof IbmSvc2StorageSnapshot)) {
                        continue;
                    }
                    
                    
                    IBMSVC2VolumeSnapshot ibm2Snapshot = ((IbmSvc2StorageSnapshot)storageSnapshot).getSnapshot();
                 ibm2Snapshot.setRecoveryPoint(recoveryPointPk);
                    if (ibm2Snapshot.getProviderNodeId() == null) {
                       ibm2Snapshot.setProviderNodeId(volumeInfo.getNodeId());
                   }
                  if (ibm2Snapshot.getHost() == null) {
                       ibm2Snapshot.setHost(volumeInfo.getHostName());
                   }
                    StorageVolume storageVolume = volumeInfo.getStorageVolume();
                   if (!(storageVolume instanceof IbmSvc2StorageVolume))
                    {
                        continue;
                   }
                 
                    IBMSVC2Volume ibm2Volume = ((IbmSvc2StorageVolume)storageVolume).getIbmVolume();
                   
                  ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    // The volume's snapshot ids hold the snapshot key only when the volume was
                    // snapshotted.
                    if (volumeInfo.isSnapshotted())
                   {
                       String snapshotVersionUuid = ibm2Snapshot.getPrimaryKey();
                       protectionInfo.setSnapshotIds(new String[] { snapshotVersionUuid });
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
                  if (protectionInfo == null)
                  {
                     protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                     ibm2Snapshot.setProtectionInfo(protectionInfo);
                   }
                 ibm2Snapshots.add(ibm2Snapshot);
                  StorageConsistencyGroup storageCG = volumeInfo.getStorageConsistencyGroup();
                   // Volumes without an IbmSvc2 consistency group stop here, before the group and
                   // system info are gathered.
                   if (!(storageCG instanceof IbmSvc2StorageConsistencyGroup)) {
                     continue;
                    }
                 IBMSVC2EmulatedConsistGroup ibm2CG = ((IbmSvc2StorageConsistencyGroup)storageCG).getConsistencyGroup();
                 ibm2CG.setSiteId(storageServer.getSiteId());
                   ibm2CG.setHost(volumeInfo.getHostName());
                   ibm2CG.setProtectionInfo(getProtectionInfo(volumeInfo, recoveryPointPk));
                ibm2CG.setProviderNodeId(volumeInfo.getNodeId());
                   ibm2EmuConsistencyGroups.add(ibm2CG);
                 if (!(storageServer instanceof IbmSvc2StorageServer)) {
                     continue serverLoop;
                 }
                  try
                  {
                      IBMSVC2SystemInfo ibm2SystemInfo = ((IbmSvc2StorageServer)storageServer).getSystemInfo();
                   
                    ibm2SystemInfo.setIoGroup(((IbmSvc2StorageServer)storageServer).getIoGroup());
                   ibm2SystemInfo.setProviderNodeId(storageServer.getId());
                    ibm2SystemInfo.setName(storageServer.getName());
                    ibm2Nodes.add(ibm2SystemInfo);
                  }
                  catch (StorageConnectionException e)
                  {
                       this.logger.error("Failed to get system info for server :" + storageServer.getName());
                   }
                    
                }
            }
            if (ibm2Nodes.size() > 0)
            {
                catalogProviderObjects(ibm2Nodes);
                this.totalCatalogObjects += ibm2Nodes.size();
            }
           if (ibm2Volumes.size() > 0)
           {
              catalogProviderObjects(ibm2Volumes);
              this.totalCatalogObjects += ibm2Volumes.size();
           }
           if (ibm2Snapshots.size() > 0)
           {
               catalogProviderObjects(ibm2Snapshots);
              this.totalCatalogObjects += ibm2Snapshots.size();
          }
          if (ibm2EmuConsistencyGroups.size() > 0)
         {
                // The emulated consistency group records already cataloged for this job id are
                // queried and deleted before the new ones are persisted.
                List<IBMSVC2EmulatedConsistGroup> cgs = this.catalogProviderContext.getIBMSVC2EmulatedConsistencyGroupInfo(this.jobId);            
                this.catalogProviderContext.deleteIBMSVC2EmulatedConsistencyGrp(cgs);
                catalogProviderObjects(ibm2EmuConsistencyGroups);
               this.totalCatalogObjects += ibm2EmuConsistencyGroups.size();
           }   }
    }
    
    
    
    /**
     * Builds the incremental flash copy volume record. Its key is the incremental flash copy's
     * key, and it holds job-to-sub-policy and job-to-policy maps. The policy map is set only when
     * policyName is non-null.
     */
    private void setIncFcVolumeInfo(IBMSVCVolume incVolume, String jobId, String incFcPk, String sourceVolumePk, String storageServerName, String nodeId, String subPolicyName)
    {
        Map<String, String> newJobIdAndPolName = new HashMap();
        Map<String, String> newJobIdAndSubPolicyName = new HashMap();
        newJobIdAndSubPolicyName.put(jobId, subPolicyName);
        IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
        ibmIncFcVol.setVolumeName(incVolume.getName());
        ibmIncFcVol.setIncVolumePk(incVolume.getPrimaryKey());
       ibmIncFcVol.setNodeName(storageServerName);
       ibmIncFcVol.setNodeId(nodeId);
       ibmIncFcVol.setPolicy_jobIds(new String[] { jobId });
       ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
        ibmIncFcVol.setPrimaryKey(incFcPk);
        ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);
        if (this.policyName != null)
       {
            newJobIdAndPolName.put(jobId, this.policyName);
            ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
        }
        catalogIBMIncFCVolume(ibmIncFcVol);
    }
    
    /**
     * Skips the record when another job has already cataloged the same key. Otherwise it persists
     * it with the storage server name as provider node id.
     */
    private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcVol)
    {
        boolean isAlreadyCataloged = isIbmIncInfoAlreadyCataloged(incFcVol);
        if (isAlreadyCataloged) {
            return;
        }
        this.catalogProviderContext.persistProviderObjects(null, incFcVol.getNodeName(), new IBMIncFlashCopyVolume[] { incFcVol });
    }
    
    /**
     * Queries up to 1024 base records whose key equals this one and whose job id differs from this
     * job. For example, key K cataloged by job J1 and seen again in J2 returns true, while a
     * record from the current job alone does not count.
     */
    private boolean isIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol)
    {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", incFcVol.getPrimaryKey());
        
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "<>", this.jobId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMIncFlashCopyVolume> incFcInfo = this.catalogProviderContext.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, 
                                                    FilterCriteria.CollectionCriteria.BASEONLY.name());
        if ((incFcInfo != null) && (!incFcInfo.isEmpty())) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Persists NetApp catalog objects for volumes on NetAppStorageServer entries with NetApp
     * snapshots and volumes: snapshots, volumes, the snapshot's vserver and the node info. Both
     * provider sessions are destroyed after use. A failure to create either session logs and
     * leaves the rest of that server's volumes, keeping what was already gathered.
     */
    private void catalogNetAppData()
    {
        if (this.protectedVols == null) {
            return;
        }
        String recoveryPointPk = this.recoveryPoint.getPrimaryKey();
        
        List<NetappNodeInfo> netappNodeInfos = new ArrayList();
        List<NetappVolume> netappVolumes = new ArrayList();
        List<NetappSnapshot> netappSnapshots = new ArrayList();
        List<NetappVserver> netappVservers = new ArrayList();
        for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> volEntry : this.protectedVols.entrySet())
        {
            StorageServer storageServer = volEntry.getKey();
            Set<DatabaseInfo.VolumeInfo> volumeInfos = (Set)volEntry.getValue();
            for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos)
            {
                // The server is the same for the whole entry, so break leaves at the first volume
                // of a server that is not a NetApp one.
                if (!(storageServer instanceof NetAppStorageServer)) {
                    break;
                }
                StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
                if ((storageSnapshot == null) || (!(storageSnapshot instanceof NetAppStorageSnapshot))) {
                    continue;
                }
                NetappSnapshot netappSnapshot = ((NetAppStorageSnapshot)storageSnapshot).getSnapshot();
               netappSnapshot.setRecoveryPoint(recoveryPointPk);
                if (netappSnapshot.getProviderNodeId() == null) {
                    netappSnapshot.setProviderNodeId(storageServer.getStorageId());
                }
                if (netappSnapshot.getHost() == null) {
                    netappSnapshot.setHost(volumeInfo.getHostName());
                }
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                if (!(storageVolume instanceof NetAppStorageVolume)) {
                    continue;
                }
                NetAppStorageVolume netAppStorageVolume = (NetAppStorageVolume)storageVolume;
                NetappVolume netappVolume = netAppStorageVolume.getNetAppVolume().getVolume();
                
                
                ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                // The volume's snapshot ids hold the snapshot key only when the volume was
                // snapshotted.
                if (volumeInfo.isSnapshotted())
                {
                    String snapshotVersionUuid = netappSnapshot.getPrimaryKey();
                    protectionInfo.setSnapshotIds(new String[] { snapshotVersionUuid });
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
                // A ProtectionInfo already on the snapshot is kept, and its mirror label becomes
                // the snapshot's SnapMirror label.
                protectionInfo = netappSnapshot.getProtectionInfo();
                if (protectionInfo == null)
                {
                    protectionInfo = getProtectionInfo(volumeInfo, recoveryPointPk);
                    netappSnapshot.setProtectionInfo(protectionInfo);
                }
                netappSnapshot.setSnapMirrorLabel(protectionInfo.getMirrorLabel());
                netappSnapshots.add(netappSnapshot);
                
                
                NetappProvCtx providerCtx = null;
                try
                {
                    // Opens a session scoped to the server's vserver to look up the snapshot's
                    // vserver, then destroys it right after the lookup.
                    providerCtx = ((NetAppStorageServer)storageServer).getNetappProviderContext(((NetAppStorageServer)storageServer).getVserver());
                }
                catch (NetAppCreateSessionException e)
                {                    this.logger.error("Failed to create NetApp session for storage server " + storageServer.getName() + "because of exception: " + e.getLocalizedMessage());
                  
                    break;
                }
                NetappProvider provider = ((NetAppStorageServer)storageServer).getNetappProvider();
                
                
               NetappVserver vserver = provider.getVserver(providerCtx, netappSnapshot.getVserver());
               provider.DestroySession(providerCtx.getSession());
                netappVservers.add(vserver);
                try
               {
                    // A null vserver asks for a session without a vserver scope. getNetappNodeInfo
                    // destroys it after reading the node info.
                    providerCtx = ((NetAppStorageServer)storageServer).getNetappProviderContext(null);
                }
                catch (NetAppCreateSessionException e)
                {
                    this.logger.error("Failed to create NetApp root node session because of exception: " + e.getLocalizedMessage());
                     
                    break;
                }
                NetappNodeInfo netappNodeInfo = getNetappNodeInfo(provider, providerCtx.getSession());
                netappNodeInfos.add(netappNodeInfo);
            }
        }
        if (netappVolumes.size() > 0)
        {
            catalogProviderObjects(netappVolumes);
            this.totalCatalogObjects += netappVolumes.size();
        }
        if (netappSnapshots.size() > 0)
        {
            catalogProviderObjects(netappSnapshots);
            this.totalCatalogObjects += netappSnapshots.size();
        }
        if (netappVservers.size() > 0)
        {
            catalogProviderObjects(netappVservers);
            this.totalCatalogObjects += netappVservers.size();
        }
        if (netappNodeInfos.size() > 0)
        {
            catalogProviderObjects(netappNodeInfos);
            this.totalCatalogObjects += netappNodeInfos.size();
        }
    }
    
    
    
    /**
     * Reads extended system info and destroys the given session in every case. It returns the
     * single node if there is one; on a cluster session it returns the first node whose type is
     * "Cluster", ignoring case. Otherwise it throws XSBNotFoundException, which catalogNetAppData
     * does not catch, so it ends the cataloging pass.
     */
    private NetappNodeInfo getNetappNodeInfo(NetappProvider netappProvider, NetappSession netappSession)
    {
        NetappProvCtx netappProvContext = null;
        NetappNodeInfo[] nodeInfos = null;
        try
        {
            netappProvContext = new NetappProvCtx(netappSession);
            
            netappProvContext.setExtendedInfo(true);
            nodeInfos = netappProvider.getSystemInfo(netappProvContext);
        }
        finally
        {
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
               if ((node.getNodeType() != null) && 
                 (node.getNodeType().equalsIgnoreCase("Cluster"))) {
                    return node;
               }
            }
        }
        throw new XSBNotFoundException("Netapp node not found...");
    }
  
  
  
  /**
   * Makes one offload snapshot record per pair of catalog snapshot and same-named offloaded
   * snapshot. Each clone is a JSON deep copy marked OFFLOAD, keyed "<pk>:<system>", with offload
   * target "<target>:<system>". The original also gets the version id and offload target. Without
   * a persistent OFFLOAD_TARGET_NAME it returns an empty list.
   */
  private List<StorageCatalogSnapshot> createOffloadStorageCatalogSnapshots(List<StorageCatalogSnapshot> scss, List<StorageCatalogStorage> scStorages)
  {
    List<StorageCatalogSnapshot> otSnapshots = new ArrayList();
    ObjectMapper mapper = new ObjectMapper();
    
    String offloadTargetName = (String)this.taskContext.getJobsessionContext().getPersistentProperty("OFFLOAD_TARGET_NAME");
    if ((offloadTargetName == null) || (offloadTargetName.isEmpty())) {
      return Collections.emptyList();
    }
    for (Iterator<StorageCatalogSnapshot> itrs = scss.iterator(); itrs.hasNext();)
    {
      StorageCatalogSnapshot scs = itrs.next();
      
      String systemName = getSystemNameForSnapshot(scs, scStorages);
      
      // For example, target "T" and system "S1" give "T:S1". When no storage matches, the system
      // name is empty and the target becomes "T:".
      String localOffloadTargetName = offloadTargetName + ":" + systemName;
      for (StorageConsistencyGroupSnapshot offloadedScgs : this.offloadedCGSnapMap.keySet())
      {
        List<StorageSnapshot> snaps = (List)this.offloadedCGSnapMap.get(offloadedScgs);
        for (StorageSnapshot snap : snaps) {
          if (snap.getName().equals(scs.getName())) {
            try
            {
              // The JSON round trip gives the clone its own ProtectionInfo, so setting OFFLOAD on
              // the clone leaves the original's sub-policy type unchanged.
              StorageCatalogSnapshot scsClone = mapper.readValue(mapper.writeValueAsString(scs), StorageCatalogSnapshot.class);
              scsClone.setRecoveryPoint(scs.getRecoveryPoint());
              scsClone.getProtectionInfo().setOffloadTarget(localOffloadTargetName);
              scsClone.getProtectionInfo().setSubPolicyType("OFFLOAD");
              scsClone.setPrimaryKey(scs.getPrimaryKey() + ":" + systemName);
              scsClone.setSnapshotVersionId(scs.getStorageSnapshotId());
              
              scs.setSnapshotVersionId(scs.getStorageSnapshotId());
              scs.getProtectionInfo().setOffloadTarget(localOffloadTargetName);
              otSnapshots.add(scsClone);
            }
            catch (Exception e)
            {
              this.logger.warn("Failed to construct offload recovery snapshot record for '" + scs.getName() + "' because of exception=" + e.getMessage());
            }
          }
        }
      }
    }
    return otSnapshots;
  }
  
  /**
   * Takes the text before the first ".volume" in the snapshot key as the system id and returns the
   * name of the storage with that id. For example, "sys1.volume.v9" gives the name of storage
   * "sys1". It returns "" when none matches.
   */
  private String getSystemNameForSnapshot(StorageCatalogSnapshot scs, List<StorageCatalogStorage> scStorages)
  {
    String systemName = "";
    String pk = scs.getPrimaryKey();
    String systemId = pk.split("\\.volume")[0];
    for (StorageCatalogStorage scStorage : scStorages)
    {
      String systemIdLocal = scStorage.getSystemId();
      if (systemIdLocal.equals(systemId))
      {
        systemName = scStorage.getSystemName();
        break;
      }
    }
    return systemName;
  }
  
  /**
   * Clones, with sub-policy type OFFLOAD, each preserved discovered database whose ProtectionInfo
   * lists a storage snapshot id equal to that of any offload snapshot. The set makes sure a
   * database matched by several snapshots is cloned once.
   */
  private Set<DiscoverResult.InstanceInfo.DatabaseInfo> createOffloadDatabaseInfos(List<StorageCatalogSnapshot> scss)
  {
    ObjectMapper mapper = new ObjectMapper();
    
    Set<DiscoverResult.InstanceInfo.DatabaseInfo> dbInfosToClone = new HashSet();
    Set<DiscoverResult.InstanceInfo.DatabaseInfo> clonedDbInfos = new HashSet();
    for (StorageCatalogSnapshot scs : scss) {
      for (DiscoverResult.InstanceInfo.DatabaseInfo dbInfo : this.preservedDiscoverDatabases)
      {
        ProtectionInfo pi = dbInfo.getProtectionInfo();
        // Arrays built by populateSnapshotInfo are never null, so databases catalogued by this run
        // can be looped over safely.
        ProtectionInfo.StorageSnapshotInfo[] ssis = pi.getStorageSnapshots();
        for (ProtectionInfo.StorageSnapshotInfo ssi : ssis) {
          if (ssi.getStorageSnapshotId().equals(scs.getStorageSnapshotId()))
          {
            dbInfosToClone.add(dbInfo);
            break;
          }
        }
      }
    }
    for (DiscoverResult.InstanceInfo.DatabaseInfo dbInfoToClone : dbInfosToClone) {
      try
      {
        this.logger.info("Constructing offload recovery DatabaseInfo record for DB=" + dbInfoToClone.getName());
        // A clone that fails to serialize or parse is logged and skipped, and the others are still
        // returned.
        DiscoverResult.InstanceInfo.DatabaseInfo dbInfoClone = mapper.readValue(mapper.writeValueAsString(dbInfoToClone), DiscoverResult.InstanceInfo.DatabaseInfo.class);
        dbInfoClone.getProtectionInfo().setSubPolicyType("OFFLOAD");
        clonedDbInfos.add(dbInfoClone);
      }
      catch (Exception e)
      {
        this.logger.warn("Failed to construct offload recovery DatabaseInfo record because of exception=" + e.getMessage());
      }
    }
    return clonedDbInfos;
  }
}
