/*
 * Runs one storage-level snapshot backup task for an application's databases or OS volumes, plus
 * the later phases the job framework calls: post-backup processing, next-task parameters, mirror
 * and replication hooks, and condensing. performBackup binds the task context to the policy
 * handler and storage processor, loads resources from the policy, then goes through log-backup
 * setup, discovery, disk resolution, snapshot eligibility checks, pre-snapshot hooks, storage
 * snapshots, post-snapshot hooks, task status and cataloging. The three resource maps are instance
 * state, and setInfoForCataloging publishes them to the job session context under JOB_CONTEXT_*
 * keys. performPostBackupProcessing reads the database map back from those keys. The application
 * type "osvolume" sends work through the volume map, and every other type uses the database map.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationIntegrationProviderFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.BackupHandlerUtils;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.VolumeUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.PolicyHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.StorageProcessor;
import com.seldevel.ecx.serviceprovider.protection.application.securityscan.SecurityScanHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance on each lookup, so the resource maps and task
 * context below belong to that instance alone.
 */
@Component
@Scope("prototype")
public class GenericBackupHandler implements ApplicationBackupHandler {
	/**
	 * Set by performBackup or setTaskContext, and read by every application-type check, so one of
	 * those must run before any other method here.
	 */
	private TaskContext taskContext;
	/**
	 * Server to databases; replaced by the policy's map for non-"osvolume" types, otherwise left
	 * as this empty map so the database loops do nothing.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect = new HashMap<ApplicationServerInfo, Set<DatabaseInfo>>();
	/**
	 * String key to volumes; replaced by the policy's map only for "osvolume", otherwise stays
	 * empty so the volume loops do nothing.
	 */
	private Map<String, Set<Volumes.Volume>> volumesToProtect = new HashMap<String, Set<Volumes.Volume>>();
	/**
	 * Never reassigned here: passed into discoverDatabases, then handed to the storage processor
	 * and published under JOB_CONTEXT_SOURCE_DATABASE_VOLUMES.
	 */
	private Map<String, Set<Volumes.Volume>> databasesVolumesToProtect = new HashMap<String, Set<Volumes.Volume>>();
	/**
	 * Read from the session property JOB_CONTEXT_STATUS_UPDATER; performBackup reports 20, 30 and
	 * 60 percent through it.
	 */
	private TaskStatusUpdater statusUpdater;
	private static final Logger logger = LoggerFactory.getLogger(GenericBackupHandler.class);
	
	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;
	
	@Autowired
	private  SnapshotHandlerImpl  snapshotHandler;
	
	@Autowired
	private DiscoverHandler databaseDiscoverHandler; ;
	
	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private DBLogBackupHandler logBackupHandler; 
	
	@Autowired
	GenericCatalogProtectionData protectionData;
	
	@Autowired 
	private PostBackupActivities postProtectionActivities;
	
	@Autowired
	private PolicyHandler policyHandler;
	
	@Autowired
	private  StorageProcessor storageProcessor;
	
	@Autowired
	ApplicationIntegrationProviderFactory providerFactory;
	
	@Autowired
	SecurityScanHandler securityScanHandler;
	
	/**
	 * Defaults to false when the property is absent; it only has an effect together with the
	 * "iscache" type, through asyncCacheBackup.
	 */
	@Autowired
	@Value("${protection.application.cache.asyncsnapshot:false}")
	private boolean cacheAsncySnapshot;
	
	/**
	 * Follow-up phase for VM-protected jobs; it does nothing unless the database map was published
	 * to the session, either by setInfoForCataloging or by the async branch of performBackup's
	 * inner finally.
	 */
	@Override
	public void performPostBackupProcessing(TaskContext taskContext) {
		setTaskContext(taskContext);
		
		// Taken from the session instead of the field, and this local shadows the field, so the
		// calls below get the published map.
		Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_SOURCE_DATABASES");

		if (databasesToProtect == null) {
			return;
		}
		// Non-VM jobs were already post-processed and cataloged inside performBackup, so
		// everything here applies only when VM protection is involved.
		if (ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {		
			// Post-snapshot hooks run here for every type except "iscache" and "saphana".
			if (!isCacheBackup() && !isSAPHANABackup()) {
				snapshotHandler.performPostSnapshots(databasesToProtect, taskContext);
			}
			// Async snapshots started in performBackup are collected or cancelled here before the
			// catalog data is published.
			if (asyncCacheBackup()) {
				// Get the pending volume snapshots or cancel them, then set the snapshot info for cataloging
				getOrCancelVolumeSnapshotsAsync();
				setInfoForCataloging();
			}
			postProtectionActivities.performPostProtectionActivities(taskContext);
					
			// The cataloging session id comes from Utils here, while performBackup uses the job
			// session's own id.
			long sessionId = Utils.getSessionIdForCataloging(taskContext);
			setSubPolicyNameAndType();
			protectionData.catalogProtectionData(taskContext, sessionId);
			protectionData.condenseCatalog(taskContext);
			// Status is set from the session map after cataloging, so databases reflect the
			// finished snapshots.
			DatabaseUtils.setTaskStatus(databasesToProtect, taskContext);
			
			// Perform the security scan post VMware snapshots only for Cache and SAP HANA
			if (policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) {
				PolicyUtils.SecurityScanOption scanOption = PolicyUtils.getSecurityScanOption (policyHandler.getProtectionJobHelper(), 
						policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname());
				// A null option means no scan settings were found for the sub-policy, and the scan
				// is skipped with no warning.
				if (scanOption != null && scanOption.isNeedSecurityScan()) {
					if (isCacheBackup() || isSAPHANABackup()) {
						securityScanHandler.performSecurityScan(databasesToProtect, taskContext);
						// After a scan for "iscache" or "saphana" the method returns; other types
						// fall through to the warning.
						return;
					}
					LogUtil.jobLogWarn(logger, MessageFormat.format("SLA {0} indicates that a security scan should be performed "
							+ "during backup but it is not supported for the current backup type. Skipping security scan.", policyHandler.getPolicyName()));
				}
			}
		}
		return;
	}

	/**
	 * Main entry point; each cancel check returns early, and the outer finally still sets task
	 * status, but cataloging after that finally is reached only on normal completion.
	 */
	@Override
	public void performBackup(TaskContext taskContext, SnapshotTaskProgressCollector snapshotTaskProgressCollector ) {
		this.taskContext = taskContext;
		// The storage processor needs both the context and the policy handler before any resolve
		// or snapshot call.
		policyHandler.setTaskContext(taskContext);
		// Set the policy handler also for the storage Processor 
		storageProcessor.setTaskContext(taskContext);
		storageProcessor.setPolicyHandler(policyHandler);		
		
		statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_STATUS_UPDATER");
		
		try {
			// Providers must be attached before discovery, log backup and snapshot hooks, which
			// all depend on them.
			getAppSpecificHandlers();
			setStatusUpdater();
			// Fills either the volume map or the database map depending on the application type.
			getResourcesToProtect();
			
			// Returning here skips discovery and snapshots, but the outer finally still runs
			// setTaskStatus.
			if(!policyHandler.isStorageProtectionJob()) {
				logger.error("Only common Storage jobs are supported at this time");
				return;
			}
			
			// Log backup is configured before discovery, using the database map just loaded from
			// the policy.
			if(policyHandler.isLogBackupSelected()){
				enableLogBackup();
			} else {
				logger.info(" Log Backup is not selected");
			}				
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			// Discovery fills in database details and the database volumes map that resolveDisks
			// and the eligibility checks rely on.
			performDiscovery();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			
			// Progress reaches 20 after discovery, 30 after disk resolution and 60 after storage
			// snapshots.
			statusUpdater.setPercentDone(20);
			// Maps the discovered disks to storage volumes on the storage processor before any
			// snapshot is attempted.
			resolveDisks();
			
			// Needs to be done only for the non VMware backup
			if (policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()
					&& !anyDatabaseOnVirtualMachine()) {
				// The destination volume group is checked under the job's run-as user.
				UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
				storageProcessor.verifyDestVolumeGroup(policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname(), userId);
			}

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			// Marks the end of discovery and disk resolution.
			statusUpdater.setPercentDone(30);
			
			// find snapshottable OS volumes
			findOsVolumesForPrimarySnapshot();
			// find snapshottable 
			findDatabasesForPrimarySnapshot();
			// find VMware protectable 
			findDatabasesForVMwareProtection();
			// The storage processor gets the database map before the VM snapshots, which run
			// before any application snapshot.
			storageProcessor.setDatabasesToProtect(databasesToProtect);
			// perform the VMware snapshots before the application snapshots
			storageProcessor.performVMSnapshots();
			
			// This inner finally makes sure the post-snapshot hooks run even when a snapshot step
			// throws or the job is cancelled after pre-snapshots.
			try {

				// Do we have anything to backup at the storage level
				if (policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup()
						|| ApplicationProtectionUtils.vmProtectionInvolved(taskContext)
						|| policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) {
					// Pre-snapshot hooks are skipped only when the type is "iscache" or "saphana"
					// and at least one discovered database is VMware-protectable; for example,
					// "saphana" with one such database skips them, while "oracle" never does.
					if (!(isCacheBackup() || isSAPHANABackup()) || !anyDatabaseOnVirtualMachine()) {
						performPreSnapshots();
					}
				}
				
				// Only logs which snapshot mode the "iscache" type will use.
				if (isCacheBackup()) {
					if (cacheAsncySnapshot) {
						LogUtil.jobLog (logger, "Asynchronous snapshot for Intersystems Database enabled." );	
					} else {
						LogUtil.jobLog (logger, "Asynchronous snapshot for Intersystems Database disabled." );
					}
				}
								
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}
				// In async mode the snapshots are prepared and started here, then collected later
				// by getOrCancelVolumeSnapshotsAsync.
				if (policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup()) {	
					if (asyncCacheBackup()) {
						storageProcessor.prepareStorageSnapshotsAsync(snapshotTaskProgressCollector);
						storageProcessor.startVolumeSnapshotsAsync();
					} else {
						storageProcessor.performStorageSnapshots(snapshotTaskProgressCollector);
					}
					statusUpdater.setPercentDone(60);
				}
					
				// The scan server version is recorded before the snapshots, only for the two types
				// that support the scan.
				if (policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) {
					if (isCacheBackup() || isSAPHANABackup()) {
						securityScanHandler.setSecurityScanServerVersion(taskContext);
					}
					
					if (asyncCacheBackup()) {
						storageProcessor.prepareIbmSafeGuardStorageSnapshotsAsync(snapshotTaskProgressCollector);
						storageProcessor.startVolumeSnapshotsAsync();
					} else {
						storageProcessor.performIbmSafeGuardSnapshots(snapshotTaskProgressCollector);
					}
					statusUpdater.setPercentDone(60);
					
				}
				// Synchronous snapshots are finished, so catalog info is published now; async mode
				// waits until snapshots are collected.
				if (!asyncCacheBackup()) {
					setInfoForCataloging();
				}
			}
			finally {
				// Perform application post snapshot activities
				if ((policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup() || policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup())
						&& !anyDatabaseOnVirtualMachine()) {
					// Post-snapshot hooks run on the non-VM path; the VM path runs them in
					// performPostBackupProcessing.
					performPostSnapshots();
					if (asyncCacheBackup()) {
						// Get the pending volume snapshots or cancel them, then set the snapshot info for cataloging
						getOrCancelVolumeSnapshotsAsync();
						setInfoForCataloging();
					}
				} else if (asyncCacheBackup()) {
					// performPostBackupProcessing collects the pending volume snapshots and sets the snapshot info for cataloging
					taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);
				}
			}
			
			// A cancel here skips post-protection activities, mirroring, replication and
			// cataloging.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			
			// For VM protection these activities run in performPostBackupProcessing instead.
			if ((policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup() || policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) 
				&& !ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
				postProtectionActivities.performPostProtectionActivities(taskContext);
			}
			storageProcessor.processMirrorAndReplication();
		}
		finally {
			// Runs on every exit from the try, including early returns and exceptions.
			setTaskStatus();
		}
		
		// Same condition as setTaskStatus: primary or SafeGuard backups that do not involve VM
		// protection.
		if(catalogingRequired()) {
			// save the information to be stored in the catalog
			setSubPolicyNameAndType();
			protectionData.catalogProtectionData(taskContext, taskContext.getJobsessionContext().getSessionId());
			
			// Perform the security scan post snapshot if needed for IBM SafeGuard
			if (policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) {
				PolicyUtils.SecurityScanOption scanOption = PolicyUtils.getSecurityScanOption (policyHandler.getProtectionJobHelper(), 
						policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname());
				if (scanOption != null && scanOption.isNeedSecurityScan()) {
					if (isCacheBackup() || isSAPHANABackup()) {
						securityScanHandler.performSecurityScan(databasesToProtect, taskContext);
						// Returns after the scan; other types log the warning below.
						return;
					}
					LogUtil.jobLogWarn(logger, MessageFormat.format("SLA {0} indicates that a security scan should be performed "
							+ "during backup but it is not supported for the current backup type. Skipping security scan.", policyHandler.getPolicyName()));
				}
			}
		}
	}
	
	/**
	 * When both SafeGuard and primary snapshot flags are set, the SafeGuard sub-policy wins and
	 * gets the "SAFEGUARD" type.
	 */
	private void setSubPolicyNameAndType() {
		String subPolicyName = null;
		if (policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) {
			subPolicyName = policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname();
			protectionData.setSubPolicyNameAndType(subPolicyName, "SAFEGUARD");
		} else {
			subPolicyName = policyHandler.getSwfPolicyInfo().getStoragePrimarySnapshotSubPolicyName();
			protectionData.setSubPolicyNameAndType(subPolicyName, "SNAPSHOT");
		}		
	}
	
	/**
	 * True only for the "iscache" type with the async property enabled; every other type always
	 * takes the synchronous snapshot path.
	 */
	private boolean asyncCacheBackup() {
		return (isCacheBackup() && cacheAsncySnapshot);
	}
	
	private boolean isCacheBackup() {
		return (ApplicationProtectionUtils.getApplicationType(taskContext).equals("iscache"));
	}
	
	private boolean isSAPHANABackup() {
		return (ApplicationProtectionUtils.getApplicationType(taskContext).equals("saphana"));
	}
	
	/**
	 * Passes whether the application snapshot succeeded, so the storage processor can choose to
	 * collect or cancel the pending snapshots.
	 */
	private void getOrCancelVolumeSnapshotsAsync () {
		storageProcessor.getOrCancelVolumeSnapshotsAsync(snapshotHandler.isAppSnapshotSuccess());
	}
	
	/**
	 * Only one map is replaced; the other keeps its empty default, and the loops over it do
	 * nothing.
	 */
	private void getResourcesToProtect() {
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			volumesToProtect = policyHandler.getVolumesToProtect();
		} else {
			databasesToProtect = policyHandler.getDatabasesToProtect();
		}
	}
	
	/**
	 * The VM path catalogs in performPostBackupProcessing, so this excludes it to avoid cataloging
	 * twice.
	 */
	private boolean catalogingRequired(){
		return ((policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup() 
				|| policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) && !ApplicationProtectionUtils.vmProtectionInvolved(taskContext));
	}

	/**
	 * A new set of six vendor names is built on each call and passed to the discover handler.
	 */
	private Set<String> getSupportedVendorsForCopy() {
		Set<String> vendors = new HashSet<String>();
		vendors.add("IBM");
		vendors.add("PURE");
		vendors.add("NETAPP");
		vendors.add("FileServer");
		vendors.add("VMware");	
		vendors.add("Nimble");
		return vendors;
	}
	
	/**
	 * Uses the same condition as catalogingRequired, so VM-protected jobs get their status in
	 * performPostBackupProcessing.
	 */
	private void setTaskStatus() {
		if ((policyHandler.getSwfPolicyInfo().isPrimarySnapshotBackup() 
				|| policyHandler.getSwfPolicyInfo().isIbmSafeGuardBackup()) && !ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {	
			if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
				VolumeUtils.setTaskStatus(volumesToProtect, taskContext);
			} else {
				DatabaseUtils.setTaskStatus(databasesToProtect, taskContext);
			}
		}
	}
	
	/**
	 * Options come from the policy snapshot in the job session; for "osvolume" the database map
	 * passed on is empty.
	 */
	private void enableLogBackup() {
		EndeavourPolicyDTO policyDTO =taskContext.getJobsessionContext().getPolicySnapshot();
		PolicyUtils.LogBackupOptions logBackupOptions = PolicyUtils.getLogBackupOptions(policyDTO);
		
		logBackupHandler.setLogBackupOptions(logBackupOptions);
		logBackupHandler.configureLogBackup(databasesToProtect, taskContext);
	}
	
	/**
	 * The vendor set is attached before discovery for both branches.
	 */
	private void performDiscovery() {
		databaseDiscoverHandler.setSupportedVendorsForCopy(getSupportedVendorsForCopy());
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			databaseDiscoverHandler.discoverVolumes(volumesToProtect, taskContext);
		} else {
			databaseDiscoverHandler.discoverDatabases(databasesToProtect, databasesVolumesToProtect, 
					taskContext);
		}
	}
	
	private void resolveDisks() {
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			resolveOSVolumes();
		} else {
			resolveDatabaseDisksVolumes();
		}
	}
	
	/**
	 * Gathers every eligible database's disks into one set, so a disk shared by two databases,
	 * equal by equals, is resolved once.
	 */
	private void resolveDatabaseDisksVolumes() {
		Set<DatabaseInfo.DBDiskInfo> allDatabaseDisks = new HashSet<DatabaseInfo.DBDiskInfo>();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if(databases == null) {
				continue;
			}
			for (DatabaseInfo database  : databases) {
				// A database eligible for log backup whose logs are not on supported storage
				// contributes no disks.
				if (database.isLogBackupEligible() && !database.isLogConfiguredOnSupportedStorage()) {
					logger.info("Disks of database "  + database.getName() +
							" are not included for protection because it does not have valid log files on supported storage");
					continue;
				}
				Set<DatabaseInfo.DBDiskInfo> dbDisks = database.getDisks();
				if (dbDisks == null) {
					continue;
				}
				allDatabaseDisks.addAll(dbDisks);
			}
		}
		// Databases with a null disk set or null server entry contribute nothing, and an empty set
		// is still passed on.
		storageProcessor.resolveDBDiskStorage(allDatabaseDisks);
		storageProcessor.setVolumesToProtect(databasesVolumesToProtect);
	}
	
	
	/**
	 * Same gathering as the database path, but over each volume's disks, and the OS volume map
	 * itself becomes the storage processor's volumes.
	 */
	private void resolveOSVolumes() {

		Set<DatabaseInfo.DBDiskInfo> allDisks = new HashSet<DatabaseInfo.DBDiskInfo>();
		for (Map.Entry<String, Set<Volumes.Volume>> serverAndVolsEntry : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> volumes = serverAndVolsEntry.getValue();
			if(volumes == null) {
				continue;
			}
			for (Volumes.Volume vol : volumes) {
				Set<DatabaseInfo.DBDiskInfo> dbDisks = vol.getDbDisks();
				if (dbDisks == null) {
					continue;
				}
				allDisks.addAll(dbDisks);
			}
		}
		storageProcessor.resolveDBDiskStorage(allDisks);
		storageProcessor.setVolumesToProtect(volumesToProtect);
	}
	
	/**
	 * A no-op for "osvolume", which has no application hooks.
	 */
	private void performPreSnapshots() {	
		if (!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			snapshotHandler.performPreSnapshots(databasesToProtect, taskContext);
		}
	}

	/**
	 * Null volume sets are skipped, and the check runs on every volume of every server entry.
	 */
	private void findOsVolumesForPrimarySnapshot() {
		for (Map.Entry<String, Set<Volumes.Volume>> serverAndVolsEntry : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> volumes = serverAndVolsEntry.getValue();
			if(volumes == null) {
				continue;
			}
			for (Volumes.Volume vol : volumes) {
				vol.checkIfDatabaseProtectableBySnapshot();
			}
		}		
	}
	
	/**
	 * Runs the snapshot eligibility check on every database; it finds nothing for "osvolume" jobs,
	 * where the map is empty.
	 */
	private void findDatabasesForPrimarySnapshot() {
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if(databases == null) {
				continue;
			}
			for (DatabaseInfo database  : databases) {
				database.checkIfDatabaseProtectableBySnapshot();
			}
		}
	}
	
	/**
	 * Runs after the snapshot check, so each database carries both results before the storage
	 * processor receives the map.
	 */
	private void findDatabasesForVMwareProtection() {
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if(databases == null) {
				continue;
			}
			for (DatabaseInfo database  : databases) {
				database.checkIfDatabaseProtectableVMwareProtection();
			}
		}
	}
	
	/**
	 * One provider, chosen by application type, is shared by the snapshot, discover and log-backup
	 * handlers.
	 */
	private void getAppSpecificHandlers() {
		AppIntegrationProvider provider = providerFactory.getAppIntegrationProvider
				(ApplicationProtectionUtils.getApplicationType(taskContext));
		snapshotHandler.setAppIntegrationProvider(provider);
		databaseDiscoverHandler.setAppIntegrationProvider(provider);
		logBackupHandler.setAppIntegrationProvider(provider);
	}
	
	/**
	 * The counterpart of performPreSnapshots, and also a no-op for "osvolume".
	 */
	private void performPostSnapshots() {
		if (!ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			snapshotHandler.performPostSnapshots(databasesToProtect ,taskContext);
		}
	}
	
	/**
	 * performPostBackupProcessing reads JOB_CONTEXT_SOURCE_DATABASES back, so this must run before
	 * that phase for it to act.
	 */
	private void setInfoForCataloging() {		
		// Set the associated objects in the JobContext for use by the cataloging
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_DATABASES",databasesToProtect);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_DATABASE_VOLUMES", databasesVolumesToProtect);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_OSVOLUMES",volumesToProtect);
		// The storage property is (storage server : Set<volumes>)
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols = getProtectedVolumes();
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS", protectedVols);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_IBM_NODES_TO_CATALOG", storageProcessor.getStorageServersToCatalog());
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SNAPSHOT_LABELS", storageProcessor.getSnapLabels());		
	}
	
	// Collects the protected volumes per storage server
	private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> getProtectedVolumes() {
		// Starts empty and is filled by ApplicationProtectionUtils from the storage processor's
		// primary volumes, keyed by storage server.
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<DatabaseInfo.VolumeInfo>>();
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> primaryVolumesToProtect =  storageProcessor.getPrimaryVolumesToProtect();
		ApplicationProtectionUtils.getProtectedVolumes(primaryVolumesToProtect, snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	/**
	 * Public and re-reads the session updater, then gives that same instance to five collaborators
	 * so progress reports go to one place.
	 */
	public void setStatusUpdater() {
		statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
		sourceObjectsCollector.setStatusUpdater(statusUpdater);
		databaseDiscoverHandler.setStatusUpdater(statusUpdater);
		snapshotHandler.setStatusUpdater(statusUpdater);		
		postProtectionActivities.setupStatusUpdater(statusUpdater);
	}
	
	/**
	 * Returns true at the first database that is both discovered and VMware-protectable; an empty
	 * map, as in "osvolume" jobs, gives false.
	 */
	private boolean anyDatabaseOnVirtualMachine() {
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> vmAndDbsEntry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = vmAndDbsEntry.getValue();
			for (DatabaseInfo database  : databases) {
				if(database.isDiscovered() && database.isProtectableByVMware()) {
					return true;
				}		
			}

		}
		return false;
	}
	

	/**
	 * Checks VM protection first, then global mirror, then common replication; when none applies,
	 * the list returned is empty.
	 */
	@Override
	public List<JobTaskParameters> getNextTaskParameter(TaskContext taskContext) {
		setTaskContext(taskContext);
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		if (ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
			jobParams = BackupHandlerUtils.getVMwareProtectionJobParameters(taskContext);
		} else if (policyHandler.getSwfPolicyInfo().isIbmGlobalMirrorBackup()) {
			jobParams = BackupHandlerUtils.getIbmReplicationJobTaskParameters(taskContext,this); 
		} else if (policyHandler.getSwfPolicyInfo().isCommonStorageReplicationBackup()) {
			jobParams = BackupHandlerUtils.getCommonReplicationJobTaskParameters(taskContext,this);
		}
		return jobParams;
	}

	/**
	 * The same handler is returned whether bPre is true or false.
	 */
	@Override
	public SnapshotHandler getSnapshotHandler(boolean bPre) {
		return snapshotHandler;
	}

	/**
	 * Catalogs before condensing, the same order used in performPostBackupProcessing.
	 */
	@Override
	public void setSubTypeAndCatalogProtectionData(String subPolicyName, String subPolicyType,
			TaskContext context, long sessionId) {
		protectionData.setSubPolicyNameAndType(subPolicyName, subPolicyType);
		protectionData.catalogProtectionData(context, sessionId);	
		protectionData.condenseCatalog(context);
	}

	/**
	 * Only logs entry; no mirror work is done here.
	 */
	@Override
	public void postMirrorProcessing(TaskContext taskContext) {
		Map<ApplicationServerInfo, Set<DatabaseInfo>> dbToProtect = 
				(Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_SOURCE_DATABASES");
		logger.info(" Inside postMirrorProcessing ");
	}
	
	/**
	 * Only logs entry; no replication work is done here.
	 */
	@Override
	public void postReplicationProcessing(TaskContext taskContext) {
		logger.info(" Inside postReplicationProcessing ");		
	}

	/**
	 * Phase entry points other than performBackup call this first to rewire collaborators, the
	 * provider and the status updater to the given context.
	 */
	@Override
	// All these objects will revolve around the taskContext
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
		policyHandler.setTaskContext(taskContext);
		storageProcessor.setTaskContext(taskContext);
		storageProcessor.setPolicyHandler(policyHandler);
		statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_STATUS_UPDATER");
		getAppSpecificHandlers();
		setStatusUpdater();
	}

	/**
	 * Delegates entirely to the storage processor.
	 */
	@Override
	public void performVolumeSnapshotsCondense() {
		storageProcessor.performVolumeSnapshotsCondense();
	}
	
	/**
	 * Condenses only under the same condition used for cataloging in performBackup.
	 */
	@Override
	public void performCatalogCondense() {
		if(catalogingRequired()) {
			protectionData.condenseCatalog(taskContext);
		}
	}
}
