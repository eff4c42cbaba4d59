/*
 * Brackets a snapshot for SQL databases. init picks the job's databases whose log recovery-point
 * URI matches rpUri. pre disables the source of each picked database, and post re-enables it and
 * copies the data-side backup metadata into the log-side fields with one shared timestamp. init
 * must run before pre and post.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SqlPrePostSnapshotter")
@Scope("prototype")
public class SqlPrePostSnapshotter implements HypervisorJobContext.PrePostSnapshotter {

  @Autowired
  @Qualifier("appIntegrationProviderVss")
  private AppIntegrationProvider appProviderVss;

  private JobsessionContext jc;

  private HypervisorJobContext vnajc;

  private EnumMessageSource messageSource;
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

  /**
   * Filled by init, which only appends; pre, post and getId all work on this list.
   */
  private List<Database> databases = new ArrayList<>();

  @Override
  public void init(JobsessionContext jc, HypervisorJobContext vnajc, String rpUri, StepLogger stepLogger) {
    String stepName = stepLogger.getStepName();
    // Assumes the step logger is a StepLoggerImpl, to get its status updater; any other
    // implementation throws ClassCastException.
    RecoveryStatusUpdater statusUpdater = ((StepLoggerImpl) stepLogger).getStatusUpdater();
    this.jc = jc;
    this.vnajc = vnajc;
    this.messageSource = ApplicationMessageSourceContext.get(jc);
    this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), stepName, statusUpdater, messageSource);

    for (Database database : DatabaseContext.get(jc).getDatabases()) {
      // The match ignores case; a database with no log URI never matches, because equalsIgnoreCase
      // returns false for null.
      if (rpUri.equalsIgnoreCase(database.getRecoveryPointUriLog())) {
        databases.add(database);
      }

    }

  }

  @Override
  public boolean pre() {
    // A new helper is built on each call from the context that init set.
    SqlEnableDisableLog sedl = new SqlEnableDisableLog(jc, vnajc, appProviderVss, recoveryStepStatusMsgMgr);

    for (Database database : databases) {
      sedl.disableSource(database, true);
    }

    // Always reports success; per-database results are not checked here.
    return true;
  }

  @Override
  public boolean post() {
    SqlEnableDisableLog sedl = new SqlEnableDisableLog(jc, vnajc, appProviderVss, recoveryStepStatusMsgMgr);

    // One timestamp is taken for the whole batch, so every database in this post gets the same log
    // point in time.
    Date date = new Date();
    for (Database database : databases) {
      sedl.enableSource(database, true);
      database.setPointInTimeLog(date.getTime());
      database.setBackupMetadataLog(database.getBackupMetadataData());
      // The log metadata id is the data id plus a suffix, e.g. "abc" becomes "abc_Log".
      database.setBackupMetadataIdLog(database.getBackupMetadataIdData() + "_Log");
    }

    return true;
  }

  @Override
  public String getId() {
    // Identifies this snapshotter by its first matched database, or an empty string when init
    // matched none.
    return databases.isEmpty() ? "" : databases.get(0).getId();
  }

}
