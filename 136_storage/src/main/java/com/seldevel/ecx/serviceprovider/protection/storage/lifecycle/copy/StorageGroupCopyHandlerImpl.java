/*
 * Runs one consistency-group replication for every volume listed in a StorageReplicationJobInfo,
 * then records the result in job logs, volume statuses and the catalog. performGroupReplication
 * finds the source and target servers and their pools in a job storage cache, has a
 * StorageGroupCopyWorker create a replica group, adds each volume to it, starts the replication
 * and waits on its progress. It then reads the source volumes, target volumes and target snapshots
 * back from the worker, logs a summary, sets each VolumeReplicationInfo status, and catalogs each
 * replicated snapshot through a CopyCatalogBuilder. The task context and the catalog provider are
 * stored in instance fields when a run starts, and the catalog query helpers read them, so those
 * helpers only work after performGroupReplication has set them.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.association.ResourceRelationship;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.STATUS;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Copy handler for the group path: all volumes go into one replica group that is started and
 * monitored as a unit, not copied volume by volume.
 */
public class StorageGroupCopyHandlerImpl implements StorageCopyHandler {

	private static final Logger logger = LoggerFactory.getLogger(StorageGroupCopyHandlerImpl.class);

	/**
	 * Set at the start of every performGroupReplication call and read by the catalog queries,
	 * snapshot info and copy catalog info builders, so those helpers assume a run is in progress.
	 */
	private TaskContext taskContext;
	private EndeavourPolicyDTO policyDTO;
	/**
	 * Filled by getCatalogProtectionProvider before the per-volume loop; both catalog queries in
	 * this class go through it.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;

	@Autowired
	protected StorageVolumeHelperFactory storageVolumeHelperFactory;
	
	@Autowired
	private StorageCopyWorkerFactory storageReplicationFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ResourceRelationship resourceRelationship;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private StorageLogRetriever storageLogRetriever;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private CommonProtectionUtils commonProtectionUtils;


	/**
	 * Running byte total, reset to zero at the start of each group run.
	 */
	private long totalByteTransferred = 0;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;
	
	@Autowired
	private JobSessionStorageClaimHandler jobSessionStorageClaimHandler;
	
	@Autowired
	private CopyCatalogBuilderFactory copyCatalogBuilderFactory;

	/**
	 * Partner type handed to the group worker info and to the copy catalog info; the replication
	 * params carry their own partner type string instead.
	 */
	private static final String OSSM_PARTNER_TYPE = "ossm";
	/**
	 * Used when the sub-policy destination options give no parseable maxParallelVolume value.
	 */
	private static final Long DEFAULT_MAX_PARALLEL_VOLUME = 60L;


	/**
	 * Works through these steps: validate the job info, resolve servers and pools, create the
	 * replica group, add volumes, start, monitor, summarize, set statuses and catalog. Any
	 * exception outside the per-volume loop ends the run in the outer catch, which only logs it,
	 * so callers get no exception and must read the outcome from the VolumeReplicationInfo
	 * statuses.
	 */
	@Override
	public void performGroupReplication(StorageReplicationJobInfo replJobInfo, TaskContext taskContext,
										EndeavourPolicyDTO policyDTO) {

		

		try {

			// The first entry defines the source and target for the whole group, so a null list or
			// null first entry ends the run here; the finally block still closes the storage
			// sessions.
			if (replJobInfo.getVolumeReplicationInfo() == null || replJobInfo.getVolumeReplicationInfo().get(0) == null) {
				
				logger.info("replJobInfo ");
				return;
			}

			Long swfId = null;
			String partnerType = OSSM_PARTNER_TYPE;
			this.taskContext = taskContext;
			this.policyDTO = policyDTO;
			// Cleared per run because the handler keeps the total in an instance field across
			// calls.
			totalByteTransferred = 0;

			// The job helper stored in the job session supplies the sub-policy id, label and
			// destination options below.
			ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
					.getProperty("JOB_HELPER");

			String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
			String subPolicyName = replJobInfo.getSubPolicyName();

			//get subPolicyId from policy jobs
			String subPolicyId = getSubPolicyId(subPolicyName, replJobInfo, jobHelper);
			// Reads the per-volume parallelism limit from the sub-policy destination options and
			// falls back to 60.
			Long maxParallelVolume = getMaxPralleVolume(jobHelper, subPolicyName);
			
			isOffload(replJobInfo);
			
			Map<String, STATUS> volumeToReplicaStatus = new HashMap();

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REQUESTING_VOLUMES_COPIED,
					replJobInfo.getVolumeReplicationInfo().size());

			// Must run before the volume loop, since getCatalogTargetVolume queries through the
			// protectionCatalogProvider field that this call sets.
			getCatalogProtectionProvider();

			//create task status updater
			TaskStatusUpdater taskStatusUpdater = new TaskStatusUpdater(taskContext);

			String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
			// Only servers whose storage types support group replication from backups are loaded,
			// so a volume on any other type will not be found in the cache.
			List<String> storageTypes = StorageType.supportsGroupReplicationFromBackups();
			List<StorageServer> servers = jobStorageServerLoader.getAllStorageServerOfType(taskContext, storageTypes);

			// getStorageCache already adds these servers to the job cache; the next line adds the
			// same list again.
			StorageCache cache = getStorageCache(servers, taskContext);
			cache.addStorageServers(servers);
			
			// Source and target servers for the whole group come from the first volume's storage
			// ids, which are passed as both the storage id and the server id.
			StorageServer sourceServer = cache.getStorageServer(
															replJobInfo.getVolumeReplicationInfo().get(0).getSrcStorageId(),
															replJobInfo.getVolumeReplicationInfo().get(0).getSrcStorageId());
			StorageServer targetStorageServer = cache.getStorageServer(
															replJobInfo.getVolumeReplicationInfo().get(0).getDstStorageId(),
															replJobInfo.getVolumeReplicationInfo().get(0).getDstStorageId());

			// Takes the first pool marked as a valid pool on each server; null when there is none,
			// which checkPools turns into an exception.
			StoragePool targetPool = Arrays.stream(targetStorageServer.getStoragePools()).
					filter(p -> p.isValidSppPool()).findFirst().orElse(null);

			StoragePool sourcePool = Arrays.stream(sourceServer.getStoragePools()).
					filter(p -> p.isValidSppPool()).findFirst().orElse(null);

			// Throws StoragePoolGetException if either pool is missing, which ends the run before
			// any replica group is created.
			checkPools(targetPool, sourcePool);

			// The group name is built from the sub-policy id, job id, policy name and both storage
			// ids, so reruns of the same job and pair produce the same name.
			String replicaCgName = getReplicaCGName(subPolicyId, sourceServer.getStorageId(), 
					targetStorageServer.getStorageId(), taskContext);


			//OSSM replication uses the partner ID
			String partnerId = replJobInfo.getVolumeReplicationInfo().get(0).getPartnerId();

			String subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);

			String swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");


			String workflowId = (String) taskContext.getJobsessionContext().getProperty("storageworkflowid");

			// A workflow id that is not numeric makes parseLong throw, and the outer catch then
			// ends the whole run.
			if(workflowId != null && !workflowId.isEmpty()) {
				swfId = Long.parseLong(workflowId);
			}

			//Get the group copy worker
			StorageGroupCopyWorker storageGroupCopyWorker = storageReplicationFactory.getGroupReplicationCopyWorker();
			// Bundles the policy, workflow, partner and server details the worker needs; initalize
			// must be called with it before createReplicaGroup.
			GroupCopyWorkerInfo groupCopyWorkerInfo = new GroupCopyWorkerInfo(policyName, subPolicyId, workflowId, partnerType,
																				partnerId, sourceServer, targetStorageServer, 
																				taskContext, taskStatusUpdater);
			storageGroupCopyWorker.initalize(groupCopyWorkerInfo);

			// Builds the consistency-group replication parameters: target pool, group name, both
			// servers and the parallel volume limit.
			ReplicationParams replicaParams = getReplicaParams(partnerId, targetPool.getId(), replicaCgName, sourceServer, 
																targetStorageServer, targetPool, maxParallelVolume);

			replicaParams.setSourcePoolId(sourcePool.getId());

			// Creates the group on the storage side; every volume in the loop below is added to
			// this group's id.
			StorageReplicationGroup storageReplicationGroup = storageGroupCopyWorker.createReplicaGroup(replicaCgName, replicaParams);

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.STORAGE_REPLICATION_GROUP_INITIALIZE.toString(), 
					storageReplicationGroup.getName(), sourceServer.getName(), policyName);

			// Keyed by the source volume key and holding the relationship returned when the volume
			// was added; updateReplicationStatus reads it when the group did not reach
			// SYNCHRONIZED.
			Map<String, StorageReplication> volToReplicationRelationshipMap = new HashMap();

			// Keyed by volume id and holding the source snapshots taken before replication starts,
			// the baseline for each volume's status when the group is not SYNCHRONIZED.
			Map<String, StorageSnapshot[]> volToSnapshots = new HashMap();

			// Each volume has its own try block, so one volume that fails is marked FAILED and the
			// remaining volumes are still added to the group.
			for (VolumeReplicationInfo volumeReplicationInfo : replJobInfo.getVolumeReplicationInfo()) {

				try {
					String storageId = volumeReplicationInfo.getSrcStorageId();
					String serverId = volumeReplicationInfo.getSrcStorageServerId();
					String volumeId = volumeReplicationInfo.getVolumeId();
					String targetStorageId = volumeReplicationInfo.getDstStorageId();
					String targetServerId = volumeReplicationInfo.getDstStorageServerId();
					String jobId = taskContext.getJobsessionContext().getJobId();

					volumeToReplicaStatus.put(volumeId, STATUS.FAILED);

					// Per-volume servers are resolved from the cache by storage id and server id
					// and are used for the target lookup and the snapshot diff.
					StorageServer srcServer = cache.getStorageServer(storageId, serverId);
					StorageServer targetServer = cache.getStorageServer(targetStorageId, targetServerId);

					// The source volume is looked up on the group-level source server from the
					// first volume, not on the per-volume srcServer.
					StorageVolume sourceVolume = sourceServer.getVolume(volumeId, null);

					StorageSnapshot[] sourceSnapshots = sourceVolume.getSnapshots();

					volToSnapshots.put(volumeId, sourceSnapshots);

					// Latest catalog record of this volume for the job and target storage, or
					// null; it takes priority when locating an existing target volume.
					StorageCatalogVolume targetCatalogVolume = getCatalogTargetVolume(volumeId, targetStorageId, jobId);

					// A null result means no usable earlier target volume exists, and the volume
					// is treated as a first run below.
					StorageVolume targetVolume = getTargetVolume(srcServer, targetServer, sourceVolume, targetCatalogVolume);

					boolean isFirstRun = (targetVolume == null);

					// Adds the volume to the group and returns the volume's replication
					// relationship, which is stored in the map below for status checks.
					StorageReplication replica = storageGroupCopyWorker.addVolumesToReplicaGroup
											(sourceVolume, targetServer, storageReplicationGroup.getId());

					// Passes both volumes and the first-run flag so the worker can work out which
					// snapshots differ between source and target.
					storageGroupCopyWorker.getVolumeSnapshotReplicationDiff(srcServer, targetServer, 
									sourceVolume, targetVolume, isFirstRun);
					


					volToReplicationRelationshipMap.put(sourceVolume.getKey(), replica);

				} catch (Exception e) {
					logger.info("unable to replicate volume " + volumeReplicationInfo.getVolumeName() + " reason " + e);
					volumeReplicationInfo.setStatus(STATUS.FAILED);
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_VOLUME_REPLICATION.toString(),
							volumeReplicationInfo.getVolumeName(), e.getMessage());
				}
			}

			//Submit the group replicaiton job
			storageGroupCopyWorker.startGroupReplication(null);


			// The returned status decides the summary branch, the per-volume status rule and the
			// overall status log line.
			ReplicationStatus replicationStatus = 
					storageGroupCopyWorker.monitorProgress(taskContext);

			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null,
					LogMessages.OVERALL_GROUP_REPLICATION_STATUS.toString(), storageReplicationGroup.getName(), 
					sourceServer.getName(), replicationStatus.getStatus().toString());
			//Get Volume - Target volume and snapshots

			List<StorageVolume> storageVolumesInGroup = storageGroupCopyWorker.getSourceVolumesInReplicaGroup();
			
			Map<String, StorageVolume> targetVoulmesInGroup = storageGroupCopyWorker.getTargetVolumeMapInReplicaGroup();

			Map<String, List<StorageSnapshot>> taregtVolumeToSnapshot =
					storageGroupCopyWorker.getTargetVoumeSnapshotMapReplicaGroup();

			// Throws StorageException when the source or target volume data is missing and the
			// group is not SYNCHRONIZED; the outer catch then skips status update and cataloging.
			printReplicationSummary(replicationStatus, storageVolumesInGroup, 
					targetVoulmesInGroup, taregtVolumeToSnapshot);

			// Update the ReplicaStatus for all the volumes
			updateReplicationStatus(replJobInfo, taskContext, storageVolumesInGroup, targetVoulmesInGroup,
					taregtVolumeToSnapshot, storageGroupCopyWorker, volToSnapshots, volToReplicationRelationshipMap,
						replicationStatus);

			// Writes catalog entries for every replicated target snapshot; the returned overall
			// catalog status is not used here.
			catalogData(sourceServer, targetStorageServer, subPolicyName, subPolicyId, subPolicyType, subPolicyLabel, partnerType, partnerId, swfName, swfId, storageVolumesInGroup, targetVoulmesInGroup, storageReplicationGroup, taregtVolumeToSnapshot);

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.CATALOG_GROUP_REPLICATION_DATA_COMPLETED.toString());
			

			// The task session id is used as the start time in milliseconds, so elapsed is the run
			// time so far; for example 3,725,000 ms logs as " 1H:02M:05S".
			long elapsed = System.currentTimeMillis() - taskContext.getSessionId();
			String duration = getDurationBreakdown(elapsed);

			// The count logged is the number of entries in the target snapshot map, one per volume
			// that has target snapshots, not the number of snapshots.
			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_VOLUMES_REPLICATED.toString(),
					taregtVolumeToSnapshot.size(), taskContext.getJobsessionContext().getPolicySnapshot().getName(),
					duration);
			
			logger.info("Closing storage sessions ::::::");
			
			jobStorageServerLoader.close(taskContext);
			
			logger.info("Closed storage sessions ::::::");

		} catch (Exception e) {
			LogUtil.jobLogError(logger," Group replication failed " + e.getMessage());
			logger.info("Group replication failed" + e);

		} finally {
			logger.info("Finally : Closing storage sessions ::::::");
			jobStorageServerLoader.close(taskContext);
			logger.info("Finally : Closed storage sessions ::::::");
		}
	}

	/**
	 * Returns the parsed maxParallelVolume option, or 60 on any exception: missing options, a
	 * missing key (parseLong of null) or a non-numeric value. For example "8" gives 8 and "eight"
	 * gives 60.
	 */
	private Long getMaxPralleVolume(ProtectionJobHelper jobHelper, String subPolicyName) {
		Long maxParalleVolume = DEFAULT_MAX_PARALLEL_VOLUME;
		try {
			Map<String, Object> destinationOptions = 
					jobHelper.getDestinationOptions(subPolicyName);

			String maxParalleVolumeStr = (String)destinationOptions.get("maxParallelVolume");

			maxParalleVolume = Long.parseLong(maxParalleVolumeStr);
			return maxParalleVolume;
		} catch (Exception e) {
			return DEFAULT_MAX_PARALLEL_VOLUME;
		}
	}

	/**
	 * The source pool is checked first, so when both are missing the error reports the source
	 * pool.
	 */
	private void checkPools(StoragePool targetPool, StoragePool sourcePool) {
		if (sourcePool == null)
			throw new StoragePoolGetException("Unable to find valid source Storage pool : " + sourcePool);

		if (targetPool == null)
			throw new StoragePoolGetException("Unable to find valid Storage pool : " + targetPool);
	}

	/**
	 * Logs, for each source volume, the names and ids of its replicated target snapshots, then one
	 * line listing the volumes that got no target volume.
	 */
	private void printReplicationSummary(ReplicationStatus replicationStatus, 
			List<StorageVolume> storageVolumesInGroup, Map<String, StorageVolume> targetVoulmesInGroup, 
			Map<String, List<StorageSnapshot>> taregtVolumeToSnapshot) {

		//Group is synchronized but has no target volumes: nothing was replicated
		if (replicationStatus.getStatus().equals(StorageReplication.Status.SYNCHRONIZED) 
				&& targetVoulmesInGroup == null) {

			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, 
					LogMessages.GROUP_REPLICATION_SYNCHRONIZED_NOTHING_TO_REPLICATE.toString());
		}
		else if (storageVolumesInGroup == null || targetVoulmesInGroup == null) {
			throw new StorageException("No target Storage Snapshot Replicated , check OSSM storage for more information." );
		}

		// The set keeps each volume id once, so a volume listed twice appears once in the
		// no-snapshot line.
		Set<String> noSnapshotsReplicatedVolumes = new HashSet();
		StringBuffer noSnapshotsReplicatedVolumesString = new StringBuffer();

		storageVolumesInGroup.stream().filter(v -> v!=null).forEach(v -> {
			if ((targetVoulmesInGroup != null) && (targetVoulmesInGroup.get(v.getId()) != null)) {
				StorageVolume targetVolume = targetVoulmesInGroup.get(v.getId());
				List<StorageSnapshot> targetSnapshots = taregtVolumeToSnapshot.get(v.getId());
				// Volumes that have a target volume but no entry in the snapshot map produce no
				// log line and are not counted as unreplicated.
				if ((taregtVolumeToSnapshot != null) && (targetSnapshots!= null)) {
					StringBuffer snapListForVolume = new StringBuffer();
					targetSnapshots.stream().filter(t -> t!=null).forEach(t -> {
						snapListForVolume.append(t.getName()+"(ID:"+t.getId()+"), ");
					});
					// Cuts from the last comma to the end to drop the trailing separator:
					// "s1(ID:1), s2(ID:2), " becomes "s1(ID:1), s2(ID:2)".
					if (snapListForVolume.length() > 0) {
						snapListForVolume.replace(snapListForVolume.lastIndexOf(","), snapListForVolume.length(), "");
					}

					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.SNAPSHOTS_REPLICATED_ON_VOLUME.toString(),
							v.getName(), v.getId(),
							targetVolume.getName(), targetVolume.getId(),
							snapListForVolume);
				}
			} else {
				// Only the first occurrence of a volume id is appended to the text, matching the
				// dedup in the set.
				if (noSnapshotsReplicatedVolumes.add(v.getId())) {
					noSnapshotsReplicatedVolumesString.append(v.getName()+":"+v.getId()+" , ");
				}
			}

		});
		if (noSnapshotsReplicatedVolumes.size() >0) {
			// Cuts the last "," and what follows, so "v1:10 , v2:11 , " becomes "v1:10 , v2:11 "
			// before it is logged.
			noSnapshotsReplicatedVolumesString.replace(noSnapshotsReplicatedVolumesString.lastIndexOf(","), 
					noSnapshotsReplicatedVolumesString.length(), "");

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.NO_SNAPSHOTS_REPLICATED_GROUP_VOLUME.toString(),
					noSnapshotsReplicatedVolumesString.toString());
		}
	}

	// A synchronized group with no replicated snapshots is treated as partial.
	private void updateReplicationStatus(StorageReplicationJobInfo replJobInfo,
			TaskContext taskContext, List<StorageVolume> storageVolumesInGroup, 
			Map<String, StorageVolume> targetVoulmesInGroup, Map<String, List<StorageSnapshot>> 
			taregtVolumeToSnapshot, StorageGroupCopyWorker storageGroupCopyWorker, Map<String, StorageSnapshot[]> volToSnapshots,
			Map<String, StorageReplication> volToReplicationRelationshipMap, ReplicationStatus replicationStatus) {

		// Each source volume in the group is matched to its VolumeReplicationInfo by a
		// case-insensitive id comparison; group volumes with no match keep whatever status they
		// had.
		storageVolumesInGroup.stream().filter(srcVol -> srcVol!=null).forEach(srcVol -> {

			Optional<VolumeReplicationInfo> res = 
					replJobInfo.getVolumeReplicationInfo().stream().filter(v -> v!=null 
							&& (v.getVolumeId()).equalsIgnoreCase(srcVol.getId())).findFirst();

			if(res.isPresent()) {

				// The status is compared by its string form, so the check holds for any status
				// whose name is SYNCHRONIZED in any case.
				if ("SYNCHRONIZED".equalsIgnoreCase((replicationStatus.getStatus().toString()))) {
					// This is a whole-group test: if any volume received target snapshots, every
					// matched volume becomes COMPLETED, and if none did, every matched volume
					// becomes PARTIAL.
					if (taregtVolumeToSnapshot.size() == 0) {
						//none - partial
						logger.info("Status partial as No snapshots replicated for Group replication as reported by OSSM session api");
						res.get().setStatus(STATUS.PARTIAL);
					} else {
						//all completed
						res.get().setStatus(STATUS.COMPLETED);
					}
				}
				else {
					// For a group that is not SYNCHRONIZED, the worker decides each volume's
					// status from its pre-replication source snapshots, its relationship and the
					// target snapshot map; both may be null for a volume that failed in the add
					// loop.
					logger.info("Replication status " + replicationStatus + " not syncronized , checking volume replication status");

					StorageSnapshot[] srcSnapshots = volToSnapshots.get(srcVol.getId());
					StorageReplication storageReplication = volToReplicationRelationshipMap.get(srcVol.getKey());
					
					res.get().setStatus(storageGroupCopyWorker.getVolumeReplicationStatus(srcVol, srcSnapshots, 
							storageReplication, taregtVolumeToSnapshot));
				}
			}
		});
	}

	/**
	 * Catalogs each target snapshot of each source volume that has a target volume, and returns
	 * FAILED if setup fails, PARTIAL if any volume failed to catalog, and COMPLETED otherwise.
	 */
	private XSBStatus catalogData(StorageServer sourceServer, StorageServer targetStorageServer, String subPolicyName,
			String subPolicyId, String subPolicyType, String subPolicyLabel, String partnerType, String partnerId,
			String swfName, Long swfId, List<StorageVolume> storageVolumesInGroup,
			Map<String, StorageVolume> targetVoulmesInGroup, StorageReplication storageReplicationGroup,
			Map<String, List<StorageSnapshot>> taregtVolumeToSnapshot) {
		
		// Cancellation only changes the log message and marks the job session cancelled;
		// cataloging still continues below.
		if (isCancelled(taskContext)) {
			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, 
					LogMessages.CATALOG_GROUP_REPLICATION_DATA_CANCEL.toString());
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
					LogMessages.CATALOG_GROUP_REPLICATION_DATA.toString());
		}

		// Keyed by source volume id, so the last snapshot processed for a volume decides that
		// volume's entry.
		Map<String, XSBStatus> catalogStatusMap = new HashMap<>();
		
		try {

			// The copy source is "BACKUP" and no offload provider is given, since this path
			// replicates between storage servers.
			CopyCatalogBuilderInfo copyCatalogBuilderInfo = 
					getCopyCatalogBuilderInfo(sourceServer, targetStorageServer, "BACKUP", subPolicyName, subPolicyId, 
							subPolicyType, subPolicyLabel, partnerType, partnerId, null, null, swfName, swfId);

			// The storage catalog objects of both servers are converted to StorageCatalogStorage
			// so the builder can link catalog entries to their source and destination storage.
			copyCatalogBuilderInfo.setSrcStorage(
					ObjectMappingUtil.convert(sourceServer.getStorage().getCatalogObject(),
																		StorageCatalogStorage.class));
			copyCatalogBuilderInfo.setDstStorage(ObjectMappingUtil
					.convert(targetStorageServer.getStorage().getCatalogObject(), StorageCatalogStorage.class));

			CopyCatalogBuilder copyCatalogBuilder = copyCatalogBuilderFactory.getCopyCatalogBuilder(copyCatalogBuilderInfo);

			// With a null target volume map nothing is cataloged and the map stays empty, which
			// findOverallCatalogStatus reports as COMPLETED.
			storageVolumesInGroup.stream().forEach(v -> {
				if(targetVoulmesInGroup != null) {
					StorageVolume targetVolume = targetVoulmesInGroup.get(v.getId());

					// Returns an empty list, never null, when the volume has no target snapshots,
					// so the two conversions below can run unchecked.
					List<StorageSnapshot> targetSnapshots = getStorageSnasphotFromTargetGroup(v.getId(), taregtVolumeToSnapshot);

					List<StorageCatalogSnapshot> targetCatalogSnaps = getCatalogSnapshots(targetSnapshots);

					//snapshot key to snapshot info
					Map<String, VolumeSnapshotInfo> snapshotInfoMap = getSnapshotInfo(v.getId(), targetCatalogSnaps);

					if(targetVolume != null && targetSnapshots != null) {
						targetSnapshots.stream().filter(s -> s!=null).forEach(s -> {
							try {

								// Looks up the snapshot info by the snapshot key; a key with no
								// matching info gives null, the setter throws, and the volume is
								// recorded as FAILED.
								VolumeSnapshotInfo targetSnapshotInfo = snapshotInfoMap.get(s.getKey());
								targetSnapshotInfo.setReplicated(true);

								//call copycatalog builder
								copyCatalogBuilder.catalogAll(v, targetVolume, targetSnapshotInfo, s, storageReplicationGroup);

								catalogStatusMap.put(v.getId(), XSBStatus.COMPLETED);

							} catch (Exception e1) {
								logger.info( "catalog src volume " + v.getName() + " replication data failed " + e1);

								catalogStatusMap.put(v.getId(), XSBStatus.FAILED);
							}
						});
					}
				}
			});


		} catch (Exception e) {

			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
					LogMessages.CATALOG_GROUP_REPLICATION_DATA_FAILED.toString(), e.getMessage());

			logger.info("reason " + e);
			return XSBStatus.FAILED;
		}
		
		return findOverallCatalogStatus(catalogStatusMap);
	}

	
	/**
	 * Any FAILED entry with a non-null key makes the result PARTIAL; otherwise, including an empty
	 * map, the result is COMPLETED. For example {v1: COMPLETED, v2: FAILED} gives PARTIAL.
	 */
	private XSBStatus findOverallCatalogStatus(Map<String, XSBStatus> catalogStatusMap) {
		boolean res = catalogStatusMap.entrySet().stream().anyMatch(e -> {
			if(e.getKey() != null && XSBStatus.FAILED.equals(e.getValue())) {
				return true;
			}
			return false;
		});
		
		if(res) {
			return XSBStatus.PARTIAL;
		}
		
		return XSBStatus.COMPLETED;
	}

	/**
	 * Returns the volume's target snapshots, or an empty list when the map is null or has no entry
	 * for the volume.
	 */
	private List<StorageSnapshot> getStorageSnasphotFromTargetGroup(String volume,
			Map<String, List<StorageSnapshot>> sourceVolumeToTargetSnapshots) {
		
		if (sourceVolumeToTargetSnapshots != null && sourceVolumeToTargetSnapshots.get(volume) != null) {
			return sourceVolumeToTargetSnapshots.get(volume);
		}
		
		return Collections.emptyList();
	}

	/**
	 * Null snapshots are dropped before each catalog object is converted to
	 * StorageCatalogSnapshot.
	 */
	private List<StorageCatalogSnapshot> getCatalogSnapshots(List<StorageSnapshot> targetSnapshots) {
		return targetSnapshots.stream().filter(s -> s!=null).map(s -> 
		ObjectMappingUtil.convert(s.getCatalogObject(), StorageCatalogSnapshot.class))
		.collect(Collectors.toList());
	}

	/**
	 * Builds one VolumeSnapshotInfo per catalog snapshot, tagged with this task's session id as
	 * the replication session.
	 */
	private Map<String, VolumeSnapshotInfo> getSnapshotInfo(String volumeId, List<StorageCatalogSnapshot> catSnapshots){

		Map<String, VolumeSnapshotInfo> mapVolumeSnapshotInfo = new HashMap<>();

		for (StorageCatalogSnapshot snapshot : catSnapshots) {

			VolumeSnapshotInfo volumeSnapshotInfo = new VolumeSnapshotInfo();

			volumeSnapshotInfo.setSrcSnapshotId(snapshot.getStorageSnapshotId());
			volumeSnapshotInfo.setSnapshotName(snapshot.getName());
			volumeSnapshotInfo.setReplicationSessionId(taskContext.getSessionId());
			volumeSnapshotInfo.setReplicated(false);
			volumeSnapshotInfo.setSrcVolumeId(volumeId);
			// The snapshot's own protection time is used when present; otherwise it comes from the
			// newest catalog volume record holding this snapshot version, and may stay null.
			if (snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getProtectionTime() != null) {
				volumeSnapshotInfo.setProtectionTime(snapshot.getProtectionInfo().getProtectionTime());				
			} else {
				Long protectionTime = getProtectionTimeForSnapshotFromCatalogVolume(volumeId, snapshot.getSnapshotVersionId(), snapshot.getStorageId());
				volumeSnapshotInfo.setProtectionTime(protectionTime);
			}

			volumeSnapshotInfo.setProtectionInfo(snapshot.getProtectionInfo());
			volumeSnapshotInfo.setSnapshotVersionId(snapshot.getSnapshotVersionId());

			mapVolumeSnapshotInfo.put(snapshot.getPrimaryKey(), volumeSnapshotInfo);
		}
		
		return mapVolumeSnapshotInfo;
	}


	/**
	 * Collects the task, policy, sub-policy, partner and workflow details the copy catalog builder
	 * needs; the storage type is taken from the destination server.
	 */
	private CopyCatalogBuilderInfo getCopyCatalogBuilderInfo(StorageServer srcNode, StorageServer dstNode, 
			String copySource, String subPolicyName, String subPolicyId, String subPolicyType, 
			String subPolicyLabel, String partnerType, String partnerId, String offloadProviderName,
			String offloadProvider, String swfName, Long swfId) {

		CopyCatalogBuilderInfo info = new CopyCatalogBuilderInfo();
		info.setTaskContext(taskContext);
		info.setDstNode(dstNode);
		info.setSrcNode(srcNode);
		info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());

		info.setJobHelper((ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER"));
		info.setCopySource(copySource);
		info.setStorageType(dstNode.getStorageType());
		info.setSubPolicyName(subPolicyName);
		info.setSubPolicyId(subPolicyId);

		info.setSubPolicyType(subPolicyType);
		info.setOffloadPartnerId(partnerId);
		info.setOffloadPartnerType(partnerType);
		info.setOffloadProvider(offloadProvider);
		info.setOffloadProviderName(offloadProviderName);
		info.setSubPolicyLabel(subPolicyLabel);
		info.setSwName(swfName);
		info.setSwfId(swfId);

		return info;
	}

	/**
	 * Builds parameters for a consistency-group replication through the partner id into the given
	 * target pool; the source pool id is added by the caller afterwards.
	 */
	private ReplicationParams getReplicaParams(String partnerId, String targetPoolId, String cgName, StorageServer sourceServer,
			StorageServer targetServer, StoragePool targetPool, Long maxParallelVolume) {

		ReplicationParams replicaParams = new ReplicationParams();
		replicaParams.setPartnerType("OSSM_REPLICATION");
		replicaParams.setParternId(partnerId);
		replicaParams.setTargetPoolId(targetPoolId);

		replicaParams.setConsistencyGroup(true);
		replicaParams.setCgName(cgName);
		replicaParams.setTargetServer(targetServer);

		replicaParams.setSourceServer(sourceServer);

		replicaParams.setTargetStoragePool(targetPool);
		replicaParams.setMaxParallelVolume(maxParallelVolume);

		return replicaParams;
	}

	/**
	 * Prefers the id already on the job info and only falls back to a lookup by sub-policy name
	 * when it is null.
	 */
	private String getSubPolicyId(String subPolicyName, StorageReplicationJobInfo replJobInfo, ProtectionJobHelper jobHelper) {

		String subPolicyId = replJobInfo.getSubPolicyId();
		if( subPolicyId == null ){
			subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
		}

		return subPolicyId;
	}

	private StorageCatalogConsistencyGroup getExistingReplicaConsistencyGroup(TaskContext taskContext,
			ProtectionCatalogProviderContext protectionCatalogProviderContext) {

		StorageCatalogConsistencyGroup replicaCG = null;

		return replicaCG;
	}

	/**
	 * Queries the catalog for this job's backup-type volume records that have the given storage
	 * volume id and target storage id and flags 0, sorted by sessionId descending with a limit of
	 * 1, so the newest record wins; null when none is found.
	 */
	private StorageCatalogVolume getCatalogTargetVolume(String volumeId, String targetStorageId, String jobId) {

		List<FilterSpec> filterSpecs = null;
		List<String> storageTypes = StorageType.supportsBackup();
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=",
				taskContext.getJobsessionContext().getJobId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=",
				volumeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetStorageId", "=",
				targetStorageId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageType",
				"IN", storageTypes);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		// Property and direction are wrapped in quotes so that the string form of the sort list
		// can be passed as the sort argument.
		sort.put("property", "\"" + "sessionId" + "\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(new StorageCatalogVolume(), filterString,
				sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		StorageCatalogVolume targetCatalogVolume = null;

		if (dbs != null && dbs.size() > 0) {
			targetCatalogVolume = dbs.get(0);
		}

		return targetCatalogVolume;
	}

	/**
	 * Finds an existing target volume in this order: the volume named by the catalog record, then
	 * the source volume's replication relationship to the target server; null means the volume is
	 * replicated as a first run.
	 */
	StorageVolume getTargetVolume(StorageServer sourceServer, StorageServer targetServer, StorageVolume sourceVolume, 
								StorageCatalogVolume targetCatalogVolume) {
		StorageVolume volume = null;

		if (targetCatalogVolume != null) {
			// A catalog hit is returned directly, without consulting the replication relationship.
			return targetServer.getVolume(targetCatalogVolume.getStorageVolumeId(), null);
		}

		StorageReplication relationship = 
				sourceVolume.getStorageReplicationToTargetServer(targetServer, null);

		if (relationship == null) {
			return null;
		}
		String targetVolId = relationship.getRemoteVolumeId();

		// A missing remote volume id or "0" means the relationship has no target volume yet.
		if (targetVolId == null || targetVolId.equalsIgnoreCase("0")) {
			return null;
		}
		
		try {
			volume = targetServer.getVolume(targetVolId, null);
			return volume;
		} catch (Exception e) {
			logger.info("Unable to get volume " + e);
			logger.info("Previous Target volume Phased out , on re adding OSSM will create a new target volume");
			return null;
		}
	}


	private boolean checkSkipVolumeNoSnapshotToReplicate(VolumeReplicationInfo volumeReplicationInfo,
			List<StorageSnapshot> snapshotsToReplicate) {

		int numSnapshotsToReplicate = snapshotsToReplicate.size();

		// If no snapshots to replicate for this volume, mark the volume as
		// not replicated and skip it
		if (numSnapshotsToReplicate == 0) {

			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.VOLUME_REPLICATION_SKIP_NOSNAPSHOT.toString(), volumeReplicationInfo.getVolumeName());

			volumeReplicationInfo.setStatus(STATUS.NOTREPLICATED);
			return true;
		}
		return false;
	}

	private void printVoumeSnaphotCountLog(VolumeReplicationInfo volumeReplicationInfo,
			List<StorageSnapshot> snapshotsToReplicate) {

		Enum<?> action = LogMessages.VOLUME_SNAPSHOT_COUNT_REPLICATE;

		if ("cloud".equalsIgnoreCase(volumeReplicationInfo.getStorageType())
				|| "archive".equalsIgnoreCase(volumeReplicationInfo.getStorageType())) {
			action = LogMessages.VOLUME_SNAPSHOT_COUNT_OFFLOAD;
		}

		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, action, volumeReplicationInfo.getVolumeName(),
				snapshotsToReplicate.size());

	}

	private void calculateReplicationStatus(StorageCopyWorkerInfo replicationWorkerInfo) {
	}

	private void setTotalBytesReplicated  (StorageCopyWorkerInfo replicationWorkerInfo) {
		totalByteTransferred = totalByteTransferred + replicationWorkerInfo.getVolumeBytesReplicated();
	}

	private Long getTotalBytesReplicated () {
		return totalByteTransferred;
	}

	/**
	 * Reuses the catalog provider stored in the job session; if there is none, it connects to the
	 * "recovery" catalog, wraps it, and stores it back under "catalogProvider" so later tasks in
	 * the session reuse it.
	 */
	private void getCatalogProtectionProvider() {

		this.protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogProvider");

		if (this.protectionCatalogProvider == null) {
			RecoveryVmwareCatalogProvider recoveryCatalogProvider = (RecoveryVmwareCatalogProvider) catalogFactory
					.getCatalog("recovery", null).connect(null);
			this.protectionCatalogProvider = new ProtectionCatalogProviderContext(recoveryCatalogProvider,
					taskContext.getJobsessionContext(), messageSource);
			taskContext.getJobsessionContext().setProperty("catalogProvider",
					this.protectionCatalogProvider);
		}
	}


	private StorageCopyWorkerInfo getReplicationWorkerInfo(StorageReplicationJobInfo replJobInfo,
															VolumeReplicationInfo volumeReplicationInfo, 
															TaskStatusUpdater taskStatusUpdater,
															JobSessionStorageClaimHandler jobSessionStorageClaimHandler) {
		StorageCopyWorkerInfo replicationWorkerInfo = new StorageCopyWorkerInfo();

		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");

		// task related parameters
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

		String subPolicyName = replJobInfo.getSubPolicyName();
		String subPolicyId =  replJobInfo.getSubPolicyId();
		if( subPolicyId == null ){
			subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
		}

		String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
		String subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");

		String subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);
					   		
		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}
		
		boolean consistencyGrpEnabled = true;
		
		boolean isIncrementalSnapshot = jobHelper.getIncrementalFlashCopyOption(subPolicyName);
		
		String source = getSourceSubPolicyTypeForReplication(volumeReplicationInfo, replJobInfo);
		
		replicationWorkerInfo.setCopySource(source);
		
		replicationWorkerInfo.setSrcRetention(replJobInfo.getSourceRetention());
		
		replicationWorkerInfo.setDstRetention(replJobInfo.getDestinationRetention());
		
		replicationWorkerInfo.setBackupSubPolicyName(replJobInfo.getBackupSubPolicyName());
		
		replicationWorkerInfo.setWormProtected(replJobInfo.getWormProtected());
		
		replicationWorkerInfo.setVolumeReplicationInfo(volumeReplicationInfo);
		
		replicationWorkerInfo.setCatalogProvider(
				(ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty(
						"catalogProvider"));
		
		replicationWorkerInfo.setSwfName((String) taskContext.getParameters().getParameter("storageworkflowname"));
		
		replicationWorkerInfo.setJobHelper(
				(ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER"));
		
		replicationWorkerInfo.setReplicationUpdater(
				(StorageReplicationProgressUpdate) taskContext.getJobsessionContext()
				.getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER"));
		
		replicationWorkerInfo
		.setReplicationTaskId((String) taskContext.getParameters().getParameter("REPLICATION_TASKID"));
		
		replicationWorkerInfo.setSessionId(taskContext.getJobsessionContext().getSessionId());
		
		replicationWorkerInfo.setPolicyName(policyName);
		
		replicationWorkerInfo.setSubPolicyName(subPolicyName);
		
		replicationWorkerInfo.setSubPolicyId(subPolicyId);
		
		replicationWorkerInfo.setConsistencyGrpEnabled(consistencyGrpEnabled);

		replicationWorkerInfo.setIncrementalSnapshot(isIncrementalSnapshot);

		replicationWorkerInfo.setAutoDelete(jobHelper.getAutoDeleteOption(subPolicyName));
		
		replicationWorkerInfo.setTaskContext(taskContext);
		
		replicationWorkerInfo.setTaskStatusUpdate(taskStatusUpdater);
		
		replicationWorkerInfo.setFsType(volumeReplicationInfo.getFsType());
		
		replicationWorkerInfo.setJobSessionStorageClaimHandler(jobSessionStorageClaimHandler);
		return replicationWorkerInfo;
	}
	
	private String getSourceSubPolicyTypeForReplication(
			VolumeReplicationInfo volumeReplicationInfo, StorageReplicationJobInfo replJobInfo) {
		String source = "Backup";

		// For replication to Cloud or Archive, the source comes from the job info
		if (volumeReplicationInfo.getStorageType() != null
				&& (volumeReplicationInfo.getStorageType().equalsIgnoreCase("CLOUD")
						|| volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE"))) {
			source = replJobInfo.getReplicationSource().toUpperCase();

			if (replJobInfo.getBackupSubPolicyType() != null
					&& replJobInfo.getBackupSubPolicyType().equalsIgnoreCase("VMCOPY")) {
				source = "VMCOPY";
			}
		}
		return source;
	}

	/**
	 * Splits milliseconds into whole hours, minutes and seconds; hours are not wrapped, and %2d
	 * pads one-digit hours with a space. For example 3,725,000 ms is 3725 s, which gives "
	 * 1H:02M:05S".
	 */
	private static String getDurationBreakdown(long milliseconds) {
		long seconds = (milliseconds / 1000) % 60;
		long minutes = ((milliseconds / 1000) / 60) % 60;
		long hours = (milliseconds / 1000) / 3600;

		return String.format("%2dH:%02dM:%02dS", hours, minutes, seconds);
	}

	private static Set<String> extractStorageIds(StorageReplicationJobInfo replicationJobInfo) {
		Set<String> storageIds = replicationJobInfo.getVolumeReplicationInfo().stream().map(vri -> {
			Set<String> pair = new HashSet<String>();
			pair.add(vri.getSrcStorageId());
			pair.add(vri.getDstStorageId());
			return pair;
		}).flatMap(e -> e.stream()).distinct().collect(Collectors.toSet());
		return storageIds;
	}


	//check whether the first volume has a cloud or archive storage type
	private boolean isOffload(StorageReplicationJobInfo replJobInfo) {
		
		
		if (replJobInfo.getVolumeReplicationInfo() != null && replJobInfo.getVolumeReplicationInfo().size() > 0) {
			VolumeReplicationInfo volumeReplicationInfo = replJobInfo.getVolumeReplicationInfo().get(0);
			if (volumeReplicationInfo.getStorageType() != null && (volumeReplicationInfo.getStorageType()
					.equalsIgnoreCase("CLOUD")
					|| volumeReplicationInfo.getStorageType().equalsIgnoreCase("ARCHIVE") )) {
				return true;
			}
		} 
		return false;
	}

	
	/**
	 * Uses the job-scoped cache from the loader and adds the given servers to it before returning
	 * it.
	 */
	private StorageCache getStorageCache(List<StorageServer> servers, TaskContext taskContext) {

		StorageCache cache  = jobStorageServerLoader.getJobStorageCache(taskContext);
		cache.addStorageServers(servers);

		return cache;
	}

	/**
	 * Builds the group name with the loader's sp storage type marker and no second identifier,
	 * from the sub-policy id, job id, policy name and both storage ids.
	 */
	private String getReplicaCGName(String subPolicyId, String sourceStorageId, String targetStorageId,
			TaskContext taskContext) {
		String consistencyGroupName = ProtectionServiceProviderUtils.getReplicaGroupName(subPolicyId, null,
						taskContext.getJobsessionContext().getJobId(),
					taskContext.getJobsessionContext().getPolicySnapshot().getName(), 
					sourceStorageId, targetStorageId, ProtectionServiceProviderUtils.StorageTypeForUniquetId.sp );
		return consistencyGroupName;
	}

	/**
	 * Returns the protection time of the newest catalog volume record for this job, volume and
	 * storage whose protection info holds the given snapshot version, or null when there is no
	 * record or no time.
	 */
	private Long getProtectionTimeForSnapshotFromCatalogVolume(String volumeId, String snapshotId, String storageId) {
		List<FilterSpec> filterSpecs = null;
		List<String> storageTypes = StorageType.supportsBackup();
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=",
				taskContext.getJobsessionContext().getJobId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=",
				volumeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageType",
				"IN", storageTypes);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.storageSnapshots.snapshotVersionId", "=", snapshotId);

		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"" + "sessionId" + "\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(new StorageCatalogVolume(),
				filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			if (dbs.get(0).getProtectionInfo() != null && dbs.get(0).getProtectionInfo().getProtectionTime() != null) {
				return dbs.get(0).getProtectionInfo().getProtectionTime();
			}
			return null;
		}
		
		return null;
	}
	
	/**
	 * Checks for a cancel request; if there is one, it also sets the job session result to
	 * CANCELLED and records CANCELLED under the replication task status property, then returns
	 * true.
	 */
	private boolean isCancelled (TaskContext taskContext) {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS",
					XSBStatus.CANCELLED.name());
			return true;
		}
		return false;
	}
}
