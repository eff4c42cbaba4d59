/*
 * Catalogs the results of an Oracle data-masking run. It stamps the protection info of instances,
 * databases, disks, storage servers, volumes, snapshots and LUNs with one protection time, the
 * run's recovery point key and a masked flag, then persists each group through the job's catalog
 * provider context. catalogProtectionData is the only entry point: it stores its arguments in
 * fields, then catalogs instances, which chains to the recovery point, backup metadata, databases
 * and disks, and then storage, which covers servers, IBM storage, volumes, snapshots and LUNs. The
 * order matters: the recovery point must exist before later protection-info updates can carry its
 * key, and disk cataloging fills lunsToCatalog, which catalogCommonStorage reads last. A running
 * object count is reported in the end message.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle;

import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle.OracleDataMaskingHandler.DiskMapping;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.VolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup from the Spring container a new instance, which matters
 * because the fields below hold the state of a single run.
 */
@Component
@Scope("prototype")
public class CatalogData {

	private static final Logger logger = LoggerFactory.getLogger(CatalogData.class);
	@Autowired
	private MessageUtils messageUtils;
	private TaskContext taskContext;
	private ProtectionCatalogProviderContext catalogProviderContext;
	private RecoveryPoint recoveryPoint;
	private long protectionTime;
	/**
	 * Each instance maps to its databases. Instances and databases are mutated in place and then
	 * persisted.
	 */
	private Map<InstanceInfo, Set<DatabaseInfo>> databases;
	/**
	 * Caches backup metadata by its cataloged id, so each distinct id is queried from the catalog
	 * once per run.
	 */
	private Map<String, BackupMetaData> metadata = new HashMap<String, BackupMetaData>();
	/**
	 * Pairs each source snapshot and volume with the clone snapshot and volume made for masking.
	 * Storage cataloging and snapshot-id remapping are both driven by this set.
	 */
	private Set<DiskMapping> databaseDisks;

	private Long backupSessionId;
	/**
	 * Incremented by every persist call and reported in catalogObjectsEndMessage.
	 */
	private int totalCatalogObjects;
	private String copyType;
	/**
	 * Filled by captureLun while disks are cataloged, and persisted afterwards by
	 * catalogCommonStorage.
	 */
	private Set<StorageLun> lunsToCatalog = new HashSet<>();

	/**
	 * Runs the whole cataloging pass for one masking job. The callee chain depends on the fields
	 * being set first.
	 */
	public void catalogProtectionData(TaskContext ctx, Map<InstanceInfo, Set<DatabaseInfo>> databases,
			Set<DiskMapping> databaseDisks, Long backupSessionId, String copyType) {
		this.taskContext = ctx;
		// Captured once so that every object cataloged in this run carries the same protection
		// time.
		this.protectionTime = System.currentTimeMillis();
		this.databases = databases;
		this.databaseDisks = databaseDisks;
		this.backupSessionId = backupSessionId;
		this.copyType = copyType;
		totalCatalogObjects = 0;
		// Must run before the begin message, because init hands the job's status updater to
		// messageUtils.
		init();
		messageUtils.catalogObjectsBeginMessage();
		// Instances, and the databases and disks beneath them, are cataloged before storage. This
		// also creates the recovery point that CatalogSnapshot and CatalogIbmSnapshot dereference.
		CatalogInstances();
		CatalogStorage();

		messageUtils.catalogObjectsEndMessage(totalCatalogObjects);
	}

	private void init() {
		// The catalog provider and the status updater both come from the job session context under
		// fixed property keys.
		this.catalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext.getJobsessionContext()
				.getProperty("catalogProvider");
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) this.taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_STATUS_UPDATER");
		this.messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Builds the recovery point from the policy snapshot and persists it on its own. Its primary
	 * key is a GUID generated from the policy name plus id and the policy type plus session id.
	 */
	private void createAndCatalogRecoveryPoint() {
		this.recoveryPoint = new RecoveryPoint();
		EndeavourPolicyDTO policyDTO = this.taskContext.getJobsessionContext().getPolicySnapshot();
		this.recoveryPoint.setPolicyName(policyDTO.getName());
		this.recoveryPoint.setPolicyId(policyDTO.getId());
		this.recoveryPoint.setPolicyType(policyDTO.getType());
		this.recoveryPoint.setSubPolicyName("DATAMASKING");
		this.recoveryPoint.setName(policyDTO.getName());

		// This is the job session id, not the backupSessionId passed in, which is used for catalog
		// lookups.
		long sessionId = this.taskContext.getJobsessionContext().getSessionId();
		String recoveryPointPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(),
				policyDTO.getType() + sessionId);
		this.recoveryPoint.setPrimaryKey(recoveryPointPk);

		catalogProviderContext.persistProviderObjects(null, null, new RecoveryPoint[] { this.recoveryPoint });
		totalCatalogObjects++;
	}

	/**
	 * Catalog instances,databases, and disks.
	 */
	private void CatalogInstances() {
		// On a first run the recovery point is still null here, so instances receive the
		// protection time and the masked flag but no recovery point key.
		for (Entry<InstanceInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databases.entrySet()) {
			InstanceInfo instance = serverAndDatabasesEntry.getKey();
			updateProtectionInfo(instance.getProtectionInfo());
		}

		InstanceInfo[] instances = this.databases.keySet()
				.toArray(new InstanceInfo[this.databases.keySet().size()]);

		catalogProviderContext.persistProviderObjects(null, null, instances);
		totalCatalogObjects += instances.length;
		// Databases, disks and the recovery point are cataloged only after the instances are
		// persisted.
		CatalogDatabases();
	}

	/**
	 * Replaces source snapshot references with the matching clone snapshot references. Each input
	 * whose id equals a mapping's source snapshot key (case-insensitive) yields a new info with
	 * the clone snapshot's key and storage type. Inputs matching no mapping are dropped, so inputs
	 * [A, B] with only the mapping A→A' give [A'].
	 */
	private StorageSnapshotInfo[] getStorageSnaphotIds(StorageSnapshotInfo[] snapShotInfos) {
		Set<StorageSnapshotInfo> snapIds = new HashSet<StorageSnapshotInfo>();
		for (DiskMapping dInfo : this.databaseDisks) {
			for (StorageSnapshotInfo snapshotInfo : snapShotInfos) {
				if (snapshotInfo.getStorageSnapshotId().equalsIgnoreCase(dInfo.getSrcSnapshot().getPrimaryKey())) {
					StorageSnapshotInfo snapInfo = new StorageSnapshotInfo();
					snapInfo.setStorageSnapshotId(dInfo.getCloneSnapshot().getPrimaryKey());
					snapInfo.setStorageType(dInfo.getCloneSnapshot().getStorageType());
					snapIds.add(snapInfo);
				} else if (this.copyType.equals("MIRROR") && dInfo.getPrimaryVolume().getStorageType().equalsIgnoreCase("pure")
						&& snapshotInfo.getSnapshotReplicationId()
								.equalsIgnoreCase(dInfo.getSrcSnapshot().getSnapshotReplicationId())) {
					// PURE backup is enabled with mirror copy so merge the primary and clone snapshot info
					StorageSnapshotInfo snapInfo = new StorageSnapshotInfo();
					snapInfo.setStorageSnapshotId(dInfo.getCloneSnapshot().getPrimaryKey());
					snapInfo.setStorageType(dInfo.getCloneSnapshot().getStorageType());
					snapIds.add(snapInfo);
				}
			}
		}

		return snapIds.toArray(new StorageSnapshotInfo[snapIds.size()]);
	}

	/*
	 * Gets backup metadata from catalog
	 */
	private BackupMetaData getBackupMetadata(String metadataId) {

		// Looks up the metadata object cataloged under this id in the backup session.
		return (BackupMetaData) CatalogQueryUtils.getCatalogedObject(new BackupMetaData(), this.backupSessionId, metadataId,
				this.catalogProviderContext, null);

	}

	/**
	 * Fetches each distinct backup metadata id referenced by any database, then persists every
	 * cached entry in one call.
	 */
	private void CatalogBackupMetdata() {
		for (Entry<InstanceInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databases.entrySet()) {
			Set<DatabaseInfo> dbs = serverAndDatabasesEntry.getValue();
			for (DatabaseInfo db : dbs) {
				String catalogedId = db.getProtectionInfo().getBackupMetadata();
				// Skips the fetch for an id already cached, whether it came from an earlier
				// database or an earlier call.
				if (!this.metadata.keySet().contains(catalogedId)) {
					this.metadata.put(catalogedId, this.getBackupMetadata(catalogedId));

				}
			}
		}
		BackupMetaData[] mds = this.metadata.values().toArray(new BackupMetaData[this.metadata.values().size()]);
		this.catalogProviderContext.persistProviderObjects(null, null, mds);
		totalCatalogObjects += mds.length;

	}

	private DisksInfo getDisksInfo(String diskId) {

		// Resolves a disk id to the DisksInfo cataloged in the backup session.
		return CatalogQueryUtils.getDiskInfo(diskId, this.backupSessionId, this.catalogProviderContext);

	}

	/**
	 * A null info is ignored. The recovery point key is set only once the recovery point has been
	 * created.
	 */
	private void updateProtectionInfo(ProtectionInfo info) {
		if (info != null) {
			info.setProtectionTime(protectionTime);
			if (this.recoveryPoint != null)
				info.setRecoveryPoint(this.recoveryPoint.getPrimaryKey());

			info.setMasked(true);

		}
	}

	/**
	 * Unlike updateProtectionInfo, this requires the disk's protection info to be non-null,
	 * because its snapshot list is remapped right after.
	 */
	private void updateDiskInfo(DisksInfo disk) {
		updateProtectionInfo(disk.getProtectionInfo());
		disk.getProtectionInfo().setStorageSnapshots(getStorageSnaphotIds(disk.getProtectionInfo().getStorageSnapshots()));

	}

	/**
	 * Collects data and log disks for all databases, keyed by disk primary key. A disk shared by
	 * several databases is therefore persisted once, as the last object put for that key.
	 */
	private void CatalogDatabaseAndLogDisks() {
		logger.info("Cataloging database and disks");
		Map<String, DisksInfo> dInfos = new HashMap<String, DisksInfo>();

		for (Entry<InstanceInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databases.entrySet()) {
			Set<DatabaseInfo> dbs = serverAndDatabasesEntry.getValue();
			for (DatabaseInfo db : dbs) {
				// The try wraps a whole disk list. A failure on one disk skips the rest of that
				// database's data disks, but disks already put stay in the map and log disks are
				// still attempted.
				try {
					if (db.getDataDiskIds() != null) {
						for (String id : db.getDataDiskIds()) {
							DisksInfo disk = getDisksInfo(id);
							updateDiskInfo(disk);
							dInfos.put(disk.getPrimaryKey(), disk);
							// captureLun may rewrite the disk's LUN key. The same disk object is
							// already in dInfos, so the rewritten key is the one persisted.
							captureLun(disk);
						}

					} else
						logger.warn("No data disks found for db");
				} catch (Exception e) {
					logger.error("Unable to get all data disks " + e.getLocalizedMessage());
				}

				// This is a separate try, so a failure on the log disks does not undo the data
				// disks.
				try {
					if (db.getLogDiskIds() != null) {
						for (String id : db.getLogDiskIds()) {
							DisksInfo disk = getDisksInfo(id);
							updateDiskInfo(disk);
							dInfos.put(disk.getPrimaryKey(), disk);
							captureLun(disk);
						}
					} else
						logger.warn("No log disks found for db");
				} catch (Exception e) {
					logger.error("Unable to get all log disks " + e.getLocalizedMessage());
				}
			}
		}

		DisksInfo[] dis = dInfos.values().toArray(new DisksInfo[dInfos.size()]);
		this.catalogProviderContext.persistProviderObjects(null, null, dis);
		totalCatalogObjects += dis.length;

	}

	private void CatalogDatabases() {
		// The recovery point is created here, before any database is updated, so databases, disks
		// and storage objects all get its key.
		createAndCatalogRecoveryPoint();
		CatalogBackupMetdata();
		HashSet<DatabaseInfo> dbsSet = new HashSet<DatabaseInfo>();
		for (Entry<InstanceInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : this.databases.entrySet()) {
			Set<DatabaseInfo> dbs = serverAndDatabasesEntry.getValue();
			for (DatabaseInfo db : dbs) {
				updateProtectionInfo(db.getProtectionInfo());
				// Points the database at the clone snapshots instead of the source snapshots.
				db.getProtectionInfo().setStorageSnapshots(getStorageSnaphotIds(db.getProtectionInfo().getStorageSnapshots()));
				// Replaces the metadata id with the primary key of the cataloged metadata object.
				// This relies on CatalogBackupMetdata having stored an entry for this id.
				db.getProtectionInfo().setBackupMetadata(this.metadata.get(db.getProtectionInfo().getBackupMetadata()).getPrimaryKey());
				dbsSet.add(db);
			}
		}
		DatabaseInfo[] dbs = dbsSet.toArray(new DatabaseInfo[dbsSet.size()]);
		catalogProviderContext.persistProviderObjects(null, null, dbs);
		totalCatalogObjects += dbs.length;
		// Disks are cataloged after databases.
		CatalogDatabaseAndLogDisks();
	}

	/**
	 * Turns each mapping's clone snapshot into a catalog object carrying the source snapshot's
	 * protection info, node, host and site, plus the run's recovery point. All of them are
	 * persisted in one call.
	 */
	private void CatalogSnapshot() {
		// The array is sized to the mapping set, with one snapshot per mapping.
		StorageCatalogSnapshot[] snapshots = new StorageCatalogSnapshot[this.databaseDisks.size()];

		int i = 0;
		for (DiskMapping dInfo : this.databaseDisks) {

			dInfo.getCloneSnapshot().setProtectionInfo(dInfo.getSrcSnapshot().getProtectionInfo());
			updateProtectionInfo(dInfo.getCloneSnapshot().getProtectionInfo());

			dInfo.getCloneSnapshot().setProviderNodeId(dInfo.getSrcSnapshot().getProviderNodeId());
			dInfo.getCloneSnapshot().setHost(dInfo.getSrcSnapshot().getHost());

			dInfo.getCloneSnapshot().setSiteId(dInfo.getSrcSnapshot().getSiteId());

			dInfo.getCloneSnapshot().setRecoveryPoint(this.recoveryPoint.getPrimaryKey());

			// Provisional values: both branches below overwrite the volume id and name.
			dInfo.getCloneSnapshot().setStorageVolumeId(dInfo.getSrcVolume().getStorageVolumeId());
			dInfo.getCloneSnapshot().setStorageVolumeName(dInfo.getSrcVolume().getName());
			dInfo.getCloneSnapshot().setRecoveryPoint(this.recoveryPoint.getPrimaryKey());

			// For storage types other than NetApp and Pure, the clone snapshot inherits the source
			// snapshot's volume and parent. NetApp and Pure clones instead point at the clone
			// volume, whose id also becomes the parent key.
			if (!dInfo.getCloneSnapshot().getStorageType().equalsIgnoreCase("netapp")
					&& !dInfo.getCloneSnapshot().getStorageType().equalsIgnoreCase("pure")) {
				dInfo.getCloneSnapshot().setStorageVolumeId(dInfo.getSrcSnapshot().getStorageVolumeId());
				dInfo.getCloneSnapshot().setStorageVolumeName(dInfo.getSrcSnapshot().getStorageVolumeName());
				dInfo.getCloneSnapshot().setParentPrimaryKey(dInfo.getSrcSnapshot().getParentPrimaryKey());
			} else {
				dInfo.getCloneSnapshot().setStorageVolumeId(dInfo.getCloneVolume().getId());
				dInfo.getCloneSnapshot().setStorageVolumeName(dInfo.getCloneVolume().getName());
				dInfo.getCloneSnapshot().setParentPrimaryKey(dInfo.getCloneVolume().getId());

				// Primary volume info is added only when there is protection info and none is set
				// yet. It is built from the source volume.
				if (dInfo.getCloneSnapshot().getProtectionInfo() != null
						&& dInfo.getCloneSnapshot().getProtectionInfo().getPrimaryVolumeInfo() == null) {
					VolumeInfo vInfo = new VolumeInfo();
					vInfo.setNodeName(dInfo.getSrcVolume().getHost());
					vInfo.setName(dInfo.getSrcVolume().getName());
					vInfo.setProviderNodeId(dInfo.getSrcVolume().getProviderNodeId());
					vInfo.setSiteId(dInfo.getSrcVolume().getSiteId());
					vInfo.setPrimaryKey(dInfo.getSrcVolume().getPrimaryKey());
					// For NetApp, the vserver name is taken from the source volume's host.
					if (dInfo.getCloneSnapshot().getStorageType().equalsIgnoreCase("netapp"))
						vInfo.setVserverName(vInfo.getNodeName());

					dInfo.getCloneSnapshot().getProtectionInfo().setPrimaryVolumeInfo(vInfo);
				}

			}

			snapshots[i++] = dInfo.getCloneSnapshot();
		}

		catalogProviderContext.persistProviderObjects(null, null, snapshots);
		totalCatalogObjects += snapshots.length;

	}

	/**
	 * Builds IBM FlashCopy catalog objects by converting each clone snapshot's native object with
	 * Jackson, then copying source-side fields and the recovery point. Nothing is persisted when
	 * there are no mappings.
	 */
	private void CatalogIbmSnapshot() {
		IBMSVCFlashCopy[] snapshots = new IBMSVCFlashCopy[this.databaseDisks.size()];

		int i = 0;
		for (DiskMapping dInfo : this.databaseDisks) {
			ObjectMapper mapper = new ObjectMapper();
			IBMSVCFlashCopy cloneSnapshot = mapper.convertValue(dInfo.getCloneSnapshot().getNativeObject(), IBMSVCFlashCopy.class);

			cloneSnapshot.setProtectionInfo(dInfo.getSrcSnapshot().getProtectionInfo());
			updateProtectionInfo(cloneSnapshot.getProtectionInfo());
			cloneSnapshot.setProviderNodeId(dInfo.getSrcSnapshot().getProviderNodeId());
			cloneSnapshot.setHost(dInfo.getSrcSnapshot().getHost());
			cloneSnapshot.setParentPrimaryKey(dInfo.getSrcSnapshot().getParentPrimaryKey());
			cloneSnapshot.setSiteId(dInfo.getSrcSnapshot().getSiteId());
			cloneSnapshot.setRecoveryPoint(this.recoveryPoint.getPrimaryKey());

			snapshots[i++] = cloneSnapshot;
		}
		if (snapshots.length > 0) {
			catalogProviderContext.persistProviderObjects(null, null, snapshots);
			totalCatalogObjects += snapshots.length;
		}

	}

	/**
	 * Persists the clone volumes that the job stored in its session context. They are persisted as
	 * given, with no protection-info update.
	 */
	private void catalogCloneVolumes() {
		@SuppressWarnings("unchecked")
		List<StorageCatalogVolume> volumes = (List<StorageCatalogVolume>) this.taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_CLONE_VOLUMES");
		if (volumes != null && volumes.size() > 0) {
			catalogProviderContext.persistProviderObjects(null, null, volumes.toArray(new StorageCatalogVolume[volumes.size()]));
			totalCatalogObjects += volumes.size();
		}

	}

	/**
	 * Records the clone snapshot on each volume. Without a MIRROR copy, the source volume gets a
	 * single snapshot entry for the clone with an empty replication id, and its snapshot ids are
	 * cleared. With MIRROR, the primary volume gets that entry and is added as well, so three
	 * mappings yield six volumes.
	 */
	private void CatalogVolume() {

		List<StorageCatalogVolume> volumes = new ArrayList<StorageCatalogVolume>();
		int i = 0;
		for (DiskMapping dInfo : this.databaseDisks) {
			updateProtectionInfo(dInfo.getSrcVolume().getProtectionInfo());
			if (!this.copyType.equals("MIRROR")) {
				StorageSnapshotInfo snapshotInfo = new StorageSnapshotInfo();
				snapshotInfo.setStorageSnapshotId(dInfo.getCloneSnapshot().getPrimaryKey());
				snapshotInfo.setStorageType(dInfo.getCloneSnapshot().getStorageType());
				snapshotInfo.setSnapshotReplicationId("");
				dInfo.getSrcVolume().getProtectionInfo().setStorageSnapshots(new StorageSnapshotInfo[] { snapshotInfo });
				dInfo.getSrcVolume().getProtectionInfo().setSnapshotIds(null);
			} else {
				updateProtectionInfo(dInfo.getPrimaryVolume().getProtectionInfo());
				StorageSnapshotInfo snapshotInfo = new StorageSnapshotInfo();
				snapshotInfo.setStorageSnapshotId(dInfo.getCloneSnapshot().getPrimaryKey());
				snapshotInfo.setStorageType(dInfo.getCloneSnapshot().getStorageType());
				snapshotInfo.setSnapshotReplicationId("");
				dInfo.getPrimaryVolume().getProtectionInfo().setStorageSnapshots(new StorageSnapshotInfo[] { snapshotInfo });
				dInfo.getPrimaryVolume().getProtectionInfo().setSnapshotIds(null);

				volumes.add(dInfo.getPrimaryVolume());
			}

			// The source volume is added in both cases. Under MIRROR only its protection time,
			// recovery point and masked flag change.
			volumes.add(dInfo.getSrcVolume());

		}

		catalogProviderContext.persistProviderObjects(null, null, volumes.toArray(new StorageCatalogVolume[volumes.size()]));
		totalCatalogObjects += volumes.size();
		// Clone volumes are persisted before the snapshots that reference them.
		catalogCloneVolumes();
		CatalogSnapshot();

	}

	/**
	 * The IBM counterpart of CatalogVolume. Each source volume is reloaded from the catalog by its
	 * storage volume id and must exist there, since its protection info is dereferenced.
	 */
	private void CatalogIBMVolume() {

		List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>();
		int i = 0;
		for (DiskMapping dInfo : this.databaseDisks) {
			IBMSVCVolume srcVol = (IBMSVCVolume) CatalogQueryUtils.getCatalogedObject(new IBMSVCVolume(), this.backupSessionId,
					dInfo.getSrcVolume().getStorageVolumeId(), this.catalogProviderContext, null);
			updateProtectionInfo(srcVol.getProtectionInfo());

			// Without MIRROR, the source volume's FlashCopy ids become just the clone snapshot.
			// With MIRROR, the primary volume is looked up by primary key and gets the ids only if
			// it is found.
			if (!this.copyType.equals("MIRROR")) {
				srcVol.getProtectionInfo().setFlashCopyIds(new String[] { dInfo.getCloneSnapshot().getPrimaryKey() });
			} else {
				IBMSVCVolume vol = (IBMSVCVolume) CatalogQueryUtils.getCatalogedObject(new IBMSVCVolume(), this.backupSessionId,
						dInfo.getPrimaryVolume().getPrimaryKey(), this.catalogProviderContext, null);
				if (vol != null) {
					updateProtectionInfo(vol.getProtectionInfo());
					vol.getProtectionInfo().setFlashCopyIds(new String[] { dInfo.getCloneSnapshot().getPrimaryKey() });
					volumes.add(vol);

				}

			}
			volumes.add(srcVol);

		}
		if (volumes.size() > 0) {
			catalogProviderContext.persistProviderObjects(null, null, volumes.toArray(new IBMSVCVolume[volumes.size()]));
			totalCatalogObjects += volumes.size();
		}
		// Runs whether or not any volumes were persisted.
		CatalogIbmSnapshot();
	}

	/**
	 * Catalogs each distinct storage server behind the source volumes, skipping node ids the
	 * catalog does not resolve. The server array is persisted even when it is empty.
	 */
	private void CatalogStorage() {

		Set<String> nodeIds = new HashSet<String>();
		for (DiskMapping dInfo : this.databaseDisks) {
			nodeIds.add(dInfo.getSrcVolume().getProviderNodeId());
		}

		List<StorageCatalogServer> nodes = new ArrayList<StorageCatalogServer>();

		for (String id : nodeIds) {

			StorageCatalogServer storageServer = CatalogQueryUtils.getStorageServerInfo(id, this.backupSessionId, this.catalogProviderContext);
			if (storageServer != null)
				nodes.add(storageServer);
		}
		catalogProviderContext.persistProviderObjects(null, null, nodes.toArray(new StorageCatalogServer[nodes.size()]));

		totalCatalogObjects += nodes.size();
		// IBM-specific cataloging runs first and only where IBM system info is found.
		// CatalogVolume always runs afterwards, so IBM nodes are cataloged by both paths.
		CatalogIbmStorage(nodeIds);
		CatalogVolume();
		catalogCommonStorage();

	}

	/**
	 * IBM volumes and FlashCopies are cataloged only when at least one node resolves to IBM system
	 * info.
	 */
	private void CatalogIbmStorage(Set<String> nodeIds) {

		List<IBMSVCSystemInfo> nodes = new ArrayList<IBMSVCSystemInfo>();
		for (String id : nodeIds) {

			IBMSVCSystemInfo systemInfo = CatalogQueryUtils.getNodeInfo(id, this.backupSessionId, this.catalogProviderContext);
			if (systemInfo != null)
				nodes.add(systemInfo);
		}
		if (nodes.size() > 0) {
			catalogProviderContext.persistProviderObjects(null, null, nodes.toArray(new IBMSVCSystemInfo[nodes.size()]));
			totalCatalogObjects += nodes.size();
			CatalogIBMVolume();
		}
	}

	/**
	 * Only NetApp clone snapshots are considered. The clone volume's LUNs are searched for one
	 * whose id equals the disk's LUN key (case-insensitive), the disk is repointed to that LUN's
	 * catalog primary key, and the LUN is recorded. Matching stops at the first hit within a
	 * volume.
	 */
	private void captureLun(DisksInfo disk) {
		for (DiskMapping diskMap : this.databaseDisks) {
			// TODO add volume for others types also
			if (diskMap.getCloneSnapshot().getStorageType().equalsIgnoreCase("netapp")) {
				// The error is logged and the loop moves on, so a failure in one mapping does not
				// stop the others.
				try {
					StorageLun[] storageLuns = diskMap.getCloneVolume().getLuns();
					for (StorageLun storageLun : storageLuns) {
						if (disk.getStorageLunPk().equalsIgnoreCase(storageLun.getId())) {
							disk.setStorageLunPk(storageLun.getCatalogObject().getPrimaryKey());
							lunsToCatalog.add(storageLun);
							break;
						}
					}
				} catch (Exception e) {
					logger.error("Caught exception getting LUNs for volume=" + diskMap.getCloneVolume().getName());
				}
			}
		}
	}

	/**
	 * this method is used to catalog the StorageCatalogLun
	 */
	private void catalogCommonStorage() {
		// Converts each recorded LUN's catalog object to a StorageCatalogLun and persists them. A
		// single try covers the loop, so one failure stops the remaining conversions, but LUNs
		// already converted are still persisted.
		String storageVolumeName = null;
		List<StorageCatalogLun> catalogLuns = new ArrayList<StorageCatalogLun>();
		try {
			for (StorageLun stLun : lunsToCatalog) {
				// Holds the most recent volume name, which the warning reports if a conversion
				// fails.
				storageVolumeName = stLun.getVolume().getName();
				StorageCatalogLun stcLun = ObjectMappingUtil.convert(stLun.getCatalogObject(), StorageCatalogLun.class);
				catalogLuns.add(stcLun);

			}
		} catch (Exception e) {
			logger.warn("Failed to get storageCatalogLun for storage volume " + storageVolumeName + " because of exception " + e.getLocalizedMessage());
		}
		if (catalogLuns.size() > 0) {
			catalogProviderContext.persistProviderObjects(null, null,
					catalogLuns.toArray(new StorageCatalogLun[catalogLuns.size()]));
			totalCatalogObjects += catalogLuns.size();
		}
	}

}
