/*
 * Starts an IA volume by waiting for the session, loading catalog and storage data, creating the
 * snapshot clone and mounting the volume share, in that order. A split step is added only when
 * make-permanent is enabled, and the same flag picks the post-script state, IA_PERMANENT or IA.
 * With auto cleanup on, a failure reuses IAVolEndChunkExecutor's destroy step, uses the AUTOCLEAN
 * messages and returns no failure actions. Success actions depend on whether make-permanent is
 * user-driven or disabled.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype bean under the lower-case "vol" name.
 */
@Component("IAvolRecoveryChunkExecutor")
@Scope("prototype")
public class IAVolRecoveryChunkExecutor extends StorageStepChunkExecutor {

 /**
  * This uses the same flag as addSteps, which keeps the IA_PERMANENT state and the split step in
  * line.
  */
 public String getPostScriptState() {
  StorageJobContext rjc = getRecoveryJobContext();
  if (rjc.isMakePermanentEnabled()) {
   return "IA_PERMANENT";
  }
  return "IA";
 }

 /**
  * With make-permanent enabled there are six steps, ending in splitCLoneVolumeStep. Otherwise
  * there are five, ending in mountVolumeShareStep.
  */
 public List<String> addSteps() {
  StorageJobContext jc = getRecoveryJobContext();

  List<String> steps = new ArrayList<>();
  steps.add("waitForSessionStep");
  steps.add("loadCatalogDataStep");
  steps.add("loadStorageDataStep");
  steps.add("createSnapshotCloneStep");
  steps.add("mountVolumeShareStep");

  if (jc.isMakePermanentEnabled()) {
   steps.add("splitCLoneVolumeStep");
  }

  return steps;
 }

 /**
  * Auto cleanup gives the same destroySnapshotCloneStep list that the volume end executor runs.
  * Otherwise this returns null.
  */
 public List<String> addCleanupSteps() {
  StorageJobContext jc = getRecoveryJobContext();
  if (jc.isAutoCleanup())
   return IAVolEndChunkExecutor._addSteps();

  return null;
 }

 @Override
 public LogMessages getJobResultBeforeExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_START;
 }

 @Override
 public LogMessages getJobResultAfterFailedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED;
 }

 @Override
 public LogMessages getJobResultAfterSuccessExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_STARTED;
 }

 @Override
 public LogMessages getJobResultAfterStoppedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_STARTSTOPPED;
 }

 @Override
 public LogMessages getJobResultAfterCancelledExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
 }

 @Override
 public LogMessages getJobResultBeforeCleanup() {
  return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEAN;
 }

 @Override
 public LogMessages getJobResultAfterCleanup() {
  return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEANED;
 }

 public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
  return null;
 }

 public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
  return null;
 }

 /**
  * With auto cleanup on, the method returns null instead of an empty set. Otherwise it returns
  * startIAVol and cancelIAVol, whatever the reason.
  */
 public Set<JobAction> getFailedActions(RecoveryJobException.Reason r) {
  StorageJobContext jc = getRecoveryJobContext();
  if (getRecoveryJobContext().isAutoCleanup()) {
   return null;
  }
  Set<JobAction> jobActions = new HashSet<>();
  jobActions.add(StorageJobAction.startIAVol(jc));
  jobActions.add(StorageJobAction.cancelIAVol(jc));
  return jobActions;
 }

 /**
  * For a user-driven make-permanent, IRIAVol is added only if the job session's StorageContext
  * supports volume splits, followed by endIAVol and endSession. If make-permanent is disabled,
  * only the end pair is added. Any other mode gives an empty set, not null.
  */
 public Set<JobAction> getSuccessActions() {
  StorageJobContext jc = getRecoveryJobContext();
  Set<JobAction> jobActions = new HashSet<>();
  if (getRecoveryJobContext().isMakePermanentUser()) {
   StorageContext sc = StorageContext.get(getJobsessionContext());
   if (getRecoveryJobContext().isVolumeSplitSupported(sc))
    jobActions.add(StorageJobAction.IRIAVol(jc));
   jobActions.add(StorageJobAction.endIAVol(jc));
   jobActions.add(StorageJobAction.endSession(jc));
  } else if (getRecoveryJobContext().isMakePermanentDisabled()) {
   jobActions.add(StorageJobAction.endIAVol(jc));
   jobActions.add(StorageJobAction.endSession(jc));
  }
  return jobActions;
 }
}
