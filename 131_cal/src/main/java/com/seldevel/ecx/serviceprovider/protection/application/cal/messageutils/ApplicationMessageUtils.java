/*
 * Declares the job-log messages a protection run writes for selected, snapshotted, backed-up,
 * protected, unprotected and skipped resources, so each application type can word them in its own
 * terms. ApplicationMessageUtilsFactoryImpl hands out one implementation per application name.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;

public interface ApplicationMessageUtils {
	void selectedResourcesMessage(SourceObjects sourceObjects);
	void snapshotSelectedDatabases(String dbNames, String appServerName);
	void backupSelectedDatabases(String dbNames, String appServerName);
	/**
	 * The file system implementation logs these three arguments in the same order, but names them
	 * as file system names, job group and server.
	 */
	void backupSelectedDatabasesWithGroup(String instanceName, String instanceDBLabel, String appServerName);
	void printProtectedDatabaseDetails(SourceObjects sourceObjects);
	void printUnProtectedDatabaseDetails(SourceObjects sourceObjects);
	void printLogBackupProtectedDatabaseDetails(SourceObjects sourceObjects);
	void printLogBackupUnProtectedDatabaseDetails(SourceObjects sourceObjects);
	void printSkippedDatabases(SourceObjects sourceObjects);
	void backupOfDatabaseFailed(SourceDatabaseInfo sourceDatabase, String reason);
	void backupOfFolderFailed(SourceDatabaseFolderInfo dbFolder, String reason);
}
