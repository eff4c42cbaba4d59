/*
 * Rescan step run after a revert. run saves the job context, builds the status-message manager and
 * hands the RESCAN_AFTERREVERT operation to a new OsVolumeHandler, which does the volume work. The
 * class also holds a per-host rescan path: Rescan runnables wrap rescan(AppHost), the list form of
 * rescan runs them through Util.runAsync and counts successes, and isRescanNeeded checks hosts and
 * their cluster hosts. These helpers read vnajc, messageSource and recoveryStepStatusMsgMgr, which
 * only run assigns, so run must come first.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Rescan for post-revert recovery process.
 */
@Component("RECOVERY_APPLICATION_SaphanaRescanAfterRevertStep")
@Scope("prototype")
public class SaphanaRescanAfterRevertStep extends ApplicationJobStep {

  private static final Logger logger = LoggerFactory.getLogger(SaphanaRescanAfterRevertStep.class);

  /**
   * Injected by Spring and passed to each OsVolumeHandler that run creates.
   */
  @Autowired
  private RemoteExecutorFactory remoteExecutorFactory;

  /**
   * Executor that rescan(AppHost) calls once per host.
   */
  private SaphanaRemoteExecutor remoteExecutor;

  /**
   * Job context saved by run; CallBack and isRescanNeeded read it, so they only work after run.
   */
  private HypervisorJobContext vnajc;

  private EnumMessageSource messageSource;
  /**
   * Built in run; logs progress and posts per-host rescan errors.
   */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;


  /**
   * Identifies this step to the status-message manager built in run.
   */
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SAPHANARESCAN_AFTER_REVERT;
  }

  /**
   * Returns the executor's output, or null when the executor call itself threw. A result whose
   * isSuccess is false is turned into an exception so both kinds of failure reach the same catch.
   * Only a successful result marks the host rescanned. Errors are posted through the status
   * manager and are not rethrown.
   */
  private SaphanaRemoteExecutor.RescanOutput rescan(AppHost host) {
    SaphanaRemoteExecutor.RescanOutput output = null;
    try {
      SaphanaRemoteExecutor.RescanInput input = new SaphanaRemoteExecutor.RescanInput();
      CallBack callBack = new CallBack();
      output = this.remoteExecutor.rescan(host, input, callBack);
      if (!output.isSuccess()) {
        throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
      }
      host.setRescanned();
    } catch (Exception e) {
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
          LogMessages.ERROR_SAPHANA_RESCAN, new Object[]{host.getName()});
    }
    return output;
  }

  /**
   * Logs one progress line naming every host, runs the Rescan tasks, then counts outputs that are
   * non-null and successful. Example: three hosts where one executor call throws, one returns a
   * failed result and one succeeds gives 1. An empty list returns 0.
   */
  private int rescan(List<Rescan> rescans) {
    List<String> hostNames = new ArrayList<String>();
    for (Rescan rescan : rescans) {
      hostNames.add(rescan.getHost().getName());
    }
    recoveryStepStatusMsgMgr.LogStepProgressMessage(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_RESCAN,
        new Object[]{Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))}));
    // Outputs are read only after this call returns. A Rescan whose run has not yet set its output
    // still reports null and counts as a failure.
    Util.runAsync(rescans);
    int success = 0;
    for (Rescan rescan : rescans) {
      SaphanaRemoteExecutor.RescanOutput output = rescan.getOutput();
      // Null means the host's executor call threw before any output existed.
      if (output != null)
        if (output.isSuccess()) {
          success++;
        }
    }
    return success;
  }

  /**
   * Returns true at the first host, or cluster host of a host, that reports a rescan is needed.
   * Returns false for an empty collection or when none do. Cluster hosts come from vnajc and are
   * cast, so each must be an AppHost or the cast throws ClassCastException.
   */
  private boolean isRescanNeeded(Collection<AppHost> hosts) {
    for (AppHost host : hosts) {
      if (host.isRescanNeeded()) return true;
      for (Host clusterHost : host.getClusterHosts(vnajc)) {
        AppHost clusterAppHost = (AppHost) clusterHost;
        if (clusterAppHost.isRescanNeeded()) return true;
      }
    }
    return false;
  }

  @Override
  public void run(JobsessionContext jc, HypervisorJobContext vnajc,
      RecoveryStatusUpdater statusUpdater) {
    this.vnajc = vnajc;
    messageSource = ApplicationMessageSourceContext.get(jc);
    recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
        getStepID(), statusUpdater, messageSource);
		
    // Job-log line prefixed with the step name, written before delegating.
    LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + ": Checking for production volumes(s) to rescan that were reverted and re-mapped.");
    OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);
    volumeHandler.execute(OsVolumeHandler.STEPOPERATION.RESCAN_AFTERREVERT, jc, vnajc, statusUpdater);
  }

  /**
   * Callback given to the remote executor. It reports cancellation from the job context and
   * ignores status updates.
   */
  private class CallBack extends ApplicationCallBack {

    public boolean isCancelled() {
      // Reads vnajc at call time, so a job cancelled during a rescan is seen by the executor.
      return vnajc.isCancelling();
    }

    /**
     * Progress updates from the executor are dropped.
     */
    public void statusUpdate(RemoteExecutionStatus status) {
    }

  }

  /**
   * Runnable that rescans one host and keeps its output for rescan(List) to read. As an inner
   * class it calls the enclosing step's rescan(AppHost) and shares that step's fields.
   */
  public class Rescan implements Runnable {

    private AppHost host;
    private SaphanaRemoteExecutor.RescanOutput output;

    public Rescan(AppHost host) {
      this.host = host;
    }

    @Override
    public void run() {
      // The output stays null until this assignment, and also when rescan(AppHost) returns null.
      output = rescan(host);
    }

    public AppHost getHost() {
      return host;
    }

    public SaphanaRemoteExecutor.RescanOutput getOutput() {
      return output;
    }

  }

}
