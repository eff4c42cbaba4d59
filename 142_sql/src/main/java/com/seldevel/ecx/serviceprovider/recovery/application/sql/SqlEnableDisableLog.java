/*
 * Switches SQL log backup off and back on for the instances of a database group during a restore.
 * Each public method takes a database and works out its source or target group. It then finds the
 * hosts holding any of that group's instance ids and calls Sql.disableLog or Sql.enableLog on a
 * matching instance. Instances record their log state, so enable acts only where enabling is
 * marked as needed and disable only where logs are marked on. Provider failures are posted as
 * errors and returned as false rather than thrown, and the list variants keep going past a
 * failure.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.Group;
import com.seldevel.ecx.serviceprovider.recovery.application.GroupContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SqlEnableDisableLog {

  private JobsessionContext jc;
  private HypervisorJobContext vnajc;
  private GroupContext gc;
  private AppHostContext ac;
  private Sql sql;

  private RecoveryStepStatusMsgMgr status;

  /**
   * Builds its own Sql wrapper from the given provider and reads the group and host contexts once
   * from the job session.
   */
  public SqlEnableDisableLog(JobsessionContext jc, HypervisorJobContext vnajc,
      AppIntegrationProvider appProviderSql, RecoveryStepStatusMsgMgr status) {

    this.jc = jc;
    this.vnajc = vnajc;
    this.gc = GroupContext.get(jc);
    this.ac = AppHostContext.get(jc);
    this.sql = new Sql(appProviderSql, VMwareContext.get(jc));
    this.status = status;
  }

  /**
   * Returns true without work when the instance is not marked as needing logs enabled. databases
   * holds one entry, whose name is used in the messages.
   */
  private boolean enable(AppHost host, AppHost.Instance instance, Group group,
      ArrayList<Database> databases) {

    if (!instance.isLogEnabledNeeded()) {

      return true;
    }

    try {

      status.LogStepProgressMessage(status.getMessageSource().getMessage(XSBEnv.getLogLocale(),
          LogMessages.INFO_SQL_ENABLING_LOG, new Object[] { databases.get(0).getName(), instance.getName(),
              host.getName() }));

      LogBackupStateSwitchInfo input = SqlRestoreUtil.getEnableLogInput(jc, host, databases,
          instance, group);

      sql.enableLog(host, input, new Callback());

      // The flag is set only after enableLog returns, so an exception leaves the stored state
      // unchanged.
      instance.setLogEnabled(true);

      return true;
    } catch (Exception e) {

      status.PostBubbledUpExceptionErrorMessage(true, true, e,
		  LogMessages.ERROR_SQL_ENABLING_LOG,
          new Object[] { databases.get(0).getName(), instance.getName(), host.getName() });
      return false;
    }
  }

  /**
   * Skips instances whose logs are not marked enabled; the provider's answer, whether logs were on
   * before, is stored on the instance along with the new off state.
   */
  private boolean disable(AppHost host, AppHost.Instance instance, Group group,
      ArrayList<Database> databases) {

    if (!instance.isLogEnabled()) {

      return true;
    }

    try {

      status.LogStepProgressMessage(status.getMessageSource().getMessage(
          XSBEnv.getLogLocale(), LogMessages.INFO_SQL_DISABLING_LOG, new Object[] {
              databases.get(0).getName(), instance.getName(), host.getName() }));

      LogBackupStateSwitchInfo input = SqlRestoreUtil.getDisableLogInput(jc, host,
          databases, instance, group);

      boolean previouslyEnabled = sql.disableLog(host, input, new Callback());

      instance.setLogEnabled(false);
      instance.setLogEnabledPreviously(previouslyEnabled);

      return true;
    } catch (Exception e) {

      status.PostBubbledUpExceptionErrorMessage(
          true, true, e,LogMessages.ERROR_SQL_DISABLING_LOG,
          new Object[]{ databases.get(0).getName(), instance.getName(),
              host.getName() });

      return false;
    }
  }

  /**
   * Wraps the single database in a one-element list, the form the enable and disable helpers and
   * SqlRestoreUtil take.
   */
  private boolean enableDisable(boolean isEnable, AppHost host, AppHost.Instance instance, Group group,
      Database database) {

    ArrayList<Database> databases = new ArrayList<Database>(1);
    databases.add(database);

    if (isEnable) {
      return enable(host, instance, group, databases);
    }

    return disable(host, instance, group, databases);
  }

  /**
   * For each host, acts on the first given instance id the host has, then moves to the next host.
   * A host with instances for ids A and B is handled only for whichever id iteration reaches
   * first. Returns false if any host failed, but still visits the rest.
   */
  private boolean enableDisable(boolean isEnable, Collection<AppHost> hosts,
      Collection<String> instanceIds, Group group, Database database) {

    boolean ret = true;

    for (AppHost host : hosts) {

      for (String instanceId : instanceIds) {

        AppHost.Instance instance = host.getInstance(instanceId);
        if (instance == null) {
          continue;
        }

        if (!enableDisable(isEnable, host, instance, group, database)) {
          ret = false;
        }

        break;
      }
    }

    return ret;
  }

  /**
   * Works on the group of the instance the database is restored onto; with no target group it does
   * nothing and returns true. With checkDiffSourceGroup, it acts only when the database's source
   * group exists and shares the target group's id.
   */
  private boolean enableDisableTarget(boolean isEnable, Database database,
      boolean checkDiffSourceGroup) {

    AppHost host = database.getAppHost(vnajc);
    String instanceId = database.getInstanceId();
    AppHost.Instance instance = host.getInstance(instanceId);

    Group targetGroup = instance.getGroup(gc);
    if (targetGroup == null) {
      return true;
    }

    if (checkDiffSourceGroup) {

      Group sourceGroup = database.getGroup(gc);
      if (sourceGroup == null || !sourceGroup.getGroupId().equals(targetGroup.getGroupId())) {
        return true;
      }
    }

    Set<String> instanceIds = targetGroup.getInstanceIds();

    Collection<AppHost> hosts = ac.getHostsByInstanceIds(instanceIds).values();

    return enableDisable(isEnable, hosts, instanceIds, targetGroup, database);
  }

  /**
   * With checkDiffName, a database whose new name differs from its name, ignoring case, is refused
   * with false and no message.
   */
  public boolean disableTarget(Database database, boolean checkDiffSourceGroup,
      boolean checkDiffName) {

    if (checkDiffName && isDiffName(database)) {
      return false;
    }

    return enableDisableTarget(false, database, checkDiffSourceGroup);
  }

  public boolean enableTarget(Database database, boolean checkDiffSourceGroup) {

    return enableDisableTarget(true, database, checkDiffSourceGroup);
  }

  /**
   * Processes every database even after a failure; the result is false if any failed.
   */
  public boolean disableTarget(List<Database> databases, boolean checkDiffSourceGroup,
      boolean checkDiffName) {

    boolean ret = true;

    for (Database database : databases) {
      if (!disableTarget(database, checkDiffSourceGroup, checkDiffName)) {
        ret = false;
      }
    }

    return ret;
  }

  /**
   * Processes every database even after a failure; the result is false if any failed.
   */
  public boolean enableTarget(List<Database> databases, boolean checkDiffSourceGroup) {

    boolean ret = true;

    for (Database database : databases) {
      if (!enableTarget(database, checkDiffSourceGroup)) {
        ret = false;
      }
    }

    return ret;
  }

  /**
   * Works on the database's own source group and passes no group to the input builder. With
   * checkSameTargetGroup it does nothing when the target instance's group has the same id, which
   * is the case enableDisableTarget handles when checkDiffSourceGroup is set.
   */
  private boolean enableDisableSource(boolean isEnable, Database database,
      boolean checkSameTargetGroup) {

    Group sourceGroup = database.getGroup(gc);
    if (sourceGroup == null) {
      return true;
    }

    if (checkSameTargetGroup) {

      AppHost host = database.getAppHost(vnajc);
      String instanceId = database.getInstanceId();
      AppHost.Instance instance = host.getInstance(instanceId);

      Group targetGroup = instance.getGroup(gc);
      if (targetGroup != null && sourceGroup.getGroupId().equals(targetGroup.getGroupId())) {
        return true;
      }
    }

    Set<String> instanceIds = sourceGroup.getInstanceIds();

    Collection<AppHost> hosts = ac.getHostsByInstanceIds(instanceIds).values();

    return enableDisable(isEnable, hosts, instanceIds, null, database);
  }

  /**
   * Never skips for a shared target group; the name check works as in disableTarget.
   */
  public boolean disableSource(Database database, boolean checkDiffName) {

    if (checkDiffName && isDiffName(database)) {
      return false;
    }

    return enableDisableSource(false, database, false);
  }

  public boolean enableSource(Database database, boolean checkSameTargetGroup) {

    return enableDisableSource(true, database, checkSameTargetGroup);
  }

  /**
   * True only when both names are set and differ ignoring case; "Sales" and "SALES" count as the
   * same, and a null new name never counts as different.
   */
  private boolean isDiffName(Database database) {

    String name = database.getName();
    String newName = database.getNewName();

    if (name != null && newName != null && !name.equalsIgnoreCase(newName)) {

      return true;
    }

    return false;
  }

  /**
   * Reports job cancellation to the provider; status updates are ignored.
   */
  private class Callback implements ApplicationCallBack {

    @Override
    public boolean isCancelled() {
      return SqlEnableDisableLog.this.vnajc.isCancelling();
    }

    @Override
    public void statusUpdate(ApplicationStatus status) {
      // do nothing
    }
  }
}
