/*
 * Writes the Office 365 job-log messages for a protection run: counts and lists of selected,
 * protected, unprotected and skipped resources, plus one-line notices for snapshot, backup and
 * per-resource failure. The listing methods share one pattern. Each builds a map from database
 * folder id to folder name across all instances, takes the first folder primary key from each
 * database's catalog info, looks that key up to find the owning user, and prints the user with the
 * database name. Counts come from Utils. The protected, unprotected and skipped reports log
 * nothing when their count is zero, and the selection report logs only an error when no instance
 * is selected.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ProtectionServiceProviderConstants;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 
 * This is company/product specific message utilities for Office 365
 */
@Component
public class ApplicationMessageUtilsImplOffice365 implements ApplicationMessageUtils {
  private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplOffice365.class);

  @Override
  public void selectedResourcesMessage(SourceObjects sourceObjects) {
    Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
    // An empty selection is reported as an error and the method returns before any summary or
    // listing is logged.
    if (instances.size() == 0) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.OFFICE365_NO_DATABASES_SELECTED_TO_PROTECT.toString(), new Object[] {});
      return;
    }
    // Maps folder id to folder name for every folder except names in OFFICE365_NON_USER_FOLDERS,
    // so databases under those folders find no user below; Collectors.toMap throws
    // IllegalStateException if the same folder id appears twice across instances.
    Map<String, String> usersMap = instances
        .stream()
        .flatMap(
            instance -> instance.getDatabaseFolders().stream()
                .filter(f -> !(Arrays.asList(ProtectionServiceProviderConstants.OFFICE365_NON_USER_FOLDERS).contains(f.getName()))))
        .collect(Collectors.toMap(SourceDatabaseFolderInfo::getId, SourceDatabaseFolderInfo::getName));

    // Counts distinct folder names, not folder ids: folders {f1: alice, f2: alice, f3: bob} give 2
    // users.
    long totalUsers = usersMap.values().stream().collect(Collectors.toSet()).size();
    LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.OFFICE365_TOTAL_INSTANCCES_SELECTED.toString(),
        new Object[] {instances.size()});
    LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.OFFICE365_TOTAL_DBGROUPS_SELECTED.toString(),
        new Object[] {totalUsers});
    int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
    LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.OFFICE365_TOTAL_DATABASES_SELECTED.toString(),
        new Object[] {totalDatabases});
    LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.OFFICE365_DATABASES_SELECTED_FOR_BACKUP.toString(),
        new Object[] {});

    // User name to the set of that user's database names; it is created once outside the instance
    // loop, so the map logged after each instance holds every user gathered so far, including
    // those from earlier instances.
    Map<String, Set<String>> allItems = new HashMap<>();
    for (SourceInstanceInfo instance : instances) {
      Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
      for (SourceDatabaseInfo db : databases) {
        DatabaseInfo catalogDbInfo = db.getCatalogDatabaseInfo();
        // Databases without catalog info, without folder keys, or whose folder key is not in
        // usersMap are logged at info level and left out of the listing.
        if (catalogDbInfo == null) {
          logger.info("Failed to find catalog db info for " + db.getId());
          continue;
        }
        List<String> folderPks = catalogDbInfo.getFolderPks();
        if (folderPks == null || folderPks.size() == 0) {
          logger.info("No folder pk available for " + db.getId());
          continue;
        }
        // Only the first folder key decides the owning user; any further keys are ignored.
        String folderPk = folderPks.get(0);
        String user = usersMap.get(folderPk);
        if (user == null) {
          logger.info("Failed to find a folder with id " + folderPk + " for db" + db.getId());
          continue;
        }
        // Creates the user's set on first use so later databases of the same user are added to it.
        Set<String> dbNames = allItems.get(user);
        if (dbNames == null) {
          dbNames = new HashSet<String>();
          allItems.put(user, dbNames);
        }
        dbNames.add(db.getName());
      }
      LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
          LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[] { instance.getName(), allItems });
    }
  }

  @Override
  public void snapshotSelectedDatabases(String dbNames, String appServerName) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
        LogMessages.PERFORMING_SNAPSHOT_DATABASES_APPLICATION_SERVER.toString(), new Object[] { dbNames, appServerName });
  }

  @Override
  public void backupSelectedDatabases(String dbNames, String appServerName) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
        LogMessages.OFFICE365_PERFORMING_BACKUP_DATABASES_APPLICATION_SERVER.toString(), new Object[] { appServerName });
  }

  @Override
  public void backupSelectedDatabasesWithGroup(String dbNames, String jobGroup, String appServerName) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
        LogMessages.PERFORMING_BACKUP_JOBGROUP_DATABASES_APPLICATION_SERVER.toString(), new Object[] { dbNames, jobGroup,
            appServerName });
  }

  @Override
  public void printProtectedDatabaseDetails(SourceObjects sourceObjects) {
    // Nothing is printed when no database was protected; otherwise the summary shows protected out
    // of selected, for example 3 of 5.
    int protectedDbs = Utils.getProtectedDatabasesCount(sourceObjects);
    if (protectedDbs == 0) {
      return;
    }
    int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
    LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null,
        LogMessages.OFFICE365_TOTAL_NUMBER_DATABASES_PROTECTED.toString(), new Object[] { protectedDbs, totalDatabases });
    LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.OFFICE365_PROTECTED_DATABASES.toString(),
        new Object[] {});
    Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
    // Unlike the selection report, this map keeps non-user folders too, so any folder found by key
    // can label the database.
    Map<String, String> usersMap = instances
        .stream()
        .flatMap(
            instance -> instance.getDatabaseFolders().stream())
        .collect(Collectors.toMap(SourceDatabaseFolderInfo::getId, SourceDatabaseFolderInfo::getName));

    for (SourceInstanceInfo instance : instances) {
      Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
      for (SourceDatabaseInfo db : databases) {
        if (db.isProtected() == false) {
          continue;
        }
        String userAndResourceName = null;
        DatabaseInfo catDbInfo = db.getCatalogDatabaseInfo();
        if (catDbInfo != null) {
          List<String> folderPks = catDbInfo.getFolderPks();
          if (folderPks != null && folderPks.size() > 0) {
            userAndResourceName = usersMap.get(folderPks.get(0));
          }
        }
        // Falls back to the bare database name when no folder name was found; otherwise folder
        // alice and database Mailbox give "alice ==> Mailbox".
        userAndResourceName = (userAndResourceName == null) ? db.getName() : (userAndResourceName + " ==> " + db.getName());

        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
            LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
            new Object[] { instance.getName(), userAndResourceName + db.getAdditionalProtectionInfo() });
      }
    }
  }

  @Override
  public void backupOfDatabaseFailed(SourceDatabaseInfo sourceDatabase, String reason) {
    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_FAILED_OFFICE365_RESOURCE, new Object[] {
        sourceDatabase.getName(), reason });
  }

  @Override
  public void backupOfFolderFailed(SourceDatabaseFolderInfo sourceFolder, String reason) {
  }

  @Override
  public void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
    // Nothing is printed when every selected database was protected.
    int unProtectedDbs = Utils.getUnProtectedDatabasesCount(sourceObjects);
    if (unProtectedDbs == 0) {
      return;
    }
    int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
        LogMessages.OFFICE365_TOTAL_NUMBER_DATABASES_NOT_PROTECTED.toString(),
        new Object[] { unProtectedDbs, totalDatabases });
    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.OFFICE365_NOT_PROTECTED_DATABASES.toString(),
        new Object[] {});
    Set<SourceInstanceInfo> instances = sourceObjects.getInstances();

    // Same folder id to name map as the protected report, including non-user folders.
    Map<String, String> usersMap = instances
        .stream()
        .flatMap(
            instance -> instance.getDatabaseFolders().stream())
        .collect(Collectors.toMap(SourceDatabaseFolderInfo::getId, SourceDatabaseFolderInfo::getName));
    for (SourceInstanceInfo instance : instances) {
      Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
      for (SourceDatabaseInfo db : databases) {
        if (db.isProtected() == true) {
          continue;
        }
        String userAndResourceName = null;
        DatabaseInfo catDbInfo = db.getCatalogDatabaseInfo();
        if (catDbInfo != null) {
          List<String> folderPks = catDbInfo.getFolderPks();
          if (folderPks != null && folderPks.size() > 0) {
            userAndResourceName = usersMap.get(folderPks.get(0));
          }
        }
        // Each unprotected database is logged as an error with its last error message in
        // parentheses, for example "alice ==> Mailbox(timeout)".
        userAndResourceName = (userAndResourceName == null) ? db.getName() : (userAndResourceName + " ==> " + db.getName());
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
            new Object[] { instance.getName(), userAndResourceName + "(" + db.getLastErrorMessage() + ")" });
      }
    }
  }

  @Override
  public void printLogBackupProtectedDatabaseDetails(SourceObjects sourceObjects) {
  }

  @Override
  public void printLogBackupUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
  }

  @Override
  public void printSkippedDatabases(SourceObjects sourceObjects) {
    // The warning is logged only when at least one database was skipped.
    long skippedCount = Utils.getSkippedDatabasesCount(sourceObjects);
    if (skippedCount > 0) {
      LogUtil.jobLogWarn(logger, LogMessages.OFFICE365_WARNING_SKIPPED_BACKUP_DATABASES, new Object[] { skippedCount });
    }
  }

}
