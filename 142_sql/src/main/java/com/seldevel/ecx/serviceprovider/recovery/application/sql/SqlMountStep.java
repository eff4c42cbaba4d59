/*
 * Mounts the job's databases on their application hosts as one recovery step, with status posted
 * per host. run groups the databases by host, drops those whose dependency already failed, and
 * calls the private restore once per host. That restore writes temp files from stored blobs and
 * builds mount inputs. It then passes this step, as the SqlRestorer, to SqlRestoreUtil.restore.
 * The public restore(AppHost, SqlRestoreInput) runs sql.restore with a CallBack that forwards
 * progress and cancellation. The jc, vnajc, messageSource, recoveryStepStatusMsgMgr and sql fields
 * are only set in run, so run must come first.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.TempFolder;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the per-run fields below are not shared
 * between jobs.
 */
@Component("RECOVERY_APPLICATION_SqlMountStep")
@Scope("prototype")
public class SqlMountStep extends ApplicationJobStep implements SqlRestoreUtil.SqlRestorer {

  private static final Logger logger = LoggerFactory.getLogger(SqlMountStep.class);

  @Autowired
  @Qualifier("appIntegrationProviderVss")
  private AppIntegrationProvider appProviderVss;

  /**
   * Built anew on each run that is not stand-alone IA; getSql returns null before that.
   */
  private Sql sql;

  @Autowired
  private BlobDAO blobDAO;

  private JobsessionContext jc;
  private HypervisorJobContext vnajc;
  private EnumMessageSource messageSource;

  /**
   * Created in run only after the stand-alone IA check, so it stays null when run returns early.
   */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SQLMOUNT;
  }

  /**
   * Synchronized so that status posts from restore and from CallBack progress updates run one at a
   * time on this step.
   */
  private synchronized void setStatus(String name, int progress) {
    // The host name is put into a localized sub-step message; progress 100 marks done and -100
    // marks failure.
    String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SQL_MOUNT_STATUS, new Object[] {name});
    recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);

  }

  @Override
  public RestoreResult restore(AppHost host, SqlRestoreInput input) {
    // Starts as null so both catch blocks can pass it to getFailedDatabaseNames even when
    // sql.restore threw before assigning it.
    RestoreResult output = null;
    try {
      CallBack callBack = new CallBack(host.getName());
      // sql.restore takes a list of hosts, so the single host is wrapped in a one-element list.
      List<AppHost> hosts = new ArrayList<AppHost>(1);
      hosts.add(host);

      output = sql.restore(hosts, input, callBack);
      // Cleanup metadata is recorded before the success checks, so a failed mount still leaves
      // what is needed to undo it.
      if (null != output && output.getCleanupmetadata() != null) {
        host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupmetadata()));
      }

      // A null result or an overall failure is turned into an XSBException, which the catch below
      // reports.
      if (null == output || !output.isIsSuccess()) {
        String errorMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS);
        throw new XSBException(errorMsg);
      }

      // Even when the overall call succeeded, any single failed database makes the whole host
      // count as failed.
      if (SqlRestoreUtil.isFailedDatabase(output)) {
        String errorMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS);
        throw new XSBException(errorMsg);
      }

      setStatus(host.getName(), 100);
    } catch (XSBException e) {
      // Failures are reported with the host and failed database names rather than rethrown, so the
      // caller only sees the returned output.
      setStatus(host.getName(), -100);
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_SQL_MOUNT,
                                                                  new Object[] {host.getName(), SqlRestoreUtil.getFailedDatabaseNames(input, output)});
    } catch (Exception e) {
      // Any other exception gets the same -100 status and error message as an XSBException, after
      // the stack trace is printed.
      e.printStackTrace();
      setStatus(host.getName(), -100);
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_SQL_MOUNT,
                                                                  new Object[] {host.getName(), SqlRestoreUtil.getFailedDatabaseNames(input, output)});

    }

    // Returns null if sql.restore threw or returned null; otherwise returns its result, whether or
    // not it succeeded.
    return output;
  }


  @Override
  public Sql getSql() {
    return sql;
  }

  /**
   * Ties progress updates to one host name and takes cancellation from the job context, so a
   * cancelling job can stop the restore.
   */
  private class CallBack implements ApplicationCallBack {
    private String name;

    public CallBack(String name) {
      this.name = name;
    }

    public boolean isCancelled() {
      return vnajc.isCancelling();
    }

    public void statusUpdate(ApplicationStatus status) {
      setStatus(name, status.getPercent());
    }

  }

  // Restore the list of databases to the AppHost
  private int restore(AppHost host, List<Database> databases) {
    // Logs the names of every database about to be mounted on this host before any work starts.
    recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SQL_MOUNT,
                                                                             new Object[] {SqlRestoreUtil.getDatabaseNames(databases)}));

    // The target host comes first, then its cluster peers; each peer must be an AppHost, or the
    // cast throws ClassCastException.
    List<AppHost> hosts = new ArrayList<>();
    hosts.add(host);
    for (Host clusterHost : host.getClusterHosts(vnajc)) {
      hosts.add((AppHost) clusterHost);
    }

    TempFolder tempFolder = null;
    try {
      // The temp folder is keyed by the session id, and the database blobs are written into it for
      // the mount inputs to use.
      tempFolder = new TempFolder(vnajc.getSessionId());
      SqlRestoreUtil.createTempFiles(blobDAO, databases, tempFolder.getPath());
    } catch (IOException e) {
      String databaseNames = SqlRestoreUtil.getDatabaseNames(databases);
      recoveryStepStatusMsgMgr.PostErrorMessage(true, false, e, LogMessages.ERROR_START_MOUNT_SQL,
                                                new Object[] {host.getName(), databaseNames});
      recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_START_MOUNT_SQL,
                                                                  new Object[] {host.getName(), databaseNames});
      vnajc.setDependencyFailed(null, databases.toArray(new Database[databases.size()]), new RecoveryJobException());
      return 0;
    }

    // Execute restore command
    Collection<SqlRestoreInput> inputs = SqlRestoreUtil.getRestoreInput(jc, vnajc, Sql.RestoreInput.TYPE_IA, Sql.RestoreInput.COMMAND_TYPE_MOUNT,
                                                                        host, databases, tempFolder.getPath());
    // Returns the ids of the databases that mounted successfully across all the inputs.
    Set<String> successDbIds = SqlRestoreUtil.restore(this, hosts, inputs);

    // For example, 3 databases with 2 successful ids leaves 1 database that is reported and marked
    // dependency-failed.
    if (successDbIds.size() < databases.size()) {
      Collection<Database> failedDatabases = SqlRestoreUtil.getFailedDatabases(databases, successDbIds);
      recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_SQLMOUNT,
                                                new Object[] {SqlRestoreUtil.getDatabaseNames(failedDatabases)});
      vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
    }

    // The success count is added to the step total in run.
    return successDbIds.size();
  }

  @Override
  public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
    this.jc = jc;
    this.vnajc = vnajc;
    messageSource = ApplicationMessageSourceContext.get(jc); // initialize messageSource

    // In stand-alone IA mode the disks are only assigned, so nothing is mounted and no step status
    // is started.
    Options options = OptionsContext.get(jc);
    if (null != options && options.isIA() && options.isStandAlone()) {
      LogUtil.jobLog(logger,
                     "The database disks have been assigned to the target SQL server(s). You may now access the disks from the SQL server(s) to manually clear disk/volume readonly flags and mount them for use in recovery.");
      return;
    }

    recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);

    // Declared outside the try so the finally block can report however many databases mounted
    // before any exception.
    int objects = 0;
    try {
      recoveryStepStatusMsgMgr.BeginStepStatusMessage();

      sql = new Sql(appProviderVss, VMwareContext.get(jc));

      // Groups the job's databases by their target host.
      Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
      for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
        // A host whose databases have all failed dependencies still gets restore called, with an
        // empty list.
        List<Database> databases = new ArrayList<Database>();

        for (Database database : entry.getValue()) {
          // Check if a dependency failed for this database
          if (vnajc.isDependencyFailed(database)) {
            continue;
          }

          databases.add(database);
        }

        // Actual mount per host
        objects += restore(entry.getKey(), databases);
      }

      // Reached only on normal completion; the finally call below runs either way with the current
      // count.
      recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
    } finally {
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
    }

  }

}
