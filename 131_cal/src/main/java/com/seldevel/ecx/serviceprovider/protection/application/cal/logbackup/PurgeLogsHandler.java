/*
 * Turns a set of protected source objects into log purge jobs, chooses the application servers
 * each job runs on, hands the jobs to a shared thread pool and waits for the pool to finish.
 * purgeDatabaseLogs drives a fixed order: createLogPurgeJobs fills two fields, submitLogPurgeJobs
 * reads them, and the pool wait ends the run. Each standalone or clustered instance becomes one
 * job per chosen server, and these are kept in one map keyed by server. Each database group gets
 * its own per-server map in a list, built from synthetic instances that gather the group's
 * eligible databases. A failure for one instance or group is logged and skipped so the rest still
 * run, and a cancel request stops job creation early.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.LogPurgeThreadPool.LogPurgeJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh handler; the job maps and taskContext hold one run's
 * state and are never cleared, so one instance serves one purgeDatabaseLogs call.
 */
@Component
@Scope("prototype")
public class PurgeLogsHandler {
	private static final Logger logger = LoggerFactory.getLogger(PurgeLogsHandler.class);

	/**
	 * Set at the start of purgeDatabaseLogs; every job, cancel check and REST lookup reads it, so
	 * the other methods must not run before that assignment.
	 */
	private TaskContext taskContext;

	/**
	 * Instance-level jobs keyed by the server that will run them; filled by createLogPurgeJobs.
	 */
	private Map<AppServerInfo, Set<LogPurgeJobInfo>> parallelAppServersAndLogPurgeJobInfos = new HashMap<>();
	/**
	 * One map per database group, appended in group order by purgeLogForDatabaseGroup;
	 * submitLogPurgeJobs merges each map into a single submission.
	 */
	private List<Map<AppServerInfo, Set<LogPurgeJobInfo>>> serialAppServersAndLogPurgeJobInfos = new ArrayList<>();

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private LogPurgeThreadPool logPurgeThreadPool;

	@Autowired
	private RestApiUtils restApiUtils;

	/**
	 * The steps must run in this order: submission reads the maps the first step builds, and the
	 * wait comes last. The wait is still reached when job creation stopped early on cancel.
	 */
	public void purgeDatabaseLogs(SourceObjects sourceObjects, TaskContext taskContext) {
		this.taskContext = taskContext;
		createLogPurgeJobs(sourceObjects);
		submitLogPurgeJobs();
		waitForAllLogPurgeJobsToFinish();

	}

	/**
	 * Instance sets are submitted first, one call per server, then one call per database group
	 * with all its servers' jobs merged. An exception from any call is logged and ends submission;
	 * jobs already handed over are still awaited.
	 */
	private void submitLogPurgeJobs() {
		try {
			for (Map.Entry<AppServerInfo, Set<LogPurgeJobInfo>> appServersAndBackupJobInfo : parallelAppServersAndLogPurgeJobInfos.entrySet()) {
				Set<LogPurgeJobInfo> logPurgeJobInfos = appServersAndBackupJobInfo.getValue();
				logPurgeThreadPool.submitLogPurgeJobs(logPurgeJobInfos);
			}

			for (Map<AppServerInfo, Set<LogPurgeJobInfo>> appServersAndBackupJobInfoMap : serialAppServersAndLogPurgeJobInfos) {
				// Being a HashSet, equal jobs coming from different servers of one group are
				// submitted once.
				Set<LogPurgeJobInfo> allLogPurgeJobInfos =  new HashSet<>();
				for (Map.Entry<AppServerInfo, Set<LogPurgeJobInfo>> appServersAndBackupJobInfo : appServersAndBackupJobInfoMap.entrySet()) {
					Set<LogPurgeJobInfo> logPurgeJobInfos = appServersAndBackupJobInfo.getValue();
					allLogPurgeJobInfos.addAll(logPurgeJobInfos);
				}
				logPurgeThreadPool.submitLogPurgeJobs(allLogPurgeJobInfos);
			}

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_SUBMIT_LOG_PURGE.toString(), new Object[]{e.getLocalizedMessage()});
		}
	}

	/**
	 * Blocks the caller on the pool's shutdown-and-wait call; it is reached even when submission
	 * failed.
	 */
	private void waitForAllLogPurgeJobsToFinish() {
		logPurgeThreadPool.shutdownAndWaitForTermination();
	}

	private void createLogPurgeJobs(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances();
		for (SourceInstanceInfo sourceInstance : sourceInstances) {
			// Cancel is checked before each instance; jobs already added stay and are still
			// submitted.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}

			Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
			// The instance is skipped when none of its databases pass LogPurgeWorker's filter.
			Collection<SourceDatabaseInfo> dbsForLogPurge = LogPurgeWorker.getDatabasesForLogPurge(sourceDatabases);
			if (dbsForLogPurge.size() == 0) {
				logger.info("There are no databases for log purge for instance " + sourceInstance.getName() );
				continue;
			}

			// Without the discovery record getAppServersForInstance could not read the cluster
			// type, preferred nodes or purge capability.
			if (sourceInstance.getDiscoverInstanceInfo()==null) {
				logger.info("Failed to find instance from discovery output for " + sourceInstance.getName() + " Skipping from log purge");
				continue;
			}
			try {
				Collection<AppServerInfo> appServers = getAppServersForInstance(sourceInstance);
				for (AppServerInfo appServer : appServers) {
					// The trailing null marks an instance-level job that belongs to no database
					// group.
					LogPurgeJobInfo criticalVolumeLogBackupJobInfo = new LogPurgeJobInfo(taskContext, sourceInstance, appServer, null);
					addToAppServersAndLogPurgeJobInfos(appServer, criticalVolumeLogBackupJobInfo, parallelAppServersAndLogPurgeJobInfos);
				}
			} catch(Exception e)  {
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.PURGE_LOG_FAILED_INSTANCE.toString(), new Object[]{sourceInstance.getName(), e.getLocalizedMessage()});
				logger.info("Details:", e);

			}

		}


		Set<SourceDbGroupInfo> sourceDbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroupInfo : sourceDbGroups) {
			// Unlike the instance loop, the discovery check comes before the cancel check, so
			// skipped groups don't consult cancel.
			if (dbGroupInfo.getDiscoverDbGroupInfo()==null) {
				logger.info("Failed to find db group from discovery output " + dbGroupInfo.getName() + " Skipping from log backup");
				continue;
			}
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			try {
				purgeLogForDatabaseGroup(dbGroupInfo);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.PURGE_LOG_FAILED_DBGROUP.toString(), new Object[]{dbGroupInfo.getName(), e.getLocalizedMessage()});
				logger.info("Details:", e);
			}
		}
	}

	/**
	 * Get-or-create of the per-server set; a job equal to one already in the set is not added
	 * twice.
	 */
	private void addToAppServersAndLogPurgeJobInfos(AppServerInfo appServer, LogPurgeJobInfo logPurgeJobInfo, Map<AppServerInfo, Set<LogPurgeJobInfo>> appServersAndLogPurgeJobInfos) {
		Set<LogPurgeJobInfo> logPurgeJobInfos = appServersAndLogPurgeJobInfos.get(appServer);
		if (logPurgeJobInfos == null) {
			logPurgeJobInfos = new HashSet<>();
			appServersAndLogPurgeJobInfos.put(appServer, logPurgeJobInfos);
		}
		logPurgeJobInfos.add(logPurgeJobInfo);
	}

	/**
	 * Regroups the group's databases first by serving server, then by instance primary key.
	 * Example: d1 and d2 are both eligible, both routed to server A and both on the instance with
	 * key k1, giving a single synthetic SourceInstanceInfo k1 holding d1 and d2 and one job (A,
	 * k1, group); if d2 went to server B instead, there would be two jobs.
	 */
	private void purgeLogForDatabaseGroup(SourceDbGroupInfo dbGroup) {
		Map<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstances = new HashMap<>();
		Set<SourceDatabaseInfo> sourceDbs = dbGroup.getSourceDatabases();
		Collection<SourceDatabaseInfo> dbsForLogPurge = LogPurgeWorker.getDatabasesForLogPurge(sourceDbs);
		for (SourceDatabaseInfo sourceDb : sourceDbs) {
			if (!dbsForLogPurge.contains(sourceDb)) {
				logger.info("Database " + sourceDb.getName() + " is not eligible for log purge in db group " + dbGroup.getName() );
				continue;
			}
			// A throw here (no active servers, missing capability, no matching server) leaves this
			// method before the map below is appended, so the whole group gets no jobs.
			Collection<AppServerInfo> appServersForLogBackup = getAppServerForDatabaseGroup(dbGroup, sourceDb);
			for (AppServerInfo appServerInfo : appServersForLogBackup) {
				// The database's instance on this particular server, looked up by server id; when
				// it is absent only this server is skipped.
				InstanceInfo dbInstance = sourceDb.getInstanceForAppServer(appServerInfo.getId());
				if (dbInstance == null) {
					LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_INSTANCE_DATABASE.toString(), new Object[]{sourceDb.getName()});
					continue;
				}
				Map<String, SourceInstanceInfo> appServerInstances = dbGroupInstances.get(appServerInfo);
				if (appServerInstances == null) {
					appServerInstances = new HashMap<>();
					dbGroupInstances.put(appServerInfo, appServerInstances);
				}
				SourceInstanceInfo sourceInstanceInfo = appServerInstances.get(dbInstance.getPrimaryKey());
				if (sourceInstanceInfo == null) {
					// Built from the discovery record so the job carries the instance identity as
					// seen on this server.
					sourceInstanceInfo = new SourceInstanceInfo(dbInstance.getName(), dbInstance.getPrimaryKey(), dbInstance.getApplicationType(), dbInstance.getClusterType());
					sourceInstanceInfo.setDiscoverInstanceInfo(dbInstance);
					appServerInstances.put(dbInstance.getPrimaryKey(), sourceInstanceInfo);
				}
				sourceInstanceInfo.addSourceDatabase(sourceDb);
			}
		}
		Map<AppServerInfo, Set<LogPurgeJobInfo>> appServersAndLogPurgeJobInfos = new HashMap<>();
		// Appended before being filled, so a group whose databases were all skipped still adds an
		// empty map, which leads to an empty set being submitted.
		serialAppServersAndLogPurgeJobInfos.add(appServersAndLogPurgeJobInfos);
		for (Map.Entry<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstancesEntry : dbGroupInstances.entrySet()) {
			AppServerInfo appServerInfo = dbGroupInstancesEntry.getKey();
			Map<String, SourceInstanceInfo> appServerDbGroupInstances  = dbGroupInstancesEntry.getValue();
			for (Map.Entry<String, SourceInstanceInfo> entry : appServerDbGroupInstances.entrySet()) {
				SourceInstanceInfo sourceInstance = entry.getValue();
				LogPurgeJobInfo LogPurgeJobInfo1 = new LogPurgeJobInfo(taskContext, sourceInstance, appServerInfo, dbGroup);
				addToAppServersAndLogPurgeJobInfos(appServerInfo, LogPurgeJobInfo1, appServersAndLogPurgeJobInfos);
			}
		}
	}

	/**
	 * Picks the servers for one instance. With no cluster type it takes the first active server in
	 * set order. Otherwise the "location" of the "logpurge" command decides. PREFERRED returns the
	 * first active server whose IPs contain a host address of a preferred node, in node order, and
	 * ALL collects every such server. Example: with nodes [n1, n2], where n1's address matches A
	 * and n2's matches B, PREFERRED gives {A} and ALL gives {A, B}. Any other location value, or
	 * no match at all, ends in the XSBException.
	 */
	private Collection<AppServerInfo> getAppServersForInstance(SourceInstanceInfo instance) {
		Set<AppServerInfo> appServersToPurgeLog = new HashSet<>();
		Set<AppServerInfo> appServers = instance.getActiveServers();
		if (appServers == null || appServers.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE, new Object[]{instance.getName()});
			throw new XSBException(message);
		}
		InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();

		String clusterType = discoverInstance.getClusterType();
		if (clusterType == null || clusterType.isEmpty()) {
			// The loop returns on its first pass, and appServers was checked non-empty above, so
			// the standalone branch always returns here.
			for (AppServerInfo server : appServers) {
				// Any application server can be used for the log purge of a standalone instance
				appServersToPurgeLog.add(server);
				return appServersToPurgeLog;
			}
		}

		// Preferred nodes are required for clustered instances even when the location is ALL.
		List<String> preferredNodes = discoverInstance.getPreferredNodes();
		if (preferredNodes == null || preferredNodes.size() == 0) {
			throw new XSBException("No preferred node specified for application instance " + instance.getName());
		}
		String purgeLogInstanceLevelCommandLocation = null;
		// The command entry must be a Map holding a String "location"; otherwise the instance is
		// rejected.
		Object objPurgeLogCommand = discoverInstance.GetSupportedCommand("logpurge");
		if (objPurgeLogCommand != null && objPurgeLogCommand instanceof Map) {
			Map<String, Object> purgeLogCommand = (Map<String, Object>) objPurgeLogCommand;
			Object objCommandLocation = purgeLogCommand.get("location");
			if (objCommandLocation != null && objCommandLocation instanceof String) {
				purgeLogInstanceLevelCommandLocation = (String) objCommandLocation;
			}
			else {
				throw new XSBException("Location is not specified for purge logs");
			}
		}
		else {
			throw new XSBException("Log purge capability is not specified for instance " + instance.getName());
		}

		for (String node : preferredNodes) {
			// Node names are resolved to host addresses through the instance; nodes without
			// addresses are logged and skipped.
			Set<String> hostAddrs = instance.getclusterHostAddrs(node);
			if (hostAddrs == null || hostAddrs.size() == 0) {
				LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(), new Object[]{node, instance.getName()});
				continue;

			}
			for (String hostAddr : hostAddrs) {
				for (AppServerInfo appServer : appServers) {
					Set<String> appServerIps = appServer.getAppServerIps();
					// A match means the host address is a member of the server's IP set.
					if (appServerIps.contains(hostAddr)) {
						appServersToPurgeLog.add(appServer);
						if (purgeLogInstanceLevelCommandLocation.equalsIgnoreCase("PREFERRED")) {
							return appServersToPurgeLog;
						}
					}
				}
			}
		}
		// ALL needs at least one matched server; PREFERRED only reaches this point when nothing
		// matched.
		if (purgeLogInstanceLevelCommandLocation.equalsIgnoreCase("ALL") && appServersToPurgeLog.size() > 0) {
			return appServersToPurgeLog;
		}

		throw new XSBException("Failed to find an application server to perform the log purge of instance " + instance.getName());
	}


	/**
	 * Chooses servers for one database in a group. ALL returns every active server of the group.
	 * Otherwise it tries, in order: the user-specified preferred node, matched by id ignoring case
	 * against the active servers; then the database-level preferred nodes, falling back to
	 * group-level ones, taking the first active server whose IPs contain a host address of a node,
	 * in node order. A non-ALL result always holds exactly one server.
	 */
	private Collection<AppServerInfo> getAppServerForDatabaseGroup(SourceDbGroupInfo dbGroup, SourceDatabaseInfo database) {
		Set<AppServerInfo> appServers = dbGroup.getActiveServers();
		if (appServers ==null || appServers.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_DATABASE_GROUP, new Object[]{dbGroup.getName()});
			throw new XSBException(message);
		}

		// The capability is read from the instance the database was discovered on, not from the
		// group.
		InstanceInfo discoverInstance = database.getDiscoveryInstance();
		if (discoverInstance==null) {
			String message = "Failed to find an instance for database: " + database.getName();
			throw new XSBException(message);
		}
		String purgeLogInstanceLevelCommandLocation = null;
		Object objPurgeLogCommand = discoverInstance.GetSupportedCommand("logpurge");
		if (objPurgeLogCommand != null && objPurgeLogCommand instanceof Map) {
			Map<String, Object> purgeLogCommand = (Map<String, Object>) objPurgeLogCommand;
			Object objCommandLocation = purgeLogCommand.get("location");
			if (objCommandLocation != null && objCommandLocation instanceof String) {
				purgeLogInstanceLevelCommandLocation = (String) objCommandLocation;
			}
			else {
				throw new XSBException("Location is not specified for enable log backups");
			}
		}
		else {
			throw new XSBException("Purge log backup capability is not specified for instance " + discoverInstance.getName());
		}

		// ALL returns the group's active-server set itself rather than a new collection.
		if (purgeLogInstanceLevelCommandLocation.equalsIgnoreCase("ALL")) {
			return appServers;
		}

		DatabaseGroupInfo discoverDbGroup = dbGroup.getDiscoverDbGroupInfo();
		DatabaseInfo discoverDatabaseInfo = database.getDiscoverDatabaseInfo();
		List<String> preferredNodes = null;
		AppServer userSpecifiedAppServer = getUserSpecifiedPreferredNode(database);
		// If the user's server is not among the active servers, selection falls through to the
		// preferred nodes.
		if (userSpecifiedAppServer != null) {
			logger.info("User specified preferred node for backup:" + userSpecifiedAppServer.getName());
			for(AppServerInfo appServerInfo : appServers) {
				if (userSpecifiedAppServer.getId().equalsIgnoreCase(appServerInfo.getId())) {
					LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.LOG_PURGE_DATABASE_PERFORMED_USER_SPECIFIED_APPLICATION_SERVER.toString(), new Object[]{database.getName(), appServerInfo.getName()});
					Collection<AppServerInfo> preferredAppServers = new ArrayList<AppServerInfo>();
					preferredAppServers.add(appServerInfo);
					return preferredAppServers;
				}
			}
		}

		// An empty database-level list counts as missing and triggers the group-level fallback.
		preferredNodes= discoverDatabaseInfo == null ? null : discoverDatabaseInfo.getPreferredNodes();
		if ( preferredNodes == null || preferredNodes.size() == 0) {
			preferredNodes = discoverDbGroup.getPreferredNodes();
			logger.info("Using dbgroup level preferred nodes "+ preferredNodes+ " from database " + database.getName());
		}

		else {
			logger.info("Using db level preferred nodes "+ preferredNodes+ " from database " + database.getName());
		}
		if (preferredNodes == null || preferredNodes.size() == 0) {
			throw new XSBException("No preferred node specified for application database group" + dbGroup.getName());
		}
		for (String node : preferredNodes) {
			// Host addresses come from the group here, not from an instance.
			Set<String> hostAddrs = dbGroup.getclusterHostAddrs(node);
			if (hostAddrs == null || hostAddrs.size() == 0) {
				LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_DB_GROUP.toString(), new Object[]{node, database.getName(), dbGroup.getName()});
				continue;

			}
			for (String hostAddr : hostAddrs) {
				for (AppServerInfo appServer : appServers) {
					Set<String> appServerIps = appServer.getAppServerIps();
					if (appServerIps.contains(hostAddr)) {
						logger.info("Application server "+ appServer.getName()+ " will be used as the backup preferred node for db group "+ dbGroup.getName());
						Collection<AppServerInfo> preferredAppServers = new ArrayList<AppServerInfo>();
						preferredAppServers.add(appServer);
						return preferredAppServers;
					}
				}
			}
		}
		// Reached when no preferred node's address matched any active server.
		throw new XSBException("Failed to find an application server to perform the log backup of database group " + dbGroup.getName());
	}

	/**
	 * Returns null when the database has no preferred node href, and also when the REST lookup
	 * throws, after logging the error; the caller then falls back to preferred nodes.
	 */
	private AppServer getUserSpecifiedPreferredNode(SourceDatabaseInfo database) {
		AppServer dbAppServer = null;
		try {
			String dbPreferredNodeHref = database.getBackupPreferredNode();
			if (dbPreferredNodeHref == null || dbPreferredNodeHref.isEmpty()) {
				logger.info("There are no user specified backup preferred node for database " + database.getName());
				return null;
			}
			logger.info("User specified backup preferred node href for database " + database.getName() + " :" + dbPreferredNodeHref);
			// The lookup runs as the job session's run-as user.
			dbAppServer = restApiUtils.getAppServer(dbPreferredNodeHref, taskContext.getJobsessionContext().getRunAsUserContext());
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
		}

		return dbAppServer;
	}
}
