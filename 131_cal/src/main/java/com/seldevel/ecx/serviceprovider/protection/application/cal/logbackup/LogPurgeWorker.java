/*
 * Purges the log backups of the databases in a batch of source instances, on one worker thread.
 * call() takes the task context from the batch's first entry and then handles each entry in turn.
 * For each entry it picks the eligible databases, resolves the storage user and credentials of
 * each log backup target, builds one purge request for that instance and sends it to the
 * application server through the protection helper. It then logs the failures the server reports.
 * A failure on one instance is logged and marks the shared task context partial, and the loop
 * carries on with the next entry.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.LogPurgeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.LogPurgeOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each getBean call a new worker that holds its own batch and task context,
 * so workers running in parallel share no per-job fields.
 */
@Component("appProtectionLogPurgeBean")
@Scope("prototype")
public class LogPurgeWorker implements Callable<Set<LogPurgeThreadPool.LogPurgeJobInfo>> {
    
    private static final Logger logger = LoggerFactory.getLogger(LogPurgeWorker.class);

    /**
     * The batch this worker handles; call() returns this same set and nothing here changes it.
     */
    private Set<LogPurgeThreadPool.LogPurgeJobInfo> logPurgeJobInfos;
    
    /**
     * Set by init() from the first batch entry and used for every entry; it stays null until
     * init() runs.
     */
    private TaskContext taskContext;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationProtectionHelper applicationProtectionHelper;

    @Autowired
    private ApplicationCalUtils applicationCalUtils;

    @Autowired
    private ApplicationUtils applicationHelperUtils;
    
    @Autowired
    private Translator translator;

    /**
     * The autowired fields are injected after construction, so the constructor only stores the
     * batch.
     */
    public LogPurgeWorker(Set<LogPurgeThreadPool.LogPurgeJobInfo> logPurgeJobInfos) {
        this.logPurgeJobInfos = logPurgeJobInfos;
    }

    @Override
    public Set<LogPurgeThreadPool.LogPurgeJobInfo> call() throws Exception {
    	// Must run before the loop, because both purgeLogBackupOnInstance and the catch block
    	// below read taskContext.
    	init();
        for(LogPurgeThreadPool.LogPurgeJobInfo logPurgeJobInfo : logPurgeJobInfos){
            SourceInstanceInfo sourceInstance = logPurgeJobInfo.getSourceInstance();
            AppServerInfo appServerInfo = logPurgeJobInfo.getAppServer();
            SourceDbGroupInfo dbGroup = logPurgeJobInfo.getSourceDbGroup();
            
			// Catching Exception per entry means a bad instance, such as one whose storage user id
			// is not numeric, cannot stop the purge of the later instances.
			try {
				purgeLogBackupOnInstance(sourceInstance, appServerInfo, dbGroup);
			} catch (Exception e) {
		        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.LOG_PURGING_FAILED_INSTANCE_APPLICATION_SERVER.toString(), new Object[] {sourceInstance.getName(), appServerInfo.getName()});
		        logger.error("call(): Log purge failed on instance " + sourceInstance.getName(), e);
		        // Marks the whole task partial and records a reason; the worker still returns
		        // normally, so the pool sees no exception.
		        taskContext.setProperty("TASK_STATUS_PARTIAL", true);
		        Utils.addToTaskPartialResonsMessages(taskContext, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_LOG_PURGE_FAILED));
			}
        }
		return logPurgeJobInfos;
    }
    
	/**
	 * The break means only the first element is read. An empty batch leaves taskContext null,
	 * which is harmless because call()'s loop then does not run.
	 */
	private void init(){
		for (LogPurgeThreadPool.LogPurgeJobInfo logPurgeJobInfo : logPurgeJobInfos) {
			taskContext = logPurgeJobInfo.getTaskContext();
			// Applied on this worker thread, using the same context that is stored above.
			Utils.setJobsessionMarkers(logPurgeJobInfo.getTaskContext());
			break;
		}
	}

    private void purgeLogBackupOnInstance(SourceInstanceInfo sourceInstance, AppServerInfo appServer, SourceDbGroupInfo dbGroup) {

        // A missing discovery record only logs an error and returns. It does not mark the task
        // partial, unlike a thrown exception.
        if (sourceInstance.getDiscoverInstanceInfo() == null) { // if the we can't find this instance, then we can't find the databases within it.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER.toString(), new Object[] {sourceInstance.getName()});
            return;
        }
        
		Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
		Collection<SourceDatabaseInfo> dbsForLogPurge = getDatabasesForLogPurge(sourceDatabases);
		// When no database qualifies, the method returns after an info log and no request reaches
		// the application server.
		if (dbsForLogPurge.size() == 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DATABASES_SELECTED_LOG_PURGE_INSTANCE,
					new Object[] { sourceInstance.getName() }));
			return;
		}

		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.PURGING_LOGS_INSTANCE.toString(),
				new Object[] { sourceInstance.getName() });

		LogPurgeInput logPurgeInput = new LogPurgeInput();
		// The job id, the policy snapshot name, the fixed type "backup" and the session id as a
		// string identify this purge to the application server.
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext
				.getJobsessionContext().getPolicySnapshot().getName(), "backup", taskContext
				.getJobsessionContext().getSessionId().toString());
		logPurgeInput.setJobInfo(jobInfo);
		
		List<DatabaseInputInfo> databasesInputs = new ArrayList<>();
		List<String> dbNames = new ArrayList<>();
		// Allowed credential accesses: two per database, at least 100
		int accessCount =  dbsForLogPurge.size() * 2;
		// Worked example: 30 databases give 60, which is raised to 100; 80 databases give 160,
		// which is kept.
		if (accessCount < 100) {
		   accessCount = 100;
		}

		// A database with no log backup info or no target is skipped silently. The request can
		// therefore still go out with an empty database list when every eligible database lacks a
		// target.
		for (SourceDatabaseInfo databaseInfo : dbsForLogPurge) {
			SourceDatabaseInfo.LogBackupInfo logBackupInfo = databaseInfo.getLogBackupInfo();
			if (logBackupInfo == null) {
				continue;
			}

			BliBackupTargetInfo backupTargetInfo = logBackupInfo.getLogBackupTargetInfo();
			if (backupTargetInfo == null) {
				continue;
			}

			if( backupTargetInfo.getVolumeType() != null) {
			    logger.info("purgeLogBackupOnInstance(): Volume type: " + backupTargetInfo.getVolumeType());
			}

			// Stays 0 only until one of the three branches below assigns it, and every branch
			// does.
			long userId = 0;
			// On vsnap storage with a cifs share, the ssh user is used when the version and the
			// user allow it, otherwise the storage default user. Any other storage or share type
			// always uses the default user. The comparisons ignore case.
			if (backupTargetInfo.getStorage().getStorageType() != null
				    && backupTargetInfo.getStorage().getStorageType().equalsIgnoreCase("vsnap")
					&& backupTargetInfo.getVolumeType() != null
					&& backupTargetInfo.getVolumeType().equalsIgnoreCase("cifs")) {
			    // ssh user requires vsnap 10.1.14 or later
			    if ( (VersionUtils.vsnapVerCmpr(backupTargetInfo.getStorage().getVersion(), "10.1.14") >= 0 ) 
                          && backupTargetInfo.getStorage().hasSshUser()) {
					logger.info("purgeLogBackupOnInstance(): Use the ssh user");
					// Long.parseLong throws on a non-numeric id, and that exception fails the
					// whole instance in call().
					userId = Long.parseLong(backupTargetInfo.getStorage().getSshUserId());
			   } else {
			        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "WARNING_CIFS_VSNAP10114_REQUIRED", new Object[0]);
			        userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
			   }
			} else {
			    logger.info("purgeLogBackupOnInstance(): Storage is not vsnap or share is not cifs. Use the storage default user");
			    userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
			}

			String userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));
			applicationCalUtils.getUserNameAndPassword(userIdHref, taskContext);

			// Credentials are resolved for this application server. The instance-wide accessCount
			// is passed on every call, not a per-database count.
			ApplicationCredentials.Credentials credentials = applicationHelperUtils.getCredentialsFromHref(userIdHref, appServer.getAppServer(), taskContext, accessCount);

			DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(), databaseInfo.getId());

			DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();

			Set<String> remoteHostAddresses = backupTargetInfo.getRemoteHostAddresses();
			// A null remote host set becomes an empty list, so the destination never carries a
			// null list.
			List<String> remoteHostAddressesList = new ArrayList<>((Collection<? extends String>) Optional.ofNullable(
					remoteHostAddresses).orElse(Collections.emptySet()));
			backupDestination.setRemoteHostAddresses(remoteHostAddressesList);
			
			// The flag is only ever set to true; when AD authentication is not possible, the
			// destination keeps its own default.
			if(Utils.isAdAuthenticationPossible(sourceInstance, backupTargetInfo.getStorageServer())) {
				backupDestination.setUseAdAuthentication(true);
			}

			backupDestination.setShareName(backupTargetInfo.getShareName());
			backupDestination.setShareType(backupTargetInfo.getVolumeType());
			backupDestination.setMountedPath(backupTargetInfo.getMountedPath());
			backupDestination.setCredential(credentials);
			backupDestination.setSshCredential(null);
			databaseInputInfo.setLogMetadata(getDatabaseLogBackupMetaDataForServer(appServer,
					databaseInfo));
			databaseInputInfo.setBackupDestination(backupDestination);
			// The same destination object serves as both the backup destination and the log
			// destination.
			databaseInputInfo.setLogDestination(backupDestination);
			databaseInputInfo.setLogRetentionDays("1"); // Purge all logs by using retention of day, instead of specific
                                        // of number log files.
			if (dbGroup != null) {
				databaseInputInfo.setDatabaseGroup(dbGroup.getName());
				databaseInputInfo.setDatabaseGroupPk(dbGroup.getId());
			}
			databasesInputs.add(databaseInputInfo);

			dbNames.add(databaseInfo.getName());
		}

		// Each request carries exactly one instance, with all of that instance's prepared
		// databases.
		InstanceInputInfo instanceInputInfo = new InstanceInputInfo(sourceInstance.getType(), sourceInstance.getName(),
				sourceInstance.getId(), databasesInputs);
		List<InstanceInputInfo> instancesInputInfo = new ArrayList<>();
		instancesInputInfo.add(instanceInputInfo);
		logPurgeInput.setInstances(instancesInputInfo);

		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.PURGING_LOGS_APPLICATION_SERVER.toString(),
				new Object[] { dbNames, appServer.getName() });

		LogPurgeOutput logBackupOutput = applicationProtectionHelper.purgeLog(appServer.getAppServer(), logPurgeInput, taskContext);
		// The full database set is passed, not just the eligible ones, so every key in the reply
		// can be looked up against the whole instance.
		processBackupResults(sourceDatabases, logBackupOutput);
	}

    /**
     * A database qualifies when log backup is selected or its method is LOG_BACKUP, its log backup
     * succeeded, and it is protected. The HashSet drops entries that are equal under
     * SourceDatabaseInfo.equals and keeps no order. An empty input gives an empty set.
     */
    public static Collection <SourceDatabaseInfo> getDatabasesForLogPurge (Collection <SourceDatabaseInfo> sourceDatabases) {

        Set <SourceDatabaseInfo> dbsForLogPurge = new HashSet<>();
        for (SourceDatabaseInfo sourceDatabase : sourceDatabases) {
            if ((sourceDatabase.isLogBackupSelected() || ProtectionInfo.LogBackupMethod.LOG_BACKUP.equals(sourceDatabase.getLogBackupMethod()))
                          && sourceDatabase.isLogBackupSuccess() && sourceDatabase.isProtected()) {
                dbsForLogPurge.add(sourceDatabase);
            }
        }
        return dbsForLogPurge;
    }

    @SuppressWarnings("all")
    private Object getDatabaseLogBackupMetaDataForServer(AppServerInfo appServer, SourceDatabaseInfo databaseInfo) {
        Object dbLogBackupMetaData = null;
        Map<String, Object> allMetaDatas = databaseInfo.getLogBackupMetadata();
        if (allMetaDatas == null) {
            return null;
        }
        String appServerId = appServer.getId();
        // The unchecked cast throws ClassCastException if the map holds another type under this
        // key.
        BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) allMetaDatas.get(appServerId);
        if (metaData == null) {
            logger.info("Log backup metadata for db " + databaseInfo.getName() + " for server " + appServer.getName() + " is null");
            return null;
        }

        dbLogBackupMetaData = metaData.getMetadata();
        return dbLogBackupMetaData;
    }

    private void processBackupResults(Set<SourceDatabaseInfo> databases, LogPurgeOutput backupOutput) {

        // Keys are database ids; if two databases share an id, the later one overwrites the
        // earlier.
        Map<String, SourceDatabaseInfo> databasesMap = new HashMap<>();
        for (SourceDatabaseInfo sourceDatabase : databases) {
            databasesMap.put(sourceDatabase.getId(), sourceDatabase);
        }

        // Only an overall failed or partial status marks the task partial. The per-database
        // failures below are logged but do not set the flag themselves.
        if (backupOutput.isFailedOrPartial()) {

            String status = backupOutput.getFailedOrPartialMessage();
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.LOG_PURGE_STATUS_REPORTED.toString(), new Object[] {status, backupOutput.getMessage()});
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_LOG_PURGE_FAILED);
            Utils.addToTaskPartialResonsMessages(taskContext, message);
        }

        List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
        for (InstanceOutputInfo instanceOp : instancesOp) {
            List<DatabaseOutputInfo> databasesOp = instanceOp.getDatabases();
            for (DatabaseOutputInfo databaseOp : databasesOp) {
                String dbKey = databaseOp.getPrimaryKey();
                // Output entries are matched by primary key against the ids used to build the map;
                // an unknown key is logged and skipped.
                SourceDatabaseInfo sourceDb = databasesMap.get(dbKey);
                if (sourceDb == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_KEY_LOG_BACKUP_OUTPUT.toString(), new Object[] { dbKey });
                    continue;
                }

                if (!databaseOp.isIssuccess()) {
                    // The server's message is translated with the fixed en_US locale, not the log
                    // locale used elsewhere in this class.
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.LOG_PURGE_FAILED_DATABASE.toString(),
                            new Object[] {sourceDb.getName(), ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", databaseOp.getMessage())});
                }

            }
        }
    }

}
