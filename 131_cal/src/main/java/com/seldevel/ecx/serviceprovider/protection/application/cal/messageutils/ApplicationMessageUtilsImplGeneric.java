package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import static com.syncsort.dp.xsb.commons.LogUtil.jobLog;
import static com.syncsort.dp.xsb.commons.LogUtil.jobLogWarn;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo.LogBackupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationMessageUtilsImplGeneric implements ApplicationMessageUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplGeneric.class);

    @Override
    public void selectedResourcesMessage(SourceObjects sourceObjects) {

        // Print database details.
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        if (instances.size() == 0 && dbGroups.size() == 0) {
            jobLog(logger, LogType.WARN, null, LogMessages.NO_DATABASES_SELECTED_TO_PROTECT.toString(),
                    new Object[] {});
            return;
        }

        jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_INSTANCCES_SELECTED.toString(), new Object[] { instances.size() }); 

        jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_DBGROUPS_SELECTED.toString(),
                new Object[] { dbGroups.size() });   
        
        int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
        jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_DATABASES_SELECTED.toString(),
                new Object[] { totalDatabases });   

        jobLog(logger, LogType.DETAIL, null, LogMessages.DATABASES_SELECTED_FOR_BACKUP.toString(),
                new Object[] {});        
        
        logger.info("Number of databases to protect after discovery:"+totalDatabases); 

        for (SourceInstanceInfo instance : instances) {

            List<String> dbNames = new ArrayList<String>();

            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                dbNames.add(db.getName());
            }

            jobLog(logger, LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[] {instance.getName(), dbNames});    
        }

        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            List<String> dbNames = new ArrayList<String>();

            for (SourceDatabaseInfo db : databases) {
                dbNames.add(db.getName());
            }

            jobLog(logger, LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[] {dbGroup.getName(), dbNames});    
        }

    }

    @Override
    public void printProtectedDatabaseDetails(SourceObjects sourceObjects) {

        int protectedDbs = Utils.getProtectedDatabasesCount(sourceObjects);
        if (protectedDbs == 0)
            return;

        int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
        jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_NUMBER_DATABASES_PROTECTED.toString(),
                new Object[] { protectedDbs, totalDatabases });
        jobLog(logger, LogType.DETAIL, null, LogMessages.PROTECTED_DATABASES.toString(),
                new Object[] {});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected())
                    continue;
                jobLog(logger, LogType.SUMMARY, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
                        new Object[] { instance.getName(), db.getName()+db.getAdditionalProtectionInfo() });
            }
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected())
                    continue;
                jobLog(logger, LogType.SUMMARY, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
                        new Object[] { dbGroup.getName(), db.getName()+db.getAdditionalProtectionInfo() });
            }
        }
    }

    @Override
    public void printLogBackupProtectedDatabaseDetails(SourceObjects sourceObjects) {

        int protectedDbs = Utils.getLogBackupProtectedDatabasesCount(sourceObjects);
        if (protectedDbs == 0)
            return;

        int unProtectedDbs = Utils.getLogBackupUnProtectedDatabasesCount(sourceObjects);
        int totalDatabases = protectedDbs + unProtectedDbs;
        jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_NUMBER_DATABASES_PROTECTED.toString(),
                new Object[] { protectedDbs, totalDatabases });
        jobLog(logger, LogType.DETAIL, null, LogMessages.PROTECTED_DATABASES.toString(),
                new Object[] {});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                LogBackupInfo logBackupInfo = db.getLogBackupInfo();
                if (logBackupInfo == null)
                    continue;
                if (!logBackupInfo.isLogBackupSuccess())
                    continue;
                if (db.islogBackupSkippedByAgent())
                    continue;
                jobLog(logger, LogType.SUMMARY, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
                    new Object[] { instance.getName(), db.getName()+db.getAdditionalProtectionInfo() });
            }
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                LogBackupInfo logBackupInfo = db.getLogBackupInfo();
                if (logBackupInfo == null)
                    continue;
                if (!logBackupInfo.isLogBackupSuccess())
                    continue;
                if (db.islogBackupSkippedByAgent())
                    continue;
                jobLog(logger, LogType.SUMMARY, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
                        new Object[] { dbGroup.getName(), db.getName()+db.getAdditionalProtectionInfo() });
            }
        }

    }

    @Override
    public void printLogBackupUnProtectedDatabaseDetails(SourceObjects sourceObjects) {


        int unProtectedDbs = Utils.getLogBackupUnProtectedDatabasesCount(sourceObjects);
        if (unProtectedDbs == 0)
            return;

        int protectedDbs = Utils.getLogBackupProtectedDatabasesCount(sourceObjects);
        int totalDatabases = protectedDbs + unProtectedDbs;
        jobLog(logger, LogType.ERROR, null, LogMessages.TOTAL_NUMBER_DATABASES_NOT_PROTECTED.toString(),
                new Object[] { unProtectedDbs, totalDatabases });
        jobLog(logger, LogType.ERROR, null, LogMessages.NOT_PROTECTED_DATABASES.toString(),
                new Object[] {});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.islogBackupSkippedBySpp()) {
                    continue;
                }

                LogBackupInfo logBackupInfo = db.getLogBackupInfo();
                if (logBackupInfo != null && logBackupInfo.isLogBackupSuccess() && !db.islogBackupSkippedByAgent())
                    continue;

                jobLog(logger, LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
                        new Object[] { instance.getName(), db.getName()+"("+db.getLastErrorMessage()+")" });
            }
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {

                if (db.islogBackupSkippedBySpp())
                    continue;

                LogBackupInfo logBackupInfo = db.getLogBackupInfo();
                if (logBackupInfo != null && logBackupInfo.isLogBackupSuccess() && !db.islogBackupSkippedByAgent())
                    continue;

                jobLog(logger, LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
                        new Object[] { dbGroup.getName(), db.getName()+"("+db.getLastErrorMessage()+")" });
            }
        }
    }

    @Override
    public void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
        int unProtectedDbs = Utils.getUnProtectedDatabasesCount(sourceObjects);
        if (unProtectedDbs == 0)
            return;

        int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
        jobLog(logger, LogType.ERROR, null, LogMessages.TOTAL_NUMBER_DATABASES_NOT_PROTECTED.toString(),
                new Object[] { unProtectedDbs, totalDatabases });
        jobLog(logger, LogType.ERROR, null, LogMessages.NOT_PROTECTED_DATABASES.toString(),
                new Object[] {});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected())
                    continue;

                jobLog(logger, LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
                        new Object[] { instance.getName(), db.getName()+"("+db.getLastErrorMessage()+")" });
            }
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected())
                    continue;

                jobLog(logger, LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
                        new Object[] { dbGroup.getName(), db.getName()+"("+db.getLastErrorMessage()+")" });
            }
        }

    }

    @Override
    public void printSkippedDatabases(SourceObjects sourceObjects) {
        long skippedCount = Utils.getSkippedDatabasesCount(sourceObjects);
        if (skippedCount > 0)
            jobLogWarn(logger, LogMessages.WARNING_SKIPPED_BACKUP_DATABASES, new Object[] { skippedCount });
    }

    @Override
    public void snapshotSelectedDatabases(String dbNames, String appServerName) {
        jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_SNAPSHOT_DATABASES_APPLICATION_SERVER.toString(),
                new Object[] { dbNames, appServerName });
    }
    
    @Override
    public void backupSelectedDatabases(String dbNames, String appServerName) {
        jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_BACKUP_DATABASES_APPLICATION_SERVER.toString(),
                new Object[] { dbNames, appServerName });
    }

    @Override
	public void backupSelectedDatabasesWithGroup(String dbNames, String jobGroup, String appServerName) {
        jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_BACKUP_JOBGROUP_DATABASES_APPLICATION_SERVER.toString(),
                new Object[] { dbNames, jobGroup, appServerName });
	}

	@Override
    public void backupOfDatabaseFailed(SourceDatabaseInfo sourceDatabase, String reason) {
        jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP_FAILED_DATABASE,
                new Object[] { sourceDatabase.getName(), reason });
    }

    @Override
    public void backupOfFolderFailed(SourceDatabaseFolderInfo sourceFolder, String reason) {
        // Intentionally does nothing.
    }

}
