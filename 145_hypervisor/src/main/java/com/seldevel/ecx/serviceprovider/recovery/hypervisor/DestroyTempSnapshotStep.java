/*
 * Removes the temporary storage snapshots that belong to recovery points marked temporary, as a
 * prototype-scoped job step. run stores the job context, storage context and step logger in fields
 * that the private helpers read, so those fields must be set before any helper runs. The step
 * first checks whether any temporary recovery point still has a target that resolves to a storage
 * snapshot. Only then does it open the step log, destroy each snapshot and close the log with the
 * number destroyed. The exit record is written with that count in every case, including when an
 * exception escapes.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_DestroyTempSnapshotStep")
@Scope("prototype")
public class DestroyTempSnapshotStep extends HypervisorJobStep {
  private final static Logger logger = LoggerFactory.getLogger(DestroyTempSnapshotStep.class);

  /**
   * Set by run on each call and null before it; the helpers below depend on them.
   */
  private HypervisorJobContext hjc;
  private StorageContext sc;
  private StepLogger stepLogger;

  public DestroyTempSnapshotStep() {
  }

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_DELETETEMPSNAPSHOT;
  }

  /**
   * Returns true only when the target resolves to a storage snapshot and destroy() succeeds.
   * Connection, destroy and lock failures are not rethrown: they mark this snapshot's dependency
   * as failed in the job context and return false.
   */
  private boolean destroySnapshot(RecoveryPoint.Snapshot snapshot) {
    String snapshotName = null;
    String volumeName = null;
    StorageSnapshot storageSnapshot = null;

    RecoveryPoint.Snapshot.Target target = snapshot.getTarget();

    StorageServer storageServer = null;
    try {
      if (target != null) {
        snapshotName = target.getName();
        volumeName = target.getVolumeName();
        // Both lookups go through the storage context and are skipped when the snapshot has no
        // target, which leaves the snapshot and server null.
        storageSnapshot = target.getStorageSnapshot(sc);
        storageServer = target.getStorageServer(sc);
      }

      if (storageSnapshot != null) {
        // For logging, the storage snapshot's own name replaces the target's name.
        snapshotName = storageSnapshot.getName();
        stepLogger.getMessage(StorageMessage.get(LogMessages.INFO_STORAGE_DELETE_TEMP_SNAPSHOT,
            storageServer), snapshotName).toLog().toStatus();
        storageSnapshot.destroy();
        // Clears the handle so the target no longer holds a snapshot that has been destroyed.
        target.setStorageSnapshot(null);
        return true;
      } else if (volumeName != null) {
        LogUtil.jobLogDetail(logger,
            StorageMessage.get(LogMessages.INFO_STORAGE_NO_DELETE_TEMP_SNAPSHOT, storageServer),
            volumeName);
        return false;
      } else {
        return false;
      }
    } catch (StorageConnectionException e) {
      stepLogger
          .getMessage(StorageMessage.get(LogMessages.ERROR_STORAGE_DESTROYTEMPSNAPSHOT, storageSnapshot),
              snapshotName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
      stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error()
          .exception(e).toLog();
      // After the failure is recorded against this snapshot, returning false keeps it out of the
      // step's count.
      hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
      return false;
    } catch (StorageSnapshotDestroyException | StorageSnapshotLockedException e) {
      stepLogger
          .getMessage(StorageMessage.get(LogMessages.ERROR_STORAGE_DESTROYTEMPSNAPSHOT, storageSnapshot),
              snapshotName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
      stepLogger.getMessage(StorageMessage.get(LogMessages.ERROR_STORAGE_DESTROY_TEMP_SNAPSHOT, storageSnapshot), snapshotName).error().exception(e).toLog();
      hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
      return false;
    } catch (StorageSnapshotPendingException e) {
      // A pending delete counts only as a warning: the handle is dropped, no dependency failure is
      // recorded, and the snapshot is not counted.
      target.setStorageSnapshot(null);
      LogUtil.jobLogWarn(logger, StorageMessage.get(LogMessages.INFO_STORAGE_SNAPSHOT_DELETE_PENDING,
          storageServer),
          snapshotName);
      return false;
    } catch (StorageSnapshotDeleteClonePresentException e) {
      // A snapshot that still has a clone is handled like a pending delete: the handle is cleared,
      // a warning is logged and the result is false.
      target.setStorageSnapshot(null);
      LogUtil.jobLogWarn(logger, StorageMessage.get(LogMessages.INFO_STORAGE_SNAPSHOT_DELETE_CLONE_PRESENT,
          storageServer), snapshotName);
      return false;
    }
  }

  /**
   * Sums the successes over the recovery point's snapshots. For example, with three snapshots
   * where one throws a lock error, the result is 2.
   */
  private int destroySnapshot(RecoveryPoint rp) {
    int snapshotCount = 0;
    for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
      if (destroySnapshot(snapshot)) {
        snapshotCount++;
      }
    }
    return snapshotCount;
  }

  /**
   * Gates the whole step. It returns true at the first temporary recovery point that has a
   * snapshot whose target resolves to a storage snapshot, so that begin and end are logged only
   * when there is work to do.
   */
  private boolean isTemporarySnapshot() {
    for (RecoveryPoint rp: hjc.getRecoveryPoints()) {
      if(rp.isTemporary()) {
        for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
          if (snapshot.getTarget() != null && snapshot.getTarget().getStorageSnapshot(sc) != null)
            return true;
        }
      }
    }
    return false;
  }

  @Override
  public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
    // These assignments must come first, because isTemporarySnapshot and destroySnapshot read hjc,
    // sc and stepLogger.
    this.hjc = hjc;
    sc = StorageContext.get(jc);
    stepLogger = slf.createStepLogger(logger, getStepID());

    // Declared outside the try so the finally block can report it. It stays 0 when the gate is
    // false or an exception occurs before any snapshot is counted.
    int snapshotCount = 0;
    try {
      if(isTemporarySnapshot()) {
        stepLogger.begin();
        for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
          if (rp.isTemporary()) {
            snapshotCount += destroySnapshot(rp);
          }
        }
        stepLogger.end(snapshotCount);
      }
    }
    finally {
        // Runs whether or not the gate passed, so exit is always logged, though begin and end may
        // not be.
        stepLogger.exit(snapshotCount);
    }
  }
}
