/*
 * Rescan step run before a revert. run stores the job context, creates the status-message manager
 * and passes the RESCAN_BEFOREREVERT operation to a new OsVolumeHandler, which carries out the
 * volume work. The class also has a per-host rescan path: each Rescan runnable calls
 * rescan(AppHost), the list form of rescan runs them through Util.runAsync and counts successful
 * results, and isRescanNeeded walks hosts and their cluster hosts. Those helpers depend on vnajc,
 * messageSource and recoveryStepStatusMsgMgr, which are set only in run.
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
 * Rescan for pre-revert recovery process.
 */
@Component("RECOVERY_APPLICATION_SaphanaRescanBeforeRevertStep")
@Scope("prototype")
public class SaphanaRescanBeforeRevertStep extends ApplicationJobStep {

  private static final Logger logger = LoggerFactory.getLogger(SaphanaRescanBeforeRevertStep.class);

  /**
   * Spring-injected factory, handed to the OsVolumeHandler built in run.
   */
  @Autowired
  private RemoteExecutorFactory remoteExecutorFactory;

  /**
   * Executor that rescan(AppHost) calls for each host.
   */
  private SaphanaRemoteExecutor remoteExecutor;

  /**
   * Assigned in run and read by CallBack and isRescanNeeded, so those work only after run.
   */
  private HypervisorJobContext vnajc;

  private EnumMessageSource messageSource;
  /**
   * Created in run; used for the progress line and for per-host error messages.
   */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;


  /**
   * Step identifier given to the status-message manager.
   */
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SAPHANARESCAN_BEFORE_REVERT;
  }

  /**
   * Returns the executor output, or null if the executor call threw. A failed result is converted
   * to an exception so it shares the catch with thrown errors. setRescanned runs only on success.
   * Failures are posted as error messages naming the host and are not rethrown to the caller.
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
   * Posts one progress message listing all host names, runs the tasks, then counts non-null
   * successful outputs. Example: with four hosts where two succeed, one returns a failed result
   * and one throws, the count is 2. An empty list gives 0.
   */
  private int rescan(List<Rescan> rescans) {
    List<String> hostNames = new ArrayList<String>();
    for (Rescan rescan : rescans) {
      hostNames.add(rescan.getHost().getName());
    }
    recoveryStepStatusMsgMgr.LogStepProgressMessage(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_RESCAN,
        new Object[]{Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))}));
    // Each output is read only after this returns. A task that has not set its output still reads
    // as null and is not counted.
    Util.runAsync(rescans);
    int success = 0;
    for (Rescan rescan : rescans) {
      SaphanaRemoteExecutor.RescanOutput output = rescan.getOutput();
      // A null output comes from a host whose executor call threw.
      if (output != null)
        if (output.isSuccess()) {
          success++;
        }
    }
    return success;
  }

  /**
   * Stops at the first host, or cluster host of a host, needing a rescan. Returns false for an
   * empty collection or when no host needs one. Cluster hosts are fetched through vnajc and cast
   * to AppHost, so a different Host type makes the cast throw.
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
		
    // Step-name-prefixed job-log line written before the handler runs.
    LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + ": Checking for production volumes(s) to rescan that were un-mapped before production volume revert.");
    OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);
    volumeHandler.execute(OsVolumeHandler.STEPOPERATION.RESCAN_BEFOREREVERT, jc, vnajc, statusUpdater);
  }

  /**
   * Executor callback: cancellation follows the job context, and status updates are ignored.
   */
  private class CallBack extends ApplicationCallBack {

    public boolean isCancelled() {
      // Evaluated on each call, so a cancel issued mid-rescan reaches the executor.
      return vnajc.isCancelling();
    }

    /**
     * Executor status updates are discarded.
     */
    public void statusUpdate(RemoteExecutionStatus status) {
    }

  }

  /**
   * Per-host task for Util.runAsync. It stores the result of the enclosing step's rescan(AppHost)
   * for rescan(List) to collect afterward.
   */
  public class Rescan implements Runnable {

    private AppHost host;
    private SaphanaRemoteExecutor.RescanOutput output;

    public Rescan(AppHost host) {
      this.host = host;
    }

    @Override
    public void run() {
      // Output remains null before this runs or when rescan(AppHost) returns null.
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
