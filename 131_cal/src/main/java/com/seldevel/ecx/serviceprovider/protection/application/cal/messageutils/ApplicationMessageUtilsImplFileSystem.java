/*
 * Writes job-log messages for file system protection, treating each SourceInstanceInfo as a server
 * and each SourceDatabaseInfo under it as a file system. Counts come from Utils, and the per-entry
 * lines come from walking the instances and the entries under each one. The selection, protected,
 * unprotected and skipped reports each end early when their count is zero.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationMessageUtilsImplFileSystem implements ApplicationMessageUtils{
	private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplFileSystem.class);

	@Override
	public void selectedResourcesMessage(SourceObjects sourceObjects) {
		// An empty instance set is logged as an error and ends the method before any count is
		// logged.
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		if (instances.size() == 0) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NO_FILESYSTEMS_SELECTED_TO_PROTECT.toString());
			return;
		}
		
		// The summary gives the server count, which is the number of instances, and then the
		// selected file system count from Utils.
		LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_SERVERS_SELECTED.toString(), instances.size());
		
		int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
		LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_FILESYSTEMS_SELECTED.toString(), totalDatabases);
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.FILESYSTEMS_SELECTED_FOR_BACKUP.toString());
		logger.info("Number of file stems to protect after discovery:" + totalDatabases);
		// One detail line per server lists its entry names in the set's iteration order; for
		// example, server "srvA" with "/data" and "/logs" is logged with the list [/data, /logs].
		for (SourceInstanceInfo instance : instances) {
			List<String> dbNames = new ArrayList<String>();
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				dbNames.add(db.getName());
			}
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), instance.getName(), dbNames);
		}
	}

	@Override
	public void snapshotSelectedDatabases(String dbNames, String appServerName) {
		// The message gets the names first and the server second.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PERFORMING_SNAPSHOT_FILESYSTEMS_APPLICATION_SERVER.toString(), dbNames, appServerName);
		
	}

	@Override
	public void backupSelectedDatabases(String dbNames, String appServerName) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PERFORMING_BACKUP_FILESYSTEMS_APPLICATION_SERVER.toString(), dbNames, appServerName);
		
	}

	@Override
	public void backupSelectedDatabasesWithGroup(String dbNames, String jobGroup, String appServerName) {
		// The names, job group and server are passed to the message in that order.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PERFORMING_BACKUP_JOBGROUP_FILESYSTEMS_APPLICATION_SERVER.toString(), dbNames, jobGroup, appServerName);
		
	}

	@Override
	public void printProtectedDatabaseDetails(SourceObjects sourceObjects) {
		// Nothing is logged when no entry is protected. Otherwise a summary of protected out of
		// selected is logged, such as 3 of 5, followed by one detail line for each protected
		// entry.
		int protectedDbs = Utils.getProtectedDatabasesCount(sourceObjects);
		if (protectedDbs == 0)
			return;
		
		int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
		LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.TOTAL_NUMBER_FILESYSTEMS_PROTECTED.toString(), protectedDbs, totalDatabases);
		
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.PROTECTED_FILESYSTEMS.toString());
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) 
					continue;
				
				// The name and the additional protection info are joined with no separator, so any
				// spacing between them must come from that info.
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), instance.getName(), db.getName() + db.getAdditionalProtectionInfo());
			}
		} 
	}

	@Override
	public void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
		// This mirrors the protected report but logs at ERROR and lists only the entries that are
		// not protected.
		int unProtectedDbs = Utils.getUnProtectedDatabasesCount(sourceObjects);
		if (unProtectedDbs == 0)
			return;
		
		int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.TOTAL_NUMBER_FILESYSTEMS_NOT_PROTECTED.toString(), unProtectedDbs, totalDatabases);
		
		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NOT_PROTECTED_FILESYSTEMS.toString());
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (db.isProtected()) 
					continue;
				
				// Each failed entry shows its last error in parentheses, such as "/data(disk
				// full)"; a null message appears as "(null)" through string concatenation.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(), instance.getName(), db.getName() + "(" + db.getLastErrorMessage() + ")");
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
		// Warns once with the total skipped count, and only when that count is positive; skipped
		// entries are not listed one by one.
		long skippedCount= Utils.getSkippedDatabasesCount(sourceObjects);
		if (skippedCount >0) {
			LogUtil.jobLogWarn(logger, LogMessages.WARNING_SKIPPED_BACKUP_FILESYSTEMS, skippedCount);
		}
	}

	@Override
	public void backupOfDatabaseFailed(SourceDatabaseInfo sourceDatabase, String reason) {
		// Logs at ERROR the failed entry's name together with the reason the caller gave.
		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_FAILED_FILESYSTEM, sourceDatabase.getName(), reason);
	}

	@Override
	public void backupOfFolderFailed(SourceDatabaseFolderInfo dbFolder, String reason) {
	}
}
