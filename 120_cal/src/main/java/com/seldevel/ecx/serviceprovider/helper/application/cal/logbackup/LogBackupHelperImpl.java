/*
 * Disables or flushes database log backups on an application server and keeps the recovery
 * catalog's log backup records in step. Disable and flush calls attach instance credentials and
 * common properties to the input, open a remote executor session, run the command and end the
 * session in a finally block. processDisableLogBackupResults matches per-database outputs back to
 * the inputs by primary key and marks the successes. updateLogDisabledDatabasesInfo then drops the
 * disabled databases from the log backup record and either deletes the record or stores it again.
 * The recovery catalog handle is created on first use and cached in a field shared by the catalog
 * methods.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.OsAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.UnmountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class LogBackupHelperImpl implements LogBackupHelper {

    private static final Logger logger = LoggerFactory.getLogger(LogBackupHelperImpl.class);

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationUtils applicationUtils;
    
    @Autowired
    private OsAndVolumeUtils osAndVolumeUtils;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private Translator translator;

    /**
     * Created on first use by getLogBackups or updateLogDisabledDatabasesInfo, then reused for
     * later calls on this instance.
     */
    private Catalog recoveryCatalog;

    @Override
    public List<LogBackupInfo> getLogBackups(Collection<String> parentPks) {
        if (recoveryCatalog == null) {
            recoveryCatalog = catalogFactory.getCatalog("recovery", null); //instantiating recovery catalog object
        }

        // The connection is released in the finally below, so a query that throws still
        // disconnects; the exception itself propagates to the caller.
        DTOCatalogProvider recoveryCatalogProvider = recoveryCatalog.connect(null);

        // Matches every record whose parentPk is one of the given keys.
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("parentPk", "IN", parentPks));

        // Sort spec asking for the highest session id first; the values carry their own quotation
        // marks because the query receives the list's toString text rather than a JSON
        // serialisation.
        List<Object> sortList = new ArrayList<Object>();
        Map<String, Object> sort = new HashMap<String, Object>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        List<LogBackupInfo> logBackupInfos = Collections.emptyList();
        try {
            logBackupInfos = recoveryCatalogProvider.query(new LogBackupInfo(), jsonFilterData, sortList.toString(), 0, 0, null);
        } finally {
            recoveryCatalog.disconnect(recoveryCatalogProvider);
        }

        return logBackupInfos;
    }

    @Override
    public DisableLogBackupOutput disableLogBackup(AppServer appServer, DisableLogBackupInput input, String sessionId) {
        // Session-id variant: unlike the task-driven one it sets no system credentials and opens
        // the executor session with a null job session id.
        List<ApplicationCredentials> appCredentials = applicationUtils.getInstanceCredentials(appServer, sessionId);
        input.setAppcredentials(appCredentials);

        // The session is opened before the try, so if opening fails there is no session to remove.
        RemoteExecutor remoteExecutor = createRemoteExecutorSession(appServer, sessionId, null);
        ApplicationCallBack appCallBack = new ApplicationCallBack(null, messageSource);
        // Placeholder only; it is replaced by the exec result, and if exec throws, the exception
        // propagates instead.
        DisableLogBackupOutput backupOutput = new DisableLogBackupOutput();
        try {
            applicationUtils.addCommonProperties(appServer, input, sessionId);
            backupOutput = remoteExecutor.exec(input, DisableLogBackupOutput.class, appCallBack);
        } finally {
            // Runs even when addCommonProperties or exec throws, so the remote session is always
            // closed once opened.
            remoteExecutor.removeSession();
        }

        return backupOutput;
    }

    @Override
    public DisableLogBackupOutput disableLogBackup(AppServer appServer, DisableLogBackupInput input, TaskContext taskContext) {
        // The user session id drives credential lookup, while the task's own session id becomes
        // the job session id in the connection parameters.
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        String jobSessionId = taskContext.getSessionId().toString();
        List<ApplicationCredentials> appCredentials = applicationUtils.getInstanceCredentials(appServer, userSessionId);
        input.setAppcredentials(appCredentials);

        // Only this task-driven variant attaches system credentials to the input.
        SystemCredentials systemCredentials = applicationUtils.getSystemCredentials(appServer, taskContext);
        input.setSystemCredential(systemCredentials);

        RemoteExecutor remoteExecutor = createRemoteExecutorSession(appServer, userSessionId, jobSessionId);
        ApplicationCallBack appCallBack = new ApplicationCallBack(null, messageSource);
        DisableLogBackupOutput backupOutput = new DisableLogBackupOutput();

        try {
            applicationUtils.addCommonProperties(appServer, input, userSessionId);
            backupOutput = remoteExecutor.exec(input, DisableLogBackupOutput.class, appCallBack);
        } finally {
            remoteExecutor.removeSession();
        }

        return backupOutput;
    }

    @Override
    public void updateLogDisabledDatabasesInfo(AppServer appServer, LogBackupInfo logBackupInfo, Collection<DatabaseInputInfo> disabledDbs,
            ProtectionCatalogProviderContext recoveryCatalogProviderContext) {

        // A direct provider connection is opened only when no context is supplied; with a context,
        // every write goes through the context and no connection is made.
        DTOCatalogProvider recoveryCatalogProvider = null;
        if (recoveryCatalogProviderContext == null) {
            if (recoveryCatalog == null) {
                recoveryCatalog = catalogFactory.getCatalog("recovery", null);
            }

            recoveryCatalogProvider = recoveryCatalog.connect(null);
        }

        // Drops this server's entry for each database flagged log-disabled, for example by
        // processDisableLogBackupResults; databases whose disable failed stay in the record, and
        // nothing is removed when appServer is null.
        for (DatabaseInputInfo disabledDb : disabledDbs) {
            if (disabledDb.isLogDisabled() && appServer != null) {
                logBackupInfo.removeAppServerLogBackupInfo(appServer.getId(), disabledDb.getPrimaryKey());
            }
        }

        String pk = logBackupInfo.getPrimaryKey();
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));

        // After the removals the record itself decides whether it can go; if so, the entry with
        // this primary key is deleted across base and versions, otherwise the trimmed record is
        // stored again.
        if (logBackupInfo.canBeDeleted()) {
            if (recoveryCatalogProviderContext == null) {
                recoveryCatalogProvider.delete(logBackupInfo, jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
            } else {
                recoveryCatalogProviderContext.delete(logBackupInfo, jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
            }
        } else {
            Long sessionId = logBackupInfo.getSessionId();
            if (recoveryCatalogProviderContext == null) {
                // On the direct provider path the UUID is cleared before create; the context path
                // instead persists the record under its session id.
                logBackupInfo.setUUID(null);
                recoveryCatalogProvider.create(logBackupInfo);
            } else {
                recoveryCatalogProviderContext.persistProviderObjects(null, null, sessionId, new LogBackupInfo[] { logBackupInfo });
            }
        }

        // Disconnects only the connection this method opened, never one belonging to a supplied
        // context.
        if (recoveryCatalogProvider != null) {
            recoveryCatalog.disconnect(recoveryCatalogProvider);
        }
    }

    @Override
    public boolean processDisableLogBackupResults(List<DatabaseInputInfo> databases, DisableLogBackupOutput backupOutput, TaskContext taskContext) {
        // Inputs are indexed by primary key; if two inputs share a key, the later one wins.
        Map<String, DatabaseInputInfo> databasesMap = new HashMap<String, DatabaseInputInfo>();
        boolean allDbsDisabled = true;
        for (DatabaseInputInfo sourceDatabase : databases) {
            databasesMap.put(sourceDatabase.getPrimaryKey(), sourceDatabase);
        }

        // An overall failed or partial status marks the task partial, records the reason and
        // counts as not all disabled. Without a task context this check is skipped and only the
        // per-database results decide.
        if (backupOutput.isFailedOrPartial() && taskContext != null) {
            String status = backupOutput.getFailedOrPartialMessage();
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DISABLE_LOG_STATUS_REPORTED.toString(), status, backupOutput.getMessage());
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_DISABLE_LOG_FAILED);
            Utils.addToTaskPartialResonsMessages(taskContext, message);
            allDbsDisabled = false;
        }

        // Null instance or database lists in the output are treated as empty.
        List<InstanceOutputInfo> instancesOp = backupOutput.getInstances() != null ? backupOutput.getInstances()
                : Collections.<InstanceOutputInfo> emptyList();
        for (InstanceOutputInfo instanceOp : instancesOp) {
            List<DatabaseOutputInfo> databasesOp = instanceOp.getDatabases() != null ? instanceOp.getDatabases()
                    : Collections.<DatabaseOutputInfo> emptyList();

            for (DatabaseOutputInfo databaseOp : databasesOp) {
                String dbKey = databaseOp.getPrimaryKey();
                DatabaseInputInfo sourceDb = databasesMap.get(dbKey);
                // Output databases whose key matches no input are logged as errors and otherwise
                // ignored.
                if (sourceDb == null) {
                    logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_FIND_DATABASE_KEY_DISABLE_OUTPUT, dbKey));

                } else {

                    // A success sets the input's log-disabled flag, which
                    // updateLogDisabledDatabasesInfo later uses to trim the log backup record.
                    if (databaseOp.isIssuccess()) {
                        sourceDb.setLogDisabled(true);
                    } else {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.LOG_DISABLE_FAILED_DATABASE, sourceDb.getName(), databaseOp.getMessage());
                        allDbsDisabled = false;
                    }
                }
            }
        }

        // Second pass, run only while still true: any input not marked log-disabled counts as a
        // failure, including inputs the output never mentioned. Example: for inputs A and B where
        // the output reports only A as successful, B stays unmarked and the result becomes false.
        if (allDbsDisabled) {
            for (Map.Entry<String, DatabaseInputInfo> dbEntry : databasesMap.entrySet()) {
                DatabaseInputInfo db = dbEntry.getValue();
                if (!db.isLogDisabled()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.LOG_DISABLE_FAILED_DATABASE, db.getName(), backupOutput.getMessage());
                    allDbsDisabled = false;
                }
            }
        }

        return allDbsDisabled;
    }

	/**
	 * Task-driven variant: builds the job info from the job session context, then unmounts the log
	 * volume recorded for this server. A failed unmount is logged and its metadata kept, and no
	 * exception is thrown.
	 */
	@Override
	public void unmountLogVolume(TaskContext taskContext, AppServer appServer, LogBackupInfo logBackupInfo,
			DisableLogBackupOutput logBackupOutput) {
		// Creating job info
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext().getPolicySnapshot().getName(), "backup", taskContext.getJobsessionContext().getSessionId().toString());

		// Getting the mountMetadata from the destination of remote cal backup
		Object mountMetaDataForThisServer = logBackupInfo.getAppServerMountMetaData(appServer.getId());

		// Making sure we are not trying to unmount again if any failure happens
		if (mountMetaDataForThisServer == null) {
			// No metadata means nothing is mounted for this server, or an earlier unmount already
			// succeeded, so the record is left untouched.
			return;
		}

		// Unmounting from AppServer
		UnmountVolumeInput unmountVolumeInput = new UnmountVolumeInput();
		unmountVolumeInput.setMountMetadata(mountMetaDataForThisServer);
		unmountVolumeInput.setJobInfo(jobInfo);
		
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UNMOUNTING_LOG_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(), appServer.getName());
		
		// The unmount runs under the task context, not a bare session id.
		CommandOutput unmountVolumeOutput = osAndVolumeUtils.unmountVolume(appServer, unmountVolumeInput,
				taskContext);

		if (!unmountVolumeOutput.isIssuccess()) {
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.FAILED_UNMOUNT_BACKUP_DESTINATION, unmountVolumeOutput.getMessage()));
		} else {
			// Metadata is removed only after a successful unmount, so a later call retries a
			// failed one and skips a completed one.
			logBackupInfo.removeAppServerMountMetaData(appServer.getId());
		}
	}

	/**
	 * Session-id variant used outside a job: the job info carries a fixed id of "0", an empty type
	 * and the current time in milliseconds as its session value.
	 */
	@Override
	public void unmountLogVolume(String sessionId, AppServer appServer, LogBackupInfo logBackupInfo,DisableLogBackupOutput logBackupOutput) {
		// Creating job info
		JobInfo jobInfo = new JobInfo("0", "Default application cleanup job", "", System.currentTimeMillis() + "");

		// Getting the mountMetadata from the destination of remote cal backup
		Object mountMetaDataForThisServer = logBackupInfo.getAppServerMountMetaData(appServer.getId());

		// Making sure we are not trying to unmount again if any failure happens
		if (mountMetaDataForThisServer == null) {
			// Unlike the task-driven variant, this one also calls removeAppServerMountMetaData
			// before returning when no metadata was found.
			logBackupInfo.removeAppServerMountMetaData(appServer.getId());
			return;
		}

		// Unmounting from AppServer
		UnmountVolumeInput unmountVolumeInput = new UnmountVolumeInput();
		unmountVolumeInput.setMountMetadata(mountMetaDataForThisServer);
		unmountVolumeInput.setJobInfo(jobInfo);
		
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UNMOUNTING_LOG_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(), appServer.getName());
		
		// Unmounts under the given session id rather than a task context; success and failure are
		// handled as in the task-driven variant.
		CommandOutput unmountVolumeOutput = osAndVolumeUtils.unmountVolume(appServer, unmountVolumeInput,sessionId);

		if (!unmountVolumeOutput.isIssuccess()) {
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.FAILED_UNMOUNT_BACKUP_DESTINATION, unmountVolumeOutput.getMessage()));
		} else {
			logBackupInfo.removeAppServerMountMetaData(appServer.getId());
		}
	}

    @Override
    public RemoteExecutor createRemoteExecutorSession(AppServer appServer, String sessionId, String jobSessionId) {
        // The connection parameters combine the job session id, which is null for the session-id
        // callers, with the user session id.
        Map<String, String> connParams = applicationUtils.getConnectionParameters(appServer, jobSessionId, sessionId);
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        // The session must exist before exec is called; callers own it and must call removeSession
        // when done.
        remoteExecutor.createSession(connParams);
        return remoteExecutor;
    }
    
	public FlushLogOutput flushLog(AppServer appServer, FlushLogInput input, TaskContext taskContext) {
		String userSessionId = applicationUtils.getUserSessionId(taskContext);
		String jobSessionId = taskContext.getSessionId().toString();
		List<ApplicationCredentials> appCredentials = applicationUtils.getInstanceCredentials(appServer, userSessionId);
		input.setAppcredentials(appCredentials);

		ApplicationCallBack appCallBack = new ApplicationCallBack(null, messageSource);
		FlushLogOutput backupOutput = new FlushLogOutput();
		// Opened after the callback and output are built, immediately before the try, so its
		// removal is guaranteed.
		RemoteExecutor remoteExecutor = createRemoteExecutorSession(appServer, userSessionId, jobSessionId);

		try {
			applicationUtils.addCommonProperties(appServer, input, userSessionId);
			backupOutput = remoteExecutor.exec(input, FlushLogOutput.class, appCallBack);
		} finally {
			remoteExecutor.removeSession();
		}
		return backupOutput;

	}
    
    @Override
	public FlushLogOutput flushLog(AppServer appServer, FlushLogInput input, String sessionId) {
		List<ApplicationCredentials> appCredentials = applicationUtils.getInstanceCredentials(appServer, sessionId);
		input.setAppcredentials(appCredentials);

		RemoteExecutor remoteExecutor = createRemoteExecutorSession(appServer, sessionId, null);
		ApplicationCallBack appCallBack = new ApplicationCallBack(null, messageSource);
		FlushLogOutput backupOutput = new FlushLogOutput();

		try {
			applicationUtils.addCommonProperties(appServer, input, sessionId);
			backupOutput = remoteExecutor.exec(input, FlushLogOutput.class, appCallBack);
		} finally {
			// Closes the remote session even when addCommonProperties or exec throws.
			remoteExecutor.removeSession();
		}
		return backupOutput;

	}
}
