/*
 * Builds the ordered list of step bean names for a job that reverts production volumes during an
 * application recovery, and supplies the result messages and follow-up actions for each outcome.
 * addSteps marks the shared HypervisorJobContext as ending and reverting, and rejects applications
 * whose options helper does not support revert. It then chains the load steps, the cancel steps,
 * the application's shutdown and dismount steps, production unmount and unmap, the volume restore,
 * remap and remount, and the application's mount and restore steps. Application steps are added
 * only when the helper returns a non-null bean name; otherwise a job log entry tells the user what
 * to do by hand. addCleanupSteps and getFailedActions read the auto-cleanup and
 * revert-conditions-verified flags in that same context to decide whether to remount production
 * storage and which actions to offer after a failure.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The RARevertVolChunkExecutor class provides the implementation for the Instant Access (IA) revert volume
 * step and all messaging of results, actions, and cleanup steps. Much of the work that can be
 * automated is done by specific application helpers, like execution of application specific
 * commands, etc...  This class handles the things that are common to all applications, like the
 * storage volume mapping.
 *
 */
@Component("RECOVERY_APPLICATION_RARevertVolChunkExecutor")
@Scope("prototype")
public class RARevertVolChunkExecutor extends ApplicationStepChunkExecutor {
  private static final Logger logger = LoggerFactory.getLogger(RARevertVolChunkExecutor.class);
  /**
   * Each step-building method asks this factory for a helper that matches the job's application
   * type and reads the optional bean names from it.
   */
  @Autowired
  protected ApplicationHelperFactory applicationHelperFactory;

  @Override
  public String getPostScriptState() {
    return "IA_REVERTVOL";
  }

  /**
   * This method returns the step bean names that load the job information reused in the various
   * action steps.
   */
  public List<String> getLoadInfoSteps() {
    HypervisorJobContext vnajc = getRecoveryJobContext();
    Options options = OptionsContext.get(getJobsessionContext());
    ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(options
        .getApplicationType());

    // Cleanup scheduling and catalog loading come first, then the shared IA end load steps, and
    // the application's own load bean comes last.
    List<String> steps = new ArrayList<String>();
    steps.add("autoScheduleCleanupStep");
    steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");
    steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor.getLoadSteps());
    steps.add(aoh.getLoadDataBeanName());
    return steps;
  }

  public List<String> getCleanupIASteps() {
    HypervisorJobContext vnajc = getRecoveryJobContext();
    Options options = OptionsContext.get(getJobsessionContext());
    ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(options
        .getApplicationType());

    // Copied into a new list, so the returned list is separate from the one
    // RACancelChunkExecutor.getRunSteps() returns.
    List<String> steps = new ArrayList<String>();
    steps.addAll(RACancelChunkExecutor.getRunSteps());
    return steps;
  }

  @Override
  public List<String> addSteps() {
    HypervisorJobContext vnajc = getRecoveryJobContext();
    Options options = OptionsContext.get(getJobsessionContext());
    ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(options
        .getApplicationType());

    List<String> steps = new ArrayList<String>();

    // These flags are set before the support check, so a rejected job still leaves the context
    // marked as ending and reverting. Resetting revert-conditions-verified to false matters
    // because addCleanupSteps and getFailedActions branch on it.
    vnajc.setEnding(true);
    vnajc.setRevertConditionsVerified(false);
    vnajc.setRevert(true);
    vnajc.setDebugRevertTesting(false);
    // An unsupported application fails the whole step with a HypervisorJobException, and no step
    // list is returned.
    if (!aoh.isRevertSupported()) {
      LogUtil.jobLogWarn(logger, "Revert restore is not supported by the application.");
      throw new HypervisorJobException(new RuntimeException(
          "Revert restore is not supported by the application."));
    }

    steps.addAll(getLoadInfoSteps());


    // With this constant false, the dismount and mount beans go into their normal slots further
    // down. If it were true, both would be placed right after the load steps, and the later slots
    // would skip them so that each is added only once.
    final boolean debugMountDismount = false; // Unmount and Remount debug

    if (debugMountDismount) {
      if (null != aoh.getDismountBeforeRevertBeanName()) {
        steps.add(aoh.getDismountBeforeRevertBeanName());
      } // if
      if (null != aoh.getMountAfterRevertBeanName()) {
        steps.add(aoh.getMountAfterRevertBeanName());
      } // if
    } // if

    // The shutdown check runs before the cancel steps, so the job can stop before any IA cleanup
    // happens.
    if (null != aoh.getVerifyShutdownBeanName()) {
      steps.add(aoh.getVerifyShutdownBeanName());
    } else {
      logger.info("Verify application shutdown check skipped.");
    } // if..else

    steps.addAll(getCleanupIASteps());

    if (null != aoh.getShutdownBeanName()) {
      steps.add(aoh.getShutdownBeanName());
    } else {
      LogUtil
          .jobLogWarn(
              logger,
              "Application shutdown before production volume revert not automated. User is expected to have shutdown the application(s)/database(s) using the volume(s) that are being reverted.");
    } // if..else

    // The application volumes are dismounted before production storage is unmounted and unmapped.
    if (null != aoh.getDismountBeforeRevertBeanName()) {
      if (!debugMountDismount) {
        steps.add(aoh.getDismountBeforeRevertBeanName());
      }
    } else {
      LogUtil
          .jobLogWarn(
              logger,
              "Application volume dismount after production volume un-map not automated. User is expected to have manually brought offline the application volume(s) that will be reverted.");
    } // if..else

    // Production storage is taken down in this order: VMDK, then the datastore on the ESX cluster,
    // then the LUN mapping, then a rescan.
    steps.add("produnmountVmdkStep");
    // dismount datastore from ESX host cluster.
    steps.add("produnmountDatastoreStep");
    steps.add("prodUnMapLunStep");
    steps.add("prodrescanLunStep");

    // The "not automated" message is logged only when neither a rescan bean nor a dismount bean
    // exists. A missing rescan stays silent when dismount is automated.
    if (null != aoh.getRescanBeforeRevertBeanName()) {
      steps.add(aoh.getRescanBeforeRevertBeanName());
    } else if (null == aoh.getDismountBeforeRevertBeanName()) {
      LogUtil.jobLog(logger, "Application dismount and rescan after production volume un-map not automated.");
    } // if..else


    // flex volume
    steps.add("prodRestoreVolumeStep");

    // The remap repeats the take-down in reverse: map LUN, locate it, mount the datastore, then
    // the VMDK.
    steps.add("prodMapLunStep");
    steps.add("prodlocateLunStep");
    steps.add("prodmountVmfsDatastoreStep");
    steps.add("prodmountVmdkStep");

    if (null != aoh.getMountAfterRevertBeanName()) {
      if (!debugMountDismount) {
        steps.add(aoh.getMountAfterRevertBeanName());
      }
    } else {
      LogUtil
          .jobLogWarn(
              logger,
              "Application volume mount after production volume revert not automated. User is expected to manually bring online the application volume(s) that were reverted and remapped.");
    } // if..else

    // Same pattern as the rescan before the revert: the message is logged only if there is neither
    // a rescan bean nor a mount bean after the revert.
    if (null != aoh.getRescanAfterRevertBeanName()) {
      steps.add(aoh.getRescanAfterRevertBeanName());
    } else if (null == aoh.getMountAfterRevertBeanName()) {
      LogUtil.jobLog(logger, "Application mount and rescan after production volume revert not automated.");
    }

    // The application restore comes last, after the volumes are online again.
    if (null != aoh.getRestoreAfterRevertBeanName()) {
      steps.add(aoh.getRestoreAfterRevertBeanName());
    } else {
      LogUtil
          .jobLogWarn(
              logger,
              "Application restore after production volume revert not automated. User is expected to manually restore the application to use the data that was on the volume(s) that were reverted.");
    } // if.else

    return steps;
  }

  @Override
  public List<String> addCleanupSteps() {
    Options options = OptionsContext.get(getJobsessionContext());
    ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(options
        .getApplicationType());
    // Stays null unless both flags are true; a null list means no cleanup steps run.
    List<String> steps = null;
    HypervisorJobContext vnajc = getRecoveryJobContext();

    // Set on every call, whether or not any cleanup steps are returned.
    vnajc.setNeedsRevertCleanup(true);

    if (vnajc.isAutoCleanup() && vnajc.isRevertConditionsVerified()) {

      // If cleanup is enabled automatically, then restore the production volume to its original state

      steps = new ArrayList<String>();

      LogUtil
          .jobLog(logger,
              "Executing cleanup steps to re-map and mount any production storage that was un-mapped and dismounted.");

      // Repeats the remap and remount part of addSteps without the volume restore or the rescan
      // after the revert, so production storage returns to the state it was in before the un-map.
      steps.add("prodMapLunStep");
      steps.add("prodlocateLunStep");
      steps.add("prodmountVmfsDatastoreStep");
      steps.add("prodmountVmdkStep");

      if (null != aoh.getMountAfterRevertBeanName()) {
        steps.add(aoh.getMountAfterRevertBeanName());
      }

      if (null != aoh.getRestoreAfterRevertBeanName()) {
        steps.add(aoh.getRestoreAfterRevertBeanName());
      }


    } // if

    return steps;

  }

  /**
   * Each outcome maps to its own revert-volume session result message; the two cleanup messages
   * belong to the failed-then-auto-cleaned path.
   */
  @Override
  public LogMessages getJobResultBeforeExecution() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOL;
  }

  @Override
  public LogMessages getJobResultAfterFailedExecution() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOL_FAILED;
  }

  @Override
  public LogMessages getJobResultAfterSuccessExecution() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOL_COMPLETE;
  }

  @Override
  public LogMessages getJobResultAfterStoppedExecution() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOL_STOPPED;
  }

  @Override
  public LogMessages getJobResultAfterCancelledExecution() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOL_CANCELLED;
  }

  @Override
  public LogMessages getJobResultBeforeCleanup() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOLFAILED_AUTOCLEAN;
  }

  @Override
  public LogMessages getJobResultAfterCleanup() {
    return LogMessages.INFO_SESSION_RESULT_RA_REVERTVOLFAILED_AUTOCLEANED;
  }

  @Override
  public void logStartSummary() {
  }

  @Override
  public void logEndSummary() {
  }

  /**
   * No follow-up task is scheduled after a failure, and none after success either.
   */
  @Override
  public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
    return null;
  }

  @Override
  public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
    return null;
  }

  @Override
  public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
    HypervisorJobContext vnajc = getRecoveryJobContext();
    JobsessionContext jc = getJobsessionContext();
    StorageContext sc = StorageContext.get(jc);
    Set<JobAction> jobActions = new HashSet<JobAction>();

    // Outcomes by case: conditions not verified with auto-cleanup and the revert option gives
    // null. Not verified otherwise gives cancel, plus possibly make permanent. Verified without
    // auto-cleanup gives cancel only. Verified with auto-cleanup gives null.
    if (!vnajc.isRevertConditionsVerified()) {
      // When it comes to make permanent and revert, only make permanent should be available if
      // splitting or cloning is supported.

      if (vnajc.isAutoCleanup() && vnajc.isRevertOptEnabled()) {
        // No actions in a failure case if cleanup was automatically done.
        jobActions = null;
        return jobActions;
      }

      jobActions.add(ApplicationJobAction.cancelRA(jc));

      // Make permanent is offered only if the user asked for it and the storage supports a volume
      // split or the VMDK list is non-empty.
      if (getRecoveryJobContext().isMakePermanentUser()
          && (getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc)
          || !getRecoveryJobContext().getVmdks().isEmpty())) {
        // Make Permanent action should only be done if the Make permanent option was selected by the
        // user through the API,
        // It should also only be enabled if IR is supported by the storage device.
        // -- check VMDKs list for non-empty value then make permanent is available,
        // indicating cloning is being used instead of flexvol.
        jobActions.add(ApplicationJobAction.irRA(jc));
      }


    } // if

    else {
      if (!vnajc.isAutoCleanup()) {
        jobActions.add(ApplicationJobAction.cancelRA(jc));
      } // if
      else {
        jobActions = null;
      } // if..else
    } // if..else

    return jobActions;
  }

  @Override
  public Set<JobAction> getSuccessActions() {
    // No actions are offered after a successful revert.
    return null;
  }

}
