/*
 * Runs one Oracle protection task. It loads the policy, its sub-policy info and the job helper
 * from the job session context, collects the selected databases, sets up log backup, discovers the
 * databases and resolves their disks. It then marks each database as protectable by storage
 * snapshot or by its virtual machine and runs pre-snapshot hooks, volume snapshots and
 * post-snapshot hooks. Results go into the session context for cataloging and follow-on tasks. The
 * instance fields carry state between steps, so performOracleBackup, performPostBackupProcessing
 * or setTaskContext must set taskContext before other methods run. When databases sit on virtual
 * machines, post-snapshot hooks, cataloging and the security scan move to
 * performPostBackupProcessing, which reads its inputs back from the session context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.VmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.BackupHandlerUtils;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes.Volume;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.DBDiskResolver;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.securityscan.SecurityScanHandler;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms.VSphereVm;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a fresh instance, so the per-run fields below are not
 * shared between job runs.
 */
@Component
@Scope("prototype")
public class OracleBackupHandler implements ApplicationBackupHandler {

	/**
	 * Set by performOracleBackup, performPostBackupProcessing or setTaskContext, and read by
	 * nearly every other method, so one of those must run first.
	 */
	private TaskContext taskContext;
	private EndeavourPolicyDTO policyDTO;
	/**
	 * Selected databases grouped by application server. findSelectedDatabasesToProtect fills it;
	 * discovery, disk resolution and the eligibility checks change its entries in place; it is
	 * published as JOB_CONTEXT_SOURCE_DATABASES.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	/**
	 * This class only passes the list into the snapshot info and later publishes it as
	 * JOB_CONTEXT_IBM_NODES_TO_CATALOG; it never adds entries itself.
	 */
	private final List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>();
	/**
	 * Assigned only in the primary snapshot path. getProtectedVolumes reads it when it builds the
	 * cataloging data.
	 */
	private Map<StorageServer, Set<VolumeInfo>> primaryVolumesToProtect;
	private String policyName;
	private SWFPolicyInfo swfPolicyInfo;
	private ProtectionJobHelper protectionJobHelper;
	/**
	 * Gains two prefixes per snapshot run, the current one and the one built without a sub-policy
	 * id, and is published as JOB_CONTEXT_SNAPSHOT_LABELS.
	 */
	private List<String> snapLabels = new ArrayList<String>();
	private TaskStatusUpdater statusUpdater;
	/**
	 * Filled by the discovery handler and keyed by active server URL, since
	 * findAndProtectVirtualMachines looks entries up with getActiveServerUrl.
	 */
	private Map<String, Set<Volume>> databasesVolumesToProtect = new HashMap<String, Set<Volume>>();

	/**
	 * Joined with the sub-policy id to form the mirror label; for example, a prefix "mir_" and id
	 * "1004" give "mir_1004".
	 */
	@Value("${protection.application.mirrorLabelPrefix}")
	private String mirrorLabelPrefix;
	private static final Logger logger = LoggerFactory.getLogger(OracleBackupHandler.class);
	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;
	@Autowired
	private PreSnapshotHandler preSnapshotHandler;
	@Autowired
	private PostSnapshotHandler postSnapshotHandler;
	@Autowired
	private DatabaseDiscoverHandler databaseDiscoverHandler;
	@Autowired
	private DBDiskResolver dbDisksResolver;
	@Autowired
	private VolumeSnapshotHandler volumeSnapshotHandler;
	@Autowired
	private ApplicationProtectionUtils protectionUtils;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private LogBackupHandler logBackupHandler;
	@Autowired
	private VMwareDiskResolver vMwareDisksResolver;
	@Autowired
	private PostProtectionActivities postProtectionActivities;
	@Autowired
	private OracleCatalogProtectionData oracleCatalogProtectionData;
	@Autowired
	private RmanCatalogHandler rmanCatalogHandler;
	@Autowired
	private AutoLogPurgeHandler autoLogPurgeHandler;
	
	@Autowired
	SecurityScanHandler securityScanHandler;

	/**
	 * Runs the whole storage path first. It catalogs at once only when catalogingRequired holds.
	 * When a virtual machine is involved, cataloging happens later in performPostBackupProcessing,
	 * with a session id from Utils.
	 */
	@Override
	public void performBackup(TaskContext taskContext,
			SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		performOracleBackup(taskContext, snapshotTaskProgressCollector);
		if (catalogingRequired()) {
			setSubPolicyNameAndType();
			oracleCatalogProtectionData.catalogProtectionData(taskContext,
					taskContext.getJobsessionContext().getSessionId());
		}
	}

	/**
	 * Loads swfPolicyInfo lazily so it also works on a path where performOracleBackup did not run.
	 * A safeguard sub-policy takes precedence over the primary snapshot sub-policy, and its
	 * sub-type is looked up by that name. The name, type and sub-type must be set on the catalog
	 * data before catalogProtectionData is called.
	 */
	private void setSubPolicyNameAndType() {
		if (swfPolicyInfo == null) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		}
		String subPolicyName;
		String subPolicyType;
		if (swfPolicyInfo.isIbmSafeGuardBackup()) {
			subPolicyName = swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname();
			subPolicyType = "SAFEGUARD";
		} else {
			subPolicyName = swfPolicyInfo
					.getStoragePrimarySnapshotSubPolicyName();
			subPolicyType = "SNAPSHOT";
		}
		String subPolicySubType = swfPolicyInfo
				.getSubPolicySubType(subPolicyName);
		oracleCatalogProtectionData.setSubPolicySubType(subPolicySubType);
		oracleCatalogProtectionData.setSubPolicyNameAndType(subPolicyName,
				subPolicyType);
	}

	@Override
	public void performCatalogCondense() {
		// Relies on swfPolicyInfo and taskContext left by an earlier performBackup; it condenses
		// under the same condition that decided whether to catalog.
		if (catalogingRequired()) {
			oracleCatalogProtectionData.condenseCatalog();
		}
	}

	/**
	 * True only for snapshot or safeguard policies with no virtual machine protection. For
	 * example, a snapshot policy that also protects a database on a virtual machine gives false
	 * here, so cataloging is deferred.
	 */
	private boolean catalogingRequired() {
		return (swfPolicyInfo.isPrimarySnapshotBackup() || swfPolicyInfo
				.isIbmSafeGuardBackup())
				&& !ApplicationProtectionUtils.vmProtectionInvolved(taskContext);
	}

	private void performOracleBackup(TaskContext taskContext,
			SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		// Stored first because every helper below reads the field, not the parameter.
		this.taskContext = taskContext;
		try {
			// Must come before the type check: it loads swfPolicyInfo and protectionJobHelper,
			// which the rest of the run relies on.
			getPolicyInformation();
			// Hands the updater to all collaborators before any of them reports progress.
			setStatusUpdater();
			// Returning here still runs the outer finally, so setTaskStatus runs even for
			// unsupported policy types.
			if(!isStorageProtectionJob()) {
				logger.error("Only common Storage jobs are supported at this time");
				return;
			}
			findSelectedDatabasesToProtect();
			// Log backup is set up on the collected databases before discovery runs.
			enableLogBackup();
			// A cancel check sits between phases. Returning skips the later phases, but the
			// finally blocks still run.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			performDiscovery();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			// Progress goes 20 after discovery, 30 after disk resolution and 60 after snapshots.
			statusUpdater.setPercentDone(20);
			resolveDatabaseDisksVolumes();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			statusUpdater.setPercentDone(30);
			// Order matters here: protectDbsOnVirtualMachines reads the isProtectableByVMware flag
			// that findDatabasesForVMwareProtection sets, and both checks follow disk resolution.
			findDatabasesForPrimarySnapshot();
			findDatabasesForVMwareProtection();
			findDatabasesNotEligbleForBackup();
			protectDbsOnVirtualMachines();
			boolean isIbmSafeGuardBackup = swfPolicyInfo
					.isIbmSafeGuardBackup();
			try {
				// Pre-snapshot hooks also run when only virtual machine protection is involved,
				// even for a policy that takes no storage snapshot.
				if ((swfPolicyInfo.isPrimarySnapshotBackup() || isIbmSafeGuardBackup||
						ApplicationProtectionUtils.vmProtectionInvolved(taskContext))) {
					performPreSnapshots();
				}
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

				if (swfPolicyInfo.isPrimarySnapshotBackup()
						|| isIbmSafeGuardBackup) {
					performSnapshots(snapshotTaskProgressCollector,
							isIbmSafeGuardBackup);
					statusUpdater.setPercentDone(60);
				}
				if (isIbmSafeGuardBackup) {
					securityScanHandler.setSecurityScanServerVersion(taskContext);
				}
				// Publishes the databases, volumes and labels before the post-snapshot hooks in
				// the finally block below.
				setInfoForCataloging();
			} finally {
				// Post-snapshot hooks run even if the snapshot step throws or returns on cancel.
				// When any discovered database is protectable through its virtual machine, they
				// are skipped here and run in performPostBackupProcessing.
				if ((swfPolicyInfo.isPrimarySnapshotBackup() || isIbmSafeGuardBackup) && !anyDatabaseOnVirtualMachine()) {
					performPostSnapshots();
				}
			}
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			
            if (swfPolicyInfo.isPrimarySnapshotBackup() || isIbmSafeGuardBackup) {
				// With VM protection involved, post protection activities run in performPostBackupProcessing.
				if (!ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
					postProtectionActivities.performPostProtectionActivities(taskContext);
				}
				// The scan runs only when the safeguard sub-policy's scan option asks for it; a
				// null option means no scan.
				if (isIbmSafeGuardBackup) {
					PolicyUtils.SecurityScanOption scanOption = PolicyUtils.getSecurityScanOption(protectionJobHelper, swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname());
					if (scanOption != null && scanOption.isNeedSecurityScan()) {
						securityScanHandler.performSecurityScan(databasesToProtect, taskContext);
					}
				}
            }
            
			// Mirror and replication setups only publish labels and sources for the follow-on
			// tasks built by getNextTaskParameter. If both apply, replication writes
			// JOB_CONTEXT_MIRROR_LABELS last and its value wins.
			if (swfPolicyInfo.isIbmGlobalMirrorBackup()) {
				setInfoForGlobalMirror();
			}
			if (swfPolicyInfo.isCommonStorageReplicationBackup()) {
				setInfoForReplication();
			}
		} finally {
			// Runs on every exit, including the early returns and thrown exceptions.
			setTaskStatus();
		}
	}

	/**
	 * Accepts snapshot, mirror, safeguard and replication storage policies; any other kind gives
	 * false and ends the run early.
	 */
	private boolean isStorageProtectionJob() {
		if(swfPolicyInfo.isStorageBackup("SNAPSHOT")) {
			return true;
		}
		if(swfPolicyInfo.isStorageBackup("MIRROR")) {
			return true;
		}
		if(swfPolicyInfo.isIbmSafeGuardBackup()) {
			return true;
		}
		if(swfPolicyInfo.isStorageBackup("REPLICATION")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a new set on each call; the discovery handler receives it before discoverDatabases.
	 */
	private Set<String> getSupportedVendorsForCopy() {
		Set<String> vendors = new HashSet<String>();
		vendors.add("IBM");
		vendors.add("PURE");
		vendors.add("VMware");
		vendors.add("NETAPP");
		vendors.add("FileServer");
		vendors.add("Nimble");
		return vendors;
	}
	
	private void performSnapshots(
			SnapshotTaskProgressCollector snapshotTaskProgressCollector,
			boolean isIbmSafeGuardBackup) {
		performVolumeSnapshots(snapshotTaskProgressCollector,
				isIbmSafeGuardBackup);
		saveProtectionTime();
	}

	/**
	 * A null or empty result is only logged, not raised, and the run goes on.
	 */
	private void findSelectedDatabasesToProtect() {
		databasesToProtect = sourceObjectsCollector
				.getDatabasesToProtect(taskContext);
		if (databasesToProtect == null || databasesToProtect.size() == 0) {
			logger.error("Failed to find any databases to protect");
		}
	}

	private void saveProtectionTime() {
		// Wall-clock milliseconds, taken after the volume snapshots return, and stored for later
		// steps to read.
		long protectionTime = System.currentTimeMillis();
		taskContext.getJobsessionContext().setProperty(
				"APPLICATION_PROTECTION_TIME",
				protectionTime);
	}

	/**
	 * Skipped when virtual machine protection is involved, because performPostBackupProcessing
	 * sets task status then. Mirror-only and replication-only policies do not set it here either.
	 */
	private void setTaskStatus() {
		if (swfPolicyInfo.isPrimarySnapshotBackup()
				|| swfPolicyInfo.isIbmSafeGuardBackup()) {
			if(!ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
				DatabaseUtils.setTaskStatus(databasesToProtect, taskContext);
			}
		}
	}

	@SuppressWarnings("unused")
	private void printDatabasesToProtect() {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToProtect
				.entrySet()) {
			ApplicationServerInfo appServer = serverAndDatabases.getKey();
			LogUtil.jobLog(logger, "Application server url:" + appServer);
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			for (DatabaseInfo database : databases) {
				LogUtil.jobLog(logger, "Database:" + database);
			}
		}
	}

	private void enableLogBackup() {
		logBackupHandler.configureLogBackup(databasesToProtect, taskContext);
	}

	private void performDiscovery() {
        databaseDiscoverHandler.setSupportedVendorsForCopy(getSupportedVendorsForCopy());
        // Discovery updates the databases in place and fills databasesVolumesToProtect, which
        // later steps read.
        databaseDiscoverHandler.discoverDatabases(databasesToProtect, databasesVolumesToProtect, taskContext);
	}

	/**
	 * Gathers the disks of all databases into one set, so a disk that two databases share is
	 * resolved once, as far as DBDiskInfo equality allows. Null database sets and null disk sets
	 * are skipped. The same set goes first to the storage resolver, then to the virtual disk
	 * resolver.
	 */
	private void resolveDatabaseDisksVolumes() {
		Set<DBDiskInfo> allDatabaseDisks = new HashSet<DBDiskInfo>();
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect
				.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if (databases == null) {
				continue;
			}
			for (DatabaseInfo database : databases) {
				// For example, a database that qualifies for log backup but keeps its logs on
				// unsupported storage adds none of its disks.
				if (database.isLogBackupEligible()
						&& !database.isLogConfiguredOnSupportedStorage()) {
					logger.info("Disks of database "
							+ database.getName()
							+ " are not included for protection because it does not have valid log files on supported storage");
					continue;
				}
				Set<DBDiskInfo> dbDisks = database.getDisks();
				if (dbDisks == null) {
					continue;
				}
				allDatabaseDisks.addAll(dbDisks);
			}
		}
		dbDisksResolver.resolveDatabaseStorages(allDatabaseDisks, taskContext);
		vMwareDisksResolver.resolveVMwareDisks(allDatabaseDisks, taskContext);
	}

	private void performPreSnapshots() {
		preSnapshotHandler
				.performPreSnapshots(databasesToProtect, taskContext);
	}

	/**
	 * Each database sets its own snapshot-protectable flag; later steps filter on that flag rather
	 * than on this map.
	 */
	private void findDatabasesForPrimarySnapshot() {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect
				.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if (databases == null) {
				continue;
			}
			for (DatabaseInfo database : databases) {
				database.checkIfDatabaseProtectableBySnapshot();
			}
		}
	}

	/**
	 * Sets each database's flag for protection through its virtual machine;
	 * findAndProtectVirtualMachines and anyDatabaseOnVirtualMachine read it.
	 */
	private void findDatabasesForVMwareProtection() {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect
				.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if (databases == null) {
				continue;
			}
			for (DatabaseInfo database : databases) {
				database.checkIfDatabaseProtectableVMwareProtection();
			}
		}
	}

	/**
	 * Only logs a database that neither method can protect; it stays in the map and later steps
	 * pass over it by its flags.
	 */
	private void findDatabasesNotEligbleForBackup() {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbsEntry : databasesToProtect
				.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbsEntry.getValue();
			if (databases == null) {
				continue;
			}
			for (DatabaseInfo database : databases) {
				if (!database.isProtectableByVMware()
						&& !database.isProtectableBySnapshot()) {
					logger.error("Database " + database.getName()
							+ " is not protectable by snapshot");
				}
			}
		}
	}

	private void performVolumeSnapshots(
			SnapshotTaskProgressCollector snapshotTaskProgressCollector,
			boolean isIbmSafeGuardBackup) {
		// The volumes to snapshot are derived from the databases and kept in a field, so
		// getProtectedVolumes can read them during cataloging.
		primaryVolumesToProtect = VolumeSnapshotHandler
				.findVolumesToSnapshot(databasesToProtect);
		String subPolicyName;
		String subPolicyType;
		// Chooses the sub-policy the same way setSubPolicyNameAndType does, so the snapshots and
		// the catalog data name the same sub-policy.
		if (isIbmSafeGuardBackup) {
			subPolicyName = swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname();
			subPolicyType = "SAFEGUARD";
		} else {
			subPolicyName = swfPolicyInfo
					.getStoragePrimarySnapshotSubPolicyName();
			subPolicyType = "SNAPSHOT";
		}
		performVolumeSnapshots(primaryVolumesToProtect, true, subPolicyName,
				subPolicyType, snapshotTaskProgressCollector,
				isIbmSafeGuardBackup);
	}

	private void performVolumeSnapshots(
			Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot,
			boolean primary, String subPolicyName, String subPolicyType,
			SnapshotTaskProgressCollector snapshotTaskProgressCollector,
			boolean isIbmSafeGuardBackup) {
		// A sub-policy id given in the task parameters takes precedence; the id is looked up by
		// name only when none was given.
		String subPolicyId = (String) taskContext.getParameters().getParameter(
				"subpolicyId");
		if (subPolicyId == null) {
			subPolicyId = protectionJobHelper.getSubPoilicyId(subPolicyName);
		}

		VolumeSnapshotHandler.VolumeSnapshotsInfo volSnapshotInfo = new VolumeSnapshotHandler.VolumeSnapshotsInfo();
		volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
		volSnapshotInfo.setPrimary(primary);
		volSnapshotInfo.setPolicyName(policyDTO.getName());
		volSnapshotInfo.setSubPolicyName(subPolicyName);
		volSnapshotInfo.setSubPolicyType(subPolicyType);

		// The snapshot label comes from the sub-policy settings, while the mirror label is the
		// configured prefix followed by the sub-policy id.
		String snapshotLabel = getSnapshotLabel(subPolicyName);
		String mirrorLabel = mirrorLabelPrefix + subPolicyId;

		volSnapshotInfo.setMirrorLabel(mirrorLabel);
		volSnapshotInfo.setSnapshotLabel(snapshotLabel);
		volSnapshotInfo.setPolicyId(policyDTO.getId());

		final String snapshotPrefix = getSnapshotPrefix(subPolicyId,
				subPolicyName);
		volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);

		// Both prefixes are recorded, so cataloging can match snapshots named under either scheme;
		// the second is built without a sub-policy id.
		final String snapPrefixBackwardCompT = getBackwardSnapshotPrefix(subPolicyName);

		snapLabels.add(snapshotPrefix);
		snapLabels.add(snapPrefixBackwardCompT);

		volSnapshotInfo.setStorageServersToCatalog(storageServersToCatalog);
		// Pool maps are built for the full and the incremental flash copy destinations of the same
		// sub-policy.
		volSnapshotInfo.setmDiskGrpId(getFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotInfo.setmDiskIncGrpId(getIncFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotInfo.setSubPolicyId(subPolicyId);

		// Safeguard snapshots use a separate handler method; both get the same snapshot info.
		if (isIbmSafeGuardBackup) {
			volumeSnapshotHandler.performIbmSafeGuardVolumeSnapshots(
					volSnapshotInfo, taskContext, snapshotTaskProgressCollector);
		} else {
			volumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo,
					taskContext, snapshotTaskProgressCollector);
		}
	}

	@Override
	public void performVolumeSnapshotsCondense() {
		volumeSnapshotHandler.performVolumeSnapshotsCondense();
	}

	/*
	 * Maps the IBM id of each storage pool in the flash copy destination to
	 * its id.
	 */
	private Map<String, String> getFlashCopyTargetSGPoolMapping(
			String subPolicyName) {
		List<Object> flashCopyDestination = protectionJobHelper
				.getFlashCopyDestination(subPolicyName);
		Map<String, String> nodeMDiskMap = new HashMap<String, String>();
		// A null destination list gives an empty map. Entries whose resource type is not a storage
		// pool are skipped, and a later pool with the same provider id replaces an earlier one.
		if (flashCopyDestination != null) {
			for (Object destRes : flashCopyDestination) {
				String resType = protectionJobHelper
						.getResourceType((Map) destRes);
				if (resType
						.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = protectionJobHelper.getHref((Map) destRes);
					UserContext usrContext = taskContext
							.getJobsessionContext().getRunAsUserContext();
					IBMProviderMdiskGroup pool = protectionUtils
							.getIBMProviderMdiskGroupFromController(hRef,
									usrContext);
					nodeMDiskMap.put(pool.getIbmId(), pool.getId());
				}
			}
		}
		return nodeMDiskMap;
	}

	/**
	 * Same as getFlashCopyTargetSGPoolMapping but reads the incremental flash copy destination. A
	 * null list gives an empty map, and only storage pool entries are added.
	 */
	public Map<String, String> getIncFlashCopyTargetSGPoolMapping(
			String subPolicyName) {
		List<Object> flashCopyDestination = protectionJobHelper
				.getIncrementalFlashCopyDestination(subPolicyName);
		Map<String, String> nodeMDiskMap = new HashMap<String, String>();
		if (flashCopyDestination != null) {
			for (Object destRes : flashCopyDestination) {
				String resType = protectionJobHelper
						.getResourceType((Map) destRes);
				if (resType
						.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = protectionJobHelper.getHref((Map) destRes);
					UserContext usr = taskContext.getJobsessionContext()
							.getRunAsUserContext();
					IBMProviderMdiskGroup pool = protectionUtils
							.getIBMProviderMdiskGroupFromController(hRef, usr);
					nodeMDiskMap.put(pool.getIbmId(), pool.getId());
				}
			}
		}
		return nodeMDiskMap;
	}

	private String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
	}

	private String getFlashCopyLabel(String subPolicyName) {
		return PolicyUtils.getFlashCopyLabel(protectionJobHelper, subPolicyName);
	}

	/**
	 * Combines the sub-policy id, the snapshot label and the policy id; getFlashCopyPrefix does
	 * the same with the flash copy label.
	 */
	private String getSnapshotPrefix(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
				getSnapshotLabel(subPolicyName), policyDTO.getId());
	}

	private String getBackwardSnapshotPrefix(String subPolicyName) {
		return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(null,
				getSnapshotLabel(subPolicyName), policyDTO.getId());
	}

	private String getFlashCopyPrefix(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
				getFlashCopyLabel(subPolicyName), policyDTO.getId());
	}

	private void performPostSnapshots() {
		postSnapshotHandler.performPostSnapshots(databasesToProtect,
				taskContext);
	}

	/**
	 * Publishes the five session properties that cataloging reads. The protected volume map is
	 * rebuilt here from primaryVolumesToProtect.
	 */
	private void setInfoForCataloging() {
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_DATABASES",
				databasesToProtect);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_DATABASE_VOLUMES",
				databasesVolumesToProtect);
		Map<StorageServer, Set<VolumeInfo>> protectedVols = getProtectedVolumes();
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_STORAGE_PROTECTED_VOLS",
				protectedVols);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_IBM_NODES_TO_CATALOG",
				storageServersToCatalog);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SNAPSHOT_LABELS",
				snapLabels);
	}

	/**
	 * Builds a one-entry label list from the flash copy prefix of the global mirror sub-policy,
	 * whose id is resolved from its name.
	 */
	private void setInfoForGlobalMirror() {
		List<String> mirrorLabels = new ArrayList<String>();
		String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		String snapshotPrefix = getFlashCopyPrefix(subPolicyId, subPolicyName);
		mirrorLabels.add(snapshotPrefix);

		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_DATABASES",
				databasesToProtect);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_MIRROR_LABELS",
				mirrorLabels);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_OSVOLUMES",
				databasesVolumesToProtect);
	}

	/**
	 * Like setInfoForGlobalMirror but for the replication sub-policy, and it uses the snapshot
	 * prefix instead of the flash copy prefix.
	 */
	private void setInfoForReplication() {
		List<String> mirrorLabels = new ArrayList<String>();
		String subPolicyName = swfPolicyInfo
				.getCommonStorageReplicationSubPolicyName();
		String subPolicyId = swfPolicyInfo
				.getSubPolicyIdFromSubPolicyName(subPolicyName);
		String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
		mirrorLabels.add(snapshotPrefix);

		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_DATABASES",
				databasesToProtect);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_MIRROR_LABELS",
				mirrorLabels);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SOURCE_OSVOLUMES",
				databasesVolumesToProtect);
	}

	private Map<StorageServer, Set<VolumeInfo>> getProtectedVolumes() {
		// A new map is filled on each call from the current primary volumes, so later changes to
		// the published map do not reach the field.
		Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<VolumeInfo>>();
		ApplicationProtectionUtils.getProtectedVolumes(primaryVolumesToProtect,
				snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	/**
	 * Reads the policy snapshot, sub-policy info and job helper from the session context. It also
	 * stores the SKIPIAVOLUME flag, taken from the option of any one sub-policy.
	 */
	private void getPolicyInformation() {
		policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		policyName = policyDTO.getName();
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty("JOB_HELPER");
		boolean skipIaMap = protectionJobHelper
				.isSkipIAMountsPolicyOption(swfPolicyInfo.getAnySubPolicyName());
		taskContext.getJobsessionContext().setProperty("SKIPIAVOLUME",
				skipIaMap);
	}

	/**
	 * Public because setTaskContext also calls it. It pushes one updater to every collaborator
	 * that reports progress. performPostBackupProcessing wires only three of them.
	 */
	public void setStatusUpdater() {
		statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
		sourceObjectsCollector.setStatusUpdater(statusUpdater);
		logBackupHandler.setStatusUpdater(statusUpdater);
		databaseDiscoverHandler.setStatusUpdater(statusUpdater);
		dbDisksResolver.setStatusUpdater(statusUpdater);
		preSnapshotHandler.setStatusUpdater(statusUpdater);
		volumeSnapshotHandler.setStatusUpdater(statusUpdater);
		postSnapshotHandler.setStatusUpdater(statusUpdater);
		vMwareDisksResolver.setStatusUpdater(statusUpdater);
		postProtectionActivities.setupStatusUpdater(statusUpdater);
		rmanCatalogHandler.setStatusUpdater(statusUpdater);
	}

	private void protectDbsOnVirtualMachines() {
		// Options are published before the virtual machine lists, so the virtual machine job finds
		// both.
		setVmSnapshotOptions();
		findAndProtectVirtualMachines();
	}

	private void setVmSnapshotOptions() {
		// Fixed options: no virtual machine snapshot, no memory, no consistency group and no log
		// truncation. Only the per-host concurrency comes from the policy.
		Map<String, Object> vmSnaphotOptions = new HashMap<String, Object>();
		vmSnaphotOptions.put("takesnapshot", false);
		int concurrentSnapshots = PolicyUtils
				.getConcurrentSnapshotsOnHost(protectionJobHelper,
						swfPolicyInfo.getAnySubPolicyName());
		vmSnaphotOptions.put("concurrentsnapshotsonesx", concurrentSnapshots);
		vmSnaphotOptions.put("includememory", false);
		vmSnaphotOptions.put("consistency", false);
		vmSnaphotOptions.put("consistencyvms", Collections.EMPTY_LIST);
		vmSnaphotOptions.put("truncateapplicationlogs", false);
		vmSnaphotOptions.put("scriptvms", Collections.EMPTY_LIST);
		taskContext
				.getJobsessionContext()
				.setProperty(
						"JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY",
						vmSnaphotOptions);
	}

	/**
	 * Returns true at the first database that is both discovered and protectable through its
	 * virtual machine; undiscovered databases never count.
	 */
	private boolean anyDatabaseOnVirtualMachine() {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> vmAndDbsEntry : databasesToProtect
				.entrySet()) {
			Set<DatabaseInfo> databases = vmAndDbsEntry.getValue();
			for (DatabaseInfo database : databases) {
				if (!database.isDiscovered() ||
						!database.isProtectableByVMware()) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * For each discovered database, finds the virtual machine of its active application server and
	 * caches it by server URL, so servers shared by several databases are looked up once. It tags
	 * database, instance and disk discovery info with the virtualization server id. Only databases
	 * protectable through their virtual machine add the machine URL, their disk ids and volume
	 * tags to the sets published below.
	 */
	private void findAndProtectVirtualMachines() {
		Set<String> vmsToProtect = new HashSet<String>();
		Set<String> virtualDisksToProtect = new HashSet<String>();
		UserContext userContext = taskContext.getJobsessionContext()
				.getRunAsUserContext();
		Map<String, UrlAndVmInfo> appServerAndVmMap = new HashMap<String, UrlAndVmInfo>();
		
		@SuppressWarnings("unchecked")
		Map<String, InstanceInfo> appInstances = (Map<String, InstanceInfo>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES");
		
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> vmAndDbsEntry : databasesToProtect
				.entrySet()) {
			ApplicationServerInfo appServerInfo = vmAndDbsEntry.getKey();
			Set<DatabaseInfo> databases = vmAndDbsEntry.getValue();
			for (DatabaseInfo database : databases) {
				if (!database.isDiscovered()) {
					continue;
				}
				String activeServerUrl = appServerInfo.getActiveServerUrl();
				UrlAndVmInfo urlAndVm = appServerAndVmMap
						.get(activeServerUrl);
				AppServer appServer = protectionUtils.getAppServer(
						activeServerUrl, userContext);
				String appServerId = appServer.getVsphereId();
				// Servers without a virtualization id are not on a virtual machine and are skipped
				// before any lookup.
				if (appServerId == null || appServerId.trim().length() == 0) {
					continue;
				}
				// A missing machine URL or machine record only logs and skips this database;
				// nothing is cached, so the next database on the same server tries again.
				if (urlAndVm == null) {
					String vmToProtect = protectionUtils
							.getAppServerVmUrl(activeServerUrl, userContext);
					if (vmToProtect == null || vmToProtect.length() == 0) {
						logger.error("No vms found for the database");
						continue;
					}
					VSphereVm vsphereVm = protectionUtils.getVSphereVm(
							vmToProtect, userContext);
					if (vsphereVm == null) {
						logger.error("Failed to get the vm for the database");
						continue;
					}
					VsphereNode vsphereNode = protectionUtils
							.getVsphereNode(vsphereVm.getVsphereUrl(),
									userContext);
					VmInfo vmInfo = new VmInfo();
					vmInfo.setName(vsphereVm.getName());
					vmInfo.setUuid(vsphereVm.getUuid());
					vmInfo.setHost(vsphereNode.getName());
					vmInfo.setEsxHost(vsphereVm.getHostId());
					
					String allServersUrl = appServerInfo.getAllServersUrl();
					protectionUtils.getAppServers(allServersUrl, userContext);
					
					AppServerVmInfo appServerVmInfo = new AppServerVmInfo();
					appServerVmInfo.setAppServerId(appServer.getId());
					appServerVmInfo.setAppServerName(appServer.getName());
					appServerVmInfo.setVmName(vsphereVm.getName());
					appServerVmInfo.setVmUuid(vsphereVm.getUuid());
					appServerVmInfo.setVsphereId(vsphereNode.getId());
					appServerVmInfo.setVsphereName(vsphereNode.getName());
					appServerVmInfo.setEsxHost(vsphereVm.getHostId());
					
					// A one-element array, since each cached entry stands for one application
					// server on one machine.
					AppServerVmInfo[] appServerVmInfos = {appServerVmInfo};
					urlAndVm = new UrlAndVmInfo(vmToProtect, vmInfo, appServerVmInfos, vsphereNode.getId());
					appServerAndVmMap.put(activeServerUrl, urlAndVm);
				}
				
				if (database.getDiscoverDbInfo() != null) {
					database.getDiscoverDbInfo().setVsphereId(urlAndVm.getVsphereId());
					if (appInstances != null) {
						// Instance info is matched by the database's parent primary key in the
						// application instances map from the session context.
						InstanceInfo instanceInfo = appInstances.get(database.getDiscoverDbInfo().getParentPrimaryKey());
						if (instanceInfo != null) {
							instanceInfo.setAppServerVmInfos(urlAndVm.getAppServerVmInfos());
							instanceInfo.setVsphereId(urlAndVm.getVsphereId());
						}
					}
				}
				
				Set<DBDiskInfo> disks = database.getDisks();
				for (DBDiskInfo disk : disks) {
					DisksInfo diskInfo = disk.getDiscoverDisksInfo();
					if (diskInfo != null) {
						diskInfo.setVsphereId(urlAndVm.getVsphereId());
					}
				}
				
				if (database.isProtectableByVMware()) {
					vmsToProtect.add(urlAndVm.getUrl());
					database.getDiscoverDbInfo().setVmInfo(urlAndVm.getVmInfo());
					for (DBDiskInfo disk : disks) {
						String diskId = disk.getId();
						virtualDisksToProtect.add(diskId);
					}
					
					// Volumes are looked up by active server URL, the key that discovery used to
					// fill this map.
					if (databasesVolumesToProtect != null) {
						Set<Volume> dbVolumes = databasesVolumesToProtect.get(activeServerUrl);
						if (dbVolumes != null) {
							for (Volume vol: dbVolumes) {
								vol.setVmInfo(urlAndVm.getVmInfo());
								vol.setVsphereId(urlAndVm.getVsphereId());
							}
						}
					}
				}
			}
		}
		// With no virtual machine to protect, none of the three properties is set.
		if (vmsToProtect.size() == 0) {
			return;
		}
		// Properties used by the VMware protection job run alongside this application protection job.
		taskContext
				.getJobsessionContext()
				.setProperty(
						"JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY",
						vmsToProtect);
		taskContext
				.getJobsessionContext()
				.setProperty(
						"JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY",
						virtualDisksToProtect);
		
		taskContext
				.getJobsessionContext()
				.setProperty(
						"JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED",
						true);
	}
	
	/**
	 * Immutable per-server cache entry: the machine URL, its info, the one-element
	 * server-to-machine array and the virtualization server id.
	 */
	static class UrlAndVmInfo {
		private String url;
		private VmInfo vmInfo;
		private AppServerVmInfo[] appServerVmInfos;
		private String vsphereId;
		
		public UrlAndVmInfo(String url, VmInfo vmInfo, AppServerVmInfo[] appServerVmInfos, String vsphereId) {
			this.url = url;
			this.vmInfo = vmInfo;
			this.appServerVmInfos = appServerVmInfos;
			this.vsphereId = vsphereId;
		}
		public String getUrl() {
			return url;
		}
		public VmInfo getVmInfo() {
			return vmInfo;
		}
		public AppServerVmInfo[] getAppServerVmInfos() {
			return appServerVmInfos;
		}
		public String getVsphereId() {
			return vsphereId;
		}
	}	
	
	/**
	 * Reads databases from the session context, where setInfoForCataloging left them. The steps
	 * run in order: post-snapshot hooks, post-protection activities, cataloging, condensing, task
	 * status, then the optional scan.
	 */
	@Override
	public void performPostBackupProcessing(TaskContext taskContext) {
		// Only needed when VM protection is involved; otherwise this was done in performBackup.
		if (!ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext
				.getJobsessionContext()
				.getProperty(
						"JOB_CONTEXT_SOURCE_DATABASES");
		this.taskContext = taskContext;
		statusUpdater = (TaskStatusUpdater) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_STATUS_UPDATER");
		postSnapshotHandler.setStatusUpdater(statusUpdater);
		postProtectionActivities.setupStatusUpdater(statusUpdater);
		rmanCatalogHandler.setStatusUpdater(statusUpdater);
		postSnapshotHandler.performPostSnapshots(databasesToProtect,
				taskContext);
		postProtectionActivities.performPostProtectionActivities(taskContext);
		// This path takes its cataloging session id from Utils, not from the job session id used
		// in performBackup.
		long sessionId = Utils.getSessionIdForCataloging(taskContext);
		if (swfPolicyInfo == null) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		}
		// Sub-policy name and type are set only for snapshot or safeguard policies; otherwise
		// cataloging uses whatever values the catalog data already holds.
		if (swfPolicyInfo.isPrimarySnapshotBackup()
				|| swfPolicyInfo.isIbmSafeGuardBackup()) {
			setSubPolicyNameAndType();
		}
		oracleCatalogProtectionData.catalogProtectionData(taskContext,
				sessionId);
		oracleCatalogProtectionData.condenseCatalog();
		DatabaseUtils.setTaskStatus(databasesToProtect, taskContext);
		
		if (swfPolicyInfo.isIbmSafeGuardBackup()) {
			// The helper is reloaded because this path may run before getPolicyInformation has set
			// the field.
			protectionJobHelper = (ProtectionJobHelper) taskContext
					.getJobsessionContext().getProperty("JOB_HELPER");
			PolicyUtils.SecurityScanOption scanOption = PolicyUtils.getSecurityScanOption(protectionJobHelper, swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname());
			if (scanOption != null && scanOption.isNeedSecurityScan()) {
				securityScanHandler.performSecurityScan(databasesToProtect, taskContext);
			}
		}
	}

	/**
	 * The first matching branch wins: virtual machine protection, then global mirror, then the
	 * storage vendor replication check, then common replication. When none matches, the list is
	 * empty. Outside the virtual machine case, swfPolicyInfo must already be set.
	 */
	@Override
	public List<JobTaskParameters> getNextTaskParameter(TaskContext taskContext) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		if (ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
			jobParams = BackupHandlerUtils
					.getVMwareProtectionJobParameters(taskContext);
		} else if (swfPolicyInfo.isIbmGlobalMirrorBackup()) {
			jobParams = BackupHandlerUtils.getIbmReplicationJobTaskParameters(taskContext, this);
		} else if (swfPolicyInfo.isNetAppBackup(swfPolicyInfo.getAnySubPolicyType())) {
			jobParams = BackupHandlerUtils.getNetappReplicationJobTaskParameters(taskContext, this);
		} else if (swfPolicyInfo.isCommonStorageReplicationBackup()) {
			jobParams = BackupHandlerUtils.getCommonReplicationJobTaskParameters(taskContext, this);
		}
		return jobParams;
	}

	@Override
	public SnapshotHandler getSnapshotHandler(boolean bPre) {
		// True picks the pre-snapshot handler; false picks the post-snapshot handler.
		SnapshotHandler handler = bPre ? preSnapshotHandler : postSnapshotHandler;
		return handler;
	}

	/**
	 * Sets the name and type, catalogs and then condenses. The sub-type is not changed here, so it
	 * keeps its earlier value.
	 */
	@Override
	public void setSubTypeAndCatalogProtectionData(String subPolicyName, String subPolicyType, TaskContext context,
			long sessionId) {
		oracleCatalogProtectionData.setSubPolicyNameAndType(
				subPolicyName, subPolicyType);
		oracleCatalogProtectionData.catalogProtectionData(
				context, sessionId);

		oracleCatalogProtectionData.condenseCatalog();
	}
	
	@Override
	public void postMirrorProcessing(TaskContext taskContext) {
		@SuppressWarnings("unchecked")
		Map<ApplicationServerInfo, Set<DatabaseInfo>> dbToProtect =
			(Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_SOURCE_DATABASES");
		// Runs the RMAN catalog step over the databases published earlier in the session context.
		rmanCatalogHandler.performRmanCataloging(dbToProtect, taskContext);
	}
	
	@Override
	public void postReplicationProcessing(TaskContext taskContext) {
		@SuppressWarnings("unchecked")
		Map<ApplicationServerInfo, Set<DatabaseInfo>> dbToProtect =
			(Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_SOURCE_DATABASES");
		// A purge failure is logged with its message only and does not stop the RMAN cataloging
		// that follows.
		try {
			autoLogPurgeHandler.performLogPurge(dbToProtect, taskContext);
		} catch (Exception e) {
			logger.error("Failed to auto purge logs : " + e.getMessage());
		}
		postMirrorProcessing(taskContext);		
	}

	/**
	 * Also wires the status updater, so later callbacks can use the collaborators without running
	 * performBackup first.
	 */
	@Override
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
		setStatusUpdater();
	}

	/**
	 * Replaces the value injected from protection.application.mirrorLabelPrefix; the next mirror
	 * label uses it.
	 */
	public void setmirrorLabelPrefix(String s) {
		this.mirrorLabelPrefix = s;
	}

	public String getmirrorLabelPrefix() {
		return this.mirrorLabelPrefix;
	}
	
}
