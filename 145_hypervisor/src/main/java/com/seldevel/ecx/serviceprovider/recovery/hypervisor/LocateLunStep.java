package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.MessageThread;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup a new instance, because run() keeps the job contexts, the
 * VMFS group and the step logger in fields.
 */
@Component("RECOVERY_HYPERVISOR_locateLunStep")
@Scope("prototype")
public class LocateLunStep extends HypervisorJobStep {

  private static final Logger logger = LoggerFactory.getLogger(LocateLunStep.class);

  private HypervisorJobContext hjc;
  private JobsessionContext jc;
  private StorageContext sc;
  private HypervisorContext hc;

  private VmfsGroup vmfsGroup;

  private StepLogger stepLogger;

  /**
   * Upper bound on locate-and-rescan passes in run(); every pass that leaves a lun unlocated is
   * followed by a storage rescan, and one more locate follows the last rescan.
   */
  private static final int MAX_RETRY = 3;

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_LOCATELUN;
  }

  /**
   * Reads hjc, so it is valid only after run() has assigned the fields.
   */
  public boolean isProxy() {
    return hjc.isLDIV();
  }

  public boolean isPrimary() {
    return true;
  }

  /**
   * A delayed cluster rescan switches off cluster handling for this step.
   */
  public boolean isCluster() {
    return !hjc.isDelayedClusterRescan();
  }

  /**
   * Primary: every cluster host when cluster handling is on, otherwise only the required ones.
   * Non-primary: only non-required cluster hosts, and only with cluster handling on.
   */
  public boolean isAddClusterHost(Hypervisor clusterHost) {
    if (isPrimary()) {
      return isCluster() || clusterHost.isRequired(hjc, hc);
    } else {
      return isCluster() && !clusterHost.isRequired(hjc, hc);
    }
  }

  /*
   * -- If the primary has failed then the whole step failed Otherwise we are
   * proxying and only remove it from the Proxy list of clusters and error
   * because at least one member of the cluster has failed but continue with
   * next cluster member
   */
  private void setEsxHostFailed(Hypervisor esxHost,
                                HypervisorJobException msg) {
    // Primary rethrows, so callers stop at the first failed host and must log before calling this.
    // Otherwise the host leaves its primary's cluster list and the task becomes PARTIAL. A null
    // host skips the removal.
    if (isPrimary()) {
      throw msg;
    } else {
      if (esxHost != null) {
        Hypervisor primaryHost = hjc.getEsxHostbyClusterEsxHost(esxHost);
        if (primaryHost != null) {
          primaryHost.removeClusterHost(esxHost);
        }
      }

      hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
    }
  }

  /**
   * The serial must equal the id, ignoring case; the unique id only has to contain it,
   * case-sensitively. The first disk matching either test wins. Returns null when no disk matches.
   */
  static public HypervisorScsiDisk findDisk(Collection<HypervisorScsiDisk> disks, String id) {
    for (HypervisorScsiDisk disk : disks) {
      String uniqueId = disk.getUniqueId();
      String serial = disk.getSerial();

      if (serial != null && serial.equalsIgnoreCase(id)) return disk;
      if (uniqueId != null && uniqueId.contains(id))     return disk;
    }

    return null;
  }

  /**
   * Find the disks on the esx host that correspond to the luns of the given volumes
   */
  private LocateResult locate(Hypervisor esxHost,
                              List<HypervisorJobContext.VolumeBacked> volumes) {
    // objects counts luns to find and located counts luns found on this host; isLocated() compares
    // the two.
    LocateResult lr = new LocateResult();

    // Fetched outside the try so the catch blocks can name the host.
    HypervisorHost hypervisorHost = esxHost.getHypervisorHost(hc);

    try {
      // The disk list is read once per call, so luns that appear later are seen only by the next
      // locate().
      Collection<HypervisorScsiDisk> disks = esxHost.getHypervisorHost(hc).getScsiDisks();

      List<RecoveryPoint.Snapshot> snapshots = hjc.getSnapshotsForVolumes(volumes);

      for (RecoveryPoint.Snapshot snapshot : snapshots) {
        // Only VMFS snapshots are located here.
        if (!snapshot.isVmfs())
          continue;

        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();

        // make sure it wasn't failed on this first owner, it is only
        // failed when it is not mounted and is a dependency of another
        // snapshot
        if (mounted == null || hjc.isDependencyFailed(snapshot))
          continue;

        Set<String> ids = mounted.getLunIds();

        // Every lun id is counted before lookup, so a miss keeps located below objects and the
        // host unlocated.
        lr.setObjects(lr.getObjects() + ids.size());

        StorageVolume clone = mounted.getVolumeClone(sc);
        StorageServer server = sc.getStorageServer(clone.getStorageServerKey());
        StorageHost host = esxHost.getStorageHost(sc, clone.getStorageServerKey(), clone.getServerGroupKey());

        for (String id : ids) {
          HypervisorScsiDisk disk = findDisk(disks, id);

          if (null != disk) {
            LogUtil.jobLogDetail(logger, StorageMessage.get(LogMessages.INFO_LOCATESTORAGE_LOCATELUN, clone),
                id, clone.getName(), server.getName(), host.getName(),
                hypervisorHost.getName(), esxHost.getType(jc, hjc));

            lr.setLocated(lr.getLocated() + 1);

            mounted.addDisk(id, disk);
          } else {
            LogUtil.jobLogDetail(logger, StorageMessage.get(LogMessages.ERROR_LOCATESTORAGE_LOCATELUN, clone),
                id, clone.getName(), server.getName(), host.getName(),
                hypervisorHost.getName(), esxHost.getType(jc, hjc));
          }
        }
      }

    } catch (HypervisorConnectionException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_LOAD, hypervisorHost),
                            hypervisorHost.getName(), e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
                            e.getServerName())
                .error()
                .exception(e)
                .toLog();

      // For a primary step this throws and lr is never returned.
      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    } catch (HypervisorException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_LOAD, hypervisorHost),
                            hypervisorHost.getName(), e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_GETISCSI_DISKS, hypervisorHost),
                            hypervisorHost.getName())
                .error()
                .exception(e)
                .toLog();

      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    }

    return lr;
  }

  /**
   * Find the disks on all the esx hosts that correspond to the luns of the volumes
   */
  private Map<String, LocateResult> locate() {
    // Keyed by host name; a host reached twice, such as a cluster host shared by two owners, keeps
    // only the later result.
    Map<String, LocateResult> map = new HashMap<>();

    // A Map of a Vmfs volume lists keyed by the esx host that "owns" that volume
    Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = hjc.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy());

    for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()) {
      Hypervisor esxHost = hjc.getEsxHost(esxVolumeList.getKey());

      if (isPrimary()) {
        // locate the volumes on the esx host
        map.put(esxHost.getName(), locate(esxHost, esxVolumeList.getValue()));
      }

      // get the list of cluster esx hosts
      for (String clusterHostUri : esxHost.getClusterHostUris()) {
        Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);

        if (isAddClusterHost(clusterHost)) {
          // locate the volumes on the cluster esx host
          map.put(clusterHost.getName(), locate(clusterHost, esxVolumeList.getValue()));
        }
      }
    }

    return map;
  }

  /**
   * Add the dynamic iscsi targets of the storage to the esx host.
   */
  private void addIscsiTarget(Hypervisor esxHost,
                              String key,
                              List<StorageNetInterface> iscsiInterfaces) {
    HypervisorHost hypervisorHost = esxHost.getHypervisorHost(hc);

    String initiatorUsed = esxHost.getUsedIscsiInitiator(key);

    // No initiator recorded for this storage server on the host: nothing is added and no error is
    // raised.
    if (initiatorUsed == null)
      return;

    List<String> targetAddresses = new ArrayList<>();

    for (StorageNetInterface iscsiInterface : iscsiInterfaces) {
      targetAddresses.add(iscsiInterface.getIpAddress());
    }

    try {
      // All portal addresses go in one call; on failure the log lists them comma separated.
      hypervisorHost.addDynamicIscsiTarget(initiatorUsed, targetAddresses);
    } catch (HypervisorConnectionException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, hypervisorHost),
                            Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(),
                            initiatorUsed, e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
                            e.getServerName())
                .error()
                .exception(e)
                .toLog();

      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    } catch (HypervisorException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, hypervisorHost),
                            Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(),
                            initiatorUsed, e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_ADD_ISCSI_TARGET, hypervisorHost),
                            Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(),
                            initiatorUsed)
                .error()
                .exception(e)
                .toLog();

      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    }
  }

  /**
   * Add the static iscsi targets of the storage to the esx host.
   */
  private void addStaticIscsiTarget(Hypervisor esxHost,
                                    String storageServerKey,
                                    Collection<IscsiTarget> iscsiTargets) {
    HypervisorHost hypervisorHost = esxHost.getHypervisorHost(hc);

    String initiatorUsed = esxHost.getUsedIscsiInitiator(storageServerKey);

    if (initiatorUsed == null)
      return;


    // Declared outside the try so the catch blocks report the target that failed.
    String address = null;
    String iqn = null;

    try {
      // Stops at the first failing target; targets added before it stay on the host.
      for (IscsiTarget iscsiTarget : iscsiTargets) {
        address = iscsiTarget.getAddress();
        iqn = iscsiTarget.getIqn();

        hypervisorHost.addStaticIscsiTarget(initiatorUsed, address, iqn);
        // Recorded on the host only after the hypervisor accepted it.
        esxHost.addStaticIscsiTarget(storageServerKey, iscsiTarget);
      }
    } catch (HypervisorConnectionException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, hypervisorHost),
                            address, iqn, hypervisorHost.getName(), initiatorUsed,
                            e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
                            e.getServerName())
                .error()
                .exception(e)
                .toLog();

      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    } catch (HypervisorException e) {
      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, hypervisorHost),
                            address, iqn, hypervisorHost.getName(), initiatorUsed,
                            e.getClass().getSimpleName())
                .error()
                .toLog()
                .toStatusSeeLogForDetails();

      stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_ADD_STATIC_ISCSI_TARGET, hypervisorHost),
                            address, iqn, hypervisorHost.getName(), initiatorUsed)
                .error()
                .exception(e)
                .toLog();

      setEsxHostFailed(esxHost, new HypervisorJobException(e));
    }
  }

  /**
   * For each storage that owns the volumes add its iscsi targets on the
   * owning esx hosts and their cluster esx hosts.
   */
  private void addIscsiTarget() {
    // A Map of volume lists keyed by the owning esx host
    Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = hjc.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy());

    // For each owning host, targets go to it (when primary) and to the cluster hosts chosen by
    // isAddClusterHost.
    for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()) {
      List<Hypervisor> esxHosts = new ArrayList<>();

      Hypervisor primaryHost = hjc.getEsxHost(esxVolumeList.getKey());

      if (isPrimary()) {
        esxHosts.add(primaryHost);
      }

      // get the list of cluster esx hosts
      for (String clusterHostUri : primaryHost.getClusterHostUris()) {
        Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);

        if (isAddClusterHost(clusterHost)) {
          esxHosts.add(clusterHost);
        }
      }

      // dynamic
      Map<String, Collection<StorageNetInterface>> volIscsiInts = hjc.getStorageIscsiInterfacesForVolumes(sc, esxVolumeList.getValue());

      // static
      Map<String, Map<String, IscsiTarget>> iscsiTargets = hjc.getPrivateIscsiTargetsForVolumes(sc, esxVolumeList.getValue());

      // Union, so storages with only static or only dynamic targets are both handled.
      Set<String> storageServerKeys = new HashSet<>();

      storageServerKeys.addAll(volIscsiInts.keySet());
      storageServerKeys.addAll(iscsiTargets.keySet());

      for (String storageServerKey : storageServerKeys) {
        // for each storage add the targets
        Map<String, IscsiTarget> map = iscsiTargets.get(storageServerKey);

        // If we have static targets they take preference over any dynamic targets
        if (map != null) {
          for (Hypervisor esxHost : esxHosts) {
            addStaticIscsiTarget(esxHost, storageServerKey, map.values());
          }

          // Skips the dynamic targets of this storage.
          continue;
        }

        // Only keys from volIscsiInts reach here, because keys found only in iscsiTargets took the
        // continue above.
        Collection<StorageNetInterface> iscsiInterfaces = volIscsiInts.get(storageServerKey);

        // Convert the collection to a list
        List<StorageNetInterface> list = new ArrayList<>(volIscsiInts.get(storageServerKey).size());

        for (StorageNetInterface netAppIscsiInterface : iscsiInterfaces) {
          list.add(netAppIscsiInterface);
        }

        for (Hypervisor esxHost : esxHosts) {
          addIscsiTarget(esxHost, storageServerKey, list);
        }
      }
    }
  }

  /**
   * Rescans all esx hosts that do not have a fully located list of luns
   * @param lrMap Map of LocateResult objects keyed by esx name
   */
  private void rescanEsxHost(Map<String, LocateResult> lrMap) {
    List<AsyncRescanEsxHost> rescans = new ArrayList<>();

    for (Hypervisor esxhost : hjc.getLunEsxHosts(isPrimary(), isCluster(),
                                                 isPrimary(), isProxy(),
                                                 vmfsGroup, hc)) {
      // Hosts missing from lrMap get a null result and are rescanned.
      LocateResult lr = lrMap.get(esxhost.getName());

      // Optimization step.  If we are fully located then there is no need to rescan the storage
      if (lr != null && lr.isLocated()) continue;

      AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost, esxhost.getHypervisorHost(hc), false, false);

      rescans.add(rescan);
    }

    // Logged even when no host needs a rescan.
    stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE).toLog().toStatus();

    StepMessage message = stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE_IN_PROGRESS);

    // 5 * 60000 ms = 300000 ms.
    MessageThread mt = new MessageThread(message, 5 * 60000L);  // 5 minutes

    List<Thread> threads = new ArrayList<>(rescans.size());

    // One thread per host, so rescans run in parallel. Each rescan keeps its error, raised only
    // after all threads are joined.
    for (AsyncRescanEsxHost rescan : rescans) {
      Thread thread = new Thread(rescan);

      thread.start();

      threads.add(thread);
    }

    for (Thread thread : threads) {
      try {
        thread.join();
      } catch (InterruptedException e) {
        // An interrupt keeps its flag and fails the pass, as the rescans are not finished.
        Thread.currentThread().interrupt();
        mt.join();
        setEsxHostFailed(null, new HypervisorJobException(e));
        return;
      }
    }

    mt.join();

    // Errors are reported in list order. For a primary step the first one throws, and later
    // failures are not logged.
    for (AsyncRescanEsxHost rescan : rescans) {
      String esxName = rescan.getName();

      try {
        rescan.throwException();
      } catch (HypervisorConnectionException e) {
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()),
                              esxName, e.getClass().getSimpleName())
                  .error()
                  .toLog()
                  .toStatusSeeLogForDetails();

        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, rescan.getHypervisorHost()),
                              e.getServerName())
                    .error()
                    .exception(e)
                    .toLog();
        setEsxHostFailed(rescan.getEsxHost(), new HypervisorJobException(e));
      } catch (HypervisorException e) {
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()),
                              esxName, e.getClass().getSimpleName())
                  .error()
                  .toLog()
                  .toStatusSeeLogForDetails();

        stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_RESCANSTORAGE, rescan.getHypervisorHost()), esxName)
                  .error()
                  .exception(e)
                  .toLog();
        setEsxHostFailed(rescan.getEsxHost(), new HypervisorJobException(e));
      }
    }
  }

  /*
   * In the multiple cluster and esx host case, we rescan, locate for each
   * cluster separately. If a cluster has failed to rescan then we catch the
   * exception and error, remove it from the hypervisor host and continue
   * processing. If a primary esx has failed then we throw the exception and
   * cancel processing for the whole group.
   * 
   * Locate.* steps are controlled at the group level and not per virtual
   * machine.
   * 
   * There is a hard coded retry (MAX_RETRY) count (3) for the locate and the
   * rescan of the cluster.
   */
  @Override
  public void run(JobsessionContext jc,
                  HypervisorJobContext hjc,
                  StepLoggerFactory slf) {

    // Must come first: isProxy(), isAddClusterHost() and the locate and target helpers read these
    // fields.
    this.hjc = hjc;
    this.jc = jc;
    this.sc = StorageContext.get(jc);
    this.hc = HypervisorContext.get(jc);

    // For jobs with several VMFS groups the step title carries the group index. The index is read
    // before getNextUnmountedVmfsGroup() takes the group.
    if (hjc.getVmfsGroupCount() > 1 && isPrimary() && (!isProxy() || hjc.isLDIV())) {
      stepLogger = slf.createStepLogger(logger, LogMessages.INFO_STEP_LOCATELUN_GROUP, hjc.getNextUnmountedVmfsGroupIndex());
    } else {
      stepLogger = slf.createStepLogger(logger, getStepID());
    }

    // Reported through exit() in finally; stays 0 on an early return.
    int located = 0;

    try {
      if (isPrimary()) {
        vmfsGroup = hjc.getNextUnmountedVmfsGroup();
      }

      // With no group left or no management servers, return without begin(). finally still calls
      // exit(0).
      if ((vmfsGroup == null && isPrimary()) || hjc.getManagementServers().isEmpty()) {
        return;
      }

      Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = hjc.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy());

      if (!esxVolumeLists.isEmpty()) {
        stepLogger.begin();

        // all locate need to be done by esx host and not esx cluster
        Map<String, LocateResult> lr = null;

        // Each pass locates. If any host is short, targets are added (first pass only) and short
        // hosts are rescanned, for at most MAX_RETRY passes. Cancelling stops further passes.
        for (int retry = 0; retry < MAX_RETRY && !hjc.isCancelling(); ++retry) {
          // It is harmless to run the locate again so retry it
          // and for each iteration of a locate operation that does not
          // find all of the disks rescan the storage
          lr = locate();

          if (LocateResult.isLocated(lr)) {
            break;
          }

          // Lowest located count over the hosts while any host is short.
          located = LocateResult.getLocatedCount(lr);

          // On the first iteration double check that the appropriate
          // targets have been setup
          if (0 == retry) {
            // Targets are added before the first rescan so newly reachable luns can show up in it.
            addIscsiTarget();
          }

          stepLogger.getMessage(LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE, retry).toStatus();

          rescanEsxHost(lr);
        }

        // The last pass ended with a rescan, so locate once more to see luns it brought up.
        if (lr != null && !hjc.isCancelling() && !LocateResult.isLocated(lr)) {
          lr = locate();
        }

        // lr is the result of the last locate pass. A cancelled job gets no missing-luns error.
        if (!hjc.isCancelling() &&
            !LocateResult.isLocated(lr)) {
          stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_MISSINGLUNS)
                    .error()
                    .toLog()
                    .toStatus();

          // With a null host, a primary step rethrows; otherwise only the task status turns
          // PARTIAL.
          setEsxHostFailed(null, new HypervisorJobException());  // fail this group
        }

        // no locate ran when the job was cancelled before the first attempt
        if (lr != null) {
          located = LocateResult.getLocatedCount(lr);
        }
        stepLogger.end(located);
      }
    } finally {
      stepLogger.exit(located);
    }
  }

  /**
   * Per-host tally of luns wanted and luns found in one locate pass.
   */
  private static class LocateResult {
    private int objects;  // number of lun's to locate
    private int located;  // number of lun's located

    public boolean isLocated() {
      // 0 == 0 holds, so a host with no VMFS luns counts as located.
      return objects == located;
    }

    /**
     * If all lun's are located in all esx hosts
     */
    public static boolean isLocated(Map<String, LocateResult> map) {
      for (LocateResult lr : map.values()) {
        if (!lr.isLocated()) {
          return false;
        }
      }

      return true;
    }

    /**
     * Fully located: the highest located count. Otherwise the lowest, starting from 999999.
     * Examples: {a 4/4, b 2/2} gives 4; {a 3/4, b 4/4} gives 3; an empty map gives 0.
     */
    public static int getLocatedCount(Map<String, LocateResult> map) {
      final boolean isLocated = isLocated(map);

      int located;

      if (isLocated) {
        located = 0;
      } else {
        located = 999999;
      }

      for (LocateResult lr : map.values()) {
        // && binds tighter than ||, so each side pairs a mode with its comparison.
        if (isLocated && located < lr.getLocated() ||
            !isLocated && located > lr.getLocated()) {
          located = lr.getLocated();
        }
      }

      return located;
    }

    public int getObjects() {
      return objects;
    }

    public void setObjects(int objects) {
      this.objects = objects;
    }

    public int getLocated() {
      return located;
    }

    public void setLocated(int located) {
      this.located = located;
    }
  }
}
