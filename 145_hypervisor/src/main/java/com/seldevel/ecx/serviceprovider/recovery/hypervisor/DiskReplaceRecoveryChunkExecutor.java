/*
 * Configures the job chunk that replaces a VM's disks. It supplies the session-result messages for
 * each outcome, the list of step names to run, the cleanup steps and the follow-up actions offered
 * after a failure. The step list covers loading data, cloning and mounting storage, replacing and
 * restoring disks, and power-on. The shared end steps from IVEndChunkExecutor are appended except
 * for one hypervisor type. Start and end summaries are chosen from the resume, failed and mode
 * flags of the recovery job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_DiskReplaceChunkExecutor")
@Scope("prototype")
public class DiskReplaceRecoveryChunkExecutor extends HypervisorStepChunkExecutor {
  private static final Logger logger = LoggerFactory.getLogger(DiskReplaceRecoveryChunkExecutor.class);

  @Override
  public LogMessages getJobResultBeforeExecution() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_START;
  }

  @Override
  public LogMessages getJobResultAfterFailedExecution() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED;
  }

  @Override
  public LogMessages getJobResultAfterSuccessExecution() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTED;
  }

  @Override
  public LogMessages getJobResultAfterStoppedExecution() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTSTOPPED;
  }

  @Override
  public LogMessages getJobResultAfterCancelledExecution() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
  }

  @Override
  public LogMessages getJobResultBeforeCleanup() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEAN;
  }

  @Override
  public LogMessages getJobResultAfterCleanup() {
    return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEANED;
  }

  @Override
  public String getPostScriptState() {
    return "IV_PRODUCTION";
  }

  @Override
  public List<String> addSteps() {
    // A fresh list on each call: the storage preparation names come first, then the disk
    // replacement, restore, attachment and power-on names.
    final List<String> steps = new ArrayList<String>();

    steps.add("waitForSessionStep");
    steps.add("RECOVERY_SCRIPT_PRE_RunExecutionStep");
    steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
    steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
    steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
    steps.add("RECOVERY_TSM_IVTEMP_CmdExecutionStep");
    steps.add("RECOVERY_HYPERVISOR_createSnapshotCloneStep");
    steps.add("RECOVERY_HYPERVISOR_mountNfsVolumeStep");
    steps.add("RECOVERY_HYPERVISOR_mountCifsVolumeStep");
    steps.add("RECOVERY_HYPERVISOR_mountNfsDatastoreStep");
    steps.add("RECOVERY_HYPERVISOR_mapLunStep");
    steps.add("RECOVERY_HYPERVISOR_locateLunStep");
    steps.add("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep");

    // The disk replacement group. It follows all the storage mount, map and locate names in the
    // list.
    steps.add("RECOVERY_HYPERVISOR_ReplaceVmDisksStep");
    steps.add("RECOVERY_HYPERVISOR_mountVmdkStep");

    steps.add("RECOVERY_HYPERVISOR_MountVmdkRestoreStep");
    steps.add("RECOVERY_HYPERVISOR_vmotionVmdkStep");
    steps.add("RECOVERY_HYPERVISOR_RestoreVmdkStep");

    steps.add("RECOVERY_HYPERVISOR_MountAttachmentStep");
    steps.add("RECOVERY_HYPERVISOR_powerOnVmStep");

    HypervisorJobContext rjc = getRecoveryJobContext();
    JobsessionContext jc = getJobsessionContext();

    // The end steps are added only when the type is known and is not "awsec2". A null type or
    // "awsec2" returns the list without them, and any other value, such as "vmware", appends them.
    if (rjc.getHypervisorType(jc) != null)
      if ((!(rjc.getHypervisorType(jc).equals("awsec2")))) {
        steps.addAll(IVEndChunkExecutor._addSteps());
    }
    return steps;
  }

  @Override
  public List<String> addCleanupSteps() {
    // Cleanup reuses the same end-step list that addSteps appends.
    return IVEndChunkExecutor._addSteps();
  }

  public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
    return null;
  }

  public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
    return null;
  }

  /**
   * Without auto cleanup, the method returns an empty set for NO_SOURCES and otherwise offers both
   * start and cancel actions. With auto cleanup, only CLEANUP_FAILED gets a set, holding cancel
   * alone; every other reason returns null.
   */
  @Override
  public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
    if (!getRecoveryJobContext().isAutoCleanup()) {
      Set<JobAction> jobActions = new HashSet<JobAction>();
      if (reason != RecoveryJobException.Reason.NO_SOURCES) {
        jobActions.add(HypervisorJobAction.startIV(getRecoveryJobContext()));
        jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));
      }
      return jobActions;
    }
    else {
      if (RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
        Set<JobAction> jobActions = new HashSet<JobAction>();
        jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));
        return jobActions;
      }
      return null;
    }
  }

  @Override
  public Set<JobAction> getSuccessActions() {
    return null;
  }

  @Override
  public void logStartSummary() {
    JobsessionContext jc = getJobsessionContext();
    HypervisorJobContext rjc = getRecoveryJobContext();
    if (rjc.isResuming())
      LogUtil.jobLogSummaryByName(logger, HypervisorMessage.get(LogMessages.SUMMARY_IV_RESUME, rjc.getHypervisorType(jc)));
    else
      LogUtil.jobLogSummaryByName(logger, HypervisorMessage.get(LogMessages.SUMMARY_IV_START, rjc.getHypervisorType(jc)));
  }

  @Override
  public void logEndSummary() {
    JobsessionContext jc = getJobsessionContext();
    HypervisorJobContext rjc = getRecoveryJobContext();
    // The end summary is logged when the job failed, or when it is in neither recovery nor clone
    // mode. A successful run in recovery mode logs nothing here.
    if (rjc.isFailed() || !(rjc.isRecoveryMode() || rjc.isCloneMode())) {
      logEndSummary(jc, rjc);
    }
  }

  /**
   * Counts the successes over all of the context's VMs. For example, 4 VMs with 3 successes
   * produce an end summary of 3 out of 4.
   */
  public static void logEndSummary(JobsessionContext jc, HypervisorJobContext rjc) {
    Collection<VM> vms = rjc.getVMs();
    int total = vms.size();
    int success = Util.getSuccessCount(rjc, vms);
    LogUtil.jobLogSummary(logger, HypervisorMessage.get(LogMessages.SUMMARY_IV_END, rjc.getHypervisorType(jc)), success, total);
  }
}
