/*
 * Takes storage-array snapshots of the volumes behind protected hypervisor datastores and records
 * the outcome on each VolumeInfo. A caller first groups volumes by storage server with
 * findVolumesToSnapshot, then passes them to performVolumeSnapshots, which picks one of three
 * paths. The consistency-group path builds per-pool groups, makes their membership match the
 * selected volumes, snapshots and condenses each group. The AWS EBS path reuses storage snapshots
 * already attached to the VM snapshots. The default path snapshots each volume on a fixed thread
 * pool. Per-job state such as the task context, sub-policy identity, auto-delete flag and group
 * maps lives in instance fields set at the start of performVolumeSnapshots.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Manages snapshot-volumes, both group and individual
 */
@Component
@Scope("prototype")
public class VolumeSnapshotHandler {

  /**
   * Shared by every instance and by the worker threads of the per-volume path.
   */
  private static final Logger logger = LoggerFactory.getLogger(VolumeSnapshotHandler.class);

  /**
   * Fixed thread count of the pool used by the per-volume path; at most this many volume snapshots
   * run at the same time.
   */
  private final Integer MAX_CONCURRENT_SNAPSHOTS = 20;
  /**
   * Set on each performVolumeSnapshots call and read by almost every helper, including the worker
   * tasks through setJobsessionMarkers.
   */
  private TaskContext taskContext;
  /**
   * Snapshot request for the current call; worker tasks read its names, prefixes and pool-id maps
   * while running on other threads.
   */
  private StorageVolumeSnapshotsInfo volSnapshotInfo;

  /**
   * Fetched from the job session context property "JOB_HELPER" by getProtectionJobHelper; must be
   * set before the incremental and auto-delete options are read.
   */
  private ProtectionJobHelper protectionJobHelper;
  /**
   * When true, each per-volume snapshot is created with StorageParams marking it incremental and
   * naming a target pool.
   */
  private boolean incrementalSnapshot = false;
  /**
   * Passed to every volume and group snapshot create call.
   */
  private boolean autoDelete;
  /**
   * Groups for the storage server now being processed, keyed by the name the server returned;
   * cleared at the start of each server's processing.
   */
  private Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
  /**
   * Volumes per consistency group name; first keyed by the computed name, then re-keyed by
   * updateConsistencyPrimaryGroupMapping so its keys match consistencyGroups.
   */
  private Map<String, List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();
  private String subPolicyName;
  private String subPolicyId;

  /**
   * Created per server in processConsistencyGroup; printTaskCurrentAction and
   * printSnapshotCreationStatus need it set first.
   */
  private TaskStatusUpdater taskStatusUpdate;
  /**
   * Running count for the consistency-group path only; incremented once per volume matched to a
   * group snapshot.
   */
  int totalVolumeSnapshotted = 0;
  /**
   * Counter for the concurrent path; atomic because worker threads increment it, and reset to zero
   * before tasks are submitted.
   */
  private final AtomicInteger snapshottedVolumeCount = new AtomicInteger();
  /**
   * Taken from the job session property "catalogProvider" in processConsistencyGroup;
   * getConsistencyGroupName and getCatalogedSnapshots read it, so they only work after that
   * assignment.
   */
  ProtectionCatalogProviderContext catalogProvider;

  @Autowired
  private MessageUtils messageUtils;

  @Autowired
  private EnumMessageSource messageSource;

  @Autowired
  private StorageVolumeHelperFactory storageVolumeHelperFactory;

  @Autowired
  private JobObserverHandler jobObserverHandler;

  
//Return map of {StorageServer: Volumes} for the given storage type
  public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshot(
      Map<HypervisorInfo, List<HypervisorStorageMapInfo>> datastoreStorages,
      String type) {
    // Map keys are StorageServer objects, so volumes from different datastores on an equal server
    // merge into one set, and the set drops a repeated VolumeInfo. Example: two protectable
    // datastores whose controllers are on the same server of type T yield one entry holding both
    // volumes; a controller of another type, or with no server, adds nothing. An empty input
    // returns an empty map.
    Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();

    for (Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> datastoresStoragesEntry : datastoreStorages
        .entrySet()) {
      for (HypervisorStorageMapInfo datastoreInfo : datastoresStoragesEntry
          .getValue()) {
        // Skip if data-store is not protectable
        if (!datastoreInfo.isProtectableBySnapshot())
          continue;

        for (HypervisorStorageMapInfo.StorageControllerAndVolume controllerAndVolume : datastoreInfo
            .getControllerAndVolumes()) {
          StorageServer storageServer = controllerAndVolume
              .getStorageServer();

          if (storageServer == null) {
            continue;
          }
          // The type match ignores case.
          if (storageServer.getStorageType().equalsIgnoreCase(type)) {
            Set<VolumeInfo> volumes = volumesToSnapshot
                .get(storageServer);
            if (volumes == null) {
              volumes = new HashSet<VolumeInfo>();
              volumesToSnapshot.put(storageServer, volumes);
            }

            volumes.add(controllerAndVolume.getVolumeInfo());
          }
        }
      }
    }

    return volumesToSnapshot;
  }

  /**
   * Only forwards the updater to messageUtils; the taskStatusUpdate field used by the
   * consistency-group path is built separately.
   */
  public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
    messageUtils.setStatusUpdater(statusUpdater);
  }

  /**
   * Order matters: the fields are stored first, the job helper is then fetched, and only then are
   * the incremental and auto-delete options read, since both go through the helper. A
   * consistency-group requirement on the task context takes precedence over the "awsebs" sub-type;
   * anything else goes to the concurrent per-volume path. The subPolicyType argument is replaced
   * by the value held in volSnapshotInfo.
   */
  public void performVolumeSnapshots(StorageVolumeSnapshotsInfo volSnapshotInfo,
      TaskContext taskContext, String subPolicyType, String subPolicySubType, Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup)
          throws StorageConnectionException, StorageVolumeGetException,
      StorageConsistencyGroupGetException,
      StorageConsistencyGroupCreateException,
      StorageConsistencyGroupAddVolumeException,
      StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException,
      StorageSnapshotGetException, StorageSnapshotNotFoundException,
      StorageSnapshotCreateException {
    this.taskContext = taskContext;
    this.volSnapshotInfo = volSnapshotInfo;
    this.subPolicyName = volSnapshotInfo.getSubPolicyName();
    this.subPolicyId = volSnapshotInfo.getSubPolicyId();
    subPolicyType = volSnapshotInfo.getSubPolicyType();
    getProtectionJobHelper();
    incrementalSnapshot = isIncSnapshotEnabled(volSnapshotInfo
        .getSubPolicyName());
    // Unlike isIncSnapshotEnabled, this call has no null guard on the helper.
    this.autoDelete = protectionJobHelper.getAutoDeleteOption(volSnapshotInfo
        .getSubPolicyName());

    if (ProtectionUtils.isConsistenyGroupRequired(taskContext)) {
      performCGSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(),
          volSnapshotInfo.isPrimary(), subPolicyType, subPolicySubType);
    } else if (subPolicySubType.equals("awsebs")) {
      //no new snapshot here, the storage snapshots taken with the VM snapshots are reused
      rectifyVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(),
          volSnapshotInfo.isPrimary(), subPolicyType, subPolicySubType,vmsToBackup,taskContext);
    } else {
      performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(),
          volSnapshotInfo.isPrimary(), subPolicyType, subPolicySubType);
    }
  }

  /**
   * Returns false when either the sub-policy name or the job helper is null, so a missing helper
   * turns incremental snapshots off rather than failing.
   */
  private boolean isIncSnapshotEnabled(String subPolicyName) {
    boolean incrementalFcEnaled = false;

    if (subPolicyName != null && protectionJobHelper != null) {
      incrementalFcEnaled = protectionJobHelper.isIncrementalFlashCopy(subPolicyName);
    }

    return incrementalFcEnaled;
  }

  /**
   * Reuses the name of the latest catalogued group for this server, job, sub-policy and pool, so
   * repeated runs target the same group. Without a catalogued group the name is the sub-policy
   * snapshot prefix plus "_" plus the pool value. Example: prefix "SP1" and pool "7" give "SP1_7".
   */
  private String getConsistencyGroupName(StorageServer storageServer, String poolName) {
    StorageCatalogConsistencyGroup cg = catalogProvider
        .getLatestStorageConsistencyGroupInfo(
            storageServer.getStorageServerId(), taskContext
            .getJobsessionContext().getJobId(),
            subPolicyName, poolName, false);

    if (cg != null) {
      return cg.getName();
    }

    String subPolicyId = volSnapshotInfo.getSubPolicyId();
    String consistencyGroupName = ProtectionServiceProviderUtils
        .getSnapshotPrefix(subPolicyId, null, taskContext
            .getJobsessionContext().getPolicySnapshot().getId());

    consistencyGroupName = consistencyGroupName + "_" + poolName;

    // When the pool value is empty the joined name ends in "_", and that last character is trimmed
    // so the name is just the prefix.
    if (consistencyGroupName.endsWith("_")) {
      consistencyGroupName = consistencyGroupName.substring(0,
          consistencyGroupName.length() - 1);
    }

    return consistencyGroupName;
  }

  /**
   * Duplicate volume ids collapse to one entry through the id-keyed map. With no pools reported by
   * the server, all volumes go to one group named without a pool. Otherwise there is one group per
   * pool id. A volume whose pool id is not among the server's pools makes spools.get return null,
   * the call throws, and processConsistencyGroup logs it.
   */
  private void getConsistencyGroupMappings(StorageServer storageServer,
      Set<VolumeInfo> volumes, Map<String, StoragePool> spools) {
    Map<String, StorageVolume> selectedVolumes = new HashMap<String, StorageVolume>();
    for (VolumeInfo volume : volumes) {
      StorageVolume storageVolume = volume.getStorageVolume();
      selectedVolumes.put(storageVolume.getId(), storageVolume);
    }

    if (spools.size() == 0) {
      String consistencyGroupName = getConsistencyGroupName(storageServer, "");
      consistencyGroupMappings.put(consistencyGroupName, new ArrayList<StorageVolume>(
          (selectedVolumes.values())));
    } else {
      for (Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool(
          selectedVolumes).entrySet()) {
        String consistencyGroupName = getConsistencyGroupName(storageServer, spools.get(
            entry.getKey()).getId());
        consistencyGroupMappings.put(consistencyGroupName, entry.getValue());
      }
    }
  }

  /**
   * Builds pool id to volume list; each list holds at least one volume, and volumes with a null
   * pool id share the null key. The selected pool ids are logged comma-joined.
   */
  private Map<String, List<StorageVolume>> groupVolumesBasedOnPool(Map<String, StorageVolume> selectedVolumes) {
    Map<String, List<StorageVolume>> poolVolsMap = new HashMap<String, List<StorageVolume>>();
    Iterator<Entry<String, StorageVolume>> volItr = selectedVolumes.entrySet().iterator();
    while (volItr.hasNext()) {
      Entry<String, StorageVolume> entry = volItr.next();

      List<StorageVolume> vols = poolVolsMap.get(entry.getValue().getStoragePoolId());
      if (vols == null) {
        vols = new ArrayList<StorageVolume>();
      }

      vols.add(entry.getValue());
      poolVolsMap.put(entry.getValue().getStoragePoolId(), vols);
    }

    logger.info(LogUtil.getMessage(null, LogMessages.SELECTED_STORAGE,
        new Object[] { StringUtils.join(poolVolsMap.keySet().iterator(), ",") }));
    return poolVolsMap;
  }

  /**
   * The server may return a group whose name differs from the requested one, so the mapping is
   * rebuilt under the returned name. That keeps consistencyGroups and consistencyGroupMappings
   * keyed alike, which the add and remove steps need because they look volumes up by
   * consistencyGroup.getName(). The pool name comes from the entry's first volume; pool grouping
   * puts one pool's volumes in each entry.
   */
  private void updateConsistencyPrimaryGroupMapping(Map<String, StoragePool> spools,
      StorageServer storageServer) throws StorageConnectionException,
      StorageConsistencyGroupCreateException {
    Map<String, List<StorageVolume>> tmpCG = new HashMap<String, List<StorageVolume>>();

    for (Entry<String, List<StorageVolume>> entry : consistencyGroupMappings
        .entrySet()) {
      String poolName = spools.get(entry.getValue().get(0).getStoragePoolId())
          .getName();
      StorageConsistencyGroup consistencyGroup = getConsistencyGroup(storageServer,
          entry.getKey(), poolName, entry.getValue(), spools);

      tmpCG.put(consistencyGroup.getName(), entry.getValue());

      consistencyGroups.put(consistencyGroup.getName(), consistencyGroup);
    }

    // Replaced only after every entry succeeds; if one throws, the mapping keeps its computed
    // names.
    consistencyGroupMappings = tmpCG;
  }

  private StorageConsistencyGroup findConsistencyGroup(StorageServer server,
      String consistencyGroupName) {
    return null;
  }

  /**
   * Asks the server to create the group only when the lookup yields nothing; the create call takes
   * the pool name, not the pool id used in the group name.
   */
  private  StorageConsistencyGroup  getConsistencyGroup(StorageServer server, String consistencyGroupName,
      String poolName, List<StorageVolume> volumes, Map<String, StoragePool> spools)
          throws StorageConnectionException,
          StorageConsistencyGroupCreateException {
    StorageConsistencyGroup consistencyGroup = null;

    consistencyGroup = findConsistencyGroup(server, consistencyGroupName);
    if (consistencyGroup == null) {
      LogUtil.jobLog(logger,LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_CREATE.toString(),
          new Object[] { consistencyGroupName, server.getName(), poolName });
      consistencyGroup = server.createConsistencyGroup(consistencyGroupName, poolName);
    }
    return consistencyGroup;
  }

  private List<String> getSnapPrefixes(StorageServer storageServer, VolumeInfo volume) {
    StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer,
        volume.getStorageVolume());
    Set<String> prefixes = new HashSet<String>();
    prefixes.add(volSnapshotInfo.getSnapshotPrefix());
    prefixes.addAll(volHelper.getCatalogedSnapshotLabels(
        taskContext.getJobsessionContext().getJobId(), volume.getSubPolicyName()));
    return new ArrayList<String>(prefixes);
  }

  /**
   * For each volume on each server, scans every VM of every hypervisor for a storage snapshot
   * whose volume id equals the volume's id. No snapshot is created here. The taskContext parameter
   * shadows the field; the public caller passes the same object.
   */
  private void rectifyVolumeSnapshots(
      Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot, boolean primary,
      String subPolicyType, String subPolicySubType,Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup
      , TaskContext taskContext) {
    if (serverAndVolumesToSnapshot.size() == 0) {
      return;
    }

    // Key of the job's resource summary observer, job id and session id joined by "_"; for example
    // job "J" and session 42 give "J_42".
    String jobKey = taskContext.getJobsessionContext().getJobId() + "_"
        + String.valueOf(taskContext.getJobsessionContext().getSessionId());
    // storageServer --> volumesToSnapshotted
    for (Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot
        .entrySet()) {
      StorageServer storageServer = serverVolumesEntry.getKey();
      volSnapshotInfo.getStorageServersToCatalog()
      .add(storageServer);
      Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
      for (VolumeInfo volume : volumes) {
        try {
          StorageVolume storageVolume = volume.getStorageVolume();
          StorageSnapshot snapshot = null;

          for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> hvmEntry : vmsToBackup
              .entrySet()) {
            Set<HypervisorVmInfo> vms = hvmEntry.getValue();
            for (HypervisorVmInfo vm : vms) {

              // VMs whose snapshot or resolve step failed have no usable storage snapshots and are
              // skipped.
              if(vm.isVmSnapshotFailed() || vm.isResolveFailed()) {
                logger.info("Vm " + vm.getName() + " isVmSnapshotFailed "+ vm.isVmSnapshotFailed() + " isResolveFailed " + vm.isResolveFailed() ) ;
                continue;
              }
              try {
                // Elements are cast to StorageSnapshot; a null VM snapshot or a failed cast lands
                // in the catch below and counts as a failed VM.
                for( Object snap : vm.getVmSnapshot().getStorageSnapshots()) {
                  logger.info("storage snapshot " + ((StorageSnapshot) snap).getName() + " on volume " + ((StorageSnapshot)snap).getVolumeId() + " compareing with snapshotted volume " + storageVolume.getId() + ":" + storageVolume.getName()) ;
                  // When several VMs hold a snapshot of the same volume, the last one scanned
                  // wins, and each match writes that VM's summary as complete with the snapshot's
                  // storage id.
                  if (  ((StorageSnapshot)snap).getVolumeId().equals(storageVolume.getId()) ) {
                    snapshot = (StorageSnapshot) snap;
                    snapshot.setVolume(storageVolume);
                    LogUtil.jobLog(logger,LogUtil.LogType.DETAIL, null, LogMessages.STORAGE_SNAPSHOT_CREATED.toString(), new Object[] { snapshot.getName(), snapshot.getId(), vm.getName() });
                    ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
                    String resourcePk = vm.getUuid();
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_ID, snapshot.getStorageId());
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
                  }
                }
              } catch (Exception e) {
                // The message is only appended for "awsec2" VMs that have no earlier error, so an
                // existing message is kept.
                if (vm.getLastErrorMessage() == null && vm.getHypervisorType() != null && vm.getHypervisorType().equals("awsec2") ) {
                  vm.appendToLastErrorMessage("VM " + vm.getSubPolicyName() + " snapshot object has no storage snapshots");
                }
                ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
                String resourcePk = vm.getUuid();
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getMessage());
                logger.info("ERROR : VM snapshot object has no storage snapshots, skipping Vm " + e) ;
                logger.info("setSnapshotted value to false" + "due to exception " + e);
                // Marks the volume not snapshotted and moves on to the next VM; the assignment
                // after the loop overwrites this with the match result, so a match from another VM
                // still counts.
                volume.setSnapshotted(false);
                volume.setNodeId(storageServer.getId());
                volume.setHostName(storageServer.getName());
                volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
                volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
                volume.setSubPolicySubType(subPolicySubType);
                continue;
              }
            }
          }

          logger.info("setSnapshotted value to " + (snapshot != null));
          // A volume that no VM matched is recorded as not snapshotted with a null snapshot, but
          // still gets its server and sub-policy details.
          volume.setSnapshotted(snapshot != null);
          volume.setStorageSnapshot(snapshot);
          volume.setNodeId(storageServer.getId());
          volume.setHostName(storageServer.getName());
          volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
          volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
          volume.setSubPolicySubType(subPolicySubType);

        } catch (Exception e) {
          logger.info("Failed to get volume: ", e);
        }

      }
    }
  }


  /**
   * Submits one MakeVolumeSnapshot task per volume to a pool of MAX_CONCURRENT_SNAPSHOTS threads
   * and waits for all to finish before sending the end message with the success count. Each
   * storage server is added to the catalog list before its tasks run, so it is listed even if
   * every snapshot on it fails.
   */
  private void performVolumeSnapshots(
      Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot, boolean primary,
      String subPolicyType, String subPolicySubType) {
    if (serverAndVolumesToSnapshot.size() == 0) {
      return;
    }

    messageUtils.commonStorageSnapshotVolumesBeginMessages(primary,
        subPolicySubType);

    // Reset before any task starts so the end message counts only this call's successes.
    snapshottedVolumeCount.set(0);
    // storageServer --> volumesToSnapshotted
    
    ExecutorService executor = Executors.newFixedThreadPool(MAX_CONCURRENT_SNAPSHOTS);
    
    for (Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot
        .entrySet()) {
      StorageServer storageServer = serverVolumesEntry.getKey();
      volSnapshotInfo.getStorageServersToCatalog()
      .add(storageServer);
      Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
      for (VolumeInfo volume : volumes) {
    	  logger.info("Performing snapshot on filtered down volume " + volume.getName());    
    	  MakeVolumeSnapshot mvs = new MakeVolumeSnapshot(volume, storageServer, volumes, primary, subPolicySubType);
    	  executor.execute(mvs);
      }
    }
    
    // Stops new submissions; tasks already queued still run.
    executor.shutdown();
    try {
		// Waits up to 600 minutes; on timeout shutdownNow interrupts the running tasks, and the
		// end message reports only those finished by then.
		if(!executor.awaitTermination(600, TimeUnit.MINUTES)){ //never use indefinite time out
			executor.shutdownNow();
		}
	} catch (InterruptedException e) {
		executor.shutdownNow();
		logger.error(e.getMessage());
		// Restores the interrupt flag so callers further up can see the interruption.
		Thread.currentThread().interrupt();
	}
    
    messageUtils.commonStorageSnapshotVolumesEndMessages(
        snapshottedVolumeCount.get(), primary, subPolicySubType);
  }

  /**
   * Runs on a pool thread and writes only to its own VolumeInfo; the shared server volume set is
   * only read for the pool lookup. Outer-instance fields such as volSnapshotInfo, autoDelete and
   * incrementalSnapshot are read concurrently by all tasks.
   */
  private class MakeVolumeSnapshot  implements Runnable {
    
	private VolumeInfo volume;
    private StorageServer storageServer;
    private Set<VolumeInfo> volumes;
    private boolean primary;
    private String subPolicySubType;
    private Map<String, String> contextMap ;

    /**
     * The logging context map is copied here, on the submitting thread, because pool threads do
     * not carry the caller's MDC values.
     */
    public MakeVolumeSnapshot(VolumeInfo volume, StorageServer storageServer, Set<VolumeInfo> volumes, boolean primary, String subPolicySubType) {
      contextMap = MDC.getCopyOfContextMap();
      this.volume = volume;
      this.storageServer = storageServer;
      this.volumes = volumes;
      this.primary = primary;
      this.subPolicySubType = subPolicySubType;
    }

    @Override
    public void run() {
      // Installs the copied context and the job markers before any logging so that this task's
      // lines carry the job identifiers.
      MDC.setContextMap(contextMap);
      setJobsessionMarkers();

      StorageVolume storageVolume = volume.getStorageVolume();

      // The start message passes zero for both numeric arguments.
      messageUtils.commonStorageSnapshotMessage( storageServer.getName(),
        storageVolume.getName(), 0, 0, primary, subPolicySubType);

      try {
         StorageSnapshot snapshot = null;
         String volumeId =  storageVolume.getId();

         // The snapshot name includes the volume id, so names differ across volumes of one job;
         // the storage type passed is fixed to "vmware".
         String snapshotName = getSnapshotName(volSnapshotInfo, volumeId, "vmware");
         StorageParams storageParams = null;
         String mdiskGrpId = null;
         String incmdsikGrpId = null;
         StoragePool incStoragePool = null;
         Map<String, Map<String, StoragePool>> serverPools = new HashMap<String, Map<String, StoragePool>>();
         Map<String, StoragePool> pools = new HashMap<String, StoragePool>();

         if (volSnapshotInfo.getmDiskGrpId() != null) {
           //Disk pool id configured for this storage server, if any
           mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
         }
         // Without an incremental pool for this server, incremental mode needs getmDiskGrpId() to
         // be non-null; a null map throws here and lands in the catch below. The pool cache is
         // local to this task, so each task looks its pools
         // up separately.
         if (incrementalSnapshot) {
           //Target pool of the incremental snapshot for this storage server
           Map<String, String> incGrpIds = volSnapshotInfo.getmDiskIncGrpId();
           if (incGrpIds != null && incGrpIds.get(storageServer.getId()) != null) {
             incmdsikGrpId = incGrpIds.get(storageServer.getId());
           } else {
             incmdsikGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
           }
           pools = getStoragePools(serverPools, storageServer);
           // A null incremental pool id, or a pool that cannot be fetched, leaves the incremental
           // target pool null while the request is still marked incremental.
           incStoragePool = getStoragePool(incmdsikGrpId, serverPools, storageServer, volumes, pools);
           storageParams = new StorageParams();
           storageParams.setIsIncrementalSnapshot(true);
           storageParams.setIncTagetStoragePool(incStoragePool);
         }
         // storageParams stays null for non-incremental snapshots; mdiskGrpId is null when no pool
         // is configured for this server.
         snapshot = storageVolume.createSnapshot(snapshotName,
            mdiskGrpId, null, autoDelete, storageParams);

        messageUtils.commonStorageSnapshotVolumeDoneMessage(primary,
                snapshot.getName(), storageVolume.getName(), subPolicySubType);
        logger.info("MakeVolumeSnapshot setSnapshotted value to true");
        volume.setSnapshotted(true);
        volume.setStorageSnapshot(snapshot);
        // Only counted after the create call returns and the volume is updated, so the end message
        // counts successful volumes only.
        snapshottedVolumeCount.incrementAndGet();

      } catch (Exception e) {
    	  logger.info("failed to take snapshot reason " + e);
    	  logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_SNAPSHOT_VOLUME_SERVER,
    	          new Object[] { storageVolume.getName(), storageServer.getName() }));
      }

      // Server and sub-policy details are set whether or not the snapshot succeeded.
      volume.setNodeId(storageServer.getId());
      volume.setHostName(storageServer.getName());
      volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
      volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
      volume.setSubPolicySubType(subPolicySubType);

    }
  }


  /**
   * Handles servers one after another, unlike the concurrent path. Each server is added to the
   * catalog list before its groups are processed, and the end message reports
   * totalVolumeSnapshotted, which processConsistencyGroup increments.
   */
  private void  performCGSnapshots(
      Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot, boolean primary,
      String subPolicyType, String subPolicySubType) throws StorageConnectionException,
      StorageVolumeGetException, StorageConsistencyGroupGetException,
      StorageConsistencyGroupCreateException,
      StorageConsistencyGroupAddVolumeException,
      StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException,
      StorageSnapshotGetException, StorageSnapshotNotFoundException,
      StorageSnapshotCreateException {
    if (serverAndVolumesToSnapshot.size() == 0) {
      return;
    }

    messageUtils.commonStorageSnapshotVolumesBeginMessages(primary,
        subPolicySubType);

    // storageServer --> volumesToSnapshotted
    for (Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot
        .entrySet()) {
      StorageServer storageServer = serverVolumesEntry.getKey();
      volSnapshotInfo.getStorageServersToCatalog()
      .add(storageServer);
      Set<VolumeInfo> volumes = serverVolumesEntry.getValue();

      processConsistencyGroup(storageServer, volumes, subPolicySubType);

    }

    messageUtils.commonStorageSnapshotVolumesEndMessages(
        totalVolumeSnapshotted, primary, subPolicySubType);
  }

  /**
   * Indexes the server's pools by id; a repeated id keeps the last pool returned.
   */
  private Map<String, StoragePool> getPools(StorageServer storageServer)
      throws StorageConnectionException, StoragePoolGetException {
    Map<String, StoragePool> spools = new HashMap<String, StoragePool>();
    StoragePool[] pools = storageServer.getStoragePools();
    for (StoragePool pool : pools) {
      spools.put(pool.getId(), pool);
    }
    return spools;
  }

  /**
   * Adds only the volumes in the group's mapping whose ids are not already members, so running it
   * again adds nothing. Each added volume gets the job-level snapshot name without a volume id.
   * The mapping lookup uses the group's own name, which requires the re-keying done in
   * updateConsistencyPrimaryGroupMapping.
   */
  private void addVolumestoConsistencyGroup(StorageServer storageServer,
      StorageConsistencyGroup consistencyGroup)
          throws StorageConnectionException, StorageVolumeGetException,
          StorageConsistencyGroupAddVolumeException {

    List<String> existingCGVolIds = new ArrayList<String>();
    for (StorageVolume vol : consistencyGroup.getVolumes()) {
      existingCGVolIds.add(vol.getId());
    }

    List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup
        .getName());
    for (StorageVolume vol : volumes) {
      if (!existingCGVolIds.contains(vol.getId())) {
        LogUtil.jobLog(logger,LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_ADD_VOL.toString(),
            new Object[] { consistencyGroup.getName(), storageServer.getName(),
              vol.getName() });
        consistencyGroup.addVolume(vol, getSnapshotName(volSnapshotInfo, "vmware"), null, null);
      }
    }
  }

  /**
   * Removes members whose ids are not in this group's mapping, all in one removeVolumes call, and
   * makes no call when none need removing. Together with the add step, the group's membership ends
   * up equal to the selected volumes for its pool.
   */
  private void removeUnusedVolumesFromConsistencyGroup(StorageServer storageServer,
      StorageConsistencyGroup consistencyGroup)
          throws StorageConnectionException, StorageVolumeGetException,
          StorageConsistencyGroupAddVolumeException,
          StorageConsistencyGroupRemoveVolumeException {
    List<StorageVolume> cgVolumes = consistencyGroup.getVolumes();
    List<String> volumeIds = new ArrayList<String>();
    List<String> includedVolumeIds = new ArrayList<String>();

    List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup
        .getName());
        for (StorageVolume vol : volumes) {
          includedVolumeIds.add(vol.getId());
        }

        for (StorageVolume vol : cgVolumes) {
          if (!includedVolumeIds.contains(vol.getId())) {
            LogUtil.jobLog(logger,LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_REM_VOL.toString(),
                new Object[] { consistencyGroup.getName(), storageServer.getName(),
                  vol.getName() });
            volumeIds.add(vol.getId());
          }
        }
        if (volumeIds.size() > 0) {
          consistencyGroup.removeVolumes(volumeIds);

        }
  }

  /**
   * Runs once per storage server. It resets the group state, reads the catalog provider that
   * getConsistencyGroupName needs, builds the name to volumes mapping and creates the groups.
   * Failures in that setup are logged, and processing continues with whatever groups were recorded
   * before the failure. Mapping entries without a group are skipped, and each group then has its
   * membership brought in line and is snapshotted and condensed.
   */
  private void processConsistencyGroup(StorageServer storageServer, Set<VolumeInfo> volumes,
      String subPolicySubType) throws StorageConnectionException, StorageVolumeGetException,
      StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException,
      StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException,
      StoragePoolGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException,
      StorageSnapshotCreateException {
    // A new updater per server; printTaskCurrentAction and printSnapshotCreationStatus use it.
    taskStatusUpdate = new TaskStatusUpdater(taskContext);
    catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
        .getProperty("catalogProvider");
    // Clearing both maps keeps groups from a previous server out of this server's processing.
    consistencyGroups.clear();
    consistencyGroupMappings.clear();
    try {
      Map<String, StoragePool> spools = getPools(storageServer);
      getConsistencyGroupMappings(storageServer, volumes, spools);
      updateConsistencyPrimaryGroupMapping(spools, storageServer);
    } catch (Exception e) {
      logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_FIND_PRIMARY_CONSISTENCY_GROUP,
          new Object[] { e.getMessage() }));
      logger.info(LogUtil.getMessage(null, LogMessages.REASON, new Object[] { e }));
    }

    for (Entry<String, List<StorageVolume>> entry : consistencyGroupMappings
        .entrySet()) {
      if (consistencyGroups.get(entry.getKey()) == null) {
        continue;
      }
      try {
        // Volumes are added before unused ones are removed. A failed add skips the remove for that
        // group, but the group is still snapshotted below.
        addVolumestoConsistencyGroup(storageServer,
            consistencyGroups.get(entry.getKey()));
        removeUnusedVolumesFromConsistencyGroup(storageServer,
            consistencyGroups.get(entry.getKey()));
      } catch (StorageVolumeGetException |
          StorageConsistencyGroupAddVolumeException e) {
        logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_ADD_VOLUME_CONSISTENCY,
            new Object[] { e.getLocalizedMessage() }));
        logger.info(LogUtil.getMessage(null, LogMessages.REASON, new Object[] { e }));
      } catch (StorageConsistencyGroupRemoveVolumeException e) {
        // A failed removal is only a warning; the group keeps its extra volumes and is still
        // snapshotted.
        logger.warn(LogUtil.getMessage(null, LogMessages.UNABLE_REMOVE_VOLUME_CONSISTENCY,
            new Object[] { e.getLocalizedMessage() }));
      }
    }

    // Snapshot every group recorded for this server, including groups whose membership updates
    // failed.
    for (Entry<String, StorageConsistencyGroup> entry : consistencyGroups
        .entrySet()) {
      processConsistencyGroup(storageServer, entry.getValue(),
          volumes, subPolicySubType);
    }
  }

  /**
   * The snapshot name is built from the sub-policy id and name, the policy snapshot id and the
   * group's storage type; autoDelete is passed through.
   */
  private StorageConsistencyGroupSnapshot createConsistencyGroupSnapshot(StorageServer storageServer,
      StorageConsistencyGroup consistencyGroup)
          throws StorageConnectionException, StorageSnapshotCreateException {
    Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
    String storageType = consistencyGroup.getStorageType();
    String snapshotName = protectionJobHelper.getSnapshotName(subPolicyId,
        subPolicyName, policyId, storageType);

    LogUtil.jobLog(logger,LogUtil.LogType.INFO, null, LogMessages.CC_SNAPSHOT_CREATE.toString(),
        new Object[] { storageServer.getName(), consistencyGroup.getName() });
    return consistencyGroup.createSnapshot(snapshotName, null, autoDelete,
        null);
  }

  /**
   * Queries the catalog for base snapshots matching all three filters: the current job id, this
   * sub-policy name and the given server id. Requires catalogProvider and subPolicyName to be set
   * first.
   */
  public List<StorageCatalogSnapshot> getCatalogedSnapshots(StorageServer storageServer) {
    List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
        "=", taskContext.getJobsessionContext().getJobId());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
        "protectionInfo.subPolicyName", "=", subPolicyName);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId",
        "=", storageServer.getId());

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    return catalogProvider.query(new StorageCatalogSnapshot(),
        filterString, null, 0, 8192, FilterCriteria.CollectionCriteria.BASEONLY.name());
  }

  /**
   * Applies the sub-policy retention to the group. A NUMBER_OF_SNAPSHOTS rule sets the instance
   * count and any other type sets the age in days, so exactly one of the two can be non-zero.
   * Example: keep 5 snapshots calls condense(0, 5, ...). When the retention count is zero the
   * method returns without contacting the server.
   */
  private void condenseConsistencyGroup(StorageServer storageServer,
      StorageConsistencyGroup consistencyGroup)
          throws StorageConnectionException, StorageSnapshotCondenseException,
          StorageConsistencyGroupGetException, StorageSnapshotGetException {
    LogUtil.jobLog(logger,LogUtil.LogType.INFO, null, LogMessages.CONDENSING_CC.toString(),
        new Object[] { storageServer.getName(), consistencyGroup.getName() });

    RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper,
        volSnapshotInfo.getSubPolicyName());

    int ageInDays = 0;
    int numInstances = 0;
    if (retentionInfo.getRetentionType() ==
        RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS) {
      numInstances = retentionInfo.getRetentionCount();
    } else {
      ageInDays = retentionInfo.getRetentionCount();
    }

    List<String> snapshotPrefixes = new ArrayList<String>();
    snapshotPrefixes.add(volSnapshotInfo.getSnapshotPrefix());

    if (ageInDays == 0 && numInstances == 0)
      return;
    // Condense applies to snapshots carrying any label catalogued for this job, sub-policy and
    // server, plus the current prefix.
    List<String> snapPrefixes = getConsistencyGroupPrefixes(storageServer);

    consistencyGroup.condense(ageInDays, numInstances, snapPrefixes, null);
  }

  /**
   * Merges the snap labels of every catalogued snapshot with the current sub-policy prefix; the
   * set removes duplicates and the list order is not defined. Snapshots with no labels add
   * nothing.
   */
  private List<String> getConsistencyGroupPrefixes(StorageServer storageServer) {
    Set<String> labels = new HashSet<String>();
    List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots(storageServer);
    for (StorageCatalogSnapshot snap : snapshots) {
      if (snap.getProtectionInfo().getSnapLabels() != null) {
        labels.addAll(snap.getProtectionInfo().getSnapLabels());
      }
    }

    labels.add(protectionJobHelper.getSnapshotPrefix(subPolicyId,
        subPolicyName, taskContext.getJobsessionContext()
        .getPolicySnapshot().getId()));
    return new ArrayList<String>(labels);
  }

  /**
   * Sets/Removes the given message with status update key on task status
   * update.
   *
   * @param msg Status message
   */
  void printTaskCurrentAction(String msg) {
    // A null message removes the processing entry instead of setting it; the update is sent in
    // both cases.
    String key = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING,
        new Object[] {});
    if (msg != null) {
      taskStatusUpdate.setStatus(key, msg);
    } else {
      taskStatusUpdate.removeEntry(key);
    }
    taskStatusUpdate.sendStatusUpdate();
  }

  /**
   * Adds the number of created snapshots with status update key on task status update.
   *
   * @param storageSnapshots List of snapshots
   */
  void printSnapshotCreationStatus(List<StorageSnapshot> storageSnapshots) {

    String key = LogUtil.getMessage(null, LogMessages.PROTECTION_SNAPSHOT_NAME,
        new Object[] {});

    // Reports the size of this list only, the snapshots of one group, not a running total across
    // groups.
    int snapshotSize = storageSnapshots.size();
    taskStatusUpdate.setStatus(key, snapshotSize);
    taskStatusUpdate.sendStatusUpdate();
  }

  /**
   * Creates the group snapshot, then condenses the group even if the snapshot failed, and only
   * then matches the returned volume snapshots to the server's volumes. Failures in either step
   * are logged and never thrown. The list of volume snapshots is returned.
   */
  private List<StorageSnapshot> processConsistencyGroup(StorageServer storageServer,
      StorageConsistencyGroup consistencyGroup, Set<VolumeInfo> volumes, String subPolicySubType) {
    List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
    StorageConsistencyGroupSnapshot cgSnapshot = null;

    if (consistencyGroup != null) {
      try {

        String msg = LogUtil.getMessage(null, LogMessages.CREATING_CONSISTENCY_GROUP_SNAPSHOT,
            new Object[] {});
        printTaskCurrentAction(msg);

        cgSnapshot = createConsistencyGroupSnapshot(storageServer,
            consistencyGroup);
        // Passing null asks for the snapshots of all volumes in the group.
        List<StorageSnapshot> snaps = cgSnapshot.getVolumeSnapshots(null);
        storageSnapshots.addAll(snaps);
        printSnapshotCreationStatus(snaps);
      } catch (StorageException e) {
        logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED,
            new Object[] { storageServer.getName(), consistencyGroup.getName(),
              e.getMessage() }));
        logger.info(LogUtil.getMessage(null, LogMessages.REASON, new Object[] { e }));
      } catch (Exception e) {
        logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED,
            new Object[] { storageServer.getName(), consistencyGroup.getName(),
              e.getMessage() }));
        logger.info(LogUtil.getMessage(null, LogMessages.REASON, new Object[] { e }));
      }

      try {
        String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_CC,
            new Object[] { consistencyGroup.getName() });
        printTaskCurrentAction(msg);

        condenseConsistencyGroup(storageServer, consistencyGroup);
      } catch (Exception e) {
        logger.error(LogUtil.getMessage(null, LogMessages.CONDENSING_CC_FAILED, new Object[] {
            storageServer.getName(), consistencyGroup.getName(), e.getMessage() }));
      }
    }

    // Volumes get their server and sub-policy details only when at least one snapshot came back.
    // Example: 3 volumes and 2 returned snapshots give every volume its details, mark the 2
    // matching volumes snapshotted with the group and group snapshot attached, and add 2 to
    // totalVolumeSnapshotted.
    for (StorageSnapshot snap : storageSnapshots) {
      for (VolumeInfo volume : volumes) {
        volume.setNodeId(storageServer.getId());
        volume.setHostName(storageServer.getName());
        volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
        volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
        volume.setSubPolicySubType(subPolicySubType);
        // Matching is by volume id; a snapshot whose volume id matches no selected volume is
        // ignored.
        if (volume.getStorageVolume().getId()
            .equals(snap.getVolumeId())) {
          logger.info("processConsistencyGroup setSnapshotted value to true");
          volume.setSnapshotted(true);
          volume.setStorageSnapshot(snap);
          volume.setStorageConsistencyGroup(consistencyGroup);
          volume.setStorageConsistencyGroupSnapshot(cgSnapshot);
          totalVolumeSnapshotted++;
        }
      }
    }

    return storageSnapshots;
  }

  /**
   * Leaves the field null when the job session has no "JOB_HELPER" property.
   */
  private void getProtectionJobHelper() {
    protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty(
        "JOB_HELPER");
  }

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
   * Request passed into performVolumeSnapshots: the server to volumes map, the naming inputs and
   * per-server pool ids. storageServersToCatalog must be a non-null, mutable list, because every
   * snapshot path adds servers to it.
   */
  public static class StorageVolumeSnapshotsInfo {
    private Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot;
    private boolean primary;
    private List<StorageServer> storageServersToCatalog;
    private String policyName;
    private String snapshotLabel;
    private long policyId;
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyType;
    private String snapshotPrefix;
    /**
     * Keyed by storage server id; the value is the pool id handed to each volume snapshot create
     * call, and the fallback incremental target pool.
     */
    private Map<String, String> mDiskGrpId;
    private boolean incFlashCopy;
    /**
     * Keyed by storage server id; the incremental target pool id, used ahead of mDiskGrpId when
     * present for the server.
     */
    private Map<String, String> mDiskIncGrpId;

    public Map<String, String> getmDiskIncGrpId() {
      return mDiskIncGrpId;
    }

    public void setmDiskIncGrpId(Map<String, String> mDiskIncGrpId) {
      this.mDiskIncGrpId = mDiskIncGrpId;
    }

    public boolean isIncFlashCopy() {
      return incFlashCopy;
    }

    public void setIncFlashCopy(boolean incFlashCopy) {
      this.incFlashCopy = incFlashCopy;
    }
    
    public Map<StorageServer, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
      return nodeAndVolumesToSnapshot;
    }

    public void setNodeAndVolumesToSnapshot(
        Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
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

    public void setStorageServersToCatalog(
        List<StorageServer> storageServersToCatalog) {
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
      subPolicyType = type;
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
  }

  /**
   * Job-level name without a volume id, used when adding volumes to a consistency group. The
   * storage type string must match a StorageTypeForUniquetId constant exactly, or valueOf throws
   * IllegalArgumentException.
   */
  private String getSnapshotName(StorageVolumeSnapshotsInfo volSnapshotInfo,
      String storageType) {
    return ProtectionServiceProviderUtils.getSnapshotName(
        volSnapshotInfo.getSubPolicyId(), volSnapshotInfo.getSnapshotLabel(),
        volSnapshotInfo.getPolicyId(), volSnapshotInfo.getPolicyName(),
        ProtectionServiceProviderUtils.StorageTypeForUniquetId
        .valueOf(storageType));
  }
  /**
   * Same as the overload above plus the volume id, giving each volume its own snapshot name; the
   * same valueOf rule applies.
   */
  private String getSnapshotName(StorageVolumeSnapshotsInfo volSnapshotInfo,
      String volId, String storageType) {
    return ProtectionServiceProviderUtils
        .getSnapshotName(volSnapshotInfo.getSubPolicyId(),
            volSnapshotInfo.getSnapshotLabel(),
            volSnapshotInfo.getPolicyId(), volSnapshotInfo.getPolicyName(),
            volId, ProtectionServiceProviderUtils.StorageTypeForUniquetId
            .valueOf(storageType));
  }

  /**
   * Returns the server's pool cache, creating and storing an empty one on first use. Each
   * MakeVolumeSnapshot task passes its own map, so the cache is not shared between tasks.
   */
  private Map<String, StoragePool> getStoragePools(Map<String, Map<String, StoragePool>> serverPools,
      StorageServer storageServer) {
    Map<String, StoragePool> pools = serverPools.get(storageServer.getId());
    if (pools == null) {
      pools = new HashMap<String, StoragePool>();
      serverPools.put(storageServer.getId(), pools);
    }
    return pools;
  }

  /**
   * With a pool id, the pool comes from the cache or else from the server and is then cached; a
   * lookup failure is logged and null is returned. Without an id, the server's pools are listed
   * and the first valid pool whose id matches the volume's pool id, ignoring case, is returned. A
   * listing failure or no match returns null.
   */
  private StoragePool getStoragePool(String mdiskGrpId,
      Map<String, Map<String, StoragePool>> serverPools,
      StorageServer storageServer, Set<VolumeInfo> volumes,
      Map<String, StoragePool> pools) {
    StoragePool storagePool = null;
    if (pools == null) {
      pools = new HashMap<String, StoragePool>();
      serverPools.put(storageServer.getId(), pools);
    }

    if (mdiskGrpId != null) {
      storagePool = pools.get(mdiskGrpId);
      if (storagePool == null) {
        try {
          storagePool = storageServer.getStoragePool(mdiskGrpId);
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
      } catch (StorageException e) {}

      // Only the first volume's pool is looked up
      Iterator iterator = volumes.iterator();
      if (iterator.hasNext()) {
        VolumeInfo volume = (VolumeInfo) iterator.next();
        StorageVolume storageVolume = volume.getStorageVolume();
        if (poolList != null && poolList.length > 0) {
          for (StoragePool pool : poolList) {

            // Pools failing isValidSppPool are never chosen, even when their id matches.
            if (!pool.isValidSppPool()) continue;

            String poolId = pool.getId();
            String storagePoolId = storageVolume.getStoragePoolId();

            if (poolId.equalsIgnoreCase(storagePoolId)) {
              storagePool = pool;
              return storagePool;
            }
          }
        }
      }
    }
    return storagePool;
  }

  /**
   * Each missing part of the task context is passed as null, and nothing is set when taskContext
   * itself is null. Worker tasks call this because job markers do not follow the work onto pool
   * threads.
   */
  private void setJobsessionMarkers() {
    String jobsessionId = null;
    String taskId = null;
    String policyId = null;
    String jobId = null;

    TaskContext tc = taskContext;
    if (tc != null) {
      if (tc.getSessionId() != null) {
        jobsessionId = tc.getSessionId().toString();
      }
      if (tc.getTaskId() != null) {
        taskId = tc.getTaskId().toString();
      }
      JobsessionContext sc = tc.getJobsessionContext();
      if (sc != null) {
        if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
          policyId = sc.getPolicySnapshot().getId().toString();
        }
        if (sc.getJobId() != null) {
          jobId = sc.getJobId();
        }
      }

      LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
    }
  }

}
