/*
 * Starts an IA LUN by listing steps in a fixed order: wait for the session, load catalog data,
 * load storage data, create the snapshot clone, then map the LUN. A volume split is added only
 * when make-permanent is enabled. The same flag picks the post-script state, IA_PERMANENT or IA.
 * With auto cleanup on, a failure runs the destroy step borrowed from IALunEndChunkExecutor,
 * reports the AUTOCLEAN messages around it, and offers no failure actions. Success actions depend
 * on whether make-permanent is user-driven or disabled.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype bean looked up by the name with lower-case "lun".
 */
@Component("IAlunRecoveryChunkExecutor")
@Scope("prototype")
public class IALunRecoveryChunkExecutor extends StorageStepChunkExecutor {
 private static final Logger logger = LoggerFactory.getLogger(IALunRecoveryChunkExecutor.class);

 /**
  * This reads the same flag as addSteps, so the IA_PERMANENT state always goes with a list that
  * contains the split step.
  */
 public String getPostScriptState() {
  StorageJobContext rjc = getRecoveryJobContext();
  if (rjc.isMakePermanentEnabled()) {
   return "IA_PERMANENT";
  }
  return "IA"; // default
 }

 /**
  * With make-permanent enabled the list has six steps, ending in splitCLoneVolumeStep. Otherwise
  * it has five, ending in mapLunStep. Every step is listed even when the job is resuming.
  */
 public List<String> addSteps() {
  StorageJobContext jc = getRecoveryJobContext();

  List<String> steps = new ArrayList<>();
  steps.add("waitForSessionStep");
  steps.add("loadCatalogDataStep");
  steps.add("loadStorageDataStep");
  steps.add("createSnapshotCloneStep");
  steps.add("mapLunStep");

  if (jc.isMakePermanentEnabled()) {
   steps.add("splitCLoneVolumeStep");
  }

  return steps;
 }

 /**
  * Reusing the static list keeps cleanup after a failed start the same as an explicit end, namely
  * destroySnapshotCloneStep. Without auto cleanup there are no cleanup steps.
  */
 public List<String> addCleanupSteps() {
  StorageJobContext jc = getRecoveryJobContext();
  if (jc.isAutoCleanup())
   return IALunEndChunkExecutor._addSteps();
  return null;
 }

 @Override
 public LogMessages getJobResultBeforeExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_START;
 }

 @Override
 public LogMessages getJobResultAfterFailedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_STARTFAILED;
 }

 @Override
 public LogMessages getJobResultAfterSuccessExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_STARTED;
 }

 @Override
 public LogMessages getJobResultAfterStoppedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_STARTSTOPPED;
 }

 @Override
 public LogMessages getJobResultAfterCancelledExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_CANCELLED;
 }

 /**
  * These two messages are the only non-null cleanup messages among the LUN executors, matching the
  * only non-null addCleanupSteps.
  */
 @Override
 public LogMessages getJobResultBeforeCleanup() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_STARTFAILED_AUTOCLEAN;
 }

 @Override
 public LogMessages getJobResultAfterCleanup() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_STARTFAILED_AUTOCLEANED;
 }

 public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
  return null;
 }

 public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
  return null;
 }

 /**
  * With auto cleanup on, the method returns null rather than an empty set. Otherwise it returns
  * startIALun and cancelIALun whatever the reason.
  */
 public Set<JobAction> getFailedActions(RecoveryJobException.Reason r) {
  StorageJobContext jc = getRecoveryJobContext();
  if (getRecoveryJobContext().isAutoCleanup()) {
   return null;
  }
  Set<JobAction> jobActions = new HashSet<>();
  jobActions.add(StorageJobAction.startIALun(jc));
  jobActions.add(StorageJobAction.cancelIALun(jc));
  return jobActions;
 }

 /**
  * If make-permanent is user-driven, IRIALun is added only when the StorageContext from the job
  * session supports volume splits, and then endIALun and endSession are added. For example, a user
  * mode without split support gives endIALun and endSession. If make-permanent is disabled, it
  * also gives those two. Any other mode returns an empty set, not null.
  */
 public Set<JobAction> getSuccessActions() {
  StorageJobContext jc = getRecoveryJobContext();
  Set<JobAction> jobActions = new HashSet<>();
  if (getRecoveryJobContext().isMakePermanentUser()) {
   StorageContext sc = StorageContext.get(getJobsessionContext());

   if (getRecoveryJobContext().isVolumeSplitSupported(sc))
    jobActions.add(StorageJobAction.IRIALun(jc));
   jobActions.add(StorageJobAction.endIALun(jc));
   jobActions.add(StorageJobAction.endSession(jc));
  } else if (getRecoveryJobContext().isMakePermanentDisabled()) {
   jobActions.add(StorageJobAction.endIALun(jc));
   jobActions.add(StorageJobAction.endSession(jc));
  }
  return jobActions;
 }
}
