/*
 * Runs the IR phase for an IA LUN, and its step list always ends with splitCLoneVolumeStep. The
 * post-script state it reports is the fixed value IA_PERMANENT. When the job is resuming, the
 * catalog and storage data loads come before the split. A failure offers cancelIALun and IRIALun
 * actions. Success offers nothing, and cleanup steps, cleanup messages and follow-up tasks are all
 * null.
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

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this lower-case "lun" bean name its own instance.
 */
@Component("IAlunIRChunkExecutor")
@Scope("prototype")
public class IALunIRChunkExecutor extends StorageStepChunkExecutor {

 public String getPostScriptState() {
  return "IA_PERMANENT";
 }

 /**
  * Unlike the end executor, this method does not set the ending flag. With resuming true it yields
  * loadCatalogDataStep, loadStorageDataStep, splitCLoneVolumeStep. Otherwise it yields only
  * splitCLoneVolumeStep.
  */
 public List<String> addSteps() {
  StorageJobContext jc = getRecoveryJobContext();

  List<String> steps = new ArrayList<>();
  if (jc.isResuming()) {
   steps.add("loadCatalogDataStep");
   steps.add("loadStorageDataStep");
  }

  steps.add("splitCLoneVolumeStep");

  return steps;
 }

 public List<String> addCleanupSteps() {
  return null;
 }

 @Override
 public LogMessages getJobResultBeforeExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_IR;
 }

 @Override
 public LogMessages getJobResultAfterFailedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
 }

 @Override
 public LogMessages getJobResultAfterSuccessExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_IR_COMPLETE;
 }

 @Override
 public LogMessages getJobResultAfterStoppedExecution() {
  return LogMessages.INFO_SESSION_RESULT_IA_IR_STOPPED;
 }

 /**
  * The cancel message is the LUN cancel constant also used by the LUN start and end executors, not
  * an IR-specific one.
  */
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
  * The reason is ignored, and the returned set always holds exactly these two actions.
  */
 public Set<JobAction> getFailedActions(RecoveryJobException.Reason r) {
  StorageJobContext jc = getRecoveryJobContext();
  Set<JobAction> jobActions = null;
  jobActions = new HashSet<>();

  jobActions.add(StorageJobAction.cancelIALun(jc));
  jobActions.add(StorageJobAction.IRIALun(jc));
  return jobActions;
 }

 public Set<JobAction> getSuccessActions() {
  return null;
 }

}
