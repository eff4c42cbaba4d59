package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo.DatabaseEligilities;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo.DatabaseEligility;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.EnableLogBackupThreadPool.LogBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.MountOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.TargetOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandlerCifs;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandlerNfs;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeSharingHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo.DatabaseLogBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each run a fresh handler. The fields below hold state for one
 * enableLogBackups call: the task context, the jobs per app server and the target volume handlers
 * this instance created. An instance should serve only one call.
 */
@Component
@Scope("prototype")
public class EnableLogBackupHandler {

	private final static Logger logger = LoggerFactory.getLogger(EnableLogBackupHandler.class);
	private TaskContext taskContext;
	private Map<AppServerInfo, Set<LogBackupJobInfo>> appServersAndLogBackupJobInfos = new HashMap<AppServerInfo, Set<LogBackupJobInfo>>();
	private Map<String, BackupTargetVolumeHandler> allTargetVolumeHandlers = new HashMap<>();
	private Map<String, AppServerObjects> discoveryObjects;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ApplicationCalUtils applicationCalUtils;

	@Autowired
	private EnableLogBackupThreadPool logBackupThreadPool;

	@Autowired
	private RestApiUtils restApiUtils;

	public void enableLogBackups(SourceObjects sourceObjects, Map<String, AppServerObjects> discoveryObjects, TaskContext taskContext) {
		this.taskContext = taskContext;
		this.discoveryObjects = discoveryObjects;
		if (!Utils.isJobWithEnableLogBackup(sourceObjects, taskContext, messageSource)) {
			return;
		}

		// The order matters. Disable jobs are queued first, so each server's set starts with them.
		// Instance jobs then use count values from 0, and database groups continue from the value
		// returned. Reporting and cleanup wait until the pool has terminated, because the jobs use
		// the mounted target volumes.
		createDisableLogBackupsJobsForAppServers(sourceObjects);
		// Creates log backup jobs for instances
		Integer count = createLogBackupJobsForInstances(sourceObjects);
		// Creates log backup jobs for databases groups
		createLogBackupJobsForDatabaseGroups(sourceObjects, count);
		// Submits all log backup jobs to the thread pool
		submitAllLogBackupJobs();
		// Wait for all log backup jobs to be completed
		waitForAllLogBackupJobsToFinish();

		findAndReportSkippedLogBackups(sourceObjects);
		// Clean up all target volumes
		cleanupAllTargetVolumes();
	}

	/**
	 * This runs after the pool has terminated, so skip flags set while the jobs ran are in place.
	 * Each flagged database gets the error logged and appended to its last error message.
	 */
	private void findAndReportSkippedLogBackups(SourceObjects sourceObjects) {
		// for instance
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();

		instances.forEach(
				instance -> {
					Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
					databases.stream()
					.filter(db -> db.islogBackupSkippedByAgent())
					.forEach(
							db -> {
								// Log the skip message for instance
								LogUtil.jobLog(
										logger, 
										LogUtil.LogType.ERROR, 
										null, 
										LogMessages.ENABLE_LOG_BACKUP_SKIPPED_ON_ALL_SERVERS.toString(), 
										instance.getName(), 
										db.getName()
										);
								String message = "Enable log backup failed: Log backup skipped on all application servers";
								db.appendToLastErrorMessage(message);
							}
							);
				}
				);

		// for db group
		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();

		dbGroups.forEach(
				dbGroup -> {
					Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
					databases.stream()
					.filter(db -> db.islogBackupSkippedByAgent())
					.forEach(
							db -> {
								// Log the skip message for dbgroup
								LogUtil.jobLog(
										logger, 
										LogUtil.LogType.ERROR, 
										null, LogMessages.ENABLE_LOG_BACKUP_SKIPPED_ON_ALL_SERVERS.toString(), 
										dbGroup.getName(), 
										db.getName());
								String message = "Enable log backup failed: Log backup skipped on all application servers";
								db.appendToLastErrorMessage(message);
							}
							);
				}
				);
	}

	/**
	 * One try covers the whole loop. An exception stops the submissions for the remaining servers,
	 * while jobs already submitted keep running.
	 */
	private void submitAllLogBackupJobs() {
		try {
			for (Entry<AppServerInfo, Set<LogBackupJobInfo>> appServersAndBackupJobInfo: appServersAndLogBackupJobInfos.entrySet()) {
				Set<LogBackupJobInfo> logBackupJobInfos = appServersAndBackupJobInfo.getValue();
				// Submit all log backup jobs for the application server to the thread pool
				logBackupThreadPool.submitLogBackupJob(logBackupJobInfos);
			}
		} catch (Exception e) {
			// Something wrong happened while submitting the log backup jobs
			LogUtil.jobLog(
					logger, 
					LogUtil.LogType.ERROR, 
					null,  
					LogMessages.FAILED_SUBMIT_DATABASE_LOG_BACKUP.toString() 
					);
			logger.info(e.getMessage(), e);
		}
	}

	private void waitForAllLogBackupJobsToFinish() {
		// Blocks until all log backup jobs are performed and the pool is terminated
		logBackupThreadPool.shutdownAndWaitForTermination();
	}

	/**
	 * Queues one disable job per server that has databases to disable. Returns the number of
	 * servers with jobs so far, or 0 on cancel. The caller does not use the return value.
	 */
	private Integer createDisableLogBackupsJobsForAppServers(SourceObjects sourceObjects) {
		if (Utils.isDisableLogSupported(sourceObjects.getJobType())) {
			for (Entry<AppServerInfo, Map<LogBackupInfo, Set<String>>> logDisableEntry: sourceObjects.getDbLogsToDisbale().entrySet()) {
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return 0;
				}
				AppServerInfo appServerInfo = logDisableEntry.getKey();
				Map<LogBackupInfo, Set<String>> dbsToDisableLogs = logDisableEntry.getValue();
				if (dbsToDisableLogs == null || dbsToDisableLogs.size() == 0) {
					continue;
				}
				LogBackupJobInfo logBackupJobInfo = new LogBackupJobInfo(taskContext, appServerInfo, dbsToDisableLogs);
				addToAppServersAndLogBackupJobInfos(appServerInfo,logBackupJobInfo);
			}
		}
		return appServersAndLogBackupJobInfos.size();
	}

	private void cleanupAllTargetVolumes() {
		String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
		for (Entry<String, BackupTargetVolumeHandler> targetVolumeHandlerEntry: allTargetVolumeHandlers.entrySet()) {
			String volumeId = targetVolumeHandlerEntry.getKey();
			BackupTargetVolumeHandler targetVolumeHandler = targetVolumeHandlerEntry.getValue();
			// Every handler in this map was created by this instance. A handler reused from the
			// session registry is never added here, so it is left for its creator to clean up.
			targetVolumeHandler.cleanupTargetVolume(taskContext);
			synchronized(BliBackupProtectionHandler.class) {
				TargetVolumeSharingHandler.removeBackupTargetVolumeHandlerIfLast(volumeId, sessionId);
			}
		}
		TargetVolumeSharingHandler.printCurrentInfo();
	}

	/**
	 * Returns the next unused count, which the group step continues from. A cancel request returns
	 * 0 at once. Skipped instances do not consume a count.
	 */
	private Integer createLogBackupJobsForInstances(SourceObjects sourceObjects) {

		// Get all the source instances for which log backup has to be done
		Set<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances();
		Integer count = 0;
		for (SourceInstanceInfo sourceInstance: sourceInstances) {

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return 0;
			}

			if (sourceInstance.getDiscoverInstanceInfo() == null) {
				logger.info("Failed to find instance from discovery output for " + sourceInstance.getName() + " Skipping from log backup");
				continue;
			}

			// Each instance has its own try, so a failure is logged and the next instance is still
			// handled. Jobs already added for this instance stay queued.
			try {

				Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
				// The worker's selection is used here, while the database group path uses the
				// local getDatabasesForEnableLogs.
				Collection<SourceDatabaseInfo> dbsForLogBackup = EnableLogBackupWorker.getDatabasesForEnableLogs(
						sourceDatabases, messageSource);
				if (dbsForLogBackup.size() == 0) {
					// No databases selected in this instance
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
									LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE, sourceInstance.getName()));
					continue;
				}
				// Begin of log backup jobs for the instance
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.ENABLING_LOG_BACKUP_DATABASES_INSTANCE.toString(), sourceInstance.getName());

				// Get the all Application servers to enable Log backup, could be more than 1 in case of cluster
				Collection<AppServerInfo> appServersToEnableLog = getAppServersToEnableLogBackup(sourceInstance);
				// Find where the target path for the log volume has to be mounted
				Collection<AppServerInfo> appServersToMount = getAppAppServersToMountTragetVolume(sourceInstance);

				// Add a message for target mount location. This is the place where we are mounting the target volume
				if (Utils.isTargetVolumeMountRequired(sourceInstance, "enablelogbackup")) {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.LOG_BACKUP_TARGET_VOLUME_INSTANCE_MOUNTED_APPLICATION.toString(), sourceInstance.getName(), getAppServerNames(appServersToMount));
				}

				// Setup the backup target volume on the application servers
				Map<AppServerInfo, BliBackupTargetInfo> backupTargetVolumes = setupBackupTargetVolumes(
						sourceInstance, appServersToMount, count++);
				// Mount metadata of every app server on which the target volume is mounted
				Map<String, Object> logTargetMountMetaData = new HashMap<>();
				for (Entry<AppServerInfo, BliBackupTargetInfo> backupTargetVolumesEntry: backupTargetVolumes.entrySet()) {
					AppServerInfo mountedAppServer = backupTargetVolumesEntry.getKey();
					BliBackupTargetInfo backupTargetInfo = backupTargetVolumesEntry.getValue();
					if (backupTargetInfo == null) {
						// Error case, handled below
						continue;						
					}
					Object mountMetaData = backupTargetInfo.getMountMetadata();
					logTargetMountMetaData.put(mountedAppServer.getId(), mountMetaData);
				}
				// Add a log backup job for each application server that is involved in backup
				for (AppServerInfo appServerToEnableLog: appServersToEnableLog) {

					// Get the target volume which is setup on the application server
					BliBackupTargetInfo backupTargetInfo = backupTargetVolumes.get(appServerToEnableLog);
					if (backupTargetInfo == null) {
						// The server where we wanted to perform the enable log did not get the target volume
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ENABLE_LOG_PERFORMED_LOG_BACKUP_TARGET_VOLUME_AVAILABLE.toString(),  appServerToEnableLog.getName());
						continue;
					}

					LogBackupJobInfo logBackupJobInfo = new LogBackupJobInfo(taskContext,
							appServerToEnableLog, sourceInstance, null, backupTargetInfo, logTargetMountMetaData);
					addToAppServersAndLogBackupJobInfos(appServerToEnableLog,logBackupJobInfo);
				}
			}
			//Something wrong happened while performing instance-level enable log backup
			catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ENABLE_LOG_BACKUP_FAILED_INSTANCE.toString(), sourceInstance.getName(), e.getLocalizedMessage());
				logger.info("Error details:", e);
			}
		}
		return count;
	}

	private void createLogBackupJobsForDatabaseGroups(SourceObjects sourceObjects, Integer count) {
		// Get all the database groups for which log backup has to be done
		Set<SourceDbGroupInfo> sourceDbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroupInfo : sourceDbGroups) {

			if (dbGroupInfo.getDiscoverDbGroupInfo() == null) {
				logger.info("Failed to find db group from discovery output " + dbGroupInfo.getName() + " Skipping from log backup");
				continue;
			}

			try {
				// Reassigning count carries the sequence across groups. If a group throws, the
				// increments made inside it are lost and the next group starts from the value
				// before it.
				count = enableLogForDatabaseGroup(dbGroupInfo, count, sourceObjects.getJobType());
			}
			// Something wrong happened while performing database group-level enable log backup
			catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ENABLE_LOG_BACKUP_FAILED_DB_GROUP, dbGroupInfo.getName(), e.getLocalizedMessage());
				logger.info(e.getMessage(), e);
			}
		}
	}

	/**
	 * LinkedHashSet keeps each server's jobs in insertion order, so disable jobs come before
	 * enable jobs.
	 */
	private void addToAppServersAndLogBackupJobInfos(AppServerInfo appServer, 
			LogBackupJobInfo logBackupJobInfo) {
		Set<LogBackupJobInfo> logBackupJobInfos = appServersAndLogBackupJobInfos.get(appServer);
		if (logBackupJobInfos == null) {
			logBackupJobInfos = new LinkedHashSet<>();
			appServersAndLogBackupJobInfos.put(appServer, logBackupJobInfos);
		}
		logBackupJobInfos.add(logBackupJobInfo);
	}

	private Collection<String> getAppServerNames(
			Collection<AppServerInfo> appServers) {
		List<String> appServerNames = new ArrayList<>();
		for (AppServerInfo appServer: appServers) {
			appServerNames.add(appServer.getName());
		}
		return appServerNames;
	}

	private Integer enableLogForDatabaseGroup(SourceDbGroupInfo dbGroup,
			Integer count, String jobType) {

		// Compute Peer Ips for each application server. Each application server is peer for every other application server
		// so that in later code all the app servers end up having same peer ips
		Set<AppServerInfo> activeAppServers = dbGroup.getActiveServers();
		Set<String> allAppServerIps = new HashSet<>();
		for (AppServerInfo appServer: activeAppServers) {
			allAppServerIps.addAll(appServer.getAppServerIps());
		}
		for (AppServerInfo appServer: activeAppServers) {
			for (String ip: allAppServerIps) {
				appServer.addToAllPeerServerIps(ip);
			}
		}
		// Now that we have all app server ips, get the list of instances under application servers
		Map<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstances = new HashMap<>(); 
		Set<SourceDatabaseInfo> sourceDbs = dbGroup.getSourceDatabases();
		for (SourceDatabaseInfo sourceDb: sourceDbs) {

			// Get the application server for the database group
			Collection<AppServerInfo> appServersForLogBackup = getAppServerForDatabaseGroup(dbGroup, sourceDb);
			if (appServersForLogBackup == null) {
				// No app servers for the database
				continue;
			}
			for (AppServerInfo appServerInfo : appServersForLogBackup) {
				// Get the discovery instance of the database on this app server
				InstanceInfo dbInstance = sourceDb.getInstanceForAppServer(appServerInfo.getId());
				if (dbInstance == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_INSTANCE_DATABASE.toString(), sourceDb.getName());
					continue;
				}
				
				Set<AppServerInfo> appServers = new HashSet<>();
				
				// For an active-passive instance, the single server is replaced by every VM of the
				// instance that has discovery results. Each is fetched fresh and given its system
				// IPs as peers, so a job is built for every node. VMs without discovery results
				// are skipped.
				if (isInstanceClustered(dbInstance)) {
					logger.info("Instance " + dbInstance.getName() + " is clustered.");
					List<AppServerVmInfo> appServerVmInfos = dbInstance.getAppServerVmInfos();
					UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
					for (AppServerVmInfo vmInfo : appServerVmInfos) {
						String appServerId = vmInfo.getAppServerId();
						AppServerObjects appServerObjects = discoveryObjects.get(appServerId);
						if (appServerObjects == null) {
							logger.info("Cannot find discovery results for app server with id " + appServerId);
							continue;
						}
						// The discovery output we have need not have system discovery results
						AppServerInfo serverInfo = applicationCalUtils.getAppServerInfo(appServerId, userContext);
						appServers.add(serverInfo);
						SystemInfo systemInfo = appServerObjects.getSystemInfo();
						if (systemInfo != null && systemInfo.getIpAddresses() != null) {
							List<String> systemIps = systemInfo.getIpAddresses();
							for (String ip : systemIps) {
								serverInfo.addToAllPeerServerIps(ip);
							}
						}
					}
				}
				else {
					appServers.add(appServerInfo);
				}
				
				for (AppServerInfo appServerInfo2 : appServers) {
					Map<String, SourceInstanceInfo> appServerInstances = dbGroupInstances.get(appServerInfo2);
					if (appServerInstances == null) {
						appServerInstances = new HashMap<>();
						dbGroupInstances.put(appServerInfo2, appServerInstances);
					}
					// Get the instance already created for the database group if any, other wise create one
					SourceInstanceInfo sourceInstanceInfo = appServerInstances.get(dbInstance.getPrimaryKey());
					if (sourceInstanceInfo == null) {
						sourceInstanceInfo = new SourceInstanceInfo( dbInstance.getName(),
								dbInstance.getPrimaryKey(), dbInstance.getApplicationType(),dbInstance.getClusterType());
						sourceInstanceInfo.setDiscoverInstanceInfo(dbInstance);
						appServerInstances.put(dbInstance.getPrimaryKey(), sourceInstanceInfo);
					}
					// Add the database to instance
					sourceInstanceInfo.addSourceDatabase(sourceDb);
				}
			}
		}

		// This is the union of peer IPs over every server that received instances. It is used as
		// the allowed IP list when the agent reports none.
		Set<String> allPeerServerIps = new HashSet<>();
		for (Entry<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstancesEntry : dbGroupInstances.entrySet()) {
			AppServerInfo appServerInfo = dbGroupInstancesEntry.getKey();
			allPeerServerIps.addAll(appServerInfo.getAllPeerServerIps());
		}

		// Now generate the jobs for each application server, for performing log backups
		for (Entry<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstancesEntry : dbGroupInstances.entrySet()) {
			AppServerInfo appServerInfo = dbGroupInstancesEntry.getKey();
			Map<String, SourceInstanceInfo> appServerDbGroupInstances = dbGroupInstancesEntry.getValue();

			for (Entry<String, SourceInstanceInfo> entry: appServerDbGroupInstances.entrySet()) {


				SourceInstanceInfo sourceInstance = entry.getValue();
				Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
				Collection<SourceDatabaseInfo> dbsForLogBackup = getDatabasesForEnableLogs(sourceDatabases);
				if (dbsForLogBackup.size() == 0) {
					// No databases selected in this instance
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
									LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE, sourceInstance.getName()));
					continue;
				}

				// Compute the unique Id for which the log backup has to be performed
				String uniqueId = getUniqueIdForLogBackup(sourceInstance, dbGroup);
				// The group id is the unique id here, so all instances of the group share one
				// volume key and one handler within the session. Each instance still gets its own
				// setup call with the next count.
				String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);
				BackupTargetVolumeHandler targetVolumeHandler = null;

				// Get the target volume handler shared in this session, create it only if necessary
				String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
				// The get-or-create runs under a class-wide lock so that concurrent handlers in
				// the same session sharing this volume key end up with one handler. Only the
				// instance that creates it records it in allTargetVolumeHandlers, so only that
				// instance cleans it up.
				synchronized (EnableLogBackupHandler.class) {
					targetVolumeHandler = TargetVolumeSharingHandler.getBackupTargetVolumeHandler(volumeKey, sessionId);
					if (targetVolumeHandler == null) {
						targetVolumeHandler = applicationCalUtils.getTargetVolumeHandler(sourceInstance, "enablelogbackup", taskContext);
						TargetVolumeSharingHandler.addBackupTargetVolumeHandler(volumeKey, sessionId, targetVolumeHandler);
						allTargetVolumeHandlers.put(volumeKey, targetVolumeHandler);
					}
				}
				Object mountPathOptions = Utils.getMountPathOptionsForInstance(sourceInstance, "enablelogbackup");
				// Get the allowed ips from the agent, otherwise use all peer ips
				Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(sourceInstance, "enablelogbackup");
				// This is the same fallback as the instance path, but it uses the peer IPs of all
				// servers in the group.
				if (allowedIps == null || allowedIps.size() == 0) {
					allowedIps = allPeerServerIps;
				}

				// Get the service account name of the instance
				Set<String> serviceAccountNames = new HashSet<>();
				String accountName = Utils.getInstanceServiceAccountName(sourceInstance);
				serviceAccountNames.add(accountName);
				// Also add any service account associated with database group
				serviceAccountNames.addAll(dbGroup.getInstanceServiceAccounts());

				// Setup the backup target volume
				TargetOptions targetOptions = new TargetOptions(0L, count++, true, allowedIps, volumeKey, serviceAccountNames);
				MountOptions mountOptions = new MountOptions(true, mountPathOptions);
				targetVolumeHandler.setupTargetVolume(targetOptions, taskContext);
				// Mount the target volume
				BliBackupTargetInfo backupTargetInfo = targetVolumeHandler.mountTargetVolume(appServerInfo, mountOptions, taskContext);
				if (backupTargetInfo == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ENABLE_LOG_PERFORMED_LOG_BACKUP_TARGET_VOLUME_AVAILABLE.toString(), appServerInfo.getName());
					continue;
				}

				Map<String, Object> logTargetMountMetaData = new HashMap<>();
				if (backupTargetInfo.getMountMetadata() != null) {
					logTargetMountMetaData.put(appServerInfo.getId(), backupTargetInfo.getMountMetadata());
				}

				// Begin of log backup jobs for the instance
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ENABLING_LOG_BACKUPS_DATABASES_INSTANCE.toString(), sourceInstance.getName());
				LogBackupJobInfo logBackupJobInfo = new LogBackupJobInfo(taskContext,
						appServerInfo, sourceInstance, dbGroup, backupTargetInfo, logTargetMountMetaData);	
				addToAppServersAndLogBackupJobInfos(appServerInfo,logBackupJobInfo);
			}
		}
		return count;
	}

	/**
	 * Only ACTIVE_PASSIVE, in any case, counts as clustered. Any other type is treated as a single
	 * server.
	 */
	private boolean isInstanceClustered(InstanceInfo dbInstance) {
		String clusterType = dbInstance.getClusterType();
		return (clusterType != null 
				&& clusterType.equalsIgnoreCase("ACTIVE_PASSIVE"));
	}

	/**
	 * Returns null to mean "skip this database" and never returns an empty collection. In most
	 * null cases a reason is appended to the database for later reporting. Location ALL returns
	 * the group's active server set itself, not a copy.
	 */
	private Collection<AppServerInfo> getAppServerForDatabaseGroup(SourceDbGroupInfo dbGroup, SourceDatabaseInfo database) {
		// Get the App servers on which this database is configured, it should be always non-empty 
		Set<AppServerInfo> appServers = dbGroup.getActiveServers();
		if (appServers == null || appServers.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_DATABASE_GROUP, dbGroup.getName());
			// Set the message in the SourceDatabaseInfo, so that it can be logged later
			database.appendToLastErrorMessage(message);
			// No appservers available for the database, so skip the database
			return null;
		}

		InstanceInfo discoverInstance = database.getDiscoveryInstance();
		if (discoverInstance == null) {
			String message = "Failed to find an instance for database: " + database.getName();
			// Set the message in the SourceDatabaseInfo, so that it can be logged later
			database.appendToLastErrorMessage(message);
			// No instance discovery results
			return null;
		}

		Object objEnableLogCommand = discoverInstance.GetSupportedCommand("enablelogbackup");
		if (objEnableLogCommand != null && objEnableLogCommand instanceof Map<?,?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> enableLogCommand = (Map<String, Object>)objEnableLogCommand;
			Object objCommandLocation = enableLogCommand.get("location");
			if (objCommandLocation != null && objCommandLocation instanceof String) {
				String commandLocation = (String)objCommandLocation;

				if (commandLocation.equalsIgnoreCase("ALL")) {
					// The command runs on all application servers
					return appServers;
				}

				DatabaseGroupInfo discoverDbGroup = dbGroup.getDiscoverDbGroupInfo();
				DatabaseInfo discoverDatabaseInfo = database.getDiscoverDatabaseInfo();
				List<String> preferredNodes = null;

				//If the user specified the preferred node at database level, give preference to it
				AppServer userSpecifiedAppServer = getUserSpecifiedPreferredNode(database);
				// The user's node wins only if it is among the group's active servers. Otherwise
				// the database-level preferred nodes apply, falling back to the group-level ones.
				if (userSpecifiedAppServer != null) {

					logger.info("User specified preferred node for backup:" + userSpecifiedAppServer.getName());
					for (AppServerInfo appServerInfo : appServers) {
						// If the user specified appserver is available, replace the appServers with the user selection
						if (userSpecifiedAppServer.getId().equalsIgnoreCase(appServerInfo.getId())) {
							LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.LOG_BACKUP_DATABASE_ENABLED_USER_SPECIFIED_APPLICATION_SERVER.toString(), database.getName(), appServerInfo.getName());
							Collection<AppServerInfo> preferredAppServers = new ArrayList<>();
							preferredAppServers.add(appServerInfo);
							return preferredAppServers;							
						}
					}			

					//else use the db level preferred nodes
					preferredNodes = discoverDatabaseInfo == null ? null : discoverDatabaseInfo.getPreferredNodes();
					if (preferredNodes == null || preferredNodes.size() == 0) {

						// if no db level preferred nodes, use the db group level
						preferredNodes = discoverDbGroup.getPreferredNodes();
						logger.info("Using dbgroup level preferred nodes " + preferredNodes + " from database " + database.getName());
					} else {
						logger.info("Using db level preferred nodes " + preferredNodes + " from database " + database.getName());
					}

				} else {
					preferredNodes = discoverDatabaseInfo == null ? null : discoverDatabaseInfo.getPreferredNodes();
					if (preferredNodes == null || preferredNodes.size() == 0) {

						// if no db level preferred nodes, use the db group level
						preferredNodes = discoverDbGroup.getPreferredNodes();
						logger.info("Using dbgroup level preferred nodes " + preferredNodes + " from database " + database.getName());
					} else {
						logger.info("Using db level preferred nodes " + preferredNodes + " from database " + database.getName());
					}
				}

				if (preferredNodes == null || preferredNodes.size() == 0) {
					String message = "No preferred node specified for application database group" + dbGroup.getName();
					// Set the message in the SourceDatabaseInfo, so that it can be logged later
					database.appendToLastErrorMessage(message);
					// No appservers available for the database, so skip the database
					return null;
				}
				// List order is priority. The first host address that belongs to any active server
				// returns that one server.
				for (String node: preferredNodes) {
					Set<String> hostAddrs = dbGroup.getclusterHostAddrs(node);
					if (hostAddrs == null || hostAddrs.size() == 0) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_DB_GROUP.toString(), node, database.getName(), dbGroup.getName());
						continue;
					}
					for (String hostAddr: hostAddrs) {
						for (AppServerInfo appServer: appServers) {
							Set<String> appServerIps = appServer.getAppServerIps();

							if (appServerIps.contains(hostAddr)) {
								String message = "Application server " + appServer.getName() + " will be used as the backup preferred node for db group " 
										+ dbGroup.getName();
								logger.info(message);

								Collection<AppServerInfo> preferredAppServers = new ArrayList<>();
								preferredAppServers.add(appServer);
								return preferredAppServers;
							}
						}
					}
				}
				// We could not find a single appserver for the preferred nodes
				String message = "Failed to find a preferred node to perform the log backup";
				// Set the message in the SourceDatabaseInfo, so that it can be logged later
				database.appendToLastErrorMessage(message);
				// No appservers available for the database, so skip the database
				return null;
			}
			// Command location is missing, ignore the database
			return null;
		}
		// The discovery instance does not support enable log command
		String message = "Log backup capability is not specified for instance " + discoverInstance.getName();
		// Set the message in the SourceDatabaseInfo, so that it can be logged later
		database.appendToLastErrorMessage(message);
		return null;
	}
	 
	/**
	 * Returns null when no href is set or when the REST lookup throws. The error is only logged,
	 * and the caller falls back to discovered preferred nodes.
	 */
	private AppServer getUserSpecifiedPreferredNode(SourceDatabaseInfo database) {

		// Get the Database level user specified backup preferred node information
		AppServer dbAppServer = null;
		try {
			String dbPreferredNodeHref = database.getBackupPreferredNode();
			if (dbPreferredNodeHref == null || dbPreferredNodeHref.isEmpty()) {
				// No user specified preferred node
				logger.info("There are no user specified backup preferred node for database " + database.getName());
				return null;
			}

			logger.info("User specified backup preferred node href for database " + database.getName() + " :" + dbPreferredNodeHref );
			dbAppServer = restApiUtils.getAppServer(dbPreferredNodeHref, taskContext.getJobsessionContext().getRunAsUserContext());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return dbAppServer;
	}

	//Checking for Encryption enabled on storage Server for data transport
	private boolean useTransportEncryption(StorageServer storageServer) {

		// A null storage server counts as unencrypted, which makes NFS the handler chosen.
		boolean useEnryption = false;
		if (storageServer != null && storageServer.isTransportEncryptionEnabled()) {
			useEnryption = true;
		}

		if (useEnryption) {
			logger.info("Mount: vSnap Storage Server has transport encryption enabled.");
		} else {
			logger.info("Mount: vSnap Storage Server has transport encryption disabled.");
		}

		return useEnryption;
	}

	private Map<AppServerInfo, BliBackupTargetInfo> setupBackupTargetVolumes(
			SourceInstanceInfo sourceInstance,
			Collection<AppServerInfo> appServerInfos,
			Integer count ) {

		Map<AppServerInfo, BliBackupTargetInfo>  backupTargetInfos = new HashMap<>();

		// Compute the unique Id for which the log backup has to be performed
		String uniqueId = getUniqueIdForLogBackup(sourceInstance, null);
		String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

		BackupTargetVolumeHandler targetVolumeHandler = null; 
		List<BackupTargetVolumeHandler> targetVolumeHandlerList = null;

		String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
		Object mountPathOptions = Utils.getMountPathOptionsForInstance(sourceInstance, "enablelogbackup");
		// Get the allowed ips from the agent
		Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(sourceInstance, "enablelogbackup");
		// When the agent reports no IPs, the allowed list is the union of peer IPs of the servers
		// that will mount the volume.
		if (allowedIps == null || allowedIps.size() == 0) {
			// The agent did not give any IPs, so fill it ourselves
			allowedIps = new HashSet<>();
			for (AppServerInfo appServer: appServerInfos) {
				if (appServer.getAllPeerServerIps() != null) {
					allowedIps.addAll(appServer.getAllPeerServerIps());
				}
			}			
		}

		// Get the service account name of the instance
		String serviceAccountName = Utils.getInstanceServiceAccountName(sourceInstance);
		Set<String> serviceAccountNames = new HashSet<>();
		serviceAccountNames.add(serviceAccountName);

		TargetOptions targetOptions = new TargetOptions(0L, count, true, 
				allowedIps,
				volumeKey, serviceAccountNames);	

		// The shared handler for this volume key and session is looked up and, if absent, created
		// and registered under the same class-wide lock used for database groups. Only the
		// creating instance adds it to allTargetVolumeHandlers.
		synchronized (EnableLogBackupHandler.class) {

			targetVolumeHandler = TargetVolumeSharingHandler.getBackupTargetVolumeHandler(volumeKey, sessionId);
			if (targetVolumeHandler == null) {

				targetVolumeHandlerList = applicationCalUtils.getAllTargetVolumeHandlers(sourceInstance, "enablelogbackup", taskContext);
				if (targetVolumeHandlerList.size() > 1) {

					// Pick CIFS when the storage server uses transport encryption, otherwise NFS
					boolean isSecureComm = false;
					StorageServer stgServer = null;
					for (BackupTargetVolumeHandler tgtVolumeHandler : targetVolumeHandlerList) { 
						// Each candidate is set up provisionally (false flag) only so its storage
						// server can be read. Selection stops at the first handler whose protocol
						// matches: CIFS when transport encryption is on, NFS when it is off. If
						// none matches, targetVolumeHandler stays null and the XSBException below
						// is thrown.
						tgtVolumeHandler.setupTargetVolume(targetOptions, taskContext, false);
						stgServer = tgtVolumeHandler.getTargetVolumeStorageServer(targetOptions, taskContext);
						if (useTransportEncryption(stgServer)) {
							if (tgtVolumeHandler instanceof BackupTargetVolumeHandlerCifs) {
								targetVolumeHandler = tgtVolumeHandler;
								isSecureComm = true;
								break;
							}
						} else {
							if (tgtVolumeHandler instanceof BackupTargetVolumeHandlerNfs) {
								targetVolumeHandler = tgtVolumeHandler;
								isSecureComm = false;
								break;
							}
						}
					}

					// The host name comes from the last storage server inspected, which is the
					// chosen one whenever a match stopped the loop.
					String hostname = "unknown";
					if (stgServer != null) {
						hostname = stgServer.getHostAddress();
					}

					if (isSecureComm) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages.DATA_TRANSPORT_USE_ENCRYPTION, hostname);
					} else {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages.DATA_TRANSPORT_USE_NORMAL, hostname);

					}
				}
				else if (targetVolumeHandlerList.size() == 1) {
					targetVolumeHandler = targetVolumeHandlerList.get(0); 
				}

				if (targetVolumeHandler == null) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.FAILED_FIND_STORAGE_SERVER);
					throw new XSBException(message);
				}


				TargetVolumeSharingHandler.addBackupTargetVolumeHandler(volumeKey, sessionId, targetVolumeHandler);
				allTargetVolumeHandlers.put(volumeKey, targetVolumeHandler);
			}
		}

		// Setup the backup target volume
		targetVolumeHandler.setupTargetVolume(targetOptions, taskContext);

		for (AppServerInfo appServerInfo : appServerInfos) {
			// Mount the target volume
			MountOptions mountOptions = new MountOptions(true, mountPathOptions);
			BliBackupTargetInfo backupTargetInfo = targetVolumeHandler.mountTargetVolume(appServerInfo, mountOptions, taskContext);		
			// Store the target information so that it can be used later on
			backupTargetInfos.put(appServerInfo, backupTargetInfo);
		}
		return backupTargetInfos;
	}

	/**
	 * Picks the servers that mount the log target volume and throws XSBException when none
	 * qualifies. It also writes peer IPs into the active AppServerInfo objects.
	 */
	private Collection<AppServerInfo> getAppAppServersToMountTragetVolume(
			SourceInstanceInfo instance) {
		Set<AppServerInfo> appServersToMount = new HashSet<>();
		// Get the App servers on which this instance is configured, it should be always non-empty
		Set<AppServerInfo> appServers = instance.getActiveServers();
		if (appServers == null || appServers.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE, instance.getName());
			throw new XSBException(message);
		}

		InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
		// Determine the cluster type, if it is not defined then the instance is local
		String clusterType = discoverInstance.getClusterType();
		// A local instance mounts on whichever active server the set yields first.
		if (clusterType == null || clusterType.isEmpty()) {
			// It is local, pick any appserver
			for (AppServerInfo appServer : appServers) {
				appServersToMount.add(appServer);
				return appServersToMount;
			}
		}

		Set<String> allClusterIps = instance.getAllClusterHostIps();
		// Compute Peer Ips for each application server. Each application server is peer for every other application server
		// so that in later code all the app servers end up having same peer ips
		appServers = instance.getActiveServers();
		Set<String> allAppServerIps = new HashSet<>();
		for (AppServerInfo appServer: appServers) {
			allAppServerIps.addAll(appServer.getAppServerIps());
		}
		for (AppServerInfo appServer: appServers) {
			for (String ip: allAppServerIps) {
				appServer.addToAllPeerServerIps(ip);
			}
			// All cluster host IPs are added as peers as well, unlike the enable path, so they are
			// allowed to reach the volume.
			for (String ip: allClusterIps) {
				appServer.addToAllPeerServerIps(ip);
			}
		}
		// When no mount is required, all active servers are returned, with their peer IPs already
		// filled in.
		if (!Utils.isTargetVolumeMountRequired(instance, "enablelogbackup")) {
			// No target volume mount required, return the appservers detected now
			return appServers;
		}

		List<String> preferredNodes = discoverInstance.getPreferredNodes();
		if (preferredNodes == null || preferredNodes.size() == 0) {
			// Preffered Node has to be always specified
			String message = "No preferred node specified for application instance " + instance.getName();
			throw new XSBException(message);
		}
		
		Object objMountedPathLocation = discoverInstance.GetSupportedCommandOption("enablelogbackup", "mountedPathLocation");
		if (objMountedPathLocation == null || !(objMountedPathLocation instanceof String)) {
			// There is no mounted location specified for the log backup command
			String message = "Mounted path location required for log backup is not specified for instance " + instance.getName();
			throw new XSBException(message);
		}	

		String mountedPathLocation = (String)objMountedPathLocation;
		for (String node: preferredNodes) {
			Set<String> hostAddrs = instance.getclusterHostAddrs(node);
			if (hostAddrs == null || hostAddrs.size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(), node, instance.getName());
				continue;
			}
			for (String hostAddr: hostAddrs) {
				for (AppServerInfo appServer: appServers) {
					Set<String> appServerIps = appServer.getAppServerIps();
					if (appServerIps.contains(hostAddr)) {
						appServersToMount.add(appServer);
						if (mountedPathLocation.equalsIgnoreCase("PREFERRED")) {
							// No need to mount on every server
							return appServersToMount;
						}
					}
				}
			}
		}
		// Here ALL means every server that matched some preferred node, not every active server.
		if (mountedPathLocation.equalsIgnoreCase("ALL") && appServersToMount.size() > 0) {
			return appServersToMount;
		}
		String message = "Failed to find an application server to perform the backup of instance " + instance.getName();
		throw new XSBException(message);	
	}

	/**
	 * Picks the servers that run the enable command and throws XSBException when none qualifies.
	 * Preferred nodes must be present even when the location is ALL.
	 */
	private Collection<AppServerInfo> getAppServersToEnableLogBackup(
			SourceInstanceInfo instance) {


		Set<AppServerInfo> appServersToEnableLog = new HashSet<>();

		// Get the App servers on which this instance is configured, it should be always non-empty
		Set<AppServerInfo> appServers = instance.getActiveServers();
		if (appServers == null || appServers.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE, instance.getName());
			throw new XSBException(message);
		}

		InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
		// Determine the cluster type, if it is not defined then the instance is local
		String clusterType = discoverInstance.getClusterType();
		if (clusterType == null || clusterType.isEmpty()) {

			// It is local, pick any appserver
			for (AppServerInfo appServer : appServers) {
				appServersToEnableLog.add(appServer);
				return appServersToEnableLog;
			}
		}

		// Compute Peer Ips for each application server. Each application server is peer for every other application server
		// so that in later code all the app servers end up having same peer ips
		appServers = instance.getActiveServers();
		Set<String> allAppServerIps = new HashSet<>();
		for (AppServerInfo appServer: appServers) {
			allAppServerIps.addAll(appServer.getAppServerIps());
		}
		for (AppServerInfo appServer: appServers) {
			for (String ip: allAppServerIps) {
				appServer.addToAllPeerServerIps(ip);
			}
		}

		Object objEnableLogCommand = discoverInstance.GetSupportedCommand("enablelogbackup");
		if (objEnableLogCommand == null || !(objEnableLogCommand instanceof Map<?,?>)) {
			// There is no enable command specified for the instance
			String message = "Log backup capability is not specified for instance " + instance.getName();
			throw new XSBException(message);
		}	

		@SuppressWarnings("unchecked")
		Map<String, Object> enableLogCommand = (Map<String, Object>)objEnableLogCommand;
		Object objCommandLocation = enableLogCommand.get("location");
		if (objCommandLocation == null || !(objCommandLocation instanceof String)) {
			// There is no command location specified for the log backup command
			throw new XSBException("Location is not specified for enable log backups");
		}	

		String commandLocation = (String)objCommandLocation;
		List<String> preferredNodes = discoverInstance.getPreferredNodes();
		if (preferredNodes == null || preferredNodes.size() == 0) {
			// Preffered Node has to be always specified
			String message = "No preferred node specified for application instance " + instance.getName();
			throw new XSBException(message);
		}
		for (String node: preferredNodes) {
			Set<String> hostAddrs = instance.getclusterHostAddrs(node);
			if (hostAddrs == null || hostAddrs.size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(), node, instance.getName());
				continue;
			}
			for (String hostAddr: hostAddrs) {
				for (AppServerInfo appServer: appServers) {
					Set<String> appServerIps = appServer.getAppServerIps();
					if (appServerIps.contains(hostAddr)) {
						appServersToEnableLog.add(appServer);
						if (commandLocation.equalsIgnoreCase("PREFERRED")) {
							// No need to execute the command on every server
							return appServersToEnableLog;
						}
					}
				}
			}
		}
		// Here ALL returns every active server of the instance, even if no preferred node matched.
		if (commandLocation.equalsIgnoreCase("ALL")) {
			// Run on all active servers of the instance
			appServersToEnableLog = instance.getActiveServers();
			if (appServersToEnableLog != null && appServersToEnableLog.size() > 0) {
				return appServersToEnableLog;
			}
		}
		String message = "Failed to find an application server to perform the backup of instance " + instance.getName();
		throw new XSBException(message);	
	}

	/**
	 * A group id wins whenever a group is given, and the instance may then be null. Without a
	 * group, the instance must be non-null.
	 */
	private String getUniqueIdForLogBackup(SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup) {
		// The database group id is used for groups, otherwise the instance id
		String uniqueId = null;
		if (sourceDbGroup != null) {
			uniqueId = sourceDbGroup.getId();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_DATABASE_GROUP_LEVEL_LOG, uniqueId));
		} else {
			uniqueId = sourceInstance.getId();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_INSTANCE_LEVEL_LOG, uniqueId));
		}
		return uniqueId;
	}

	/**
	 * Keeps only databases selected for log backup that have discovery data and are eligible.
	 * Ineligible ones are flagged with setlogBackupSkippedBySpp.
	 */
	private Collection<SourceDatabaseInfo> getDatabasesForEnableLogs(
			Collection<SourceDatabaseInfo> sourceDatabases) {

		Set<SourceDatabaseInfo> dbsForLogBackup = new HashSet<>();

		for (SourceDatabaseInfo sourceDatabase : sourceDatabases) {
			if (!sourceDatabase.isLogBackupSelected()) {
				// Log backup not needed for this database
				continue;
			}

			DatabaseInfo discoverDbInfo = sourceDatabase.getDiscoverDatabaseInfo();
			// DbInfo should be always present, it comes from discovery
			if (discoverDbInfo == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_DISCOVERY_LOG_BACKUP_ENABLED.toString(), sourceDatabase.getName());
				continue;
			}

			// Check the eligibility of the database for log backup
			if (!isDatabaseEligibleForLogBackup(discoverDbInfo)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DATABASE_ELIGIBLE_ENABLING_LOG_LOG_BACKUP_ENABLED.toString(), discoverDbInfo.getName());
				sourceDatabase.setlogBackupSkippedBySpp(true);
				continue;
			}

			dbsForLogBackup.add(sourceDatabase);
		}
		return dbsForLogBackup;
	}

	/**
	 * Missing eligibility data counts as not eligible.
	 */
	private boolean isDatabaseEligibleForLogBackup(DatabaseInfo databaseInfo) {

		DatabaseEligilities eligibilities = databaseInfo.getEligibility();
		if (eligibilities != null) {
			DatabaseEligility eligibility = eligibilities.getLogbackup();
			if (eligibility != null) {
				return eligibility.isEligible(); 
			}
		}
		return false;
	}

	/**
	 * Builds one mount point from the target info. The volume is marked initialized only when a
	 * storage volume is present.
	 */
	private VolumeInfo getBliBackupDestinationInfo(
			BliBackupTargetInfo backupTargetInfo) {

		VolumeInfo volumeInfo = new VolumeInfo();
		StorageVolumeInfo storageVolumeInfo = new StorageVolumeInfo();

		StorageServer storageServer = backupTargetInfo.getStorageServer();
		if (storageServer != null) {
			storageVolumeInfo.setStorageId(storageServer.getStorageId());
			storageVolumeInfo.setStorageServerId(storageServer.getId());
		}

		StorageVolume storageVolume = backupTargetInfo.getStorageVolume();
		if (storageVolume != null) {
			storageVolumeInfo.setVolumeId(storageVolume.getId());
			storageVolumeInfo.setInitialized(true);
			storageVolumeInfo.setVolumeName(storageVolume.getName());
		}

		storageVolumeInfo.setDestinationResourceType(backupTargetInfo.getDestiantionResourceType());
		storageVolumeInfo.setDestinationResourceId(backupTargetInfo.getDestinationResourceId());

		volumeInfo.setStorageVolumeInfo(storageVolumeInfo);
		List<String> mountPoints = new ArrayList<>();
		mountPoints.add(backupTargetInfo.getMountedPath());
		volumeInfo.setMountPoints(mountPoints);
		volumeInfo.setLvName(backupTargetInfo.getLvName());
		volumeInfo.setVgName(backupTargetInfo.getVgName());
		volumeInfo.setFsType(backupTargetInfo.getFsType());
		volumeInfo.setVolumeSerialNo(backupTargetInfo.getVolumeSerialNo());
		volumeInfo.setDisks(backupTargetInfo.getDisks());
		volumeInfo.setVolumeMetadata(backupTargetInfo.getVolumeMetadata());
		return volumeInfo;
	}

	/**
	 * Finds databases that have log backup enabled on this server but are no longer selected. For
	 * example, enabled {d1, d2, d3} with selected {d1} gives the primary keys of d2 and d3 under
	 * logBackupInfo. Returns an empty map on any failure, so a disable lookup cannot stop the job.
	 */
	private Map<LogBackupInfo, Set<String>> getDbsForDisableLog(AppServerInfo appServer,
			SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup) {
		Map<LogBackupInfo, Set<String>> dbsForDisableLog = new HashMap<>(); 
		try {

			// First find all the databases selected in this instance or db group
			Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
			Collection<SourceDatabaseInfo> dbsForLogBackup = EnableLogBackupWorker.getDatabasesForEnableLogs(
					sourceDatabases, messageSource);

			// Get the log backup info for the app server where the backup has to be performed
			String uniqueId = getUniqueIdForLogBackup(sourceInstance, sourceDbGroup);
			LogBackupInfo logBackupInfo = EnableLogBackupWorker.getLogEnabledDatabasesInfo(uniqueId, taskContext, messageSource);
			if (logBackupInfo == null ||
					logBackupInfo.getAppServerLogBackupInfos(appServer.getId()).size() == 0) {
				return dbsForDisableLog;
			}
			// Now compare the selected databases and log enabled databases to see which one shouldn't have the logs enabled
			Map<String, DatabaseLogBackupInfo> databaseLogBackupInfos = logBackupInfo.getAppServerLogBackupInfos(appServer.getId());
			Set<String> logBackupEnabledDbs = new HashSet<>();
			for (SourceDatabaseInfo dbForLogBackup : dbsForLogBackup) {
				String dbId = dbForLogBackup.getId();
				logBackupEnabledDbs.add(dbId);
			}
			List<String> dbNames = new ArrayList<>();
			Set<String> dbKeys = new HashSet<>();
			for (Entry<String, DatabaseLogBackupInfo> dbEntry: databaseLogBackupInfos.entrySet()) {
				String dbId = dbEntry.getKey();
				if (logBackupEnabledDbs.contains(dbId)) {
					continue;
				}
				DatabaseLogBackupInfo databaseLogBackupInfo = dbEntry.getValue();
				dbNames.add(databaseLogBackupInfo.getDatabaseName());
				dbKeys.add(databaseLogBackupInfo.getDatabasePk());
			}
			logger.info("Databses selected for disable log for " + sourceInstance.getName() + " " + dbNames);
			if (dbKeys.size() > 0) {
				dbsForDisableLog.put(logBackupInfo, dbKeys);
			}
		}
		catch (Exception e) {
			// Failures here shouldn't block the running backup jobs
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASES_NEEDS_LOG_DISABLED.toString());
			logger.info(e.getMessage(), e);
		}
		return dbsForDisableLog;
	}


	private Collection<AppServerInfo> getAppServerForDisableLog(SourceDbGroupInfo dbGroup, 
			SourceDatabaseInfo sourceDb, Collection<AppServerInfo> appServersForLogBackup) {
		Collection<AppServerInfo> appServersToDisable = new HashSet<>();
		String uniqueId = getUniqueIdForLogBackup(null, dbGroup);
		LogBackupInfo logBackupInfo = EnableLogBackupWorker.getLogEnabledDatabasesInfo(uniqueId, taskContext, messageSource);
		if (logBackupInfo == null) {
			// No app servers enabled log, just return
			return appServersToDisable;
		}

		// Removing the servers chosen now leaves those that had logs enabled earlier but are no
		// longer used for this database.
		Collection<String> logEnabledAppServers = logBackupInfo.getAllLogEnabledAppServerIdsForDatabase(sourceDb.getId());
		for (AppServerInfo appServer: appServersForLogBackup) {
			logEnabledAppServers.remove(appServer.getId());
		}

		for (String appServerId: logEnabledAppServers) {
			// Each server is looked up on its own, so one failed lookup only drops that server.
			try {
				String uriString = "http://localhost:8082/api/appserver/" + appServerId;
				AppServer appServer = restApiUtils.getAppServer(uriString, taskContext.getJobsessionContext().getRunAsUserContext());
				AppServerInfo appServerInfo = new AppServerInfo(appServer);
				appServersToDisable.add(appServerInfo);
			}
			catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_WHILE_FINDING_APPSERVERS_TO_DISABLE_LOGS.toString());
			}
		}
		return appServersToDisable;
	}

}
