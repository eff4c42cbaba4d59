package com.seldevel.ecx.serviceprovider.protection.application.common.storage;

import static com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages.*;
import static com.syncsort.dp.xsb.commons.env.XSBEnv.getLogLocale;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorage;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.NetAppStorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils.RetentionInfo;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils.RetentionType;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes.Volume;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector.SnapshotInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean its own instance, which matters because the entry
 * methods keep per-job state in instance fields; the autowired collaborators are injected into
 * every instance.
 */
@Component
@Scope("prototype")
public class VolumeSnapshotHandler {

	private static final Logger logger = LoggerFactory
			.getLogger(VolumeSnapshotHandler.class);
	
	/**
	 * Compared case-insensitively with the sub-policy type before condensing, so SAFEGUARD
	 * sub-policies skip condense; the entry methods instead test the type with a case-sensitive
	 * equals on the same literal.
	 */
	private static String SAFEGUARD ="SAFEGUARD";

	/**
	 * Storage type names for the two ibmsvc variants; callers compare them against a lowercased
	 * type or with equalsIgnoreCase, so a stored type in any case matches.
	 */
	private static String IBMSVC = "ibmsvc";
	private static String IBMSVC2 = "ibmsvc2";

	/**
	 * Set by each public entry method and read by the helpers for the job session (job id, catalog
	 * provider, partial-status flag) and for the resource id used in progress reporting.
	 */
	private TaskContext taskContext;
	/**
	 * Input of the current run; entry methods store it so helpers such as getSnapPrefixes and
	 * getConsistencyGroupName, and the no-argument performVolumeSnapshotsCondense, can reach the
	 * policy names, labels and pool choices.
	 */
	private VolumeSnapshotsInfo volSnapshotInfo;
	/**
	 * Fetched from the job session under JOB_HELPER by getProtectionJobHelper; it supplies the
	 * sub-policy id and the auto-delete, incremental and retention options, so it must be loaded
	 * before any of those are read.
	 */
	private ProtectionJobHelper protectionJobHelper;
	/**
	 * Auto-delete option of the sub-policy, passed through to createSnapshot and
	 * prepareAsyncSnapshot.
	 */
	private boolean autoDelete;
	/**
	 * Incremental flashcopy option of the sub-policy. It changes consistency-group naming and
	 * reuse, which volumes are added, and which parameters go to getVolumeSnapshots, and it keeps
	 * consistency groups from being deleted after failures.
	 */
	private boolean isIncrementalSnapshot;	
	/**
	 * performVolumeSnapshots assigns it from the sub-policy type and
	 * performIbmSafeGuardVolumeSnapshots sets it true. prepareVolumeSnapshotsASync only sets it
	 * true when the type is SAFEGUARD and otherwise leaves the value it already had.
	 */
	private boolean isSafeguardedSnapshot;
	/**
	 * Catalog provider from the job session, used to look up the latest cataloged consistency
	 * group names so a run can reuse them.
	 */
	private ProtectionCatalogProviderContext catalogProvider;

	/**
	 * Condense preferences read in the constructor. Only condenseInBackup is consulted by the
	 * condense steps: an explicit false skips condense on ibmsvc and ibmsvc2 servers, and null
	 * lets condense run.
	 */
	private Boolean condenseInBackup;
	private Boolean condenseInMaintenance;
	private Boolean condenseIncludeHasCondensed;
	private Integer condenseIncludeHasCondensedMax;
		
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;

	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private StorageVolumeHelperFactory storageVolumeHelperFactory;

	// Key = storageServer, value = netAppCtx
	private Map<StorageServer, NetappProvCtx> earlyVserverSessions = new HashMap<StorageServer, NetappProvCtx>();
	/**
	 * Offload target requested for the job, read from the persistent job session property
	 * OFFLOAD_TARGET_NAME. getConfiguredOffloadTarget may clear it or replace it with a configured
	 * target, and because it is a field, that change carries over to later groups and servers in
	 * the same run.
	 */
	private String offloadTargetName = null;
	/**
	 * Consistency-group snapshots that were offloaded, each mapped to its volume snapshots;
	 * published to the job session as JOB_CONTEXT_OFFLOADED_SNAPSET after snapshotting.
	 */
	private Map<StorageConsistencyGroupSnapshot, List<StorageSnapshot>> offloadedCGSnapMap = new HashMap<StorageConsistencyGroupSnapshot, List<StorageSnapshot>>();
	
	/**
	 * Preferences are read when the instance is built, so every prototype instance sees the values
	 * current at its creation; the casts assume the stored values are Boolean and Integer.
	 */
	public VolumeSnapshotHandler() {
		this.condenseInBackup = (Boolean) PreferenceUtil.getValue("pref.job.condense.inBackup.application.ibmsvc");
		this.condenseInMaintenance = (Boolean) PreferenceUtil.getValue("pref.job.condense.inMaintenance.application.ibmsvc");
		this.condenseIncludeHasCondensed = (Boolean) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.application.ibmsvc");
		this.condenseIncludeHasCondensedMax = (Integer) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.application.max");
		logger.info("AppVolIbmSvc:CondenseInfo: Condense: InBackup="+
				this.condenseInBackup+
				", InMaintenance="+
				this.condenseInMaintenance+
				", IncludeHasCondensed="+
				this.condenseIncludeHasCondensed+
				"("+
				this. condenseIncludeHasCondensedMax+
				")");		
	}

	
	/**
	 * Builds the storage-server-to-volumes map for database protection. A database is skipped when
	 * it is not snapshot-protectable, its pre-backup step did not succeed, or it has no disks. A
	 * disk is skipped when it has no controller-and-volume record or no storage server. Volumes go
	 * into a HashSet per server, so a volume shared by two databases on one server collapses to
	 * one entry as far as VolumeInfo equality allows. Empty input yields an empty map.
	 */
	public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshot(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();

		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect
				.entrySet()) {
			for (DatabaseInfo databaseInfo : databasesEntry.getValue()) {
				// Logged at info and skipped, so such databases never reach the snapshot map.
				if (!databaseInfo.isProtectableBySnapshot()) {
					logger.info("Database " + databaseInfo.getName()
							+ " is not protectable by snapshot");
					
					continue;
				}

				// Skipped without a log line, unlike the non-protectable case above.
				if (!databaseInfo.isPreBackupSuccess()) {
					continue;
				}

				Set<DBDiskInfo> dbDisks = databaseInfo.getDisks();
				if (dbDisks == null) 
					continue;
				
				for (DBDiskInfo dbDisk : dbDisks) {
					StorageControllerAndVolume ctrlAndVolume = dbDisk.getStorageControllerAndVolume();
					if (ctrlAndVolume == null)
						continue;
					
					StorageServer storageServer = ctrlAndVolume.getStorageServer();
					if (storageServer == null) 
						continue;

					VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();

					// Creates the per-server set lazily, so a server appears as a key only when at
					// least one of its disks resolves to it.
					Set<VolumeInfo> volumes = volumesToSnapshot.get(storageServer);
					if (volumes == null) {
						volumes = new HashSet<VolumeInfo>();
						volumesToSnapshot.put(storageServer, volumes);
					}
					volumes.add(volumeInfo);
				}
			}
		}

		return volumesToSnapshot;
	}

	/**
	 * Same grouping as findVolumesToSnapshot, but for operating-system volumes keyed by a string.
	 * There is no pre-backup check, and non-protectable volumes are logged as warnings with
	 * name@host.
	 */
	public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshotForOs(
			Map<String, Set<Volume>> osVolsToProtect) {
		Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();

		for (Entry<String, Set<Volume>> volumeEntry : osVolsToProtect
				.entrySet()) {
			for (Volume vol : volumeEntry.getValue()) {
				if (!vol.isProtectableBySnapshot()) {
					logger.warn("Volume " + vol.getName() + "@" + vol.getHost()
							+ " is not protectable by snapshot");
					
					continue;
				}
				
				Set<DBDiskInfo> dbDisks = vol.getDbDisks();
				if (dbDisks == null)
					continue;
				
				for (DBDiskInfo dbDisk : dbDisks) {
					StorageControllerAndVolume ctrlAndVolume = dbDisk.getStorageControllerAndVolume();
					if (ctrlAndVolume == null)
						continue;
					StorageServer storageServer = ctrlAndVolume.getStorageServer();
					if (storageServer == null)
						continue;

					VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();

					Set<VolumeInfo> volumes = volumesToSnapshot.get(storageServer);
					if (volumes == null) {
						volumes = new HashSet<VolumeInfo>();
						volumesToSnapshot.put(storageServer, volumes);
					}
					volumes.add(volumeInfo);
				}
			}
		}

		return volumesToSnapshot;
	}

	
	/**
	 * Progress messages sent through messageUtils, such as the begin and end counts, go through
	 * this updater.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	
	/**
	 * Synchronous path for safeguarded copies. After loading policy state it drops volumes outside
	 * the SLA's safeguarded volume groups. Then, for each storage server, it resolves a pool,
	 * builds and fills consistency groups, and creates one safeguarded snapshot per group with the
	 * sub-policy retention as days. It matches the returned volume snapshots to volumes by id and
	 * records the results. It returns early, without begin or end messages, when nothing is left
	 * to snapshot or no allowed volume group remains.
	 */
	public void performIbmSafeGuardVolumeSnapshots(VolumeSnapshotsInfo volSnapshotInfo,
			TaskContext taskContext, SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;
		this.isSafeguardedSnapshot = true;

		// Must run before the helper is used below; it reads the helper from the job session of
		// the task context stored just above.
		getProtectionJobHelper();

		String subPolicyName = volSnapshotInfo.getSubPolicyName();

		// Fills in the sub-policy id when the caller did not, since snapshot and consistency-group
		// names are built from it.
		if (volSnapshotInfo.getSubPolicyId() == null) {
			this.volSnapshotInfo.setSubPolicyId(protectionJobHelper.getSubPoilicyId(subPolicyName));
		}

		catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		autoDelete = protectionJobHelper.getAutoDeleteOption(subPolicyName);

		Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot = volSnapshotInfo.getNodeAndVolumesToSnapshot();
		if (serverAndVolumesToSnapshot.size() == 0) {
			return;
		}

		// verifyDestVolumeGroup removes disallowed volumes from the very map read above, so the
		// loop below sees only volumes in allowed groups.
		if (!verifyDestVolumeGroup(subPolicyName, taskContext.getJobsessionContext().getRunAsUserContext())) {
			return;
		}
		messageUtils.safeguardVolumesBeginMessage();

		int totalSnapshotted = 0;
        // The retention count is used as days whatever the retention type; for example a count of
        // 14 becomes 14 retention days in the safeguard parameters shared by every group.
        RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);
		SafeguardParams sgParam = new SafeguardParams();
		sgParam.setRetentiondays(retentionInfo.getRetentionCount());
		
		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot
				.entrySet()) {
			StorageServer storageServer = serverVolumesEntry.getKey();
			Set<VolumeInfo> volumes = serverVolumesEntry.getValue();

			// This name only appears in log and error messages; the real group names come from
			// calculateConsistencyGroup.
			String consistencyGroupName = getSnapshotName(volSnapshotInfo, storageServer.getStorageType());
			StorageConsistencyGroup storageCG = null;

			// The pool cache is rebuilt for every server, so pool lookups are cached only within
			// one server's iteration.
			Map<String, Map<String, StoragePool>> serverPools = new HashMap<String, Map<String, StoragePool>>();
			
			String mdiskGrpId = null;			
			if(volSnapshotInfo.getmDiskGrpId()!= null) {
				mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
				logger.info("Value of mDisk passed from resolve ### " + mdiskGrpId);
			}
			
			Map<String, StoragePool> pools = serverPools.get(storageServer.getId());
			if (pools == null) {
				pools = new HashMap<String, StoragePool>();
				serverPools.put(storageServer.getId(), pools);
			}
			StoragePool storagePool = getStoragePool(mdiskGrpId,
					serverPools, storageServer, volumes, pools);
		
			// The server is queued for cataloging before any group work, so it stays queued even
			// when the consistency group step fails below.
			volSnapshotInfo.getStorageServersToCatalog().add(storageServer);

			Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();

			Map<String, List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();
			try {
				StoragePool cgStoragePool = storagePool;
				
				// Fills consistencyGroups with the resolved groups and returns their volume lists
				// keyed by the same names, which the loop below uses to pair each mapping with its
				// group.
				consistencyGroupMappings = calculateConsistencyGroup( storageServer, volSnapshotInfo, volumes, cgStoragePool, consistencyGroups);
			} catch (StorageException e) {
				logger.error("Unable to get consistency group. Error: " + e.getLocalizedMessage());
				logger.info("reason :" + e);
				// Skips the whole server, including the failure messages at the end of the
				// iteration, so its volumes stay unmarked without an added error.
				continue;
			}

			logger.info("consistencyGroupMappings.size: " + consistencyGroupMappings.size());
			for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
				logger.info("cgmapping key: " + entry.getKey());
				
				// A mapping without a group leaves snapShots null, so no volume is marked by this
				// entry.
				storageCG = consistencyGroups.get(entry.getKey());
				List<StorageSnapshot> snapShots = null;

				if (storageCG != null) {
					StorageParams params = new StorageParams();
					StorageConsistencyGroupSnapshot scgSnapshot;
					try {
						String snapshotName = getSnapshotName(volSnapshotInfo, storageCG.getStorageType());
						logger.info("snapshotName: " + snapshotName);
						params.setSnapshotLabel(volSnapshotInfo.getMirrorLabel());
						params.setSafeguardParams(sgParam);
						// Here the second argument is null rather than an offload flag, and the
						// safeguard retention travels in params together with the mirror label.
						scgSnapshot = storageCG.createSnapshot(snapshotName, null, autoDelete, params);
						LogUtil.jobLog(logger, messageSource.getMessage(getLogLocale(),
								CC_SAFEGUARD_CREATE, snapshotName,
								storageServer.getName(), storageCG.getName()));
					} catch (Exception e) {
						String message = messageSource.getMessage(getLogLocale(),
								FAILED_TOCREATE_CGSNAPSHOT, consistencyGroupName,
								storageServer.getName(), e.getMessage());
						logger.error(message);
						setErrorMessages(volumes, message);

						// On failure the group is removed only on servers that do not keep
						// consistency groups persistently; deletion errors are logged and the next
						// mapping is tried.
						try {
							// If the snapshots are persistent they be left
							// alone.
							if (!storageServer
									.supportsPersistentConsistencyGroup()) {
								deleteStorageConsistencyGroup(storageCG, storageServer);
							}
						} catch (Exception e1) {
							logger.error(messageSource.getMessage(getLogLocale(),
									FAILED_TODELETE_FCCG,
									consistencyGroupName, storageServer.getName(), e1.getMessage()));
						}
						continue;
					}

					try {
						logger.info("scgSnapshot.getVolumeSnapshots");
						// A listing failure is only logged; snapShots stays null and the volumes
						// of this group are not marked.
						snapShots = scgSnapshot.getVolumeSnapshots(params);
						logger.info("scgSnapshot.getVolumeSnapshots - done");
					} catch (Exception e) {
						logger.error("Failed to get Storage volume snapshots " + e.getLocalizedMessage());
						logger.info("error info " + e.toString());
					}
				}

				// Prefixes accumulate across the volume loop, so each volume's snap labels receive
				// the prefixes gathered so far, and the last volume gets the full union.
				Set<String> snapPrefixes = new HashSet<String>();
				// Every volume of the server is scanned for every mapping entry; a volume whose id
				// is absent from this group's snapshots keeps whatever state an earlier entry gave
				// it.
				for (VolumeInfo volume : volumes) {
					volume.setMirrorLabel(volSnapshotInfo.getMirrorLabel());

					StorageSnapshot volumeSnapshot = null;
					snapPrefixes.addAll(getSnapPrefixes(storageServer, volume));

					if (snapShots != null) {
						for (StorageSnapshot snapshot : snapShots) {
							logger.info("Got the storage Snapshot for consistency group volume " + volume.getName() + " snapshot name " + snapshot.getName());
							// Snapshots are paired with volumes by a case-insensitive comparison
							// of the storage volume id, and the first match wins.
							if (snapshot.getVolumeId().equalsIgnoreCase(volume.getStorageVolume().getId())) {
								volumeSnapshot = snapshot;
								LogUtil.jobLog(logger, "Safeguarded snapshot " + snapshot.getName() + " created on Volume " + volume.getName());
								
								break;
							}
						}
					}
					
					if (volumeSnapshot != null) {
						volume.setSnapshotted(true);
						volume.setStorageConsistencyGroup(storageCG);
						volume.setStorageSnapshot(volumeSnapshot);
						if (snapshotTaskProgressCollector != null) {
							snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),
									new SnapshotInfo(storageServer.getName(), volume.getName(), volumeSnapshot.getName()));
						}
						totalSnapshotted++;
					}

					// On this path both node ids are the server id; the general snapshot paths use
					// the storage id for the netapp type instead.
					volume.setNodeId(storageServer.getId());
					volume.setStorageNodeId(storageServer.getId());
					volume.setHostName(storageServer.getName());
					volume.setSubPolicyName(subPolicyName);
					volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
					volume.setSubPolicySubType(storageServer.getStorageType().toUpperCase());
					List<String> snapLabels = volume.getSnapLabels();
					snapLabels.addAll(snapPrefixes);
				}
			}

			// Runs once per server after all mappings and appends a failure message to each volume
			// for which no group produced a snapshot.
			for (VolumeInfo volume : volumes) {
				if (!volume.isSnapshotted()) {
					String message = messageSource.getMessage(getLogLocale(),
							FAILED_TOGET_SNAPSHOT, volume.getName(),
							consistencyGroupName, storageServer.getName(), "");
					logger.error(message);
					volume.appendToLastErrorMessage(message);
				}
			}
		}
		messageUtils.safeguardVolumesEndMessage(totalSnapshotted);
		this.volSnapshotInfo = volSnapshotInfo;
	}

	
	/**
	 * Keeps only volumes whose storage volume group is one of the safeguarded groups the SLA lists
	 * for the server's storage id. Rejected volumes are marked not snapshotted and removed through
	 * the iterator, and servers left with no volumes are removed too, all in volSnapshotInfo's
	 * shared map. For example, server S holding A in vg1 and B in vg2, with only vg1 allowed, ends
	 * as S with A only. Returns false when the map is null or empty, no group is available, or
	 * nothing is left.
	 */
	private boolean verifyDestVolumeGroup(String subPolicyName, UserContext userId) {
		Map<StorageServer, Set<VolumeInfo>> nodeAndVolumes = volSnapshotInfo.getNodeAndVolumesToSnapshot();
		if (nodeAndVolumes == null || nodeAndVolumes.isEmpty()) {
			return false;
		}
		
        Map<String, Set<String>> selectedVolumeGroupSet = appProtectionUtils.getDestVolumeGroupSet(protectionJobHelper, subPolicyName, userId);

        String policyName = volSnapshotInfo.getPolicyName();
        if (selectedVolumeGroupSet.isEmpty()) {
        	logger.error("All SafeGuarded volume groups defined in SLA {} are unavaliable.", policyName);
        	return false;
        }
        
        // Verify if volumes to be snapshotted are in selected volume groups. 
        Iterator<Entry<StorageServer, Set<VolumeInfo>>> iter = nodeAndVolumes.entrySet().iterator();
        while (iter.hasNext()) {
        	Entry<StorageServer, Set<VolumeInfo>> entry = iter.next();
        	StorageServer storageServer = entry.getKey();
        	// The allowed groups are keyed by storage id, not by the server id used elsewhere; a
        	// missing entry rejects every volume of that server.
        	Set<String> vgNameSet = selectedVolumeGroupSet.get(storageServer.getStorageId());
        	
        	Set<VolumeInfo> volSet = entry.getValue();
        	Iterator<VolumeInfo> volIter = volSet.iterator();
        	while (volIter.hasNext()) {
        		VolumeInfo vol = volIter.next();
        		String volName = vol.getName();
        		
        		String vgName = vol.getStorageVolume().getVolumeGroupName();
        		// A volume with no group name is rejected as well, as is any group not in the
        		// allowed set.
        		if ((vgName == null) || (vgNameSet == null) || (!vgNameSet.contains(vgName))) {
                	logger.error("Volume {} does not belong to a SafeGuarded volume group defined in SLA {}.", volName, policyName);
                	vol.setSnapshotted(false);
            		volIter.remove();
        		}
        	}
        	
        	if (volSet.isEmpty()) {
        		iter.remove();
        	}
        }
        
        if (nodeAndVolumes.isEmpty()) {
        	logger.error("All volumes do not belong to SafeGuarded volume groups defined in SLA {}", policyName);
        	return false;
        }
        
        return true;
    }
	
	
	/**
	 * Entry point for the synchronous snapshot path. It loads policy options into the fields,
	 * reads the catalog provider and the requested offload target from the job session, then hands
	 * the server map to the private overload that does the work.
	 */
	public void performVolumeSnapshots(VolumeSnapshotsInfo volSnapshotInfo,
			TaskContext taskContext, SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;

		getProtectionJobHelper();

		if (volSnapshotInfo.getSubPolicyId() == null) {
			this.volSnapshotInfo.setSubPolicyId(protectionJobHelper.getSubPoilicyId(volSnapshotInfo.getSubPolicyName()));
		}

		this.isIncrementalSnapshot = protectionJobHelper.getIncrementalFlashCopyOption(volSnapshotInfo.getSubPolicyName());
		// Case-sensitive test of the sub-policy type; it reassigns the field, so a previous run's
		// value does not carry over on this path.
		this.isSafeguardedSnapshot = volSnapshotInfo.getSubPolicyType().equals("SAFEGUARD");

		catalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		offloadTargetName =  (String) taskContext.getJobsessionContext().getPersistentProperty("OFFLOAD_TARGET_NAME");
		autoDelete = protectionJobHelper.getAutoDeleteOption(volSnapshotInfo.getSubPolicyName());

		performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary(), snapshotTaskProgressCollector);
		this.volSnapshotInfo = volSnapshotInfo;
		logger.info("performVolumeSnapshots isIncrementalSnapshot: " + isIncrementalSnapshot);
	}
	

	/**
	 * Condenses after a snapshot run on the same instance. It relies on the volSnapshotInfo, job
	 * helper, task context and offload target stored by that run, and does nothing when no run has
	 * stored volSnapshotInfo.
	 */
	public void performVolumeSnapshotsCondense() {
		if (volSnapshotInfo == null) {
			return ; 
		}
		performVolumeSnapshotsCondense(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary());
	}
	
	
	/**
	 * First step of the asynchronous path. For each server it tries to open an early session for
	 * the netapp type, resolves target and incremental pools, builds and fills the consistency
	 * groups, and asks each group to prepare a snapshot. It returns one VolumeSnapshotsAsyncInfo
	 * per prepared group, each carrying its server's full volume set and resolved pools, for
	 * startVolumeSnapshotsASync. A group that fails to prepare puts error messages on the server's
	 * volumes and is deleted unless the run is incremental.
	 */
	public List<VolumeSnapshotsAsyncInfo> prepareVolumeSnapshotsASync(
			VolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext, SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;

		getProtectionJobHelper();
		if (volSnapshotInfo.getSubPolicyId() == null) {
			this.volSnapshotInfo.setSubPolicyId(protectionJobHelper
					.getSubPoilicyId(volSnapshotInfo.getSubPolicyName()));
		}
		
		this.isIncrementalSnapshot = protectionJobHelper.getIncrementalFlashCopyOption(volSnapshotInfo.getSubPolicyName());
		if (volSnapshotInfo.getSubPolicyType().equals("SAFEGUARD"))
			this.isSafeguardedSnapshot = true;
		
		catalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		autoDelete = protectionJobHelper.getAutoDeleteOption(volSnapshotInfo.getSubPolicyName());
		
		List<VolumeSnapshotsAsyncInfo> volumeSnapshotsAsyncInfo = new ArrayList<VolumeSnapshotsAsyncInfo>();

		Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot = volSnapshotInfo
				.getNodeAndVolumesToSnapshot();
		if (serverAndVolumesToSnapshot.size() == 0) {
			return volumeSnapshotsAsyncInfo;
		}

		if (serverAndVolumesToSnapshot.size() == 0) {
			return volumeSnapshotsAsyncInfo;
		}

		// Read after the empty check; the value stays set for the start and get steps that follow
		// on this instance.
		offloadTargetName =  (String) taskContext.getJobsessionContext().getPersistentProperty("OFFLOAD_TARGET_NAME");
		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
			
			StorageServer storageServer = serverVolumesEntry.getKey();

			// If we are dealing with NetApp try to establish vserver session.
			if (storageServer.getStorageType().equals("netapp")) {
				// The early session is optional: a failure is logged as a warning and the server
				// is still processed. A stored session makes the start step hand the session map
				// to every group.
				String vServerName = ((NetAppStorageServer)storageServer).getVserver();
				try {
					NetappProvCtx ctx = getProviderContext(storageServer, vServerName);
					earlyVserverSessions.put(storageServer, ctx);
				} catch(Exception e) {
					logger.warn("Failed to establish an early NetApp session for vServer="+vServerName+" because of exception="+e.getMessage());
				}
			}

			Set<VolumeInfo> volumes = serverVolumesEntry.getValue();

			String consistencyGroupName = getSnapshotName(volSnapshotInfo, storageServer.getStorageType());
			StorageConsistencyGroup storageCG = null;

			Map<String, Map<String, StoragePool>> serverPools = new HashMap<String, Map<String, StoragePool>>();
			
			String mdiskGrpId = null;
			String incmdsikGrpId = null;
			if(volSnapshotInfo.getmDiskGrpId()!= null) {
				mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
				logger.info("Target Snapshot storage poolid from UI ### " + mdiskGrpId);
			}
			
			if(volSnapshotInfo.getmDiskIncGrpId()!= null) {
				incmdsikGrpId = volSnapshotInfo.getmDiskIncGrpId().get(storageServer.getId());
				logger.info("Incremental Snapshot storage poolid UI ### " + incmdsikGrpId);
			}
			
			Map<String, StoragePool> pools = serverPools.get(storageServer.getId());
			if (pools == null) {
				pools = new HashMap<String, StoragePool>();
				serverPools.put(storageServer.getId(), pools);
			}
			
			// A null pool only produces a warning; the null is still passed on to group creation
			// and the later steps.
			StoragePool storagePool = getStoragePool(mdiskGrpId,
					serverPools, storageServer, volumes, pools);
			if(storagePool == null)
				LogUtil.jobLogWarn(logger,"Problem occur in getting Target Storage Pool , using default storage pool");
			
			StoragePool incStoragePool = null;
			if(isIncrementalSnapshot){
				incStoragePool = getStoragePool(incmdsikGrpId,
					serverPools, storageServer, volumes, pools);
				if(incStoragePool == null)
					LogUtil.jobLogWarn(logger,"Problem occur in getting Target Storage Pool , using default storage pool");
			}
			
			volSnapshotInfo.getStorageServersToCatalog().add(storageServer);

			Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();

			Map<String, List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();
			try {
					// Unlike the synchronous path, volumes are added with the target pool even for
					// incremental runs; the incremental pool travels in the async info for the get
					// step.
					consistencyGroupMappings = calculateConsistencyGroup(
							storageServer, volSnapshotInfo, volumes, storagePool, consistencyGroups);
			} catch (StorageException e) {
				logger.error("Unable to get consistency group. Error: " + e.getLocalizedMessage());
				logger.info("unable to get conistecnyGroup " + e);
				continue;
			}

			for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
				storageCG = consistencyGroups.get(entry.getKey());
				// May clear or replace offloadTargetName, which decides right below whether this
				// group's snapshot is prepared for offload.
				getConfiguredOffloadTarget(storageCG);
				
				
				try {
					String snapshotName = getSnapshotName(volSnapshotInfo, storageCG.getStorageType());
					boolean offloadTheSnapshot = false;
					if(offloadTargetName != null) {
						offloadTheSnapshot = true;
						storageCG.setOffloadTarget(offloadTargetName);
						LogUtil.jobLog(logger, "Consistency group snapshot="+snapshotName+" will be offloaded to cloud target="+offloadTargetName);
					}					
					
					StorageParams params = new StorageParams();
					
					params.setSnapshotLabel(volSnapshotInfo.getMirrorLabel());
					if(isIncrementalSnapshot)
						params.setIsIncrementalSnapshot(true);
					String prepareCGSnapmessage = messageSource.getMessage(getLogLocale(),PREPARE_CG_SNAPSHOT,storageServer.getName(), storageCG.getName());
					// set the storage parms 
					if(isSafeguardedSnapshot) {
						params.setSafeguarded(true);
						prepareCGSnapmessage = messageSource.getMessage(getLogLocale(),PREPARE_CG_SAFEGUARD,storageServer.getName(), storageCG.getName());
					}
					// Prepares the snapshot without taking it; startVolumeSnapshotsASync starts it
					// and getVolumeSnapshotsASync collects it.
					storageCG.prepareAsyncSnapshot(snapshotName,offloadTheSnapshot, autoDelete, params);
					// Log message
					LogUtil.jobLog(logger, prepareCGSnapmessage);
					// Carries the server's whole volume set rather than only this group's volumes,
					// so later steps match snapshots against all of them.
					VolumeSnapshotsAsyncInfo asyncInfo = new VolumeSnapshotsAsyncInfo(
							storageServer, volumes, storageCG,
							snapshotTaskProgressCollector, incStoragePool, storagePool);
					volumeSnapshotsAsyncInfo.add(asyncInfo);
				} catch (Exception e) {
					String message = messageSource.getMessage(getLogLocale(), FAILED_TO_PREPARE_CG_SNAPSHOT, consistencyGroupName, storageServer.getName(), e.getMessage());
					logger.error(message);
					setErrorMessages(volumes, message);
					// Incremental groups are kept because later incremental runs look them up and
					// reuse them; other groups are deleted, and deletion errors are only logged.
					try {
						// If the snapshots are Incremental they should not be deleted.
						if (!isIncrementalSnapshot) {
							deleteStorageConsistencyGroup(storageCG, storageServer);
						}
					} catch (Exception e1) {
						logger.error(messageSource.getMessage(getLogLocale(), FAILED_TODELETE_FCCG, consistencyGroupName, storageServer.getName(), e1.getMessage()));
					}
				}
			}
		}
				
		// Log message
		if (earlyVserverSessions.size() > 0) {
			for (StorageServer ss : earlyVserverSessions.keySet()) {
				logger.info("Established 'early' session for vServer="+ss.getName());				
			}
		}
		
		return volumeSnapshotsAsyncInfo;
	}

	
	/**
	 * Empties the group of its volumes and then deletes it. A failure while listing or removing
	 * volumes is logged and deletion still goes ahead; exceptions from delete itself reach the
	 * caller, which logs them.
	 */
	private void deleteStorageConsistencyGroup(StorageConsistencyGroup cg, StorageServer storageServer) throws StorageConnectionException, StorageConsistencyGroupDeleteException {
		try {
			List<StorageVolume> volumes = cg.getVolumes();
			List<String> volumeIds = new ArrayList<String>();
			for (StorageVolume volume : volumes) {
				volumeIds.add(volume.getId());
			}
			
			logger.info("deleteStorageConsistencyGroup: volumes in consistency group " + cg.getName() + ": " + volumeIds);
			if (volumeIds.size() > 0) {
				cg.removeVolumes(volumeIds);
			}
		} catch (Exception e) {
			logger.error(messageSource.getMessage(getLogLocale(), FILED_TODELETE_VOLUME_FROMCG,
					cg.getName(), storageServer.getName(), e.getMessage()));
		}
		cg.delete();
	}

	
	/**
	 * Builds a provider context for the named vserver from the server's storage adapter and calls
	 * getSession so the session is opened now. Any failure surfaces to
	 * prepareVolumeSnapshotsASync, which only warns.
	 */
	private NetappProvCtx getProviderContext(StorageServer server, String svm) throws NetAppCreateSessionException {
		NetAppStorageServer nss = (NetAppStorageServer)server;
		NetAppStorage storage = nss.getStorage();
		
		NetAppImpl adapterBridge = (NetAppImpl) (Object) storage.getNetApp();
		NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
		ctx.getSession();
		return ctx;
	}

	
	/**
	 * Second step of the asynchronous path. It starts each prepared group's snapshot and returns
	 * only the infos that started, so that list, not the input, is the one to hand to
	 * getVolumeSnapshotsASync. A start failure appends an error to the volumes and deletes the
	 * group unless the run is incremental.
	 */
	public List<VolumeSnapshotsAsyncInfo> startVolumeSnapshotsASync(
			List<VolumeSnapshotsAsyncInfo> volumeSnapshotsAsyncInfos) {
		List<VolumeSnapshotsAsyncInfo> asyncInfos = new ArrayList<VolumeSnapshotsAsyncInfo>();
		for (VolumeSnapshotsAsyncInfo asyncInfo : volumeSnapshotsAsyncInfos) {
		
			StorageServer storageServer = asyncInfo.getStorageServer();
			StorageConsistencyGroup storageCG = asyncInfo.getStorageConsistencyGroup();
			Set<VolumeInfo> volumes = asyncInfo.getVolumes();
			
			try {

				// Start the snaphsot - if session already established with vServer use it.
				if (earlyVserverSessions.size() > 0) {
					// When any early session exists, the whole session map goes to every group,
					// and no safeguard parameters are built on that branch.
					storageCG.startAsyncSnapshot(earlyVserverSessions);
				} else {
					StorageParams storageParams = null;
					// For safeguarded runs the sub-policy's retention age option is sent as
					// retention days; otherwise null parameters are passed.
					if (this.isSafeguardedSnapshot) {
						storageParams = new StorageParams();
						Integer retentiondays = protectionJobHelper.getRetentionAgeOption(volSnapshotInfo.getSubPolicyName());
						// set the storage parms
						SafeguardParams safeguardParams = new SafeguardParams();
						safeguardParams.setRetentiondays(retentiondays);
						storageParams.setSafeguardParams(safeguardParams);
					}
					storageCG.startAsyncSnapshot(storageParams);
				}		

				// Log message
				LogUtil.jobLog(logger, messageSource.getMessage(getLogLocale(), START_CG_SNAPSHOT, storageServer.getName(), storageCG.getName()));

				// Only successfully started infos are kept; failed ones drop out of the
				// asynchronous sequence.
				asyncInfos.add(asyncInfo);
			} catch (Exception e) {
				String message = messageSource.getMessage(getLogLocale(), FAILED_TO_START_CG_SNAPSHOT, storageCG.getName(), storageServer.getName(), e.getMessage());
				logger.error(message);
				setErrorMessages(volumes, message);
				try {
					// If the snapshots are Incremental they should not be deleted.
					if (!isIncrementalSnapshot) {
						deleteStorageConsistencyGroup(storageCG, storageServer);
					}
				} catch (Exception e1) {
					logger.error(messageSource.getMessage(getLogLocale(), FAILED_TODELETE_FCCG, storageCG.getName(), storageServer.getName(), e1.getMessage()));
				}
			}
		}

		return asyncInfos;
	}
	
	
	/**
	 * Third step of the asynchronous path. For each started group it fetches the snapshot, records
	 * offloaded snapshot sets for the pure type, lists volume snapshots with incremental
	 * parameters when needed, and marks matching volumes. It then condenses older snapshots for
	 * that group under the sub-policy retention and the offload retention. A fetch failure deletes
	 * the group unless the run is incremental and skips marking and condense for it. The offload
	 * map is published to the job session at the end.
	 */
	public void getVolumeSnapshotsASync(
			List<VolumeSnapshotsAsyncInfo> volumeSnapshotsAsyncInfos) {
		List<VolumeSnapshotsAsyncInfo> asyncInfos = new ArrayList<VolumeSnapshotsAsyncInfo>();

		int totalSnapshotted = 0;

		for (VolumeSnapshotsAsyncInfo asyncInfo : volumeSnapshotsAsyncInfos) {
		
			StorageServer storageServer = asyncInfo.getStorageServer();
			StorageConsistencyGroup storageCG = asyncInfo.getStorageConsistencyGroup();
			StoragePool incStoragePool = asyncInfo.getIncStoragePool();
			StoragePool storagePool = asyncInfo.getStoragePool();
			Set<VolumeInfo> volumes = asyncInfo.getVolumes();
			SnapshotTaskProgressCollector snapshotTaskProgressCollector = asyncInfo.getSnapshotTaskProgressCollector();
			
			StorageConsistencyGroupSnapshot scgSnapshot = null;
			List<StorageSnapshot> snapShots = null;
			
			if (storageCG != null) {
				try {
					scgSnapshot = storageCG.getAsyncSnapshot();
					// A null snapshot is turned into an exception so it takes the same failure and
					// cleanup path.
					if (scgSnapshot == null) {
						throw new Exception("storageCG returns null consistency group snapshot");
					}
							
					try {
						// Offload bookkeeping happens only for the pure type and only when the
						// group reports at least one configured target; the list cast follows that
						// type check. A failure here is logged, and the snapshot is still used.
						Object ots = storageCG.getConfiguredOffloadTargets();
						if ((ots != null) && storageServer.getStorageType().toLowerCase().equals("pure")) {
							List<PureOffloadTarget> offloadTargets = (List<PureOffloadTarget>)ots;
							if (offloadTargets.size() > 0) {
								List<StorageSnapshot> snaps = scgSnapshot.getVolumeSnapshots(new StorageParams());
								offloadedCGSnapMap.put(scgSnapshot, snaps);
								if (offloadTargetName != null) {
									LogUtil.jobLog(logger,  "Offloaded consistency group snapshot "+scgSnapshot.getName()+" to target "+offloadTargetName);
								}
							}
						}
					} catch (Exception e) {
						LogUtil.jobLogError(logger, "Failed to offloaded consistency group snapshot information because of exception=" + e.getMessage());
					}
					
					// Log message
					LogUtil.jobLog(logger, messageSource.getMessage(getLogLocale(), GET_CG_SNAPSHOT, storageServer.getName(), storageCG.getName()));

					asyncInfos.add(asyncInfo);
				} catch (Exception e) {
					String message = messageSource.getMessage(getLogLocale(), FAILED_TO_GET_CG_SNAPSHOT, storageCG.getName(), storageServer.getName(), e.getMessage());
					logger.error(message);
					setErrorMessages(volumes, message);
					try {
						// If the snapshots are Incremental they should not be deleted.
						if (!isIncrementalSnapshot) {
							deleteStorageConsistencyGroup(storageCG, storageServer);
						}
					} catch (Exception e1) {
						logger.error(messageSource.getMessage(getLogLocale(), FAILED_TODELETE_FCCG, storageCG.getName(), storageServer.getName(), e1.getMessage()));
					}
					// Skips volume marking and condense for this group; its volumes stay unmarked
					// with the error attached.
					continue;
					
				}

				// If listing the volume snapshots fails, the StorageException is logged and recorded
				// on the volumes, and snapShots stays null, so none of this group's volumes is
				// marked snapshotted.
				try {
					StorageParams params = new StorageParams();
					if(isIncrementalSnapshot) {
						// Incremental listing needs target flashcopy names, one more than the
						// group's volume count, plus the target and incremental pools resolved in
						// the prepare step.
						List<StorageVolume> sCgVols = storageCG.getVolumes();
						List<String> incTargetFlashcopyNames =  getIncSnapshotNameList(volSnapshotInfo, storageServer.getStorageType(), sCgVols.size());
						params.setIncTagetFlashcopyNames(incTargetFlashcopyNames);
						params.setIncTargetCGSnapshotNames(incTargetFlashcopyNames);
						// set the target storage pool for the inc target flashcopy
						if(storagePool != null)
							logger.info("Storage Pool for target snapshot ### " + storagePool.getName());
						else
							logger.info("Storage pool is null ###");
						if(incStoragePool != null)
							logger.info("Storage Pool for target snapshot ### " + incStoragePool.getName());
						else
							logger.info("Storage pool is null ###");
						
						// Set incremental and target storage pool.
						params.setIncTagetStoragePool(incStoragePool);
						params.setTargetStoragePool(storagePool);
						params.setIsIncrementalSnapshot(true);
					}
					snapShots = scgSnapshot.getVolumeSnapshots(params);
				} catch (StorageException e) {
					String message = messageSource.getMessage(getLogLocale(), FAILED_TO_GET_CG_SNAPSHOT, storageCG.getName(), storageServer.getName(), e.getMessage());
					logger.error(message);
					setErrorMessages(volumes, message);
				}
			}

			Set<String> snapPrefixes = new HashSet<String>();
			
			// The type is lowercased so either ibmsvc constant matches regardless of how it is
			// stored.
			boolean isIbmsvc = false;
			String type = storageServer.getStorageType().toLowerCase();
			isIbmsvc = type.equals(IBMSVC) || type.equals(IBMSVC2);		

			for (VolumeInfo volume : volumes) {
				StorageSnapshot volumeSnapshot = null;
				StorageVolume incStorageVolume = null;
				snapPrefixes.addAll(getSnapPrefixes(storageServer, volume));

				if (snapShots != null) {
					for (StorageSnapshot snapshot : snapShots) {
						
						if (snapshot.getVolumeId().equalsIgnoreCase(volume.getStorageVolume().getId())) {
							logger.info("Got the storage Snapshot for consistency group volume " + volume.getName() + " snapshot name " + snapshot.getName());
							volumeSnapshot = snapshot;
							try{
								// A failure to get the incremental volume is logged, and the
								// volume is still marked, with a null incremental volume.
								incStorageVolume = volumeSnapshot.getIncVolume();
							} catch (StorageConnectionException | StorageSnaspshotGetException e) {
								logger.error("Failed to get Incremental snapshot volume " + e.getMessage());
							}
							break;
						}
					}
				}

				if (volumeSnapshot != null) {
					// For ibmsvc types, a snapshot whose status check throws is not counted; the
					// volume still receives the node, host and policy details below but stays
					// unmarked.
					boolean valid = true;
					
					// If we are dealing with IBMSVC then collect Snapshot status.
					if (isIbmsvc) {
						
						try {
							// This will throw a runtime exception if snapshot is not valid
							volumeSnapshot.checkStatus();
						} catch(Exception e) {
							logger.error("Snapshot {} of volume {} is in invalid status.", volumeSnapshot.getName(), volume.getName());
							logger.error(e.getMessage());
							valid = false;
						}
					}
					
					if (valid) {
						volume.setSnapshotted(true);
						volume.setStorageSnapshot(volumeSnapshot);
						volume.setStorageConsistencyGroup(storageCG);
						volume.setIncrementalSnasphsot(isIncrementalSnapshot);
						volume.setIncStorageVolume(incStorageVolume);
						
						if (snapshotTaskProgressCollector != null) {
							snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(), new SnapshotInfo(storageServer.getName(), volume.getName(), volumeSnapshot.getName()));
						}

						totalSnapshotted++;
					}
				}

				volume.setNodeId(storageServer.getId());
				// The netapp type records its storage id as the storage node id; other types use
				// the server id.
				if (storageServer.getStorageType().toLowerCase().equals("netapp")) {
					volume.setStorageNodeId(storageServer.getStorageId());
				} else {
					volume.setStorageNodeId(storageServer.getId());
				}
				volume.setHostName(storageServer.getName());
				volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
				volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
				volume.setSubPolicySubType(storageServer.getStorageType().toUpperCase());
                List<String> snapLabels = volume.getSnapLabels();
                snapLabels.addAll(snapPrefixes);
                volume.setMirrorLabel(volSnapshotInfo.getMirrorLabel());
			}

			// List copy of the prefix set, used for the condense calls and the failure message.
			List<String> snapshotPrefixes = new ArrayList<String>(snapPrefixes);

			StorageParams params= new StorageParams();
			try {
				// Condense Snapshots ...
				// Skip condense for IBM SVC when condense in backup is disabled.
				boolean okToCondense = true;
				// A null preference means condense; only an explicit false turns it off, and only
				// for ibmsvc types.
				if (this.condenseInBackup != null) {
					if (this.condenseInBackup == false) {
						if (isIbmsvc) {
							okToCondense = false;
							logger.info("AppVolCondenseInfo: CondenseSkip IBMSVC = true");
						}
					}
				}
				
				if (okToCondense) {		
					
					logger.info("AppVolCondenseInfo: CondenseSkip IBMSVC = false");
					

                    RetentionInfo retentionInfo = PolicyUtils
                            .getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());

                    int ageInDays = 0;
                    int numInstances = 0;
                    // Retention is either a snapshot count or an age. A NUMBER_OF_SNAPSHOTS count
                    // of 7 gives numInstances 7 and ageInDays 0; any other type with a count of 7
                    // gives ageInDays 7 and numInstances 0.
                    if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
                        numInstances = retentionInfo.getRetentionCount();
                    } else
                        ageInDays = retentionInfo.getRetentionCount();

                    logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":" + snapshotPrefixes);
                    params.setIsIncrementalSnapshot(this.isIncrementalSnapshot);
                    // Incremental groups are condensed in place unless the sub-policy type is
                    // SAFEGUARD, compared case-insensitively.
                    if(isIncrementalSnapshot) {
                        if((volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD))!=0)
                            storageCG.condense(ageInDays, numInstances, snapshotPrefixes, params);
                    }
                    else {
                        // With count-based retention, ibmsvc and ibmsvc2 groups are pruned as
                        // whole consistency groups instead of through condense. Age-based
                        // retention and other types go to condense, which is again skipped for
                        // SAFEGUARD.
                        if(numInstances>0 && storageCG.getStorageType().equalsIgnoreCase(IBMSVC)){
                            deleteConsistencyGrp(volumes, storageServer, snapPrefixes, numInstances);
                        }else if(numInstances>0 && storageCG.getStorageType().equalsIgnoreCase(IBMSVC2)){
                            deleteEmulatedConsistencyGroup(volumes, storageServer, snapPrefixes, numInstances);
                        }
                        else
                            if((volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD))!=0)
                                storageCG.condense(ageInDays, numInstances, snapshotPrefixes, params);
                    }
                    // Condense Snapshot for Offload here ...
					if (offloadTargetName != null) {
	                    // The offload policy name is derived from the sub-policy name with
	                    // String.replace, which rewrites every occurrence; for example Gold
	                    // Snapshot becomes Gold Snapshotoffload.
	                    String offloadPolicyName = volSnapshotInfo.getSubPolicyName().replace("Snapshot", "Snapshotoffload");
	                    retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, offloadPolicyName);
	
	                    ageInDays = 0;
	                    numInstances = 0;
	                    if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
	                        numInstances = retentionInfo.getRetentionCount();
	                    } else
	                        ageInDays = retentionInfo.getRetentionCount();
	
	                    logger.info("Offload retention type: " + retentionInfo.getRetentionType() + ", numInstances: " + numInstances + " ageInDays: " + ageInDays);

	                    // Offload retention goes to the same condense call with both numbers
	                    // negated and null params, so a retention of 5 snapshots is passed as 0
	                    // and -5. With no offload retention, nothing is condensed for offload.
	                    if ((ageInDays != 0) || (numInstances != 0)) {
	                        ageInDays = ageInDays * -1;
	                        numInstances = numInstances * -1;
	                        storageCG.condense(ageInDays, numInstances, snapshotPrefixes, null);
	                    } else {
	                    	// No retention defined for offload snapshots.
	                    	continue;
	                   }
					}
				}				
			} catch (Exception e) {
				// A condense failure does not undo the snapshot: it is logged with the prefixes,
				// and the job session is flagged as partially successful.
				logger.error(messageSource.getMessage(getLogLocale(), FAILED_TOCONDENSE_FCCG,
						StringUtils.join(snapshotPrefixes.iterator(), ","),
						storageServer.getName(), e.getMessage()));
				logger.info("", e);
				taskContext
					.getJobsessionContext()
					.setProperty(
							"JOB_CONTEXT_APPLICATION_SNAPSHOT_TASK_STATUS_PARTIAL",
							true);
			}
		}
		// Set unconditionally after the loop, so the property exists even when no group was
		// offloaded.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_OFFLOADED_SNAPSET", offloadedCGSnapMap);
	}

	/**
	 * Prunes old ibmsvc consistency groups by count. For each volume it collects the groups
	 * referenced by its snapshots' consistency-group snapshot ids, keeps those whose name contains
	 * any prefix, sorts them newest first and deletes the oldest beyond numInstances. For example,
	 * 5 matching groups with numInstances 3 remove list positions 4 and then 3, the two oldest.
	 * Lookup failures are ignored and delete failures are only warned about.
	 */
	private void deleteConsistencyGrp(Set<VolumeInfo> volumes,
			StorageServer storageServer, Set<String> snapPrefixes,
			int numInstances) {

		List<StorageConsistencyGroup> deletScGroups = new ArrayList<StorageConsistencyGroup>();

		for (VolumeInfo volume : volumes) {

			Set<StorageConsistencyGroup> sCgroups = new HashSet<StorageConsistencyGroup>();

			StorageVolume storageVol = volume.getStorageVolume();
			StorageSnapshot[] snapshots = null;

			// A volume whose snapshots cannot be listed contributes no groups.
			try {
				snapshots = storageVol.getSnapshots();
			} catch (Exception e) {
				logger.info("failed to get Storage snapshots " + e);
			}

			if (snapshots != null) {
				for (StorageSnapshot snapshot : snapshots) {

					String consistencyGroupId = snapshot
							.getConsistencyGroupSnapshotId();
					StorageConsistencyGroup group = null;

					// Snapshots outside any consistency group have a null id and are ignored;
					// lookups that throw are swallowed and also ignored.
					if (consistencyGroupId != null) {
						try {
							group = storageServer.getConsistencyGroup(consistencyGroupId);
						} catch (Exception e) {
						}

						if (group != null) {
							sCgroups.add(group);
						}
					}
				}
			}

			Set<StorageConsistencyGroup> relevantSCGroup = new HashSet<StorageConsistencyGroup>();

			for (StorageConsistencyGroup sCgrp : sCgroups) {

				for (String snapPrefix : snapPrefixes) {
					// This is a substring match: a group qualifies when its name contains any
					// prefix, so a group named abc_7 matches the prefix abc.
					if (sCgrp.getName().contains(snapPrefix)) {
						relevantSCGroup.add(sCgrp);
						sCgrp.getTimeCreated();
					}
				}
			}
			ArrayList<StorageConsistencyGroup> revelantSCGroupList = new ArrayList<StorageConsistencyGroup>(relevantSCGroup);

			int size = revelantSCGroupList.size();
			if (numInstances > 0 && size > numInstances) {

				int instanceToDelete = size - numInstances;

				sortConsistencyGroups(revelantSCGroupList);
				for (int i = 0; i < instanceToDelete; i++) {

					// size stays fixed while the list shrinks, so size-(i+1) is the current last
					// element each time, which after sorting is the oldest remaining group.
					StorageConsistencyGroup grpToDelete = revelantSCGroupList.remove(size - (i + 1));
					try {
						deleteStorageConsistencyGroup(grpToDelete, storageServer);
					} catch (StorageConnectionException e) {
						logger.warn("Failed to delete consistency group "+ e);
					} catch (StorageConsistencyGroupDeleteException e) {
						logger.warn("Failed to delete consistency group "+ e);
					}
					deletScGroups.add(grpToDelete);
				}
			}
		}
	}

	/** Handles IBMSVC2. */
	private void deleteEmulatedConsistencyGroup(Set<VolumeInfo> volumes,
			StorageServer storageServer, Set<String> snapPrefixes,
			int numInstances) {

		// Same pruning as deleteConsistencyGrp, applied to ibmsvc2 groups: collect groups from
		// each volume's snapshots, keep those whose name contains a prefix, sort newest first and
		// delete those beyond numInstances from the end of the list.
		List<StorageConsistencyGroup> deletScGroups = new ArrayList<StorageConsistencyGroup>();

		for (VolumeInfo volume : volumes) {

			Set<StorageConsistencyGroup> sCgroups = new HashSet<StorageConsistencyGroup>();

			StorageVolume storageVol = volume.getStorageVolume();
			StorageSnapshot[] snapshots = null;

			try {
				snapshots = storageVol.getSnapshots();
			} catch (Exception e) {
				logger.info("failed to get Storage snapshots " + e);
			}

			if (snapshots != null) {
				for (StorageSnapshot snapshot : snapshots) {

					// Could be null
					String consistencyGroupId = snapshot
							.getConsistencyGroupSnapshotId();
					StorageConsistencyGroup group = null;

					if (consistencyGroupId != null) {
						try {
							group = storageServer
									.getConsistencyGroup(consistencyGroupId);
						} catch (Exception e) {
						}

						if (group != null) {
							sCgroups.add(group);
						}
					}
				}
			}

			Set<StorageConsistencyGroup> relevantSCGroup = new HashSet<StorageConsistencyGroup>();

			for (StorageConsistencyGroup sCgrp : sCgroups) {

				for (String snapPrefix : snapPrefixes) {
					if (sCgrp.getName().contains(snapPrefix)) {
						relevantSCGroup.add(sCgrp);
						sCgrp.getTimeCreated();
					}
				}
			}
			ArrayList<StorageConsistencyGroup> revelantSCGroupList = new ArrayList<StorageConsistencyGroup>(
					relevantSCGroup);

			int size = revelantSCGroupList.size();
			if (numInstances > 0 && size > numInstances) {

				int instanceToDelete = size - numInstances;

				sortConsistencyGroups(revelantSCGroupList);
				for (int i = 0; i < instanceToDelete; i++) {

					// Removes from the end of the newest-first list, so the oldest groups go
					// first.
					StorageConsistencyGroup grpToDelete = revelantSCGroupList.remove(size - (i + 1));
					try {
						deleteStorageConsistencyGroup(grpToDelete,
								storageServer);
					} catch (StorageConnectionException e) {
						logger.warn("Failed to delete consistency group "+ e);
					} catch (StorageConsistencyGroupDeleteException e) {
						logger.warn("Failed to delete consistency group "+ e);
					}
					deletScGroups.add(grpToDelete);
				}
			}
		}
	}

	
	/**
	 * Sorts in place by creation time, newest first. Two groups with time 0 compare equal, and a
	 * group with time 0 sorts after one with a real time. The pruning methods therefore treat
	 * groups without a creation time as oldest and delete them first.
	 */
	public void sortConsistencyGroups(
			List<StorageConsistencyGroup> sCgrps) {

		Collections.sort(sCgrps, new Comparator<StorageConsistencyGroup>() {
			@Override
			public int compare(StorageConsistencyGroup grp1,
					StorageConsistencyGroup grp2) {

				if ((grp1.getTimeCreated() == 0)
						&& (grp2.getTimeCreated() == 0)) {
					return 0;
				}

				if (grp1.getTimeCreated() > grp2.getTimeCreated()) {
					return -1;
				}
				if (grp1.getTimeCreated() < grp2.getTimeCreated()) {
					return 1;
				}
				return 0;
			}
		});
	}

	/**
	 * Snapshot prefixes for one volume: the run's snapshot prefix plus the labels the volume
	 * helper finds cataloged for this job and the volume's sub-policy name. The result is a set,
	 * so a repeated label is kept once.
	 */
	private Set<String> getSnapPrefixes(StorageServer storageServer, VolumeInfo volume) {
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, volume.getStorageVolume());

		Set<String> prefixes = new HashSet<String>();
		prefixes.add(volSnapshotInfo.getSnapshotPrefix());
		prefixes.addAll(volHelper.getCatalogedSnapshotLabels(taskContext.getJobsessionContext().getJobId(), volume.getSubPolicyName()));
		return prefixes;
	}

	
	/**
	 * Cleanup for a prepared or started run that will not be collected. It deletes each info's
	 * group, skips all deletes for incremental runs, and logs failures without stopping.
	 */
	public void deleteVolumeSnapshotsASync(List<VolumeSnapshotsAsyncInfo> volumeSnapshotsAsyncInfos) {

		for (VolumeSnapshotsAsyncInfo asyncInfo : volumeSnapshotsAsyncInfos) {

			StorageServer storageServer = asyncInfo.getStorageServer();
			StorageConsistencyGroup storageCG = asyncInfo.getStorageConsistencyGroup();
			

			try {
				// If the snapshots are Incremental they should not be deleted.
				if (!isIncrementalSnapshot) {
					deleteStorageConsistencyGroup(storageCG, storageServer);
				}
			} catch (Exception e) {
				logger.error(messageSource.getMessage(getLogLocale(), FAILED_TODELETE_FCCG, storageCG.getName(), storageServer.getName(), e.getMessage()));
			}
		}
	}

	
	/**
	 * Chooses the name of the consistency group to use. Non-incremental ibmsvc types get the fresh
	 * snapshot name. Incremental runs reuse the latest cataloged group the server confirms as
	 * incremental, or use the snapshot name when the catalog has none. Other types reuse the
	 * latest cataloged name. Otherwise the name is the snapshot prefix plus an underscore and the
	 * pool id; the trailing underscore is dropped for an empty pool, and pure and nimblestorage
	 * types get hyphens instead of underscores.
	 */
	private String getConsistencyGroupName(StorageServer storageServer, VolumeSnapshotsInfo volSnapInfo, String pool) {
		
		String storageType = storageServer.getStorageType();
		if ((storageType.toLowerCase().equals(IBMSVC) || storageType.toLowerCase().equals(IBMSVC2)) && !this.isIncrementalSnapshot) {
			return getSnapshotName(volSnapshotInfo, storageType);
		}

		if (this.isIncrementalSnapshot) {
			// The catalog query is scoped to this server, job, sub-policy and pool, and asks for
			// incremental groups.
			List<StorageCatalogConsistencyGroup> cgs = catalogProvider.getLatestStorageIncConsistencyGroupInfo(
					storageServer.getStorageServerId(), taskContext
							.getJobsessionContext().getJobId(),
					volSnapshotInfo.getSubPolicyName(), pool,
					this.isIncrementalSnapshot);
			if (cgs == null || cgs.isEmpty()) {
				getIncrementalPrefix(volSnapInfo.getSubPolicyId());
				return getSnapshotName(volSnapshotInfo, storageType);
			} else {			
				// A candidate must pass both the server check and the catalog's incremental flag;
				// if none does, control falls through to the prefix-based name below.
				for (StorageCatalogConsistencyGroup incCg : cgs) {
					boolean isIncCg = storageServer.checkIsIncrementalConsistencyGroup(incCg.getStorageConsistencyGroupId());
					if (incCg != null 
							&& incCg.getProtectionInfo() != null 
							&& isIncCg 
							&& incCg.getProtectionInfo().isIncrementalSnapshot()) {
						return incCg.getName();
					}
				}
			}
		} else {
			// Non-incremental runs reuse the latest group cataloged for the same server, job,
			// sub-policy and pool, so the name recorded in the catalog is used again.
			StorageCatalogConsistencyGroup cg = catalogProvider
					.getLatestStorageConsistencyGroupInfo(
							storageServer.getStorageServerId(), taskContext
									.getJobsessionContext().getJobId(),
							volSnapshotInfo.getSubPolicyName(), pool,
							this.isIncrementalSnapshot);

			if (cg != null) {
				return cg.getName();
			} 
		} 
		
		String subPolicyId = volSnapshotInfo.getSubPolicyId();

		String consistencyGroupName = ProtectionServiceProviderUtils.getSnapshotPrefix(
						subPolicyId, null, 
						taskContext.getJobsessionContext().getPolicySnapshot().getId());

		// For example, a prefix abc with pool 7 gives abc_7, and an empty pool gives abc_, which
		// is trimmed to abc; on pure types every underscore, including any inside the prefix,
		// becomes a hyphen, so abc_7 turns into abc-7.
		consistencyGroupName = consistencyGroupName + "_" + pool;

		if (consistencyGroupName.endsWith("_")) {
			consistencyGroupName = consistencyGroupName.substring(0,
					consistencyGroupName.length() - 1);
		}
		
		if (isPureStorage(storageType) || storageType.equalsIgnoreCase("nimblestorage")) {
			consistencyGroupName = consistencyGroupName.replace("_", "-");
		}
		
		return consistencyGroupName;
	}

	/**
	 * Base name for pure groups: the latest cataloged non-incremental group with no pool, stripped
	 * of any pod qualifier before the first ::, so pod1::grpA yields grpA. Returns null when the
	 * catalog has no such group; the caller then builds a base name from the prefix.
	 */
	private String getPureCgName(StorageServer storageServer) {
		StorageCatalogConsistencyGroup cg = catalogProvider
				.getLatestStorageConsistencyGroupInfo(
						storageServer.getStorageServerId(), taskContext
								.getJobsessionContext().getJobId(),
						volSnapshotInfo.getSubPolicyName(), "",
						false);

		if (cg != null) {
			String cgName = cg.getName();
			int index = cgName.indexOf("::");
			
			String originName;
			if (index >= 0) {
				originName = cgName.substring(index + 2);
			} else {
				originName = cgName;
			}
			return originName;
		} else {
			return null;
		}
	}

	/**
	 * Builds an underscore-wrapped policy id followed by a plus sign; policy id 42 gives _42_+.
	 */
	String getIncrementalPrefix(String policyId) {
		String incPrefix = "_" + policyId + "_+";
		return incPrefix;
	}
	
	/**
	 * Decides which volumes share a consistency group, keyed by the desired group name. With no
	 * known pools, or for incremental runs and ibmsvc types, all volumes go into one group. Pure
	 * types group volumes by pod. Other types group volumes by storage pool and name each group
	 * from its pool id.
	 */
	private Map<String, List<StorageVolume>> getConsistencyGroupMappings(
			StorageServer storageServer, Map<String, StorageVolume> storageVolumes,
			VolumeSnapshotsInfo volSnapInfo, Map<String, StoragePool> spools) {
		
		Map<String, List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();
		String storageType = storageServer.getStorageType().toLowerCase();
		
		// An empty pool map, which getPools returns on failure, gives a single group named with an
		// empty pool.
		if (spools.size() == 0) {
			String consistencyGroupName = getConsistencyGroupName(storageServer, volSnapInfo, "");
			consistencyGroupMappings.put(consistencyGroupName, new ArrayList<StorageVolume>(storageVolumes.values()));
		} else if (this.isIncrementalSnapshot | (storageType.equals(IBMSVC) || storageType.equals(IBMSVC2))) {
			// For incremental or IBMSVC group all volumes into one CG.
			String consistencyGroupName = getConsistencyGroupName(storageServer, volSnapInfo, "");
			List<StorageVolume> vols = consistencyGroupMappings.get(consistencyGroupName);
			if (vols == null) {
				vols = new ArrayList<StorageVolume>();
			}
			vols.addAll(storageVolumes.values());
			consistencyGroupMappings.put(consistencyGroupName, vols);
		} else if (storageServer.getStorageType().toLowerCase().equals("pure")) {
			// Null when nothing is cataloged; in that case it is built once from the snapshot
			// prefix, at the first volume that needs it.
			String consistencyGroupBaseName = getPureCgName(storageServer);
			Map<String, String> pod_cg_map = new HashMap<String,String>();

			for (StorageVolume volume : storageVolumes.values()) {
				String volumeName = volume.getName();
				// The pod is the part before the first ::, and only when that part is non-empty.
				// For example, podA::v1 and podA::v2 go to podA::base, while v3 goes to base
				// itself.
				int index = volumeName.indexOf("::");
				String pod = null;
				if (index > 0) {
					pod = volumeName.substring(0, index);
				}

				String consistencyGroupName = pod_cg_map.get(pod);
				if (consistencyGroupName == null) {
					// If we don't have a root base name -> create it.
					if (consistencyGroupBaseName == null) {
						String subPolicyId = volSnapshotInfo.getSubPolicyId();
						consistencyGroupBaseName =  
								ProtectionServiceProviderUtils.getSnapshotPrefix(
												subPolicyId, null, 
												taskContext.getJobsessionContext().getPolicySnapshot().getId());	
					}
					
					if (pod != null) {
						consistencyGroupName = pod + "::"
								+ consistencyGroupBaseName;
					} else {
						consistencyGroupName = consistencyGroupBaseName;
					}
					// Caches the name per pod, with null as the key for volumes outside any pod,
					// so every volume of a pod lands in the same group.
					pod_cg_map.put(pod, consistencyGroupName);
				}

				List<StorageVolume> vols = consistencyGroupMappings
						.get(consistencyGroupName);
				if (vols == null) {
					vols = new ArrayList<StorageVolume>();
				}
				vols.add(volume);
				consistencyGroupMappings.put(consistencyGroupName, vols);
			}
		} else {
			// One group per storage pool id; the id is looked up in the map of known pools to
			// supply the name suffix.
			for (Map.Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool(storageVolumes).entrySet()) {
				String consistencyGroupName = getConsistencyGroupName(storageServer, volSnapInfo, spools.get(entry.getKey()).getId());
				consistencyGroupMappings.put(consistencyGroupName, entry.getValue());
			}
		}
			
		return consistencyGroupMappings;
	}

	
	/**
	 * Finds or creates the group for one mapping entry, taking the pool from the entry's first
	 * volume, so the entry must not be empty. For ibmsvc, a first volume whose pool id is many is
	 * resolved to its first copy's pool, reloading the volume when its copies were not loaded.
	 * Incremental ibmsvc runs reuse a matching group, and non-incremental ones create a new group
	 * every time. Every other type reuses an existing group and creates one only when none is
	 * found, naming a pool only when it is known.
	 */
	private StorageConsistencyGroup getConsistencyGroup(StorageServer storageServer, Map<String, List<StorageVolume>> consistencyGroupMappings,
				String consistencyGroupName, Map<String, StoragePool> spools) throws StorageConnectionException, StorageConsistencyGroupCreateException {
		List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroupName);
		StorageConsistencyGroup consistencyGroup = null;
		String poolid = volumes.get(0).getStoragePoolId();

		if (storageServer.getStorageType().equalsIgnoreCase(IBMSVC)) {
			if (poolid.equalsIgnoreCase("many")) {
				try {
					IbmSvcStorageVolume volume = (IbmSvcStorageVolume) volumes.get(0);
					IBMSVCVolume ibmsvcVol = volume.getIbmVolume();
					if (ibmsvcVol.getCopies() == null) {
						try {
							ibmsvcVol = (IBMSVCVolume) storageServer.getVolume(ibmsvcVol.getPrimaryKey(), null);
						} catch (StorageVolumeGetException | StorageVolumeNotFoundException e) {
						}
					}
					// If resolving the copy fails, the error is logged and the pool id stays as it
					// was, and the pool lookup below uses it as is.
					poolid = ibmsvcVol.getCopies()[0].getMdiskGrpId();
				} catch (Exception e) {
					logger.error("unable to get storage pools " + e.getLocalizedMessage());
					logger.info(" reason " + e);
				}
			}

			// Incremental ibmsvc groups persist across runs, so an existing one is reused before a
			// new one is created.
			if (this.isIncrementalSnapshot) {
				consistencyGroup = findConsistencyGroup(storageServer, consistencyGroupName);
				if (consistencyGroup != null) {
					return consistencyGroup;
				}

				if (consistencyGroup == null) {
					// Log create new consistency group
					LogUtil.jobLog(logger, messageSource.getMessage(getLogLocale(), CREATE_FCCG, consistencyGroupName, storageServer.getName()));
					consistencyGroup = storageServer.createConsistencyGroup(consistencyGroupName, spools.get(poolid).getName());
				}
			} else {
				// Non-incremental ibmsvc runs create a group in the pool named by the pool map,
				// under the fresh snapshot name chosen by getConsistencyGroupName.
				consistencyGroup = storageServer.createConsistencyGroup(consistencyGroupName,spools.get(poolid).getName());
			}
		} else {		// All other providers
			// findConsistencyGroup returns null on any error, so a lookup failure leads to
			// creating a group.
			consistencyGroup = findConsistencyGroup(storageServer, consistencyGroupName);
			if (consistencyGroup == null) {		// Create new consistency group
				// Log create new consistency group
				LogUtil.jobLog(logger, messageSource.getMessage(getLogLocale(), CREATE_FCCG, consistencyGroupName, storageServer.getName()));
				String poolName = null;
				if (poolid != null && spools.get(poolid) != null) {
					poolName = spools.get(poolid).getName();
				}
				consistencyGroup = storageServer.createConsistencyGroup(consistencyGroupName, poolName);
			}
		}
		return consistencyGroup;
	}

	
	/**
	 * Looks up an existing group by name. Pure types ask the server by name directly. Other types
	 * list all groups, take the first whose name is contained in the requested name and refetch it
	 * by id; for example a request for abc_7 matches an existing group abc. Any error is logged at
	 * info and returns null.
	 */
	private StorageConsistencyGroup findConsistencyGroup(StorageServer storageServer, String consistencyGroupName) {
		try {
			StorageConsistencyGroup scGroup = null;

			if (isPureStorage(storageServer.getStorageType())) {
				scGroup = storageServer.getConsistencyGroup(consistencyGroupName);
				return scGroup;
			}

			StorageConsistencyGroup[] cgps = storageServer.getConsistencyGroups(false);
			for (StorageConsistencyGroup cg : cgps) {
				// Containment, not equality: a group counts as found when its name occurs anywhere
				// in the requested name.
				if (consistencyGroupName.contains(cg.getName())) {
					StorageConsistencyGroup sCg = storageServer.getConsistencyGroup(cg.getId());
					return sCg;
				}
			}
			return null;
		} catch (Exception e) {
			logger.info(messageSource.getMessage(getLogLocale(), FAILED_TOCREATE_FCCG,
							storageServer.getName(), consistencyGroupName, e.getMessage()));
			return null;
		}
	}

	/**
	 * Pure storage types are recognised either by the exact type pure or by the fixed prefix
	 * tested here.
	 */
	private boolean isPureStorage(String type) {
		return type.startsWith("8cd1") || type.equals("pure");
	}
	
	
	/**
	 * Resolves or creates the group for each mapping entry and rekeys the volume lists by the
	 * group's actual name. That name can differ from the requested one because
	 * findConsistencyGroup matches by containment. The groups are stored under the same names in
	 * consistencyGroups. A null group stops the loop, and only the entries resolved so far are
	 * returned.
	 */
	private Map<String, List<StorageVolume>> updateConsistencyGroupMapping(
			StorageServer storageServer, Map<String, StoragePool> spools,
			Map<String, StorageConsistencyGroup> consistencyGroups,
			Map<String, List<StorageVolume>> consistencyGroupMappings) throws StorageConnectionException, StorageConsistencyGroupCreateException {
		Map<String, List<StorageVolume>> tmpCG = new HashMap<String, List<StorageVolume>>();

		for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
			StorageConsistencyGroup consistencyGroup = getConsistencyGroup( storageServer, consistencyGroupMappings, entry.getKey(), spools);
			if (consistencyGroup == null)
				return tmpCG;

			tmpCG.put(consistencyGroup.getName(), entry.getValue());
			consistencyGroups.put(consistencyGroup.getName(), consistencyGroup);
		}

		return tmpCG;
	}

	
	/**
	 * Turns a server's volumes into filled consistency groups. Volumes are keyed by storage volume
	 * id so duplicates collapse, the server's pools are listed, and the mapping is computed and
	 * resolved to real groups. Each group then receives its volumes with the given pool as the
	 * snapshot target. Errors from resolving or creating groups reach the caller, while failures
	 * to add volumes only produce warnings, so the snapshot is still attempted with whatever the
	 * group holds.
	 */
	private Map<String, List<StorageVolume>> calculateConsistencyGroup(
			StorageServer storageServer,
			VolumeSnapshotsInfo volSnapInfo, Set<VolumeInfo> volumes,
			StoragePool storagePool, Map<String, StorageConsistencyGroup> consistencyGroups)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageConsistencyGroupGetException,
			StorageConsistencyGroupCreateException,
			StorageConsistencyGroupAddVolumeException,
			StorageConsistencyGroupRemoveVolumeException {

		Map<String, StorageVolume> storageVolumes = new HashMap<String, StorageVolume>();

		for (VolumeInfo volume : volumes) {
			StorageVolume storageVolume = volume.getStorageVolume();
			storageVolumes.put(storageVolume.getId(), storageVolume);
		}

		Map<String, StoragePool> spools = getPools(storageServer);

		Map<String, List<StorageVolume>> consistencyGroupMappings = getConsistencyGroupMappings(storageServer, storageVolumes, volSnapshotInfo, spools);
		consistencyGroupMappings = updateConsistencyGroupMapping( storageServer, spools, consistencyGroups, consistencyGroupMappings);

		for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
			try {
				addVolumestoConsistencyGroup(consistencyGroups.get(entry.getKey()), consistencyGroupMappings, volSnapshotInfo, storagePool);
			} catch (Exception e) {
				logger.error("Unable to add volumes to consistency group " + e);
				logger.info("reason ::" + e);
				LogUtil.jobLogWarn(logger, "Unable to add volumes to consistency group, consider running application server inventory.");
			}
		}
		return consistencyGroupMappings;
	}

	/**
	 * Adds mapped volumes to a group. For types other than netapp and the ibmsvc types, and for
	 * every incremental run, only volumes not already members are added, named with the
	 * incremental snapshot name when incremental. For netapp and ibmsvc types in non-incremental
	 * runs, every mapped volume is added with the snapshot name and marked safeguarded when the
	 * run is.
	 */
	private void addVolumestoConsistencyGroup(
			StorageConsistencyGroup consistencyGroup,
			Map<String, List<StorageVolume>> consistencyGroupMappings,
			VolumeSnapshotsInfo volSnapInfo, StoragePool storagePool) throws StorageConnectionException,
			StorageVolumeGetException, StorageConsistencyGroupAddVolumeException {

		List<String> existingCGVolIds = new ArrayList<String>();
		String storageType = consistencyGroup.getStorageType();

		// Read as: not one of the three types, or an incremental run.
		if (!(storageType.equalsIgnoreCase("netapp")
				|| storageType.equalsIgnoreCase(IBMSVC)
				||storageType.equalsIgnoreCase(IBMSVC2)
		)|| this.isIncrementalSnapshot) {
			for (StorageVolume vol : consistencyGroup.getVolumes()) {

				existingCGVolIds.add(vol.getId());
			}
			// Membership is checked by storage volume id against the group's current members.
			List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
			for (StorageVolume vol : volumes) {
				if (!existingCGVolIds.contains(vol.getId())) {
					String snapshotName = null;
					StorageParams params = null;
					if (this.isIncrementalSnapshot) {
						params = new StorageParams();
						params.setIsIncrementalSnapshot(this.isIncrementalSnapshot);
						String incSnapshotName = getIncSnapshotName(volSnapshotInfo, vol.getStorageType());
						snapshotName = incSnapshotName;
					} else {
						snapshotName = getSnapshotName(volSnapshotInfo,vol.getStorageType());
					}
					consistencyGroup.addVolume(vol, snapshotName, storagePool, params);
				}
			} 
		} else {
			StorageParams params = null;
			// Safeguard marking happens only on this branch, for netapp and ibmsvc types.
			if (this.isSafeguardedSnapshot) {
				params = new StorageParams();
				params.setSafeguarded(true);
			}
			
			List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
			for (StorageVolume vol : volumes) {
				String snapshotName = getSnapshotName(volSnapshotInfo, vol.getStorageType());
				consistencyGroup.addVolume(vol, snapshotName, storagePool, params);
			}
		}
	}
	
	/**
	 * Maps pool id to pool for the server; a failure to list pools is swallowed and yields an
	 * empty map.
	 */
	private Map<String, StoragePool> getPools(StorageServer storageServer) {

		Map<String, StoragePool> spools = new HashMap<String, StoragePool>();
		StoragePool[] pools = null;

		try {
			pools = storageServer.getStoragePools();
		} catch (StorageException e) {
		}

		if (pools != null) {
			for (StoragePool pool : pools) {
				spools.put(pool.getId(), pool);
			}
		}
		return spools;
	}

	/*
	 * Function for getting storage pool. A null storage pool will be returned
	 * if any exception happens in executing the steps.
	 */
	private StoragePool getStoragePool(String mdiskGrpId,
			Map<String, Map<String, StoragePool>> serverPools, StorageServer storageServer,
			Set<VolumeInfo> volumes, Map<String, StoragePool> pools) {

		// With a pool id from the policy, the pool comes from the per-server cache or is fetched
		// and cached, including a null result. Without one, the server's pools are listed and the
		// first volume iterated picks the pool whose id equals its storage pool id, ignoring case.
		// The outer loop then stops, so for volumes in p1 and p2 the result is the pool of
		// whichever volume the set yields first. Null results from failures or no match are logged
		// and returned.
		logger.info("Getting storage pool from mDisk or volumes ###");
		StoragePool storagePool = null;
		// Reached only when the caller passes no map; the new map is registered under the server
		// id so later calls share it.
		if (pools == null) {
			pools = new HashMap<String, StoragePool>();
			serverPools.put(storageServer.getId(), pools);
		}

		if (mdiskGrpId != null) {

			logger.info("Getting storagePool based on mdiskgrp ###" + mdiskGrpId);

			storagePool = pools.get(mdiskGrpId); // pools already looked up by mdiskgrp id
			if (storagePool == null) {
				try {
					storagePool = storageServer.getStoragePool(mdiskGrpId);

					String storagePoolName = storagePool != null? storagePool.getName() : null;	// To address NPE
					logger.info("mDisk storage pool name ### " + storagePoolName);
					pools.put(mdiskGrpId, storagePool);
				} catch (StorageException e) {
					String msg = "Unable to get the storage pools ";
					logger.error(msg + e.getLocalizedMessage());
					logger.info(msg + e);
				}
			}
		} else {

			StoragePool[] poolList = null;
			try {
				poolList = storageServer.getStoragePools();

				logger.info("Storage server ### " + storageServer.getName());
				logger.info("Getting pools list from storage server ### " + poolList);
				
				// If listing throws, poolList stays null and the volume loop below finds no pool.
				for (int i = 0; i < poolList.length; i++) {
					logger.info("pool on the storage server " + storageServer.getName() + " ### " + poolList[i].getName());
				}

			} catch (StorageException e) {
			}

			logger.info(" Getting storage Pool from source volume pool ###");

			for (VolumeInfo volume : volumes) {

				StorageVolume storageVolume = volume.getStorageVolume();

				if (poolList != null && poolList.length > 0) {

					for (StoragePool pool : poolList) {

						String poolId = pool.getId();

						logger.info("Pool " + pool.getName() + "has pool id ### " + pool.getId());

						String storagePoolId = storageVolume.getStoragePoolId();
						logger.info("Storage volume " + volume.getName() + " storage pool id is ### " + storagePoolId);

						if (poolId.equalsIgnoreCase(storagePoolId)) {
							storagePool = pool;
							logger.info("Found source volume storage pool ### " + storagePool.getName());
							break;
						}
					}

					// Reached after the first volume whenever the server has pools, whether or not
					// a match was found.
					break; // volume for loop break
				}
			}
		}
		
		if(storagePool == null)
			logger.info("Value of storage pool returned  ### " + storagePool);
		else
			logger.info("Value of storage pool returned  ### " + storagePool.getName());

		return storagePool;
	}

	
	/**
	 * Does the synchronous snapshot work for every server. It resolves target and incremental
	 * pools, builds and fills consistency groups, and creates one snapshot per group with the
	 * offload, incremental and safeguard options. It then lists the volume snapshots, marks
	 * matching volumes and reports volumes no group snapshotted. It returns without messages when
	 * the map is empty.
	 */
	private void performVolumeSnapshots(
			Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot,
			boolean primary, SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		
		if (serverAndVolumesToSnapshot.size() == 0) {
			return;
		}

		getCountOfVolsToSnapshot(serverAndVolumesToSnapshot);
		messageUtils.snapshotVolumesBeginMessages(primary);

		int totalSnapshotted = 0;
		int volIndex = 1;
		
		// A fresh offload map is published before any work so the job session does not keep a
		// previous run's set; the same map is published again at the end.
		this.offloadedCGSnapMap = new HashMap<StorageConsistencyGroupSnapshot, List<StorageSnapshot>>();
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_OFFLOADED_SNAPSET", offloadedCGSnapMap);

		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
			
			StorageServer storageServer = serverVolumesEntry.getKey();
			Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
			new HashMap<String, StorageConsistencyGroup>();

			// Used only in error messages; the actual group names come from
			// calculateConsistencyGroup.
			String consistencyGroupName = getSnapshotName(volSnapshotInfo, storageServer.getStorageType());
			StorageConsistencyGroup storageCG = null;

			Map<String, Map<String, StoragePool>> serverPools = new HashMap<String, Map<String, StoragePool>>();
			
			String mdiskGrpId = null;
			String incmdsikGrpId = null;
			
			if(volSnapshotInfo.getmDiskGrpId()!= null) {
				mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
				logger.info("Value of mDisk passed from resolve ### " + mdiskGrpId);
			}
			
			if(volSnapshotInfo.getmDiskIncGrpId()!= null) {
				incmdsikGrpId = volSnapshotInfo.getmDiskIncGrpId().get(storageServer.getId());
				logger.info("Value of mDisk passed from resolve ### " + incmdsikGrpId);
			}
			
			Map<String, StoragePool> pools = serverPools.get(storageServer.getId());
			if (pools == null) {
				pools = new HashMap<String, StoragePool>();
				serverPools.put(storageServer.getId(), pools);
			}
			
			StoragePool storagePool = getStoragePool(mdiskGrpId,
					serverPools, storageServer, volumes, pools);
			
			StoragePool incStoragePool = null;
			if(this.isIncrementalSnapshot){
				incStoragePool = getStoragePool(incmdsikGrpId,
						serverPools, storageServer, volumes, pools);
			}		

			volSnapshotInfo.getStorageServersToCatalog().add(storageServer);

			Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();

			Map<String, List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();
			try {
				StoragePool cgStoragePool = storagePool;
				// Incremental runs add volumes with the incremental pool as target when one was
				// found, and otherwise fall back to the target pool.
				if(this.isIncrementalSnapshot && incStoragePool != null) {
					cgStoragePool = incStoragePool;
				}
				consistencyGroupMappings = calculateConsistencyGroup( storageServer, volSnapshotInfo, volumes, cgStoragePool, consistencyGroups);
			} catch (StorageException e) {
				logger.error("Unable to get consistency group. Error: " + e.getLocalizedMessage());
				logger.info("reason :" + e);
				continue;
			}

			logger.info("consistencyGroupMappings.size: " + consistencyGroupMappings.size());
			for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
				logger.info("cgmapping key: " + entry.getKey());
				
				storageCG = consistencyGroups.get(entry.getKey());
				List<StorageSnapshot> snapShots = null;

				if (storageCG != null) {
					StorageConsistencyGroupSnapshot scgSnapshot;
					try {

						String snapshotName = getSnapshotName(volSnapshotInfo,storageCG.getStorageType());
						StorageParams params = new StorageParams();
						
						if(this.isIncrementalSnapshot){
							params.setIsIncrementalSnapshot(true);
							LogUtil.jobLog(logger ,"Updating Incremental Snapshots for Consistency Group " + storageCG.getName() );
						}
                            logger.info("snapshotName: " + snapshotName);
							params.setSnapshotLabel(volSnapshotInfo.getMirrorLabel());
							
							// Determine if user requested to use cloud offload target.
							getConfiguredOffloadTarget(storageCG);
							// getConfiguredOffloadTarget, just called, may have cleared or changed
							// offloadTargetName for this group and all later groups of the run.
							boolean offloadTheSnapshot = false;
							if (offloadTargetName != null) {
								offloadTheSnapshot = true;
								storageCG.setOffloadTarget(offloadTargetName);
								LogUtil.jobLog(logger, "Consistency group snapshot="+snapshotName+" will be offloaded to the cloud");
							}

							String createCgMessage = "";
							// The ibmsvc type uses its own creation message; a safeguarded run
							// replaces either message with the safeguard one below.
							if(!storageServer.getStorageType().equalsIgnoreCase(IBMSVC)) {
								createCgMessage = messageSource.getMessage(getLogLocale(),
										CC_SNAPSHOT_CREATE, snapshotName,
										storageServer.getName(), storageCG.getName());
                            }
                            else
                                createCgMessage = messageSource.getMessage(getLogLocale(),
                                    CC_SNAPSHOT_CREATE_SVC, snapshotName,
                                    storageServer.getName(), storageCG.getName());

                            if(isSafeguardedSnapshot) {
                                // Retention days come from the sub-policy's retention age option.
                                Integer retentiondays = protectionJobHelper.getRetentionAgeOption(volSnapshotInfo.getSubPolicyName());
                                // set the storage parms
                                SafeguardParams safeguardParams = new SafeguardParams();
                                safeguardParams.setRetentiondays(retentiondays);
                                params.setSafeguardParams(safeguardParams);
                                createCgMessage = messageSource.getMessage(getLogLocale(),
                                        CC_SAFEGUARD_CREATE, snapshotName,
                                        storageServer.getName(), storageCG.getName());
                            }
                            
							// Takes the snapshot now, passing the offload flag decided above.
							scgSnapshot = storageCG.createSnapshot(snapshotName, offloadTheSnapshot, autoDelete, params);

							// Offloaded snapshots are listed right away with default parameters
							// and kept in offloadedCGSnapMap; a listing failure here lands in the
							// catch below as a creation failure.
							if(offloadTheSnapshot) {
								if (offloadTargetName != null) {
									LogUtil.jobLog(logger,  "Offloaded consistency group snapshot "+snapshotName+" to target "+offloadTargetName);
								}
								List<StorageSnapshot> snaps = scgSnapshot.getVolumeSnapshots(new StorageParams());
								offloadedCGSnapMap.put(scgSnapshot, snaps);
							}
							// Log message
							LogUtil.jobLog(logger, createCgMessage);
						
					} catch (Exception e) {
						String message = messageSource.getMessage(getLogLocale(),
								FAILED_TOCREATE_CGSNAPSHOT, consistencyGroupName,
								storageServer.getName(), e.getMessage());
						logger.error(message);
						setErrorMessages(volumes, message);
						// The group is deleted only when the server does not keep persistent
						// groups and the run is not incremental; deletion errors are logged and
						// the next mapping is tried.
						try {
							// If the snapshots are persistent they be left
							// alone.
							// or If we are doing incremental flashcopy the cg
							// shouldn't be deleted
							if (!storageServer
									.supportsPersistentConsistencyGroup()
									&& !this.isIncrementalSnapshot) {
								deleteStorageConsistencyGroup(storageCG,
										storageServer);
							}
						} catch (Exception e1) {
							logger.error(messageSource.getMessage(getLogLocale(),
									FAILED_TODELETE_FCCG,
									consistencyGroupName,
									storageServer.getName(), e1.getMessage()));
						}
						continue;
					}

					try {

						StorageParams params = new StorageParams();

						if (this.isIncrementalSnapshot) {

							// One target flashcopy name per group volume plus one, all the same
							// snapshot name, given together with the incremental and target pools.
							List<String> incTargetFlashcopyNames = getIncSnapshotNameList(
									volSnapshotInfo, storageServer.getStorageType(),
									storageCG.getVolumes().size());

							params.setIncTagetFlashcopyNames(incTargetFlashcopyNames); 

							params.setIncTagetStoragePool(incStoragePool);
							
							// set the target storage pool for the inc target flashcopy
							params.setTargetStoragePool(storagePool);
							params.setIsIncrementalSnapshot(true);
						}
						logger.info("scgSnapshot.getVolumeSnapshots");
						snapShots = scgSnapshot.getVolumeSnapshots(params);
						logger.info("scgSnapshot.getVolumeSnapshots - done");
						
					} catch (Exception e) {
						// A listing failure is only logged; snapShots stays null and this group
						// marks no volume.
						logger.error("Failed to get Storage volume snapshots " + e.getLocalizedMessage());
						logger.info("error info " + e.toString());
					}
				}

				Set<String> snapPrefixes = new HashSet<String>();
				for (VolumeInfo volume : volumes) {
					volume.setMirrorLabel(volSnapshotInfo.getMirrorLabel());

					StorageSnapshot volumeSnapshot = null;
					StorageVolume incStorageVolume = null;
					snapPrefixes.addAll(getSnapPrefixes(storageServer, volume));

					if (snapShots != null) {
						// Prefix for the job log line, so safeguarded snapshots are reported as
						// such.
						String ifSafeguarded = "";
						if (this.isSafeguardedSnapshot) {
							 ifSafeguarded = "Safeguarded ";
						}
					
						for (StorageSnapshot snapshot : snapShots) {
							logger.info("Got the storage Snapshot for consistency group volume " + volume.getName() + " snapshot name " + snapshot.getName());
							if (snapshot.getVolumeId().equalsIgnoreCase(volume.getStorageVolume().getId())) {
								volumeSnapshot = snapshot;
								LogUtil.jobLog(logger, ifSafeguarded + "Snapshot " + snapshot.getName() + " created on Volume " + volume.getName());
								try{
									// A failure to read the incremental volume is logged, and the
									// volume is still marked snapshotted.
									incStorageVolume = volumeSnapshot.getIncVolume();
								} catch (StorageConnectionException | StorageSnaspshotGetException e) {
									logger.error("Failed to get Incremental snapshot volume " + e.getMessage());
								}
								break;
							}
						}
					}
										
					// totalSnapshotted counts these matches and feeds the end message.
					if (volumeSnapshot != null) {
						volume.setSnapshotted(true);
						volume.setStorageConsistencyGroup(storageCG);
						volume.setIncrementalSnasphsot(this.isIncrementalSnapshot);
						volume.setIncStorageVolume(incStorageVolume);
						volume.setStorageSnapshot(volumeSnapshot);
						
						if (snapshotTaskProgressCollector != null) {
							snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),new SnapshotInfo(storageServer.getName(),volume.getName(), volumeSnapshot.getName()));
						}

						totalSnapshotted++;
					}

					volume.setNodeId(storageServer.getId());
					if (storageServer.getStorageType().toLowerCase().equals("netapp")) {
						volume.setStorageNodeId(storageServer.getStorageId());
					} else {
						volume.setStorageNodeId(storageServer.getId());
					}
					volume.setHostName(storageServer.getName());
					volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
					volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
					volume.setSubPolicySubType(storageServer.getStorageType().toUpperCase());
	                List<String> snapLabels = volume.getSnapLabels();
	                snapLabels.addAll(snapPrefixes);
				}
			}

			// Runs after every mapping of the server; volumes that no group marked get a failure
			// message naming the server.
			for (VolumeInfo volume : volumes) {
				if (!volume.isSnapshotted()) {
					String message = messageSource.getMessage(getLogLocale(),
							FAILED_TOGET_SNAPSHOT, volume.getName(),
							consistencyGroupName, storageServer.getName(), "");
					logger.error(message);
					volume.appendToLastErrorMessage(message);
				}
			}
		}
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_OFFLOADED_SNAPSET", offloadedCGSnapMap);
		messageUtils.snapshotVolumesEndMessages(totalSnapshotted, primary);
	}

	/**
	 * Condenses older snapshots for the groups used in a run. For each server it skips ibmsvc
	 * types when the backup condense preference is false and collects distinct groups, by name,
	 * from the volumes' recorded groups. Each group is condensed under the sub-policy retention
	 * and, when an offload target is set, under the offload retention with negated numbers. A
	 * failure marks the job session partial and moves on.
	 */
	public void performVolumeSnapshotsCondense(
			Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot,
			boolean primary) {
		
		if (serverAndVolumesToSnapshot.size() == 0) {
			return;
		}

	
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
			Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
			StorageServer storageServer = serverVolumesEntry.getKey();
		
			// Condense Snapshots ...
			// Skip condense for IBM SVC when condense in backup is disabled.
			boolean okToCondense = true;
			if (this.condenseInBackup != null) {
				if (this.condenseInBackup == false) {
					if ((storageServer.getStorageType().compareToIgnoreCase(IBMSVC)==0) || (storageServer.getStorageType().compareToIgnoreCase(IBMSVC2)==0)) {
						okToCondense = false;
						logger.info("AppVolCondenseInfo: CondenseSkip IBMSVC = true");
					}
				}
			} else {
				okToCondense = true;
			}

			boolean isFC20 = false;
    		if (storageServer.getStorageType().compareToIgnoreCase(IBMSVC2)==0) {
    			logger.info("AppVolCondenseInfo: IBMSVC2 FC2.0       = true");
 				isFC20 = true;
    		}
			
			if (okToCondense) {
				
				// The ibmsvc2 branch and the other branch run the same steps and differ only in
				// their log lines.
				if (isFC20) {
					logger.info("AppVolCondenseInfo: CondenseSkip IBMSVC = false");
	
					// Get consistency groups ...
					Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
					for (VolumeInfo volume : volumes) {
						// Volumes that were never snapshotted have no group and are skipped; a
						// group shared by several volumes is condensed once.
						StorageConsistencyGroup storageCG = volume.getStorageConsistencyGroup();
						if (storageCG == null)
							continue;
						String cgName = storageCG.getName();
						if (consistencyGroups.containsKey(cgName)) 
							continue;
						consistencyGroups.put(cgName, storageCG);
					}
	
					// Condense for each consistency group ...
					for (StorageConsistencyGroup storageCG : consistencyGroups.values()) {
						List<String> snapshotPrefixes = new ArrayList<String>();
	
						StorageParams params= new StorageParams();
						try {
	                        RetentionInfo retentionInfo = PolicyUtils
	                                .getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
	
	                        int ageInDays = 0;
	                        int numInstances = 0;
	                        if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
	                            numInstances = retentionInfo.getRetentionCount();
	                        } else
	                            ageInDays = retentionInfo.getRetentionCount();
	
	
								// Prefixes to condense: the run's snapshot prefix, an older-form
								// prefix when the group name has the older shape, and every label
								// cataloged for the sub-policy on this server.
								snapshotPrefixes.add(volSnapshotInfo.getSnapshotPrefix());
								// To maintain backward compatibility
								boolean isBackwardCompatible = isCGNameBackwardCompatible(
										storageCG.getName(),
										storageCG.getStorageType());
								// isCGNameBackwardCompatible returns false for older-shaped names,
								// which is when the older prefix is added.
								if (!isBackwardCompatible) {
									LogUtil.jobLogWarn(logger,
											"To maintain backward compatibility for policy added older snapprefix");
									String olderSnapPrefix = getBackwardSnapPrefix(
											volSnapshotInfo.getSnapshotLabel(),
											volSnapshotInfo.getPolicyId());
									snapshotPrefixes.add(olderSnapPrefix);
								}
	
	
	                        logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":" + snapshotPrefixes);
	                        params.setIsIncrementalSnapshot(this.isIncrementalSnapshot);
	
	                        snapshotPrefixes.addAll(appProtectionUtils.getCatalogedSnapshotLabels(taskContext, volSnapshotInfo.getSubPolicyName(), storageServer));
							
	                        // Do not remove the Safeguarded snapshot.	
							if(volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD)!=0) {
								// SAFEGUARD sub-policies are matched case-insensitively, and their
								// snapshots are not condensed here.
								storageCG.condense(ageInDays, numInstances, snapshotPrefixes, params);
							}
	
							// Condense Snapshot for Offload here ...
							if (offloadTargetName == null)
								continue;
	
							// Same derivation as in getVolumeSnapshotsASync: every Snapshot in the
							// sub-policy name becomes Snapshotoffload.
							String offloadPolicyName = volSnapshotInfo.getSubPolicyName().replace("Snapshot", "Snapshotoffload");
							retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, offloadPolicyName);
	
							ageInDays = 0;
							numInstances = 0;
							if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
								numInstances = retentionInfo.getRetentionCount();
							} else
								ageInDays = retentionInfo.getRetentionCount();
	
							logger.info("Offload retention type: " + retentionInfo.getRetentionType() + ", numInstances: " + numInstances + " ageInDays: " + ageInDays);
	
							// With no offload retention configured, the group is left as is;
							// otherwise a count of 5 is passed as -5 with null params.
							if ((ageInDays != 0) || (numInstances != 0)) {
								ageInDays = ageInDays * -1;
								numInstances = numInstances * -1;
								storageCG.condense(ageInDays, numInstances, snapshotPrefixes, null);
							} else {
								// No retention defined for offload snapshots.
								continue;
						   }
						} catch (Exception e) {
							logger.error(messageSource.getMessage(getLogLocale(), FAILED_TOCONDENSE_FCCG,
									StringUtils.join(snapshotPrefixes.iterator(), ","),
									storageServer.getName(), e.getMessage()));
							logger.info("", e);
							// One group's failure does not stop the others; it only flags the job
							// as partially successful.
							taskContext.getJobsessionContext().setProperty( "JOB_CONTEXT_APPLICATION_SNAPSHOT_TASK_STATUS_PARTIAL", true);
						}
					}
				} else {
					logger.info("AppVolCondenseInfo: CondenseSkip IBMSVC = false");
	
					// Get consistency groups ...
					Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
					for (VolumeInfo volume : volumes) {
						StorageConsistencyGroup storageCG = volume.getStorageConsistencyGroup();
						if (storageCG == null)
							continue;
						String cgName = storageCG.getName();
						if (consistencyGroups.containsKey(cgName)) 
							continue;
						consistencyGroups.put(cgName, storageCG);
					}
	
					// Condense for each consistency group ...
					for (StorageConsistencyGroup storageCG : consistencyGroups.values()) {
						List<String> snapshotPrefixes = new ArrayList<String>();
	
						StorageParams params= new StorageParams();
						try {
	                        RetentionInfo retentionInfo = PolicyUtils
	                                .getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
	
	                        int ageInDays = 0;
	                        int numInstances = 0;
	                        if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
	                            numInstances = retentionInfo.getRetentionCount();
	                        } else
	                            ageInDays = retentionInfo.getRetentionCount();
	
	
								snapshotPrefixes.add(volSnapshotInfo.getSnapshotPrefix());
								// To maintain backward compatibility
								boolean isBackwardCompatible = isCGNameBackwardCompatible(
										storageCG.getName(),
										storageCG.getStorageType());
								if (!isBackwardCompatible) {
									LogUtil.jobLogWarn(logger,
											"To maintain backward compatibility for policy added older snapprefix");
									String olderSnapPrefix = getBackwardSnapPrefix(
											volSnapshotInfo.getSnapshotLabel(),
											volSnapshotInfo.getPolicyId());
									snapshotPrefixes.add(olderSnapPrefix);
								}
	
	
	                        logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":" + snapshotPrefixes);
	                        params.setIsIncrementalSnapshot(this.isIncrementalSnapshot);
	
	                        snapshotPrefixes.addAll(appProtectionUtils.getCatalogedSnapshotLabels(taskContext, volSnapshotInfo.getSubPolicyName(), storageServer));
							
	                        // Do not remove the Safeguarded snapshot.	
							if(volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD)!=0) {
								storageCG.condense(ageInDays, numInstances, snapshotPrefixes, params);
							}
	
							// Condense Snapshot for Offload here ...
							if (offloadTargetName == null)
								continue;
	
							String offloadPolicyName = volSnapshotInfo.getSubPolicyName().replace("Snapshot", "Snapshotoffload");
							retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, offloadPolicyName);
	
							ageInDays = 0;
							numInstances = 0;
							if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
								numInstances = retentionInfo.getRetentionCount();
							} else
								ageInDays = retentionInfo.getRetentionCount();
	
							logger.info("Offload retention type: " + retentionInfo.getRetentionType() + ", numInstances: " + numInstances + " ageInDays: " + ageInDays);
	
							if ((ageInDays != 0) || (numInstances != 0)) {
								ageInDays = ageInDays * -1;
								numInstances = numInstances * -1;
								storageCG.condense(ageInDays, numInstances, snapshotPrefixes, null);
							} else {
								// No retention defined for offload snapshots.
								continue;
						   }
						} catch (Exception e) {
							logger.error(messageSource.getMessage(getLogLocale(), FAILED_TOCONDENSE_FCCG,
									StringUtils.join(snapshotPrefixes.iterator(), ","),
									storageServer.getName(), e.getMessage()));
							logger.info("", e);
							taskContext.getJobsessionContext().setProperty( "JOB_CONTEXT_APPLICATION_SNAPSHOT_TASK_STATUS_PARTIAL", true);
						}
					}
					
				}
				
			}

		}
	}

	/**
	 * Reports whether a group name lacks the older shape. Pure names that split on hyphens into
	 * exactly two parts, and other names that split on underscores into exactly three parts, are
	 * the older form and return false. For example a_b_c gives three parts and returns false,
	 * while a_b_c_d returns true.
	 */
	private boolean isCGNameBackwardCompatible(String cgName,
			String storageType) {

		String[] subNames = null;

		if (storageType.equalsIgnoreCase("pure")) {
			subNames = cgName.split("-");
			if (subNames != null) {
				if (subNames.length == 2)
					return false;
			}
		} else {
			subNames = cgName.split("_");
			if (subNames != null) {
				if (subNames.length == 3)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Appends the same message to every volume, so a group failure shows on all volumes of the
	 * server.
	 */
	private void setErrorMessages(Set<VolumeInfo> volumes, String message) {
		for (VolumeInfo volume : volumes) {
			volume.appendToLastErrorMessage(message);
		}
	}

	private StorageSnapshot getStorageSnapshotInCGForVol(
			StorageSnapshot[] storageSnapshotsInCG,
			StorageSnapshot[] snapshotsForVol) {

		for (StorageSnapshot storageSnapshotInCg : storageSnapshotsInCG) {
			String snapshotInCgName = storageSnapshotInCg.getName();
			for (StorageSnapshot snapshotForVol : snapshotsForVol) {
				String snapshotForVolName = snapshotForVol.getName();
				if (snapshotForVolName.equals(snapshotInCgName)) {
					return storageSnapshotInCg;
				}
			}
		}
		return null;
	}

	
	/**
	 * Reads the helper from the job session; callers must set taskContext first.
	 */
	private void getProtectionJobHelper() {
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty("JOB_HELPER");
	}

	
	/**
	 * Sums the volume set sizes across servers; two servers with 3 and 2 volumes give 5.
	 */
	private int getCountOfVolsToSnapshot(
			Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot) {
		int count = 0;
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverAndVolumes : serverAndVolumesToSnapshot
				.entrySet()) {
			Set<VolumeInfo> volumes = serverAndVolumes.getValue();
			count += volumes.size();
		}
		return count;
	}

	
	/**
	 * Older-form snapshot prefix built from the label and policy id, added during condense so
	 * snapshots named in the older form are matched too.
	 */
	private String getBackwardSnapPrefix(String snapshotLabel, long policyId) {

		return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(
						null, snapshotLabel, policyId);
	}

	
	/**
	 * Snapshot name, and the default group name, for the run, built from the sub-policy id,
	 * snapshot label, policy id and name, and the storage type normalised for naming.
	 */
	private String getSnapshotName(VolumeSnapshotsInfo volSnapshotInfo, String storageType) {
		return ProtectionServiceProviderUtils.getSnapshotName(
				volSnapshotInfo.getSubPolicyId(),
				volSnapshotInfo.getSnapshotLabel(),
				volSnapshotInfo.getPolicyId(),
				volSnapshotInfo.getPolicyName(), ProtectionServiceProviderUtils.getStorageTypeForSnapshotName(storageType));
	}

	/**
	 * Incremental counterpart of getSnapshotName, used when adding volumes to incremental groups.
	 */
	private String getIncSnapshotName(VolumeSnapshotsInfo volSnapshotInfo, String storageType) {

		return ProtectionServiceProviderUtils.getIncrementalSnapshotName(
				volSnapshotInfo.getSubPolicyId(),
				volSnapshotInfo.getSnapshotLabel(),
				volSnapshotInfo.getPolicyId(),
				volSnapshotInfo.getPolicyName(), ProtectionServiceProviderUtils.getStorageTypeForSnapshotName(storageType));
	}

	/**
	 * Returns numberOfVols+1 copies of the same snapshot name; a group of 3 volumes gives 4
	 * entries.
	 */
	private List<String> getIncSnapshotNameList(
			VolumeSnapshotsInfo volSnapshotInfo, String storageType,
			int numberOfVols) {
		List<String> incTargetSnapshotNameList = new ArrayList<String>();
		for (int i = 0; i < numberOfVols + 1; i++) {

			incTargetSnapshotNameList.add(getSnapshotName(volSnapshotInfo, storageType));
		}
		return incTargetSnapshotNameList;
	}
	
	
	/**
	 * Groups volumes by storage pool id; for example v1 and v2 in pool p1 and v3 in p2 give p1
	 * with v1 and v2, and p2 with v3. A null pool id becomes its own key.
	 */
	private Map<String, List<StorageVolume>> groupVolumesBasedOnPool( Map<String, StorageVolume> storageVolumes) {
		Map<String, List<StorageVolume>> poolVolsMap = new HashMap<String, List<StorageVolume>>();
		Iterator<Entry<String, StorageVolume>> volItr = storageVolumes.entrySet().iterator();
		while (volItr.hasNext()) {
			Entry<String, StorageVolume> entry = volItr.next();
			List<StorageVolume> vols = poolVolsMap.get(entry.getValue().getStoragePoolId());
			if (vols == null) {
				vols = new ArrayList<StorageVolume>();
			}
			vols.add(entry.getValue());
			poolVolsMap.put(entry.getValue().getStoragePoolId(), vols);
		}

		logger.info("Selected storage pools: " + StringUtils.join(poolVolsMap.keySet().iterator(), ","));
		return poolVolsMap;
	}

	
	/**
	 * Reconciles the requested offload target with the group's configured targets. Without a
	 * request it does nothing. With no configured targets it warns and clears the field, so later
	 * groups in the run are not offloaded. A configured target with the requested name keeps it;
	 * otherwise the field is set to the first configured target's name.
	 */
	private void getConfiguredOffloadTarget(StorageConsistencyGroup cg) {

		if (offloadTargetName == null) {
			// If there is no offload target the user chosed, then skip the code
			// below.
			return;
		}

		@SuppressWarnings("unchecked")
		List<PureOffloadTarget> targets = (List<PureOffloadTarget>) cg
				.getConfiguredOffloadTargets();
		if ((targets == null) || (targets.size() == 0)) {
			// We couldn't find the offload target user wants to use so set it
			// to null.
			LogUtil.jobLogWarn(logger, "Consistency group=" + cg.getName() + " is not configured for offload target=" + this.offloadTargetName);
			offloadTargetName = null; 
		} else {
			for (PureOffloadTarget target : targets) {
				if (offloadTargetName.equals(target.getName())) {
					return;
				}
			}

			// Couldn't find target. Just set the offload target name to the first one.
			offloadTargetName = targets.get(0).getName();
			logger.info("Configured offload target name=" + offloadTargetName);
		}
	}	

						
			    /**
			     * Per-run input and output handed in by the caller: the server-to-volumes map,
			     * policy and sub-policy identity, labels, and per-server pool choices. The handler
			     * fills in a missing sub-policy id, removes volumes when checking safeguarded
			     * volume groups, and appends every processed server to storageServersToCatalog, so
			     * that list must be set before a run.
			     */
			    public static class VolumeSnapshotsInfo {

				/**
				 * Changed in place by verifyDestVolumeGroup; its VolumeInfo entries receive the
				 * snapshot results.
				 */
				private Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot;
				private boolean primary;
				private List<StorageServer> storageServersToCatalog;
				private String policyName;
				private String snapshotLabel;
				private String mirrorLabel;
				private long policyId;
				private String subPolicyName;

				private String subPolicyId;
				private String subPolicyType;
				private String snapshotPrefix;
				private boolean isIncrementalSnapshot;
				/**
				 * Pool id for snapshot targets, keyed by storage server id; when a server has no
				 * entry, the handler picks the pool of its volumes.
				 */
				private Map<String, String > mDiskGrpId;
				/**
				 * Pool id for incremental targets, keyed by storage server id and read only for
				 * incremental runs.
				 */
				private Map<String, String > mDiskIncGrpId;
				        
				public Map<String, String> getmDiskIncGrpId() {
					return mDiskIncGrpId;
				}
	
				public void setmDiskIncGrpId(Map<String, String> mDiskIncGrpId) {
					this.mDiskIncGrpId = mDiskIncGrpId;
				}

				public Map<StorageServer, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
					return nodeAndVolumesToSnapshot;
				}

				public void setNodeAndVolumesToSnapshot(Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
					this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
				}

				public boolean isPrimary() {
					return primary;
				}

				public void setPrimary(boolean primary) {
					this.primary = primary;
				}

				public List<StorageServer> getStorageServersToCatalog() {
					return storageServersToCatalog;
				}

				public void setStorageServersToCatalog(List<StorageServer> storageServersToCatalog) {
					this.storageServersToCatalog = storageServersToCatalog;
				}

				public String getSubPolicyName() {
					return subPolicyName;
				}

				public void setSubPolicyName(String subPolicyName) {
					this.subPolicyName = subPolicyName;
				}

				public String getSubPolicyType() {
					return subPolicyType;
				}

				public void setSubPolicyType(String type) {
					this.subPolicyType=type;					
				}
				
				public void setSnapshotPrefix(String snapshotPrefix) {
					this.snapshotPrefix = snapshotPrefix;
				}

				public String getSnapshotPrefix() {
					return snapshotPrefix;
				}

				public String getPolicyName() {
					return policyName;
				}

				public void setPolicyName(String policyName) {
					this.policyName = policyName;
				}

				public String getSnapshotLabel() {
					return snapshotLabel;
				}

				public void setSnapshotLabel(String snapshotLabel) {
					this.snapshotLabel = snapshotLabel;
				}

				public long getPolicyId() {
					return policyId;
				}

				public void setPolicyId(long policyId) {
					this.policyId = policyId;
				}
				
				public Map<String, String> getmDiskGrpId() {
					return mDiskGrpId;
				}

				public void setmDiskGrpId(Map<String, String> mDiskGrpId) {
					this.mDiskGrpId = mDiskGrpId;
				}

				public String getSubPolicyId() {
					return subPolicyId;
				}

				public void setSubPolicyId(String subPolicyId) {
					this.subPolicyId = subPolicyId;
				}
				
				public boolean isIncrementalSnapshot() {
					return isIncrementalSnapshot;
				}

				public void setIncrementalSnapshot(boolean isIncrementalSnapshot) {
					this.isIncrementalSnapshot = isIncrementalSnapshot;
				}

				public String getMirrorLabel() {
					return mirrorLabel;
				}

				public void setMirrorLabel(String mirrorLabel) {
					this.mirrorLabel = mirrorLabel;
				}
				
			}
			/**
			 * State of one prepared consistency group, carried from prepareVolumeSnapshotsASync
			 * through the start, get and delete steps: its server, the server's volumes, the
			 * group, the progress collector and the resolved pools.
			 */
			public static class VolumeSnapshotsAsyncInfo {
				private StorageServer storageServer;
				private Set<VolumeInfo> volumes;
				private StorageConsistencyGroup storageCG;
				private SnapshotTaskProgressCollector snapshotTaskProgressCollector;
				private StoragePool incStoragePool;
				private StoragePool storagePool;

				/**
				 * incPool is null unless the run is incremental, and either pool can be null when
				 * resolving it failed.
				 */
				public VolumeSnapshotsAsyncInfo(StorageServer server, Set<VolumeInfo> vols, StorageConsistencyGroup cg, SnapshotTaskProgressCollector progressCollector, StoragePool incPool, StoragePool targetStoragePool) {
					this.storageServer = server;
					this.volumes = vols;
					this.storageCG = cg;
					this.snapshotTaskProgressCollector = progressCollector;
					this.incStoragePool = incPool;
					this.storagePool = targetStoragePool;
				}
				
				public StorageServer getStorageServer() {
					return storageServer;
				}
				public void setStorageServer(StorageServer storageServer) {
					this.storageServer = storageServer;
				}
				public Set<VolumeInfo> getVolumes() {
					return volumes;
				}
				public void setVolumes(Set<VolumeInfo> volumes) {
					this.volumes = volumes;
				}
				public StorageConsistencyGroup getStorageConsistencyGroup() {
					return storageCG;
				}
				public void setStorageCG(StorageConsistencyGroup storageCG) {
					this.storageCG = storageCG;
				}
				public SnapshotTaskProgressCollector getSnapshotTaskProgressCollector() {
					return snapshotTaskProgressCollector;
				}
				public void setSnapshotTaskProgressCollector(SnapshotTaskProgressCollector progressCollector) {
					this.snapshotTaskProgressCollector = progressCollector;
				}
				public StoragePool getIncStoragePool() {
					return incStoragePool;
				}
				public void setIncStoragePool(StoragePool pool) {
					this.incStoragePool = pool;
				}
				public StoragePool getStoragePool() {
					return storagePool;
				}
				public void setStoragePool(StoragePool storagePool) {
					this.storagePool = storagePool;
				}
			}
	
	}
