/*
 * Runs one Oracle data-masking task from start to finish. It picks the policy's databases and
 * backup snapshots and turns each snapshot into catalog volume entries. It mounts clones of them
 * on one target server, has the Oracle integration provider run the masking script, then cleans
 * up, catalogs, condenses, unmounts and rescans initiators. performDataMasking fixes the order,
 * and each private step reads fields filled by earlier ones (databases, databaseDisks,
 * applicationServerVolumeMaps, cleanupMetadata). The DiskMapping set links source snapshots to the
 * clones made by mounting and is shared by mounting, option building and cataloging. The final
 * task status comes from failed mounts, an empty disk set, a failed masking call and the
 * partial-result flags.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle;

import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationInstance;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.datamasking.DataMaskingSourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMounter;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.FailedtoMountLun;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each lookup, which this class needs
 * because its fields hold the state of one run and nothing resets them.
 */
@Component
@Scope("prototype")
public class OracleDataMaskingHandler {

	/**
	 * Set first by performDataMasking; every other private method reads job-session properties
	 * through it, so none of them may run before that assignment.
	 */
	private TaskContext taskContext;

	private static final Logger logger = LoggerFactory.getLogger(OracleDataMaskingHandler.class);
	@Autowired
	private DataMaskingSourceObjectsCollector sourceObjectsCollector;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private StorageSessionFactory storageFactory;
	@Autowired
	private MessageUtils messageUtils;
	/**
	 * Maps each source instance to the databases chosen for masking; filled by
	 * findSelectedDatabases and walked by disk lookup, option building and cataloging.
	 */
	private Map<DiscoverResult.InstanceInfo, Set<DiscoverResult.InstanceInfo.DatabaseInfo>> databases;
	/**
	 * DiskMapping equality uses the source snapshot's primary key, so a snapshot reached from two
	 * databases gives a single entry, and HashSet keeps the first one added.
	 */
	private Set<DiskMapping> databaseDisks = new HashSet<DiskMapping>();
	private AppServer targetAppServer;
	/**
	 * Stays null until the mount call returns, which lets unMountDatabaseVolumes skip unmounting
	 * when mounting never finished.
	 */
	private List<ApplicationServerVolumeMaps> applicationServerVolumeMaps;
	@Autowired
	private VolumeMounter volumeMounter;
	@Autowired
	@Qualifier("appIntegrationProviderOracle")
	private AppIntegrationProvider appProviderOracle;
	@Autowired
	private CommonsFactory commonsFactory;
	@Autowired
	private CatalogData catalogData;
	@Autowired
	private DataMaskingCatalogCondense catalogCondense;
	private TaskStatusUpdater statusUpdater;
	/**
	 * Names of source volumes whose clone did not map; any entry makes isFailed true.
	 */
	private Set<String> failedToMountLuns = new HashSet<String>();
	private String maskingScript;
	/**
	 * Filled only as a side effect of getMaskingDatabases and read by getBackupMetadata, so those
	 * two must run in that order.
	 */
	private Set<String> backupMetadataIds = new HashSet<String>();
	/**
	 * Set from the masking result; while it is null, cleanupDatabases does nothing.
	 */
	private Map<String, Object> cleanupMetadata;
	/**
	 * Starts true and turns false only when the masking call fails; false fails the task, skips
	 * cataloging and makes unmount get true as its last argument.
	 */
	private boolean doNotCleanupClone = true;
	/**
	 * Session id of the first instance key in databases; every catalog lookup in this class uses
	 * it.
	 */
	private Long backupSessionId;
	/**
	 * Result of the catalog condense; false marks the task partial rather than failed.
	 */
	private boolean condenseSuccess = true;

	private String backupSubPolicyName;
	private String backupSubPolicyId;
	private String backupSubPolicySubType;

	private ProtectionJobHelper protectionJobHelper;
	private EndeavourPolicyDTO policyDTO;
	private String policyName;

	/**
	 * Any exception from the steps before the first try leaves this method with no task status
	 * set.
	 */
	public void performDataMasking(TaskContext taskContext) {
		this.taskContext = taskContext;
		getPolicyInformation();
		this.setupStatusUpdater();
		this.findSelectedDatabases();
		setLabels();
		statusUpdater.setPercentDone(8);
		try {
			// A failure while resolving disks ends the run as failed before anything is mounted,
			// so no unmount or rescan is needed; only XSBException is caught here.
			this.findDatabaseDisks();
		} catch (XSBException e) {
			logger.error(e.getMessage());
			setTaskStatus(true);
			return;
		}
		this.findTargetAppServer();
		statusUpdater.setPercentDone(15);
		// The finally block unmounts and rescans even if mounting, masking, cleanup, cataloging or
		// condense throws. The task status is set when no exception escapes or a mount fails.
		try {
			this.mountDatabaseVolumes();
			statusUpdater.setPercentDone(40);
			this.populateCloneDiskMappings();
			this.doDataMasking();
			statusUpdater.setPercentDone(70);
			this.cleanupDatabases();
			statusUpdater.setPercentDone(73);
			this.catalogMaskedDatabases();
			statusUpdater.setPercentDone(75);
			condense();
		} finally {
			statusUpdater.setPercentDone(80);
			this.unMountDatabaseVolumes();
			statusUpdater.setPercentDone(90);
			this.rescanIscsiInitiators();
			statusUpdater.setPercentDone(100);
		}
		// Reached only when the try block completes; a failed masking call is caught inside
		// doDataMasking, so it still reaches this line and is reported as failed through isFailed.
		this.setTaskStatus(false);
	}

	/**
	 * protectionJobHelper and policyDTO must be set here before getCopyType or any label or prefix
	 * helper runs, since those read them.
	 */
	private void getPolicyInformation() {
		policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		policyName = policyDTO.getName();
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}

	private String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
	}

	private String getFlashCopyLabel(String subPolicyName) {
		return PolicyUtils.getFlashCopyLabel(protectionJobHelper, subPolicyName);
	}

	/**
	 * With no sub-policy id, the prefix comes from getBackwardSnapshotPrefix; otherwise it is
	 * built from the sub-policy id, the snapshot label and the policy id.
	 */
	private String getSnapshotPrefix(String subPolicyId, String subPolicyName) {
		if (subPolicyId == null) {
			return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(subPolicyId,
					getSnapshotLabel(subPolicyName), policyDTO.getId());
		} else {
			return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getSnapshotLabel(subPolicyName),
					policyDTO.getId());
		}
	}

	/**
	 * With a sub-policy id, the incremental prefix uses only that id and the policy id; the label
	 * is not part of it.
	 */
	private String getSnapshotIncPrefix(String subPolicyId, String subPolicyName) {
		if (subPolicyId == null) {
			return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(subPolicyId,
					getSnapshotLabel(subPolicyName), policyDTO.getId());
		} else {
			return ProtectionServiceProviderUtils.getIncSnapshotPrefix(subPolicyId, policyDTO.getId());
		}
	}

	/**
	 * Uses the flash-copy label when a sub-policy id exists; the null-id branch uses
	 * getBackwardSnapshotPrefix with the snapshot label.
	 */
	private String getFlashCopyPrefix(String subPolicyId, String subPolicyName) {
		if (subPolicyId == null) {
			return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(subPolicyId,
					getSnapshotLabel(subPolicyName), policyDTO.getId());
		} else {
			return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getFlashCopyLabel(subPolicyName),
					policyDTO.getId());
		}
	}

	/**
	 * Stores the flash-copy prefix and then the incremental prefix under
	 * JOB_CONTEXT_MIRROR_LABELS, for the sub-policy found by findSelectedDatabases.
	 */
	private void setInfoForGlobalMirror() {
		List<String> mirrorLabels = new ArrayList<String>();

		String snapshotPrefix = getFlashCopyPrefix(backupSubPolicyId, backupSubPolicyName);
		mirrorLabels.add(snapshotPrefix);

		String incPrefix = getSnapshotIncPrefix(backupSubPolicyId, backupSubPolicyName);
		mirrorLabels.add(incPrefix);

		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);
	}

	/**
	 * Stores only the snapshot prefix, under the same mirror-labels key as setInfoForGlobalMirror.
	 */
	private void setInfoForReplication() {
		List<String> mirrorLabels = new ArrayList<String>();

		String snapshotPrefix = getSnapshotPrefix(backupSubPolicyId, backupSubPolicyName);
		mirrorLabels.add(snapshotPrefix);

		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);
	}

	/**
	 * Snapshot copies store both the snapshot and the incremental prefix, under
	 * JOB_CONTEXT_SNAPSHOT_LABELS instead of the mirror key.
	 */
	private void setInfoForSnapshot() {
		List<String> snapLabels = new ArrayList<String>();

		String snapshotPrefix = getSnapshotPrefix(backupSubPolicyId, backupSubPolicyName);
		snapLabels.add(snapshotPrefix);

		String incPrefix = getSnapshotIncPrefix(backupSubPolicyId, backupSubPolicyName);
		snapLabels.add(incPrefix);

		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SNAPSHOT_LABELS", snapLabels);
	}

	/**
	 * Must run after findSelectedDatabases, because for MIRROR copies it compares
	 * backupSubPolicySubType, which must then be non-null.
	 */
	private void setLabels() {
		if (getCopyType().equals("MIRROR")) {
			if (backupSubPolicySubType.equals("IBMSVC")) {
				setInfoForGlobalMirror();
			} else {
				setInfoForReplication();
			}
		} else {
			setInfoForSnapshot();
		}
	}

	/**
	 * Condenses with two prefixes built from getPrefix: for policy id 42 they are "ECX_MASK__42"
	 * and "ECX_MASK_42". The outcome only decides whether the task is partial.
	 */
	private void condense() {
		int retentionAge = getRetention();

		List<String> snapshotPrefixes = new ArrayList<String>();
		snapshotPrefixes
				.add(getPrefix() + "_" + taskContext.getJobsessionContext().getPolicySnapshot().getId().toString());
		snapshotPrefixes.add(getPrefix() + taskContext.getJobsessionContext().getPolicySnapshot().getId().toString());
		condenseSuccess = catalogCondense.condenseCatalog(taskContext, databaseDisks, snapshotPrefixes, retentionAge,
				getCopyType(), backupSessionId);
	}

	/**
	 * The exception for a missing retention escapes the try in performDataMasking, so unmount and
	 * rescan still run but no task status is set.
	 */
	private int getRetention() {
		PolicyUtils.RetentionInfo retention = PolicyUtils
				.getDataMaskingRetention(taskContext.getJobsessionContext().getPolicySnapshot());
		if (retention == null) {
			throw new XSBException("No retention defined");
		}
		return retention.getRetentionCount();
	}

	/**
	 * Recomputed from the policy snapshot on every call, which repeats the lookup inside loops.
	 * Sub-policy types default to an empty list when the helper has none, and an unresolved copy
	 * type throws.
	 */
	private String getCopyType() {
		Map<String, String> subPolicies = protectionJobHelper.getSubPolicies();
		Collection<String> subPolicyTypes;
		if (subPolicies != null) {
			subPolicyTypes = subPolicies.values();
		} else {
			subPolicyTypes = Collections.emptyList();
		}

		String copyType = PolicyUtils.getDataMaskingCopyType(taskContext.getJobsessionContext().getPolicySnapshot(),
				subPolicyTypes);

		if (copyType == null) {
			throw new XSBException("No copytype defined");
		}

		return copyType;
	}

	/**
	 * An empty or null selection throws here, and the exception leaves performDataMasking with no
	 * status set.
	 */
	private void findSelectedDatabases() {

		this.databases = sourceObjectsCollector.getDatabases(taskContext, getCopyType());

		if ((databases == null) || (databases.size() == 0)) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.FAILED_TOFIND_DBS_TOMASK, new Object[] { getCopyType() });

			logger.error(msg);

			throw new XSBException(msg);
		}

		// Session id and sub-policy name and id come from the first key in the map's iteration
		// order, so a selection that spans several sub-policies uses only that first one.
		backupSessionId = databases.keySet().iterator().next().getSessionId();
		backupSubPolicyName = databases.keySet().iterator().next().getProtectionInfo().getSubPolicyName();
		backupSubPolicyId = databases.keySet().iterator().next().getProtectionInfo().getSubPolicyId();
		if (backupSubPolicyId == null) {
			// When the catalog lacks a sub-policy id, it is resolved from the name through the job
			// helper.
			backupSubPolicyId = protectionJobHelper.getSubPoilicyId(backupSubPolicyName);
		}
		getSubpolicyType();
	}

	/**
	 * Takes the sub-type from the first database of the first instance that has one, then returns
	 * at once; instances with empty sets are passed over.
	 */
	private void getSubpolicyType() {
		for (Map.Entry<DiscoverResult.InstanceInfo, Set<DiscoverResult.InstanceInfo.DatabaseInfo>> serverAndDbsEntry : databases
				.entrySet()) {
			// This local shadows the databases field within the loop.
			Set<DiscoverResult.InstanceInfo.DatabaseInfo> databases = serverAndDbsEntry.getValue();

			for (Iterator iterator = databases.iterator(); iterator.hasNext();) {
				DiscoverResult.InstanceInfo.DatabaseInfo database = (DiscoverResult.InstanceInfo.DatabaseInfo) iterator
						.next();
				backupSubPolicySubType = database.getProtectionInfo().getSubPolicySubType();
				return;
			}
		}
	}

	/**
	 * Masked data is cataloged only when the masking call succeeded.
	 */
	private void catalogMaskedDatabases() {
		if (doNotCleanupClone) {
			catalogData.catalogProtectionData(taskContext, databases, databaseDisks, backupSessionId, getCopyType());
		}
	}

	private void findTargetAppServer() {
		this.targetAppServer = sourceObjectsCollector.getDataMaskingServer(this.taskContext);
	}

	/**
	 * Partial when any of the three resolve-failure properties is present on the job session, or
	 * when condense returned false.
	 */
	boolean isPartial() {
		if (taskContext.getJobsessionContext().getProperty("DATAMASKING_RESOLVE_FAILED_DBIDS") != null) {
			return true;
		}

		if (taskContext.getJobsessionContext().getProperty("DATAMASKING_RESOLVE_FAILED_INSTANCEIDS") != null) {
			return true;
		}

		if (taskContext.getJobsessionContext().getProperty("DATAMASKING_RESOLVE_FAILED_INSTANCE_FOR_DBS") != null) {
			return true;
		}

		if (!condenseSuccess) {
			return true;
		}

		return false;
	}

	/**
	 * setTaskStatus checks this before isPartial, so a failure always outranks a partial result.
	 */
	boolean isFailed() {
		// check for failed luns, missing disks and a failed masking run
		if ((failedToMountLuns.size() > 0) || (databaseDisks.size() == 0) || (!doNotCleanupClone)) {
			return true;
		}

		return false;
	}

	/**
	 * isError forces FAILED; otherwise the failure checks run, then the partial checks, else
	 * COMPLETED. The task can get this property more than once, for example from
	 * checkMountSuccess, and the last write wins.
	 */
	private void setTaskStatus(boolean isError) {
		XSBStatus status;

		if (isFailed() || isError) {
			status = XSBStatus.FAILED;
		} else if (isPartial()) {
			status = XSBStatus.PARTIAL;
		} else {
			status = XSBStatus.COMPLETED;
		}

		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	/**
	 * For the storage type tested below, the snapshot may have replicated copies. With none
	 * cataloged, it uses the plain lookup by snapshot id. Otherwise MIRROR takes the first
	 * non-primary copy and other copy types take the first primary copy. Copies without protection
	 * info are never chosen, and it throws when no copy qualifies.
	 */
	private StorageCatalogSnapshot getSnapshotInfo(ProtectionInfo.StorageSnapshotInfo snapInfo) {
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");

		if ((snapInfo.getStorageType() != null) && snapInfo.getStorageType().equalsIgnoreCase("pure")) {
			List<StorageCatalogSnapshot> snapshots = CatalogQueryUtils
					.getCatalogedReplicatedSnapshots(snapInfo.getSnapshotReplicationId(), catalogProviderContext);

			if (snapshots.size() == 0) {
				return (StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(new StorageCatalogSnapshot(), backupSessionId,
						snapInfo.getStorageSnapshotId(), catalogProviderContext, getCopyType());
			} else {
				for (StorageCatalogSnapshot snap : snapshots) {
					if (getCopyType().equals("MIRROR")) {
						if ((snap.getProtectionInfo() != null) && !snap.getProtectionInfo().isPrimary()) {
							return snap;
						}
					} else {
						if ((snap.getProtectionInfo() != null) && snap.getProtectionInfo().isPrimary()) {
							return snap;
						}
					}
				}
				logger.error("Failed to find the copy for snapId:" + snapInfo.getStorageSnapshotId());
				throw new XSBException("Snapshot not found");
			}

		} else {
			return (StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(new StorageCatalogSnapshot(), backupSessionId,
					snapInfo.getStorageSnapshotId(), catalogProviderContext, getCopyType());
		}
	}

	/**
	 * For the tested storage type under MIRROR, it reads the primary volume recorded in the
	 * snapshot's protection info, with no copy type; in all other cases it returns the snapshot's
	 * parent volume.
	 */
	private StorageCatalogVolume getVolumeInfo(StorageCatalogSnapshot snap) {
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		if (((snap.getStorageType() != null)) && snap.getStorageType().equalsIgnoreCase("pure")
				&& getCopyType().equals("MIRROR")) {
			return (StorageCatalogVolume) CatalogQueryUtils.getCatalogedObject(new StorageCatalogVolume(), backupSessionId,
					snap.getProtectionInfo().getPrimaryVolumeInfo().getPrimaryKey(), catalogProviderContext, null);
		} else {
			return this.getVolume(snap);
		}
	}

	/**
	 * Each storage snapshot of each database becomes a DiskMapping tagged with that database's
	 * backup metadata id as its version, which getDiskMapping later groups on. Instances whose
	 * database set is null are skipped.
	 */
	private void findDatabaseDisks() {
		for (Map.Entry<DiscoverResult.InstanceInfo, Set<DiscoverResult.InstanceInfo.DatabaseInfo>> serverAndDbsEntry : databases
				.entrySet()) {
			Set<DiscoverResult.InstanceInfo.DatabaseInfo> databases = serverAndDbsEntry.getValue();

			if ((databases == null)) {
				continue;
			}

			for (Iterator<DiscoverResult.InstanceInfo.DatabaseInfo> iterator = databases.iterator(); iterator
					.hasNext();) {
				DiscoverResult.InstanceInfo.DatabaseInfo database = iterator.next();
				ProtectionInfo.StorageSnapshotInfo[] storageSnapshots = database.getProtectionInfo()
						.getStorageSnapshots();
				String versionId = database.getProtectionInfo().getBackupMetadata();
				for (ProtectionInfo.StorageSnapshotInfo snapId : storageSnapshots) {
					StorageCatalogSnapshot fc = getSnapshotInfo(snapId);
					StorageCatalogVolume vol = getVolumeInfo(fc);
					DiskMapping dm = new DiskMapping(vol, fc, versionId);
					// For MIRROR copies the mapping also gets a primary volume: for the tested
					// type, the volume looked up by the snapshot's storage volume id, which must
					// exist; for other types, the source volume itself.
					if (getCopyType().equals("MIRROR")) {
						StorageCatalogVolume mirrorVol;
						if (vol.getStorageType().equalsIgnoreCase("IBMSVC")) {
							mirrorVol = getVolume(fc.getStorageVolumeId());
							if (mirrorVol == null) {
								throw new XSBException(
										"Unable to determine mirror volume for masking. Source volume " + vol.getName());
							}
						} else {
							mirrorVol = vol;
						}
						dm.setPrimaryVolume(mirrorVol);
					}

					this.databaseDisks.add(dm);
				}
			}
		}
	}

	/**
	 * One updater is shared by message utils, the source collector and the job session, so all
	 * progress and messages go through it; it must exist before any setPercentDone call.
	 */
	private void setupStatusUpdater() {

		this.statusUpdater = new TaskStatusUpdater(taskContext);
		this.messageUtils.setStatusUpdater(statusUpdater);
		this.sourceObjectsCollector.setStatusUpdater(statusUpdater);
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STATUS_UPDATER", statusUpdater);
	}

	/**
	 * Called before the try in doDataMasking, so a missing script escapes the run instead of
	 * counting as a masking failure; unmount and rescan still run in the finally block.
	 */
	private void findMaskingScript() {
		this.maskingScript = PolicyUtils.getDataMaskingScript(taskContext.getJobsessionContext().getPolicySnapshot());

		if (this.maskingScript == null) {
			throw new XSBException("No masking script defined");
		}
	}

	/**
	 * performDataMasking replaces the updater with a new one in setupStatusUpdater, so a value set
	 * here does not last into a run started afterwards.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
		this.messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Returns the parent volume of a cataloged snapshot.
	 */
	private StorageCatalogVolume getVolume(StorageCatalogSnapshot fc) {
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		return CatalogQueryUtils.getParentVolumeForStorageSnapshot(fc, catalogProviderContext);
	}

	/**
	 * Under MIRROR, it first looks the volume up as a MIRROR copy. Failing that, it accepts a
	 * SNAPSHOT-cataloged volume only when its original sub-policy type is REPLICATION, and
	 * otherwise returns null, which findDatabaseDisks turns into an error. Other copy types use
	 * one direct lookup.
	 */
	private StorageCatalogVolume getVolume(String pk) {
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		if (getCopyType().equals("MIRROR")) {
			StorageCatalogVolume vol = (StorageCatalogVolume) CatalogQueryUtils.getCatalogedObject(new StorageCatalogVolume(), backupSessionId,
					pk, catalogProviderContext, getCopyType());
			if (vol == null) {
				// fall back to a snapshot-cataloged volume that came from a replication
				vol = (StorageCatalogVolume) CatalogQueryUtils.getCatalogedObject(new StorageCatalogVolume(), backupSessionId, pk,
						catalogProviderContext, "SNAPSHOT");

				if (vol != null) {
					if ((vol.getProtectionInfo() != null) && vol.getProtectionInfo().getOriginalSubPolicyType()
							.equals("REPLICATION")) {
						return vol;
					}
				}

				return null;
			}

			return vol;

		} else {
			return (StorageCatalogVolume) CatalogQueryUtils.getCatalogedObject(new StorageCatalogVolume(), backupSessionId, pk,
					catalogProviderContext, getCopyType());
		}
	}

	/**
	 * A volume map with no clone means that LUN did not mount. Every failed name is collected
	 * before throwing, and the list is put on the job session. FAILED is set here because the
	 * exception skips the final setTaskStatus, while the finally block still unmounts what did
	 * mount.
	 */
	private void checkMountSuccess() {
		for (ApplicationServerVolumeMaps app : applicationServerVolumeMaps) {
			List<VolumeMap> vMaps = app.getVolumeMaps();
			for (VolumeMap vMap : vMaps) {
				if (vMap.getSvClone() == null) {
					logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TOMAPLUN,
							new Object[] { vMap.getSource().getName() }));
					failedToMountLuns.add(vMap.getSource().getName());
				}

			}
		}

		if (failedToMountLuns.size() > 0) {
			taskContext.getJobsessionContext().setProperty("DATAMASKING_MOUNT_FAILED_LUNS", failedToMountLuns);
			setTaskStatus(true);
			throw new FailedtoMountLun("DataMasking");
		}
	}

	/**
	 * Records on each DiskMapping the clone volume mounted for it and that clone's parent
	 * snapshot. The key chosen per copy type must equal the id that mountDatabaseVolumes gave the
	 * volume, or the mapping keeps a null clone that getDiskMapping later dereferences.
	 */
	private void populateCloneDiskMappings() {
		for (ApplicationServerVolumeMaps app : applicationServerVolumeMaps) {
			List<VolumeMap> vMaps = app.getVolumeMaps();
			for (VolumeMap vMap : vMaps) {
				for (DiskMapping mapDisk : databaseDisks) {
					String primaryKey;
					if (getCopyType().equals("MIRROR")) {
						primaryKey = mapDisk.getPrimaryVolume().getPrimaryKey();
						if (mapDisk.getSrcVolume().getStorageType().equalsIgnoreCase("pure")) {
							primaryKey = mapDisk.getSrcSnapshot().getStorageVolumeId();
						}
					} else {
						primaryKey = mapDisk.getSrcVolume().getStorageVolumeId();
					}
					if (vMap.getSource().getId().equals(primaryKey)) {
						mapDisk.setCloneVolume(vMap.getSvClone());
						StorageSnapshot storageSnapshot;
						try {
							storageSnapshot = vMap.getSvClone().getParentSnapshot();
						} catch (Exception e) {
							throw new XSBException("Failed to find the parent snapshot:" + vMap.getClone().getName());
						}
						StorageCatalogSnapshot snapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);
						mapDisk.setCloneSnapshot(snapshot);

						// Each volume map is matched to at most one mapping, the first in set
						// iteration order.
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds one Volume per DiskMapping, all for the single target server, mounts them with the
	 * "ECX_MASK_" prefix and then checks the result. For the tested type under MIRROR, the primary
	 * volume's identity is mounted with the source snapshot's primary key as the snapshot id;
	 * otherwise the source volume's identity is used with the storage snapshot id.
	 */
	private void mountDatabaseVolumes() {

		List<ApplicationServerVolumes> applicationServerVolumes = new ArrayList<ApplicationServerVolumes>();
		ApplicationServerVolumes appServerAndVolumes = new ApplicationServerVolumes();
		appServerAndVolumes.setAppServerUrl(targetAppServer.getSelfHRef());

		List<Volume> volumes = new ArrayList<Volume>();
		for (DiskMapping dInfo : databaseDisks) {
			Volume volume = new Volume();
			if (dInfo.getSrcVolume().getStorageType().equalsIgnoreCase("IBMSVC")
					&& getCopyType().equals("MIRROR")) {
				volume.setId(dInfo.getPrimaryVolume().getPrimaryKey());
				volume.setName(dInfo.getPrimaryVolume().getName());
				volume.setStorageVendor(dInfo.getPrimaryVolume().getStorageVendor());
				String[] diskIds = dInfo.getPrimaryVolume().getStorageDiskIds();
				// Only the first disk id is used unless the matching loop below picks another.
				if (diskIds != null && diskIds.length > 0) {
					volume.setDiskId(diskIds[0]);
				}
				volume.setSnapshotId(dInfo.getSrcSnapshot().getPrimaryKey());
				volume.setSnapshotName(dInfo.getSrcSnapshot().getName());
				String storageServerId = dInfo.getSrcSnapshot().getProviderNodeId();
				volume.setStorageIdOrUrl(storageServerId);
				volume.setStorageType(dInfo.getPrimaryVolume().getStorageType().toLowerCase());
			} else {
				volume.setId(dInfo.getSrcVolume().getStorageVolumeId());
				volume.setName(dInfo.getSrcVolume().getName());
				volume.setStorageVendor(dInfo.getSrcVolume().getStorageVendor());
				String[] diskIds = dInfo.getSrcVolume().getStorageDiskIds();
				String srcUuid;
				if (diskIds != null && diskIds.length > 0) {
					volume.setDiskId(diskIds[0]);
					// For this storage type, each disk id is looked up in lowercase as cataloged
					// disk info. The first one whose snapshots share the source snapshot's
					// replication id becomes the disk id, and it supplies the LUN key and the
					// uuidIndex used later by getDiskMapping.
					if (dInfo.getSrcVolume().getStorageType().equalsIgnoreCase("netapp")) {
						boolean matchedLun = false;
						// Starting at -1 makes the first disk examined index 0; for ids [a, b, c]
						// with a match on b, uuidIndex becomes 1.
						int n = -1;
						for (String diskId : diskIds) {
							if (matchedLun) {
								break;
							}
							n++;
							DisksInfo disksInfo = getDisksInfo(diskId.toLowerCase());
							if (disksInfo != null) {
								ProtectionInfo.StorageSnapshotInfo[] snapshotsInfo = disksInfo.getProtectionInfo()
										.getStorageSnapshots();
								if (snapshotsInfo != null) {
									for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshotsInfo) {
										if ((snapshotInfo.getSnapshotReplicationId()
												.equalsIgnoreCase(dInfo.getSrcSnapshot().getSnapshotReplicationId()))) {
											volume.setDiskId(diskId);
											volume.setStorageLunId(disksInfo.getStorageLunPk());
											matchedLun = true;
											dInfo.setUuidIndex(n);
											break;
										}
									}
								}
							}
						}

						// The matched id moves to the front and the rest keep their order, so [a,
						// b, c] with b matched becomes [b, a, c]; uuidIndex still holds the index
						// from the original order.
						if (matchedLun) {
							// move the matched disk id to the front
							srcUuid = volume.getDiskId();
							String[] lame = new String[diskIds.length];
							int didX = 0;
							lame[didX] = srcUuid;
							for (String diskId : diskIds) {
								if (!diskId.equalsIgnoreCase(srcUuid)) {
									didX++;
									lame[didX] = diskId;
								}
							}
							dInfo.getSrcVolume().setStorageDiskIds(lame);
						}
					}
				}
				volume.setSnapshotId(dInfo.getSrcSnapshot().getStorageSnapshotId());
				volume.setSnapshotName(dInfo.getSrcSnapshot().getName());
				String storageServerId = dInfo.getSrcSnapshot().getProviderNodeId();
				volume.setStorageIdOrUrl(storageServerId);
				// Only this storage type gets an explicit storage server id on the volume.
				if (dInfo.getSrcVolume().getStorageType().equalsIgnoreCase("netapp")) {
					volume.setStorageServerId(dInfo.getSrcSnapshot().getStorageServerId());
				}
				volume.setStorageType(dInfo.getSrcVolume().getStorageType().toLowerCase());
			}
			
			// Runs after both branches: for this type under MIRROR, the mounted identity becomes
			// the snapshot's storage volume, the same key that populateCloneDiskMappings and
			// createMaskingSnapshot match on.
			if (dInfo.getSrcVolume().getStorageType().equalsIgnoreCase("pure") && getCopyType().equals("MIRROR")) {
				volume.setId(dInfo.getSrcSnapshot().getStorageVolumeId());
				volume.setName(dInfo.getSrcSnapshot().getStorageVolumeName());
			}

			volumes.add(volume);
		}

		appServerAndVolumes.setVolumes(volumes);
		applicationServerVolumes.add(appServerAndVolumes);

		// Assigned before checkMountSuccess so the finally block can unmount even when that check
		// throws.
		applicationServerVolumeMaps = this.volumeMounter.mount(taskContext, statusUpdater.getExecutionResult(),
				applicationServerVolumes, getPrefix());
		checkMountSuccess();
	}

	/**
	 * Catalog lookup with no copy type; when nothing is cataloged for the id, the caller treats
	 * the result as no match and moves on.
	 */
	private DisksInfo getDisksInfo(String diskId) {
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");

		return (DisksInfo) CatalogQueryUtils.getCatalogedObject(new DisksInfo(), backupSessionId, diskId, catalogProviderContext,
				null);
	}

	/**
	 * Used both as the mount prefix and as the base of the condense prefixes.
	 */
	private String getPrefix() {
		return "ECX_MASK" + "_";
	}

	/**
	 * Sends a single masking restore call to the Oracle provider for the target server. An
	 * exception from the call, the result check or snapshot creation is logged, sets
	 * doNotCleanupClone to false and reports zero databases in the end message, so none of them
	 * propagates.
	 */
	private void doDataMasking() {

		this.findMaskingScript();

		messageUtils.dataMaskingBeginMessage();
		int totaldb = sourceObjectsCollector.getTotalDbsforDataMasking(databases);

		// Guest info and options are built before the try, so errors while building them escape
		// this method.
		List<Map<String, String>> guestInfos = getGuestInfos();
		Map<String, Object> options = getDataMaskingOptions();
		ApplicationCallBack appCallBack = new DataMaskingCallBack(taskContext);
		try {
			RestoreResult result = appProviderOracle.restore(null, guestInfos, options, appCallBack);
			processDataMaskingResults(result);

			createMaskingSnapshot();

		} catch (Exception e) {

			logger.error("Failed to do the data masking on " + targetAppServer.getName() + ":" + e.getLocalizedMessage());
			doNotCleanupClone = false;
			totaldb = 0;
		}
		messageUtils.dataMaskingEndMessage(totaldb);
	}

	/**
	 * After masking, each mapping's clone gets a new snapshot named after the clone under one of
	 * two conditions. Either the copy type is SNAPSHOT on the tested storage type, or the server
	 * supports the newer snapshot replication but not volume replication. A clone catalog volume
	 * pointing back to the source snapshot is then recorded. Otherwise the clone snapshot stays
	 * the clone's parent. The collected clone volumes go on the job session.
	 */
	private void createMaskingSnapshot() {
		List<StorageCatalogVolume> cloneVolumes = new ArrayList<StorageCatalogVolume>();
		taskContext.getJobsessionContext().getRunAsUserContext();
		for (ApplicationServerVolumeMaps app : applicationServerVolumeMaps) {
			List<VolumeMap> vMaps = app.getVolumeMaps();
			for (VolumeMap vMap : vMaps) {
				for (DiskMapping mapDisk : databaseDisks) {
					String primaryKey = mapDisk.getSrcVolume().getStorageVolumeId();
					if (getCopyType().equals("MIRROR") && mapDisk.getSrcVolume().getStorageType().equalsIgnoreCase("pure")) {
						primaryKey = mapDisk.getSrcSnapshot().getStorageVolumeId();
					}
					if (vMap.getSource().getId().equals(primaryKey)) {
						mapDisk.setCloneVolume(vMap.getSvClone());
						StorageSnapshot storageSnapshot;
						try {
							storageSnapshot = vMap.getSvClone().getParentSnapshot();
							StorageSession session = null;
							try {
								StorageServer storageServer = null;
								session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
								storageServer = session.getStorageServer(
										storageSnapshot.getStorageId(), storageSnapshot.getStorageServerId());
								boolean netappSnapshot = false;
								if (getCopyType().equals("SNAPSHOT") && mapDisk.getSrcVolume().getStorageType().equalsIgnoreCase("netapp")) {
									netappSnapshot = true;
								}
								if (netappSnapshot || (storageServer.supportsNewSnapshotReplication()
										&& !storageServer.supportsVolumeReplication())) {
									storageSnapshot = vMap.getSvClone().createSnapshot(vMap.getSvClone().getName(), null,
											null, null, null);
									StorageCatalogVolume cloneVol = ObjectMappingUtil.convert(vMap.getSvClone()
											.getCatalogObject(), StorageCatalogVolume.class);
									cloneVol.setClone(true);
									cloneVol.setCloneSourceId(mapDisk.getSrcSnapshot().getPrimaryKey());
									cloneVolumes.add(cloneVol);
								}
							} catch (Exception e) {
								logger.error("Failed to clone snapshot. Error " + e.getLocalizedMessage());
							}
							// Closed after the inner catch, so the session is released whether or
							// not snapshot creation failed.
							if (session != null) {
								session.close();
							}
						} catch (Exception e) {
							throw new XSBException("Failed to find the parent snapshot:" + vMap.getClone().getName());
						}
						StorageCatalogSnapshot snapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);
						mapDisk.setCloneSnapshot(snapshot);
						break;
					}
				}
			}
		}
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_CLONE_VOLUMES", cloneVolumes);
	}

	/**
	 * Cleanup metadata is stored before the success check, so a failed run that still returned
	 * metadata is cleaned up by cleanupDatabases, which performDataMasking calls next.
	 */
	private void processDataMaskingResults(RestoreResult result) {

		if (result == null) {
			throw new XSBException("No response from masking");
		}

		this.cleanupMetadata = result.getCleanupmetadata();

		if (!result.isIsSuccess()) {
			throw new XSBException("Masking failed");
		}

		if (cleanupMetadata == null) {
			throw new XSBException("No cleanup metadata returned");
		}
	}

	/**
	 * Tries cleanup at most twice and stops at the first true result. If both attempts return
	 * false or throw, the errors are only logged; the result never affects the task status.
	 */
	private void cleanupDatabases() {
		if (cleanupMetadata == null) {
			return;
		}

		List<Map<String, String>> guestInfos = getGuestInfos();
		Map<String, Object> options = getCleanupOptions();

		boolean cleanupSucceed = false;
		ApplicationCallBack appCallBack = new DataMaskingCallBack(taskContext);
		for (int count = 0; count < 2; count++) {
			try {
				cleanupSucceed = appProviderOracle.cleanup(null, guestInfos, options, appCallBack);
				if (cleanupSucceed) {
					return;
				}
			} catch (Exception e) {
				logger.error("Failed to cleanup on " + targetAppServer.getName() + ":" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Runs from the finally block after unmount, with the same two-attempt pattern as cleanup;
	 * failures are only logged.
	 */
	private void rescanIscsiInitiators() {
		List<Map<String, String>> guestInfos = getGuestInfos();
		ApplicationCallBack appCallBack = new DataMaskingCallBack(taskContext);
		boolean rescanSucceed = false;
		for (int count = 0; count < 2; count++) {
			try {
				rescanSucceed = appProviderOracle.rescanInitiators(null, guestInfos, appCallBack);
				if (rescanSucceed) {
					return;
				}
			} catch (Exception e) {
				logger.error(
						"Failed to rescan isci initiators on " + targetAppServer.getName() + ":" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * The last argument is true exactly when the masking call failed.
	 */
	private void unMountDatabaseVolumes() {
		if (applicationServerVolumeMaps == null) {
			return;
		}
		volumeMounter.unmount(taskContext, statusUpdater.getExecutionResult(), applicationServerVolumeMaps,
				!this.doNotCleanupClone);
	}

	/**
	 * Node info for the target server is fetched again on each call with the run-as user context
	 * and wrapped in a one-element list.
	 */
	private List<Map<String, String>> getGuestInfos() {
		Map<String, String> guestInfoMap = commonsFactory.getUtils().getAppNodeInfo(targetAppServer,
				taskContext.getJobsessionContext().getRunAsUserContext());
		List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
		guestInfos.add(guestInfoMap);
		return guestInfos;
	}

	/**
	 * One catalog lookup per id collected by getMaskingDatabases, keyed by that id; the map is
	 * empty if this runs before getMaskingDatabases.
	 */
	private Map<String, Object> getBackupMetadata() {
		Map<String, Object> metaData = new HashMap<String, Object>();
		for (String backupMetatdataId : backupMetadataIds) {
			ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
					.getJobsessionContext().getProperty("catalogProvider");
			BackupMetaData dto = (BackupMetaData) CatalogQueryUtils.getCatalogedObject(new BackupMetaData(), backupSessionId,
					backupMetatdataId, catalogProviderContext, null);
			metaData.put(backupMetatdataId, dto.getMetadata());
		}

		return metaData;
	}

	/**
	 * Flattens every instance's databases into maps with name and primaryKey, and adds dataVersion
	 * when a backup metadata id exists, recording that id for getBackupMetadata.
	 */
	private List<Object> getMaskingDatabases() {
		List<Object> maskingDatabases = new ArrayList<Object>();
		for (Map.Entry<DiscoverResult.InstanceInfo, Set<DiscoverResult.InstanceInfo.DatabaseInfo>> serverAndDatabasesEntry : databases
				.entrySet()) {
			Set<DiscoverResult.InstanceInfo.DatabaseInfo> dbs = serverAndDatabasesEntry.getValue();
			for (DiscoverResult.InstanceInfo.DatabaseInfo db : dbs) {
				Map<String, Object> database = new HashMap<String, Object>();
				database.put("name", db.getName());
				database.put("primaryKey", db.getPrimaryKey());
				String backupMetadataId = db.getProtectionInfo().getBackupMetadata();
				if (backupMetadataId != null) {
					database.put("dataVersion", backupMetadataId);
					backupMetadataIds.add(backupMetadataId);
				}
				maskingDatabases.add(database);
			}
		}

		return maskingDatabases;
	}

	/**
	 * The destination is the Oracle instance the source collector picks for masking, given by its
	 * name and id.
	 */
	private Map<String, String> getMaskingDestination() {
		ApplicationInstance destInstance = sourceObjectsCollector.getDataMaskingOracleInstance(taskContext);
		Map<String, String> destination = new HashMap<String, String>();
		destination.put("name", destInstance.getName());
		destination.put("primaryKey", destInstance.getId());
		return destination;
	}

	/**
	 * Groups source and clone LUN pairs by each mapping's version, its backup metadata id: two
	 * snapshots of version "v1" give {"v1": [pair1, pair2]}. A null version is grouped under the
	 * null key, which HashMap allows. Every mapping needs a clone volume by this point.
	 */
	private Map<String, Object> getDiskMapping() {
		Map<String, Object> diskMappings = new HashMap<String, Object>();
		Map<String, Object> mapping;
		for (DiskMapping dInfo : databaseDisks) {
			StorageCatalogVolume sourceVol = dInfo.getSrcVolume();
			Map<String, String> source = new HashMap<String, String>();
			source.put("type", "LUN");
			source.put("vendor", sourceVol.getStorageVendor());

			String[] sourceDiskIds;
			StorageCatalogVolume sourceDiskIdVol;
			// For MIRROR on types other than the tested one, the source uuid comes from the
			// primary volume; otherwise it comes from the source volume.
			if (!dInfo.getSrcVolume().getStorageType().equalsIgnoreCase("IBMSVC") && getCopyType().equals("MIRROR")) {
				sourceDiskIdVol = dInfo.getPrimaryVolume();
			} else {
				sourceDiskIdVol = dInfo.getSrcVolume();
			}
			sourceDiskIds = sourceDiskIdVol.getStorageDiskIds();
			if (sourceDiskIds != null && sourceDiskIds.length > 0) {
				source.put("uuid", sourceDiskIds[0]);
			}

			StorageVolume cloneVol = dInfo.getCloneVolume();
			Map<String, String> clone = new HashMap<String, String>();
			clone.put("type", "LUN");
			clone.put("vendor", cloneVol.getStorageVendor());
			String[] cloneDiskIds = cloneVol.getStorageDiskIds();
			if (cloneDiskIds != null && cloneDiskIds.length > 0) {
				clone.put("uuid", cloneDiskIds[0]);
			}

			// set the right uuid
			if (dInfo.getUuidIndex() != -1) {
				clone.put("uuid", cloneDiskIds[dInfo.getUuidIndex()]);
			}

			mapping = new HashMap<String, Object>();
			mapping.put("source", source);
			mapping.put("clone", clone);

			String metadataId = dInfo.getVersion();
			List<Object> sourceCloneList = (List<Object>) diskMappings.get(metadataId);
			if (sourceCloneList == null) {
				sourceCloneList = new ArrayList<Object>();
				diskMappings.put(metadataId, sourceCloneList);
			}
			sourceCloneList.add(mapping);
		}
		return diskMappings;
	}

	/**
	 * Passed whole to the provider's restore call. DATABASES is built before BACKUP_METADATA
	 * because the second reads ids the first collects.
	 */
	private Map<String, Object> getDataMaskingOptions() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("TYPE", "masking");
		options.put("MASKING_SCRIPT", this.maskingScript);
		options.put("DESTINATION", getMaskingDestination());
		options.put("DATABASES", getMaskingDatabases());
		options.put("BACKUP_METADATA", getBackupMetadata());
		options.put("DISK_MAPPINGS", getDiskMapping());
		return options;
	}

	/**
	 * Cleanup gets back only the metadata that the masking result returned.
	 */
	private Map<String, Object> getCleanupOptions() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("CLEANUP_METADATA", this.cleanupMetadata);
		return options;
	}

	/**
	 * Links one source snapshot and its volume to the clone volume and clone snapshot created for
	 * it, plus the optional primary volume and the disk index matched during mounting.
	 */
	public class DiskMapping {
		private String nodeId;

		private StorageCatalogSnapshot cloneSnapshot;

		private StorageCatalogSnapshot srcSnapshot;

		private StorageCatalogVolume srcVolume;

		private StorageVolume cloneVolume;

		private StorageCatalogVolume primaryVolume;

		private String version;

		/**
		 * Stays -1 unless a disk matched in mountDatabaseVolumes; -1 makes getDiskMapping use the
		 * clone's first disk id.
		 */
		private int uuidIndex = -1;

		public int getUuidIndex() {
			return uuidIndex;
		}

		public void setUuidIndex(int uuidIndex) {
			this.uuidIndex = uuidIndex;
		}

		public DiskMapping(StorageCatalogVolume srcVolume, StorageCatalogSnapshot srcSnapshot, String version) {
			this.srcVolume = srcVolume;
			this.srcSnapshot = srcSnapshot;
			this.nodeId = srcVolume.getProviderNodeId();
			this.version = version;
			this.uuidIndex = -1;
		}

		public StorageCatalogSnapshot getSrcSnapshot() {
			return srcSnapshot;
		}

		public void setSrcSnapshot(StorageCatalogSnapshot srcSnapshot) {
			this.srcSnapshot = srcSnapshot;
		}

		public StorageCatalogVolume getSrcVolume() {
			return srcVolume;
		}

		public void setSrcVolume(StorageCatalogVolume srcVolume) {
			this.srcVolume = srcVolume;
		}

		/**
		 * Hashes by the source snapshot's primary key to match equals; with no source snapshot it
		 * falls back to identity hashing.
		 */
		@Override
		public int hashCode() {
			return (srcSnapshot == null ? super.hashCode() : srcSnapshot.getPrimaryKey().hashCode());
		}

		/**
		 * Equal when the source snapshots share a primary key; both mappings need a source
		 * snapshot for this comparison.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof DiskMapping)) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			return this.srcSnapshot.getPrimaryKey().equals(((DiskMapping) obj).getSrcSnapshot().getPrimaryKey());
		}

		public String getNodeId() {
			return nodeId;
		}

		public StorageCatalogSnapshot getCloneSnapshot() {
			return cloneSnapshot;
		}

		public void setCloneSnapshot(StorageCatalogSnapshot cloneSnapshot) {
			this.cloneSnapshot = cloneSnapshot;
		}

		public StorageVolume getCloneVolume() {
			return cloneVolume;
		}

		public void setCloneVolume(StorageVolume cloneVolume) {
			this.cloneVolume = cloneVolume;
		}

		public StorageCatalogVolume getPrimaryVolume() {
			return primaryVolume;
		}

		public void setPrimaryVolume(StorageCatalogVolume primaryVolume) {
			this.primaryVolume = primaryVolume;
		}

		public String getVersion() {
			return version;
		}
	}

}
