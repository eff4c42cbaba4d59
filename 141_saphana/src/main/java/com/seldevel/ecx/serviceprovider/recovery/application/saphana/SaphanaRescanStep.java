/*
 * Regular rescan step, without the revert-specific logging of the before and after steps. run
 * saves the job context, builds the status-message manager and delegates the RESCAN operation to a
 * new OsVolumeHandler. A per-host path also lives here: Rescan runnables call rescan(AppHost), the
 * list form runs them through Util.runAsync and counts successes, and isRescanNeeded inspects
 * hosts and cluster hosts. All of these read fields that only run assigns, so run must precede
 * them.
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
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Regular rescan recovery process.
 */

@Component("RECOVERY_APPLICATION_SaphanaRescanStep")
@Scope("prototype")
public class SaphanaRescanStep extends ApplicationJobStep {

  /**
   * Injected by Spring; each OsVolumeHandler made in run receives it.
   */
  @Autowired
  private RemoteExecutorFactory remoteExecutorFactory;

  /**
   * Executor invoked by rescan(AppHost) for a single host.
   */
  private SaphanaRemoteExecutor remoteExecutor;

  /**
   * Set by run; CallBack and isRescanNeeded depend on it, so they need run to have been called.
   */
  private HypervisorJobContext vnajc;

  private EnumMessageSource messageSource;
  /**
   * Made in run; logs progress and posts rescan errors per host.
   */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;


  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SAPHANARESCAN;
  }

  /**
   * Returns the executor output, or null when the call threw. A failed result is thrown as an
   * exception so it is handled like a thrown error. Only success marks the host rescanned. Errors
   * become posted messages and are not rethrown.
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
   * Logs the host list once, runs the tasks, then counts outputs that are present and successful.
   * Example: two hosts, one succeeding and one whose executor call throws, give 1. No hosts give
   * 0.
   */
  private int rescan(List<Rescan> rescans) {
    List<String> hostNames = new ArrayList<String>();
    for (Rescan rescan : rescans) {
      hostNames.add(rescan.getHost().getName());
    }
    recoveryStepStatusMsgMgr.LogStepProgressMessage(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_RESCAN,
        new Object[]{Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))}));
    // Outputs are collected only after this call returns. Any task whose output is still unset
    // reads as null and is not counted.
    Util.runAsync(rescans);
    int success = 0;
    for (Rescan rescan : rescans) {
      SaphanaRemoteExecutor.RescanOutput output = rescan.getOutput();
      // Null marks a host whose executor call threw.
      if (output != null)
        if (output.isSuccess()) {
          success++;
        }
    }
    return success;
  }

  /**
   * Returns true at the first host or cluster host needing a rescan, and false for an empty
   * collection or when none does. Every cluster host from vnajc must be an AppHost, or the cast
   * throws ClassCastException.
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

    OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);
    volumeHandler.execute(OsVolumeHandler.STEPOPERATION.RESCAN, jc, vnajc, statusUpdater);
  }

  /**
   * Callback passed to the executor. It reports job cancellation and ignores status.
   */
  private class CallBack extends ApplicationCallBack {

    public boolean isCancelled() {
      // Checked live against vnajc, so cancelling the job during a rescan is reported to the
      // executor.
      return vnajc.isCancelling();
    }

    public void statusUpdate(RemoteExecutionStatus status) {
    }

  }

  /**
   * Runnable holding one host and the output of the enclosing step's rescan(AppHost) for that
   * host, read later by rescan(List).
   */
  public class Rescan implements Runnable {

    private AppHost host;
    private SaphanaRemoteExecutor.RescanOutput output;

    public Rescan(AppHost host) {
      this.host = host;
    }

    @Override
    public void run() {
      // Output is null until this line runs, and stays null if rescan(AppHost) returns null.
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
