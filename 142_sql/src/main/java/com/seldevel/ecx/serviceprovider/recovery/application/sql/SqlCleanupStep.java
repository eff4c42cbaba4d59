/*
 * Runs a recovery job step that removes SQL restore leftovers from application hosts and their
 * cluster hosts. run first checks whether any host still holds cleanup metadata on a VM that is
 * present. If so, it builds one Cleanup task per such host, runs them together through
 * Util.runAsync and reports how many succeeded. Each task parses its host's JSON cleanup metadata
 * entries and passes them one by one to Sql.cleanup. The job's copy-database flag chooses between
 * the copy and plain variants of every message, and the fields set at the start of run are shared
 * by all tasks.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which matters because run keeps per-job
 * state in fields.
 */
@Component("RECOVERY_APPLICATION_SqlCleanupStep")
@Scope("prototype")
public class SqlCleanupStep extends ApplicationJobStep {

  @Autowired
  @Qualifier("appIntegrationProviderVss")
  private AppIntegrationProvider appProviderVss;

  /**
   * Created in run only when cleanup is needed; the Cleanup tasks read it, so they run only after
   * it is set.
   */
  private Sql                    sql;

  /**
   * Job context handed to run; it is null before run, hence the null checks in getStepID.
   */
  private HypervisorJobContext vnajc;
  private EnumMessageSource      messageSource;
  private VMwareContext          vc;
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

  /**
   * Picks the step id from the copy-database flag, falling back to the plain cleanup id while no
   * job context is set.
   */
  public LogMessages getStepID() {
    if(null!=vnajc && vnajc.isCopydatabase()) {
      return LogMessages.INFO_STEP_SQLCOPYCLEANUP;
    }
    return LogMessages.INFO_STEP_SQLCLEANUP;
  }

  /**
   * Cleans one host by parsing each stored JSON string into a CleanupMetadata and passing it to
   * Sql.cleanup with a callback that reports job cancellation. Any false result or exception posts
   * an error naming the host and returns false; only full success clears the host's metadata and
   * returns true.
   */
  private boolean cleanup(AppHost host) {
    boolean isSuccess = false;
    try {
      CallBack callBack = new CallBack();

      // isSuccess holds only the latest entry's result, so isFailed remembers a failure from any
      // earlier entry; results false then true still fail the host.
      boolean isFailed = false;

      List<String> cleanupMetadatastrings = host.getCleanupMetadatas();
      for (String cleanupMetadatastring : cleanupMetadatastrings) {
        SqlRestoreInput.CleanupMetadata cleanupMetadata = Util.objectFromJsonString(
            cleanupMetadatastring, SqlRestoreInput.CleanupMetadata.class);

        isSuccess = sql.cleanup(host, cleanupMetadata, callBack);
        if (!isSuccess) {
          isFailed = true;
        }
      }

      if (!isSuccess || isFailed) {
        throw new Exception(
            messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
      }

      // Clearing only after every entry succeeded keeps the metadata on the host when any entry
      // fails.
      host.clearCleanupMetadata();
    } catch (Exception e) {
      isSuccess = false;
      if (null != vnajc && vnajc.isCopydatabase()) {
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
            LogMessages.ERROR_SQL_COPYCLEANUP, new Object[] {host.getName()});
      } else {
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
            LogMessages.ERROR_SQL_CLEANUP, new Object[] {host.getName()});
      }
    }

    return isSuccess;
  }

  /**
   * Runs all host tasks and returns how many succeeded; 3 tasks with 1 failure give 2. Failed host
   * names go into one comma-separated error, and unless best-effort cleanup is set any failure
   * ends in a CLEANUP_FAILED RecoveryJobException instead of a count.
   */
  private int cleanup(List<Cleanup> cleanups, Collection<Database> databases) {

    if (null != vnajc && vnajc.isCopydatabase()) {
      recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
          XSBEnv.getLogLocale(), LogMessages.INFO_SQL_COPYCLEANUP,
          new Object[] {SqlRestoreUtil.getDatabaseNewNames(databases)}));
    } else {
      recoveryStepStatusMsgMgr.LogStepProgressMessage(
          messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SQL_CLEANUP,
              new Object[] {SqlRestoreUtil.getDatabaseNewNames(databases)}));
    }

    // Results are read right after this call, so they are taken as final once it returns.
    Util.runAsync(cleanups);

    List<String> failedAppHosts = new ArrayList<String>();
    for (Cleanup cleanup : cleanups) {
      boolean isSuccess = cleanup.isSuccess();
      if (!isSuccess) {
        failedAppHosts.add(cleanup.getHost().getName());
      }
    }

    if (!failedAppHosts.isEmpty()) {
      if (null != vnajc && vnajc.isCopydatabase()) {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
            LogMessages.ERROR_SQL_COPYCLEANUP_HOSTS, new Object[] {
                Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()])) });

      } else {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
            LogMessages.ERROR_SQL_CLEANUP_HOSTS, new Object[] {
                Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()])) });
      }

      if (!vnajc.isBestEffortCleanup()) {
        throw new RecoveryJobException((RecoveryJobException.Reason.CLEANUP_FAILED));
      }
    }

    return (cleanups.size() - failedAppHosts.size());
  }

  /**
   * True as soon as any host or any of its cluster hosts has cleanup metadata and a VM that is not
   * missing. getCleanup applies the same test, so when this returns false no task would be built.
   */
  private boolean isCleanupNeeded(Collection<AppHost> hosts) {
    for (AppHost host : hosts) {

      if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {
        return true;
      }

      for (Host clusterHost : host.getClusterHosts(vnajc)) {
        // Cleanup metadata is read through AppHost, so every cluster host is expected to be one;
        // another Host type would throw ClassCastException.
        AppHost clusterAppHost = (AppHost) clusterHost;
        if (!clusterAppHost.getCleanupMetadatas().isEmpty()
            && !clusterAppHost.isVmMissing(vnajc, vc)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns a task only for a host with metadata whose VM is present, and null otherwise.
   */
  private Cleanup getCleanup(AppHost host) {
    Cleanup cleanup = null;

    if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {
      cleanup = new Cleanup(host);
    }

    return cleanup;
  }

  /**
   * Keys databases by URI so a database gathered for several hosts is kept once; a later entry
   * with the same URI replaces the earlier one.
   */
  private Map<String, Database> getDatabases(Collection<Database> databases) {
    Map<String, Database> map = new HashMap<String, Database>();
    for (Database database : databases) {
      map.put(database.getUri(), database);
    }

    return map;
  }

  /**
   * Sets the shared fields, groups the job's databases by host, and when cleanup is needed builds
   * tasks for each host and its cluster hosts, then reports the success count.
   */
  @Override
  public void run(JobsessionContext jc, HypervisorJobContext vnajc,
      RecoveryStatusUpdater statusUpdater) {

    this.vnajc = vnajc;

    this.messageSource = ApplicationMessageSourceContext.get(jc);
    this.vc = VMwareContext.get(jc);
    int objects = 0;
    this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
        getStepID(), statusUpdater, messageSource);

    try {
      Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc),
          DatabaseContext.get(jc));
      // When nothing needs cleanup no begin or end message is posted and the count stays 0, though
      // the finally block still runs.
      if (isCleanupNeeded(map.keySet())) {

        recoveryStepStatusMsgMgr.BeginStepStatusMessage();

        sql = new Sql(appProviderVss, VMwareContext.get(jc));

        List<Cleanup> cleanups = new ArrayList<Cleanup>();
        Map<String, Database> databases = new HashMap<String, Database>();

        for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
          AppHost host = entry.getKey();

          Cleanup cleanup = getCleanup(host);
          if (null != cleanup) {
            cleanups.add(cleanup);
            databases.putAll(getDatabases(entry.getValue()));
          }

          for (Host clusterHost : host.getClusterHosts(vnajc)) {
            cleanup = getCleanup((AppHost) clusterHost);
            if (null != cleanup) {
              cleanups.add(cleanup);
              // A cluster host's task brings in the databases listed for the host it belongs to,
              // since those are the only databases known for this entry.
              databases.putAll(getDatabases(entry.getValue()));
            }
          }
        }
        objects = cleanup(cleanups, databases.values());
        recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
      }
    } finally {
      // Runs on success, skip or exception; objects stays 0 when cleanup threw before returning a
      // count.
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
    }
  }

  /**
   * Runnable that records one host's cleanup result; isSuccess stays false until run has finished.
   */
  public class Cleanup implements Runnable {

    private AppHost host;
    private boolean isSuccess;

    public Cleanup(AppHost host) {
      this.host = host;
    }

    @Override
    public void run() {
      isSuccess = SqlCleanupStep.this.cleanup(host);
    }

    public AppHost getHost() {
      return host;
    }

    public boolean isSuccess() {
      return isSuccess;
    }
  }

  /**
   * Lets the SQL provider poll for job cancellation; status updates are ignored.
   */
  private class CallBack implements ApplicationCallBack {

    @Override
    public boolean isCancelled() {
      return SqlCleanupStep.this.vnajc.isCancelling();
    }

    @Override
    public void statusUpdate(ApplicationStatus status) {
      // do nothing
    }
  }
}
