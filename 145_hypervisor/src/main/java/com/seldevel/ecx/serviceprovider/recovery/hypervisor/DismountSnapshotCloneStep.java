/*
 * Removes client access from mounted snapshot clone volumes, then clears the mapped hosts of those
 * volumes in the recovery catalog. run stores its contexts in fields that the helpers read, and
 * isNeeded decides whether any work happens. Each snapshot goes through dismountClone, which
 * collects the ids of the volumes it handled. From the finally block, catalog() writes an empty
 * mapped-host list for each of those ids. Subclasses change the gating by overriding isProxy.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_dismountSnapshotCloneStep")
@Scope("prototype")
public class DismountSnapshotCloneStep extends HypervisorJobStep {
  private final static Logger logger = LoggerFactory.getLogger(DismountSnapshotCloneStep.class);

  private HypervisorJobContext hjc;
  private JobsessionContext jc;
  private StorageContext sc;
  private StepLogger stepLogger;

  @Autowired private CatalogFactory catalogFactory;

  /**
   * Ids of the volumes whose access was removed. Being a set, a volume shared by several snapshots
   * is recorded once. The set is never cleared here, so ids accumulate across runs of the same
   * instance.
   */
  private Set<String> catalogVolumePks = new HashSet<String>();

  public DismountSnapshotCloneStep() {
  }

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_DISMOUNTSNAPSHOTCLONE;
  }

  public boolean isProxy() {
    return false;
  }

  /**
   * Expects every snapshot to have a target, because its name is read before the try. Returns true
   * only when a clone volume resolves and its client access is removed, and only then is the
   * volume id recorded. Failures mark the snapshot's dependency as failed and fall through to the
   * final return false.
   */
  private boolean dismountClone(RecoveryPoint.Snapshot snapshot) {
    RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
    // Starts as an empty string so the error messages have a value when no volume was resolved.
    String volumeName = "";
    StorageVolume volume = null;
    String snapshotName = snapshot.getTarget().getName();
    try {
      if (mounted != null) {
        volume = mounted.getVolumeClone(sc);
      }

      if (volume != null) {
        volumeName = volume.getName();

        stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.INFO_STORAGE_DISMOUNT_CLONE, volume), volumeName).toLog().toStatus();
        volume.removeClientAcess();
        catalogVolumePks.add(volume.getId());
        return true;
      } else {
        LogUtil.jobLogDetail(logger, LogMessages.INFO_NO_DISMOUNT_CLONE, snapshotName);
        return false;
      }
    } catch (StorageConnectionException e) {
      stepLogger
          .getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DISMOUNTSNAPSHOTCLONE, volume),
              volumeName, snapshotName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
      stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName())
          .error().exception(e).toLog();
      hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));

    } catch (StorageLunUnmapException | StorageVolumeUnmountException e) {
      stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DISMOUNTSNAPSHOTCLONE, volume),
          volumeName,
          snapshotName, e.getClass().getSimpleName())
          .error().toLog().toStatusSeeLogForDetails();
      stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DISMOUNTVOLUME, volume), volumeName)
          .error().exception(e).toLog();
      hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
    }
    return false;
  }

  /**
   * When nothing is mounted, the result is false. The plain step needs preserve-clones as well;
   * the proxy variant skips that check and instead needs isProxyHost. For example, the plain step
   * with preserve-clones off returns false even when clones are mounted.
   */
  private boolean isNeeded() {
    if (!(hjc.isPreserveClones() || this.isProxy()) || !isMounted())
      return false;
    else {
      if(this.isProxy()) {
        return isProxyHost();
      }
      else {
        return true;
      }
    }
  }

  private boolean isProxyHost() {
    // True when the job context returns any host entry for this query.
    Map<String, List<HypervisorJobContext.VolumeBacked>> map = hjc.getLunVolumeListsByHost(null, true);
    return !map.isEmpty();
  }

  /**
   * Stops at the first snapshot whose mounted clone resolves to a volume.
   */
  private boolean isMounted() {
    for (RecoveryPoint rp: hjc.getRecoveryPoints()) {
      for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
        if (snapshot.getMounted() != null && snapshot.getMounted().getVolumeClone(sc) != null)
          return true;
      }
    }
    return false;
  }

  /**
   * Does nothing when cataloging is off or no volume was dismounted. Each id is wrapped in a
   * volume record carrying only its primary key. Exceptions are logged and swallowed, so run's
   * finally block still reaches exit.
   */
  private void catalog() {
    if (!hjc.isCatalog())
      return;

    if (catalogVolumePks.isEmpty())
      return;

    try {
      RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
      List<String> empty = new ArrayList<String>();
      for (String catalogVolumePk : catalogVolumePks) {
        StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
        catalogVolume.setPrimaryKey(catalogVolumePk);
        rc.updateMappedHostPks(catalogVolume, empty);
      }
    } catch (Exception e) {
      logger.error("Failed to update mapped hosts in the catalog for volumes " + catalogVolumePks, e);
    }
  }

  @Override
  public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
    this.hjc = hjc;
    this.jc = jc;
    this.sc = StorageContext.get(jc);
    stepLogger = slf.createStepLogger(logger, getStepID());

    int snapshotCount = 0;
    try {
      // Returning here still runs the finally block, so catalog() runs and exit is logged with 0.
      if (!isNeeded())
        return;

      stepLogger.begin();
      for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
        for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
          if (dismountClone(snapshot)) {
            snapshotCount++;
          }
        }
      }
      stepLogger.end(snapshotCount);
    }
    finally {
      // Comes before exit so the catalog update runs even when the dismount loop throws.
      catalog();
      stepLogger.exit(snapshotCount);
    }
  }
}
