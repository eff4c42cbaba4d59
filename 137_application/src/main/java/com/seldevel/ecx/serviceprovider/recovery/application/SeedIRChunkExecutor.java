package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The SeedIRChunkExecutor class implements the task names and actions that are different from
 * the Recover Application Make Permanent steps for Recover Application Make Permanent case.
 * 
 * These classes just hold information that the UI needs, this is all the information contained in
 * this class.
 * 
 * 
 */
@Component("RECOVERY_APPLICATION_SEEDIRChunkExecutor")
@Scope("prototype")
public class SeedIRChunkExecutor extends RAIRChunkExecutor {


  @Override
  public LogMessages getJobResultBeforeExecution() {
    return LogMessages.INFO_SESSION_RESULT_SEED_IR;
  } // getJobResultBeforeExecution

  @Override
  public LogMessages getJobResultAfterFailedExecution() {
    return LogMessages.INFO_SESSION_RESULT_SEED_IR_FAILED;
  }

  @Override
  public LogMessages getJobResultAfterSuccessExecution() {
    return LogMessages.INFO_SESSION_RESULT_SEED_IR_COMPLETE;
  }

  @Override
  public LogMessages getJobResultAfterStoppedExecution() {
    return LogMessages.INFO_SESSION_RESULT_SEED_IR_STOPPED;
  }

  /**
   * Seed make permanent has no cleanup phase messages.
   */
  @Override
  public LogMessages getJobResultBeforeCleanup() {
    return null;
  }

  @Override
  public LogMessages getJobResultAfterCleanup() {
    return null;
  }

  /**
   * No follow-up task is scheduled after seed make permanent, whatever the outcome.
   */
  @Override
  public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
    return null;
  }

  @Override
  public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
    return null;
  }

  /**
   * Every failure reason offers the same two actions, cancel and make permanent, so the user can
   * try make permanent again or cancel the seed.
   */
  @Override
  public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
    JobsessionContext jc = getJobsessionContext();
    Set<JobAction> jobActions = null;
    jobActions = new HashSet<JobAction>();
    jobActions.add(ApplicationJobAction.cancelSeed(jc));
    jobActions.add(ApplicationJobAction.irSeed(jc));
    return jobActions;
  }

  @Override
  public Set<JobAction> getSuccessActions() {
    return null;
  }

} // SeedIRChunkExecutor
