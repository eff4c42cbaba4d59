/*
 * Job step that finds application hosts, and their cluster hosts, that are flagged for a rescan
 * and whose VM is not reported missing, rescans each of them remotely in parallel and reports how
 * many succeeded. run first checks with isRescanNeeded, then builds one Rescan task per qualifying
 * host, hands the tasks to Util.runAsync and counts the successful outputs. Each task calls back
 * into the step's private rescan(AppHost), which uses the step's executor wrapper and message
 * manager. Those fields must therefore be set in run before any task starts.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-run fields below are not shared
 * between separately obtained instances.
 */
@Component("RECOVERY_APPLICATION_OracleRescanStep")
@Scope("prototype")
public class OracleRescanStep
  extends ApplicationJobStep
{
  @Autowired
  private RemoteExecutorFactory remoteExecutorFactory;
  /**
   * Created in run only when a rescan is needed; the Rescan tasks rely on it being set by then.
   */
  private OracleRemoteExecutor oracle;
  private HypervisorJobContext vnajc;
  private EnumMessageSource messageSource;
  private VMwareContext vc;
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
  
  public LogMessages getStepID()
  {
    return LogMessages.INFO_STEP_ORACLERESCAN;
  }
  
  /**
   * Failures, including a null or unsuccessful reply, are caught and posted as an error naming the
   * host rather than thrown, so one bad host does not stop the others. The host is marked
   * rescanned only on success. The returned output is null if an exception came before a reply, or
   * may be a reply whose flag is false.
   */
  private OracleRemoteExecutor.RescanOutput rescan(AppHost host)
  {
    OracleRemoteExecutor.RescanOutput output = null;
    try
    {
      OracleRemoteExecutor.RescanInput input = new OracleRemoteExecutor.RescanInput();
      CallBack callBack = new CallBack();
      output = this.oracle.rescan(host, input, callBack);
      if ((output == null) || (!output.isSuccess())) {
        throw new Exception(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
      }
      host.setRescanned();
    }
    catch (Exception e)
    {
      this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ORACLE_RESCAN, new Object[] { host.getName() });
    }
    return output;
  }
  
  // Runs all rescans in parallel and returns the number that succeeded
  private int rescan(List<Rescan> rescans)
  {
    List<String> hostNames = new ArrayList();
    for (Rescan rescan : rescans) {
      hostNames.add(rescan.getHost().getName());
    }
    // Logs one progress line listing every host name before any task starts.
    this.recoveryStepStatusMsgMgr.LogStepProgressMessage(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ORACLE_RESCAN, new Object[] { Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()])) }));
    Util.runAsync(rescans);
    // Outputs are read as soon as Util.runAsync returns, so this count depends on every task
    // having finished by then. For example, with three tasks where one reply reports failure and
    // one threw, the result is 1.
    int success = 0;
    for (Rescan rescan : rescans)
    {
      OracleRemoteExecutor.RescanOutput output = rescan.getOutput();
      if ((output != null) && (output.isSuccess())) {
        success++;
      }
    }
    return success;
  }
  
  /**
   * Applies the same test as the loop in run to each host and its cluster hosts, and stops at the
   * first match. The two tests must stay in step, or the step could begin with no tasks or skip
   * hosts that need a rescan.
   */
  private boolean isRescanNeeded(Collection<AppHost> hosts)
  {
    for (AppHost host : hosts)
    {
      if ((host.isRescanNeeded()) && (!host.isVmMissing(this.vnajc, this.vc))) {
        return true;
      }
      for (Host clusterHost : host.getClusterHosts(this.vnajc))
      {
        // Cluster hosts come back as Host and are cast to AppHost to reach the rescan flag.
        AppHost clusterAppHost = (AppHost)clusterHost;
        if ((clusterAppHost.isRescanNeeded()) && (!clusterAppHost.isVmMissing(this.vnajc, this.vc))) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
  {
    this.vnajc = vnajc;
    this.messageSource = ApplicationMessageSourceContext.get(jc);
    this.vc = VMwareContext.get(jc);
    this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, this.messageSource);
    // Stays 0 when no rescan is needed, so the finally call then reports zero objects.
    int objects = 0;
    try
    {
      Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
      if (isRescanNeeded(map.keySet()))
      {
        // Begin and End messages are sent only when rescans run; the finally call is made in every
        // case, including when an exception escapes.
        this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
        List<Rescan> rescans = new ArrayList();
        this.oracle = new OracleRemoteExecutor(this.remoteExecutorFactory);
        for (AppHost host : map.keySet())
        {
          if ((host.isRescanNeeded()) && (!host.isVmMissing(this.vnajc, this.vc))) {
            rescans.add(new Rescan(host));
          }
          for (Host clusterHost : host.getClusterHosts(this.vnajc))
          {
            AppHost clusterAppHost = (AppHost)clusterHost;
            if ((clusterAppHost.isRescanNeeded()) && (!clusterAppHost.isVmMissing(this.vnajc, this.vc))) {
              rescans.add(new Rescan(clusterAppHost));
            }
          }
        }
        objects = rescan(rescans);
        this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
      }
    }
    finally
    {
      this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
    }
  }
  
  /**
   * Non-static so run can call the enclosing step's rescan; output is written by the task and read
   * by the step after runAsync.
   */
  public class Rescan
    implements Runnable
  {
    private AppHost host;
    private OracleRemoteExecutor.RescanOutput output;
    
    public Rescan(AppHost host)
    {
      this.host = host;
    }
    
    @Override
    public void run()
    {
      this.output = OracleRescanStep.this.rescan(this.host);
    }
    
    public AppHost getHost()
    {
      return this.host;
    }
    
    public OracleRemoteExecutor.RescanOutput getOutput()
    {
      return this.output;
    }
  }
  
  /**
   * Lets the remote execution observe job cancellation by reporting cancelled while the job
   * context is cancelling; status updates are ignored.
   */
  private class CallBack
    extends ApplicationCallBack
  {
    private CallBack() {}
    
    public boolean isCancelled()
    {
      return OracleRescanStep.this.vnajc.isCancelling();
    }
    
    public void statusUpdate(RemoteExecutionStatus status) {}
  }
}
