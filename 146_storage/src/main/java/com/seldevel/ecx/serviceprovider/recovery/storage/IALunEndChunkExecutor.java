/*
 * Ends an IA LUN session by setting the shared StorageJobContext to ending and building an ordered
 * list of step names that always finishes with destroySnapshotCloneStep. The post-script state it
 * reports is the fixed value IA_END. If the job is resuming, auto-schedule cleanup and the catalog
 * and storage data loads run before the destroy step. A failure offers a single endIALun action.
 * Success offers no actions, and there are no cleanup steps, cleanup messages or follow-up tasks.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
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
 * The bean name spells "lun" in lower case, so lookups by name must use that exact spelling.
 * Prototype scope makes Spring create a new instance on each lookup.
 */
@Component("IAlunEndChunkExecutor")
@Scope("prototype")
public class IALunEndChunkExecutor extends StorageStepChunkExecutor {
 private static final Logger logger = LoggerFactory.getLogger(IALunEndChunkExecutor.class);

 public String getPostScriptState() {
  return "IA_END";
 }

 /**
  * IALunRecoveryChunkExecutor also calls this as its auto-cleanup step list, so both classes
  * destroy the clone with the same step. Each call returns a new list, so a caller can append to
  * it without changing another caller's list.
  */
 public static List<String> _addSteps() {
  List<String> steps = new ArrayList<>();
  steps.add("destroySnapshotCloneStep");
  return steps;
 }

 /**
  * The ending flag is set on the context as a side effect before any steps are listed. With
  * resuming true the result is autoScheduleCleanupStep, loadCatalogDataStep, loadStorageDataStep,
  * destroySnapshotCloneStep. Otherwise the result is only destroySnapshotCloneStep.
  */
 public List<String> addSteps() {
  StorageJobContext jc = getRecoveryJobContext();
  jc.setEnding(true);

  List<String> steps = new ArrayList<>();
  if (jc.isResuming()) {
   steps.add("autoScheduleCleanupStep");
   steps.add("loadCatalogDataStep");
   steps.add("loadStorageDataStep");
  }

  steps.addAll(_addSteps());
  return steps;
 }

 /**
  * Ending has no cleanup phase of its own, which is why both cleanup messages below are also null.
  */
 public List<String> addCleanupSteps() {
  return null;
 }

 @Override
 public LogMessages getJobResultBeforeExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_END;
 }

 @Override
 public LogMessages getJobResultAfterFailedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_ENDFAILED;
 }

 @Override
 public LogMessages getJobResultAfterSuccessExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_ENDED;
 }

 @Override
 public LogMessages getJobResultAfterStoppedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_ENDSTOPPED;
 }

 @Override
 public LogMessages getJobResultAfterCancelledExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_LUN_CANCELLED;
 }

 @Override
 public LogMessages getJobResultBeforeCleanup() {
  return null;
 }

 @Override
 public LogMessages getJobResultAfterCleanup() {
  return null;
 }

 public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
  return null;
 }

 public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
  return null;
 }

 /**
  * The failure reason is ignored, so every failure yields the same one-element set.
  */
 public Set<JobAction> getFailedActions(RecoveryJobException.Reason r) {
  StorageJobContext jc = getRecoveryJobContext();
  Set<JobAction> jobActions = new HashSet<>();

  jobActions.add(StorageJobAction.endIALun(jc));

  return jobActions;
 }

 public Set<JobAction> getSuccessActions() {
  return null;
 }

}
