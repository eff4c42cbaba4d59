/*
 * Declares the operations for turning off database log backups on an application server and
 * cleaning up after them. These cover running the disable or flush command remotely, reading
 * per-database results, unmounting the log volume, and reading or updating log backup records in
 * the recovery catalog. Several operations come in two forms, one driven by a job's task context
 * and one by a bare user session id.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.Collection;
import java.util.List;

public interface LogBackupHelper {
	
	void updateLogDisabledDatabasesInfo(AppServer appServerInfo, LogBackupInfo logBackupInfo, Collection<DatabaseInputInfo> disabledDbs,
            ProtectionCatalogProviderContext recoveryCatalogProviderContext);

	/**
	 * Returns whether every listed database ended up marked log-disabled, judged from the remote
	 * output.
	 */
	boolean processDisableLogBackupResults(List<DatabaseInputInfo> databases, DisableLogBackupOutput backupOutput,TaskContext taskContext);

	void unmountLogVolume(TaskContext taskContext, AppServer appServer, LogBackupInfo logBackupInfo,DisableLogBackupOutput logBackupOutput);

	void unmountLogVolume(String userSessionId, AppServer appServer, LogBackupInfo logBackupInfo,DisableLogBackupOutput logBackupOutput);
	
	DisableLogBackupOutput disableLogBackup(AppServer appServer, DisableLogBackupInput input, TaskContext taskContext);

	DisableLogBackupOutput disableLogBackup(AppServer appServer,DisableLogBackupInput input, String userSessionId);

	FlushLogOutput flushLog(AppServer appServer, FlushLogInput flushLogInput, String userSessionId);

	List<LogBackupInfo> getLogBackups(Collection<String> parentPks);

	/**
	 * Returns an executor with an open session; the shown callers end it with removeSession once
	 * their command has run.
	 */
	RemoteExecutor createRemoteExecutorSession(AppServer appServer, String userSessionId, String jobSessionId);
}
