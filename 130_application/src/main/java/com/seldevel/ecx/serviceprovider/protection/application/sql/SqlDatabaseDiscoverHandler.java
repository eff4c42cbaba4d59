/*
 * Finds, for a set of SQL Server databases chosen for protection, which application server
 * currently hosts each one, and gathers their instances, availability groups, disks and volumes
 * for the rest of the job. discoverDatabases widens the requested servers to every server the
 * catalog links to the databases, runs one SqlDatabaseDiscoverWorker per server on a thread pool,
 * and then moves each database under the server that hosts its instance or its group's primary
 * replica. findDatabases and its helpers then match the requested databases to the discovered ones
 * and record shared instance, group, disk and metadata state in the handler's maps. Those maps are
 * published into the job session context for later steps. The handler's fields must be filled by a
 * call to discoverDatabases before getDatabasesToProtectAfterDiscovery returns anything useful.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationInstance;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * With prototype scope each bean lookup yields a fresh handler, so the maps below hold only what
 * this handler's own discoverDatabases call has gathered.
 */
@Component
@Scope(value = "prototype")
public class SqlDatabaseDiscoverHandler implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(SqlDatabaseDiscoverHandler.class);

	private TaskContext taskContext;

	private UserContext userContext;

	/**
	 * Disk cache shared by every database handled in the run, keyed by disk primary key, so a disk
	 * used by several databases or by both data and log files maps to a single DBDiskInfo.
	 */
	private Map<String, DatabaseInfo.DBDiskInfo> allDbDisks = new HashMap<String, DatabaseInfo.DBDiskInfo>();

	/**
	 * Discovered instances keyed by instance primary key, filled by findDatabases and read back by
	 * updateDatabaseInstanceInfos; a key reported by two servers keeps the last one processed.
	 */
	private Map<String, DiscoverResult.InstanceInfo> appInstances = new HashMap<String, DiscoverResult.InstanceInfo>();
	/**
	 * Availability groups keyed by group primary key, filled by getDatabaseGroups; only groups
	 * with both a primary key and a primary instance key get in.
	 */
	private Map<String, DatabaseGroupInfo> databaseGroups = new HashMap<String, DatabaseGroupInfo>();
	/**
	 * Backup metadata per discovered server, keyed by a random UUID made in processBackupMetaData;
	 * the same UUID is stored on each database matched on that server.
	 */
	private Map<String, Map> backupMetaDatas = new HashMap<String, Map>();

	/**
	 * These three maps are handed to every discovery worker; nothing else in this class writes
	 * them, yet the later loops read the server's vSphere node, VM and AppServer from them.
	 */
	private Map<ApplicationServerInfo, VsphereNode> appServerVsphereNodes = new HashMap<>();
	private Map<ApplicationServerInfo, VSphereVms.VSphereVm> appServerVsphereVms = new HashMap<>();
	private Map<ApplicationServerInfo, AppServer> appServers = new HashMap<>();

	/**
	 * Result of regrouping: each database placed under the server that hosts its instance or its
	 * group's primary, which can differ from the server it was requested under.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtectAfterDiscovery = new HashMap<ApplicationServerInfo, Set<DatabaseInfo>>();

	private ApplicationContext applicationContext;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private ApplicationProtectionUtils protectionUtils;

	@Autowired
	@Qualifier("appIntegrationProviderVss")
	private AppIntegrationProvider appProviderVss;

	/**
	 * Defaults to 50; a value of 0 selects an unbounded cached pool in
	 * performDiscoveryOnAllAppServers, and a negative value makes Executors.newFixedThreadPool
	 * throw IllegalArgumentException.
	 */
	@Autowired
	@Value("${protection.protectionprovider.discoverythreadpoolsize:50}")
	private Integer discoveryThreadPoolSize;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Holds data only after discoverDatabases has run; databases whose hosting server could not be
	 * resolved are absent from it.
	 */
	public Map<ApplicationServerInfo, Set<DatabaseInfo>> getDatabasesToProtectAfterDiscovery() {
		return databasesToProtectAfterDiscovery;
	}

	/**
	 * The databaseVolumes map is filled in place, keyed by application server URL, so the caller
	 * sees the discovered volumes through the same map it passed in.
	 */
	public void discoverDatabases(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			Map<String, Set<Volumes.Volume>> databaseVolumes, TaskContext taskContext) {

		// Stored first because every helper reads taskContext from the field rather than taking it
		// as a parameter.
		this.taskContext = taskContext;

		// Every protectionUtils lookup in the helpers passes this user context, so it must be set
		// before the branch below.
		userContext = taskContext.getJobsessionContext().getRunAsUserContext();

		messageUtils.findDatabasesOnServerBeginMessages();

		// The view decides the regrouping key: in group view databases follow their availability
		// group's primary instance, otherwise they follow their own instance.
		if (PolicyUtils.isDatabaseGroupView(taskContext)) {
			discoverAppsForAvailabilityGroup(databasesToProtect, databaseVolumes);
		} else {
			discoverAppsForInstanceView(databasesToProtect, databaseVolumes);
		}

		// save discovery data into the job context
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APPLICATION_INSTANCES", appInstances);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_DATABASE_GROUPS", databaseGroups);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_BACKUP_METADATA", backupMetaDatas);

		messageUtils.findDatabasesOnServerEndMessages();
	}

	/**
	 * Three phases: widen the server list from the catalog, discover all servers in parallel, then
	 * regroup databases by instance and match them per server; the results and VM map are
	 * published only after matching, unlike in the group view.
	 */
	private void discoverAppsForInstanceView(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			Map<String, Set<Volumes.Volume>> databaseVolumes) {
		// Returns an empty map when the catalog instance map is missing from the job context, in
		// which case no worker runs and no database is regrouped.
		Map<String, ApplicationServerInfo> appServerIdToServerMap = getAllApplicationServersForStandAlone(
				databasesToProtect);

		// A server whose worker failed is absent from this result, so its instances cannot appear
		// in the lookup built next.
		Map<ApplicationServerInfo, DiscoverResult> appServerToDiscoverResult = performDiscoveryOnAllAppServers(
				appServerIdToServerMap);
		Map<String, ApplicationServerInfo> instanceIdToAppServerIdMap = getDatabaseInstanceToAppServerMap(
				appServerToDiscoverResult);

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = entry.getValue();
			for (DatabaseInfo database : databases) {
				String instanceId = database.getInstanceId();
				ApplicationServerInfo newAppServerInfo = instanceIdToAppServerIdMap.get(instanceId);
				// A database dropped here is absent from databasesToProtectAfterDiscovery, and
				// nothing else marks it as failed.
				if (newAppServerInfo == null) {
					logger.error("Failed to find primary instance application server for database. "
							+ database.getName() + ", it will not be protected.");
				} else {
					logger.info("Adding database " + database.getName() + " to the application server "
							+ getAppServerName(newAppServerInfo));
					addToDatabasesToProtectAfterDiscovery(newAppServerInfo, database);
				}
			}
		}

		// Each key here came from a discovery result, so the result lookup below finds an entry
		// for every server in this loop.
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtectAfterDiscovery.entrySet()) {
			ApplicationServerInfo appServerInfo = entry.getKey();
			String appServerURL = appServerInfo.getAppServerUrl();

			// Creates the volume set ahead of findDatabases, which adds to the set it receives
			// rather than creating one.
			if (!databaseVolumes.containsKey(appServerURL)) {
				databaseVolumes.put(appServerURL, new HashSet<Volumes.Volume>());
			}

			Set<DatabaseInfo> databases = entry.getValue();

			DiscoverResult result = appServerToDiscoverResult.get(appServerInfo);

			// Returns null when the server reported no backup metadata; the databases matched on
			// this server then carry a null metadata key.
			String metadataPk = processBackupMetaData(result);

			VsphereNode vsphereNode = appServerVsphereNodes.get(appServerInfo);
			VSphereVms.VSphereVm vsphereVm = appServerVsphereVms.get(appServerInfo);
			AppServer appServer = appServers.get(appServerInfo);

			ApplicationInfo applicationInfo = getApplicationInfo(vsphereNode, vsphereVm, metadataPk, appServer);

			// The URL key is the one ensured above, so findDatabases always gets a set to add
			// volumes to.
			findDatabases(databases, result, applicationInfo, databaseVolumes.get(appServerInfo.getAppServerUrl()),
					appServer);
		}

		// Both maps are stored again in the group view, under the same keys, at an earlier point.
		taskContext.getJobsessionContext()
				.setProperty("JOB_CONTEXT_APP_SERVERS_AND_DISCOVER_RESULTS", appServerToDiscoverResult);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APP_SERVERS_AND_VSPHERE_VMS",
				appServerVsphereVms);

	}

	/**
	 * Same shape as the instance view, except that servers are widened through the database
	 * group's server list, databases are regrouped by group id, and instance fields are rewritten
	 * to the primary instance at the end.
	 */
	private void discoverAppsForAvailabilityGroup(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			Map<String, Set<Volumes.Volume>> databaseVolumes) {

		// Unlike the standalone variant, a failure in getAppServerId or the group lookup is not
		// caught here and leaves discoverDatabases.
		Map<String, ApplicationServerInfo> appServerIdToServerMap = getAllApplicationServersForAlwaysOn(
				databasesToProtect);
		Map<ApplicationServerInfo, DiscoverResult> appServerToDiscoverResult = performDiscoveryOnAllAppServers(
				appServerIdToServerMap);
		// Maps each group id to the server hosting that group's current primary instance, as
		// reported by the discovery results.
		Map<String, ApplicationServerInfo> dbGroupIdToAppServerIdMap = getDatabaseGroupToAppServerMap(
				appServerToDiscoverResult);

		// Published before matching, so a later step reading these keys sees the same maps
		// findDatabases and the workers fill.
		taskContext.getJobsessionContext()
				.setProperty("JOB_CONTEXT_APP_SERVERS_AND_DISCOVER_RESULTS", appServerToDiscoverResult);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APP_SERVERS_AND_VSPHERE_VMS",
				appServerVsphereVms);

		// at this point we know which instance is the primary instance for the
		// database group and also which app.server the primary instance is on..

		logger.info("Creating database list after discovery");
		// Example: databases of group G requested under secondary server A are moved to server B
		// when B hosts G's primary; databases of an unresolved group are logged and dropped.
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = entry.getValue();
			for (DatabaseInfo database : databases) {
				String groupId = database.getGroupId();
				ApplicationServerInfo newAppServerInfo = dbGroupIdToAppServerIdMap.get(groupId);
				if (newAppServerInfo == null) {
					logger.error("Failed to find primary instance application server for database. "
							+ database.getName() + ", it will not be protected.");
				} else {
					logger.info("Adding database " + database.getName() + " to the application server "
							+ getAppServerName(newAppServerInfo));
					addToDatabasesToProtectAfterDiscovery(newAppServerInfo, database);
				}
			}
		}

		// Each server's discovery result feeds getDatabaseGroups through findDatabases, filling
		// databaseGroups that updateDatabaseInstanceInfos reads next.
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtectAfterDiscovery.entrySet()) {
			ApplicationServerInfo appServerInfo = entry.getKey();
			String appServerURL = appServerInfo.getAppServerUrl();

			if (!databaseVolumes.containsKey(appServerURL)) {
				databaseVolumes.put(appServerURL, new HashSet<Volumes.Volume>());
			}

			Set<DatabaseInfo> databases = entry.getValue();

			DiscoverResult result = appServerToDiscoverResult.get(appServerInfo);

			String metadataPk = processBackupMetaData(result);

			VsphereNode vsphereNode = appServerVsphereNodes.get(appServerInfo);
			VSphereVms.VSphereVm vsphereVm = appServerVsphereVms.get(appServerInfo);

			AppServer appServer = appServers.get(appServerInfo);

			ApplicationInfo applicationInfo = getApplicationInfo(vsphereNode, vsphereVm, metadataPk, appServer);

			findDatabases(databases, result, applicationInfo, databaseVolumes.get(appServerInfo.getAppServerUrl()),
					appServer);
		}

		// Must run after the loop above, since it reads databaseGroups and appInstances that
		// findDatabases fills.
		updateDatabaseInstanceInfos();
	}

	/**
	 * Rewrites each regrouped database's instance name and id to its group's primary instance,
	 * looking up the group in databaseGroups and the instance in appInstances.
	 */
	private void updateDatabaseInstanceInfos() {
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtectAfterDiscovery.entrySet()) {
			Set<DatabaseInfo> databases = entry.getValue();
			for (DatabaseInfo database : databases) {
				String groupId = database.getGroupId();

				DatabaseGroupInfo group = databaseGroups.get(groupId);
				if (group == null) {
					logger.error("Failed to find the availability group for database " + database.getName());
					// This return ends the whole method, so the first database that cannot be
					// resolved leaves all databases after it with their original instance values.
					return;
				}
				String primaryInstancePk = group.getPrimaryInstancePk();
				if (primaryInstancePk == null) {
					logger.error("Failed to get primary instance key for aog database " + database.getName());
					return;
				}
				DiscoverResult.InstanceInfo instance = appInstances.get(primaryInstancePk);
				if (instance == null) {
					logger.error("Failed to get the primary instance for aog database " + database.getName());
					return;
				}
				logger.info("Setting instance of aog database " + database.getName() + " to " + instance.getName());
				// Both name and id change together, so instance-based lookups later in the job
				// follow the primary replica's instance.
				database.setInstance(instance.getName());
				database.setInstanceId(instance.getPrimaryKey());
			}
		}
	}

	/**
	 * Creates the server's set on first use; a database added twice collapses by the set's
	 * equality.
	 */
	private void addToDatabasesToProtectAfterDiscovery(ApplicationServerInfo appServerInfo,
			DatabaseInfo databaseInfo) {
		Set<DatabaseInfo> databases = databasesToProtectAfterDiscovery.get(appServerInfo);
		if (databases == null) {
			databases = new HashSet<>();
			databasesToProtectAfterDiscovery.put(appServerInfo, databases);
		}
		databases.add(databaseInfo);
	}

	/**
	 * Prefers the VM name from the shared VM map and falls back to the active server URL for
	 * servers without a VM entry, such as physical ones.
	 */
	private String getAppServerName(ApplicationServerInfo appServerInfo) {

		VSphereVms.VSphereVm vm = appServerVsphereVms.get(appServerInfo);
		return vm != null ? vm.getName() : appServerInfo.getActiveServerUrl();
	}

	/**
	 * Two passes: the first collects, across all results, instance pk to reporting server and
	 * group pk to primary instance pk; the second joins them. Example: A reports instance i1, B
	 * reports i2, and G names i2 as primary, so G maps to B.
	 */
	private Map<String, ApplicationServerInfo> getDatabaseGroupToAppServerMap(
			Map<ApplicationServerInfo, DiscoverResult> appServerIdToDiscoverResult) {
		Map<String, ApplicationServerInfo> instanceToAppServerMap = new HashMap<String, ApplicationServerInfo>();
		Map<String, String> dbGroupToPrimaryInstanceMap = new HashMap<String, String>();
		Map<String, ApplicationServerInfo> dbGroupToAppServerMap = new HashMap<String, ApplicationServerInfo>();

		for (Map.Entry<ApplicationServerInfo, DiscoverResult> entry : appServerIdToDiscoverResult.entrySet()) {
			DiscoverResult discoverResult = entry.getValue();
			ApplicationServerInfo appServer = entry.getKey();

			logger.info("Processing discovery results for app server:" + getAppServerName(appServer));

			List<DiscoverResult.InstanceInfo> instances = discoverResult.getInstances();
			if (instances == null) {
				logger.error("Failed to get any sql application instances from:" + getAppServerName(appServer));
				continue;
			}
			for (DiscoverResult.InstanceInfo instance : instances) {
				logger.info("Returned instance:" + instance.getName() + " :pk:" + instance.getPrimaryKey());
				// If two servers report the same instance key, the server processed later wins,
				// and HashMap iteration order decides which that is.
				instanceToAppServerMap.put(instance.getPrimaryKey(), appServer);
			}
			List<DatabaseGroupInfo> dbGroups = discoverResult.getDatabaseGroups();
			if (dbGroups == null) {
				continue;
			}
			for (DatabaseGroupInfo dbGroup : dbGroups) {
				logger.info("Returned availability group:" + dbGroup.getName() + " :pk:" + dbGroup.getPrimaryKey()
						+ " :primary instance pk:" + dbGroup.getPrimaryInstancePk());
				// A group without its own key or a primary instance key cannot be resolved, so it
				// is skipped and its databases are dropped later.
				if (isNullOrEmpty(dbGroup.getPrimaryKey()) || isNullOrEmpty(dbGroup.getPrimaryInstancePk())) {
					continue;
				}
				String dbGroupId = dbGroup.getPrimaryKey();
				dbGroupToPrimaryInstanceMap.put(dbGroupId, dbGroup.getPrimaryInstancePk());
			}
		}

		// Groups whose primary instance was reported by no server are left out of the returned
		// map.
		for (Map.Entry<String, String> entry : dbGroupToPrimaryInstanceMap.entrySet()) {
			String dbGroupId = entry.getKey();
			String instanceId = entry.getValue();

			logger.info("Current instance id for availabity group " + dbGroupId + ":" + instanceId);
			ApplicationServerInfo appServer = instanceToAppServerMap.get(instanceId);
			if (appServer == null) {
				logger.error("Failed to find a  server for sql instance with id " + instanceId);
				continue;
			}
			logger.info("App server for availability group " + dbGroupId + " :" + getAppServerName(appServer));

			dbGroupToAppServerMap.put(dbGroupId, appServer);
		}
		return dbGroupToAppServerMap;
	}

	/**
	 * Builds instance primary key to reporting server across all discovery results; servers with
	 * no instance list contribute nothing.
	 */
	private Map<String, ApplicationServerInfo> getDatabaseInstanceToAppServerMap(
			Map<ApplicationServerInfo, DiscoverResult> appServerIdToDiscoverResult) {
		Map<String, ApplicationServerInfo> instanceToAppServerMap = new HashMap<String, ApplicationServerInfo>();

		for (Map.Entry<ApplicationServerInfo, DiscoverResult> entry : appServerIdToDiscoverResult.entrySet()) {
			DiscoverResult discoverResult = entry.getValue();
			ApplicationServerInfo appServer = entry.getKey();

			logger.info("Processing discovery results for app server:" + getAppServerName(appServer));

			List<DiscoverResult.InstanceInfo> instances = discoverResult.getInstances();
			if (instances == null) {
				logger.error("Failed to get any sql application instances from:" + getAppServerName(appServer));
				continue;
			}
			for (DiscoverResult.InstanceInfo instance : instances) {
				logger.info("Returned instance:" + instance.getName() + " :pk:" + instance.getPrimaryKey());
				instanceToAppServerMap.put(instance.getPrimaryKey(), appServer);
			}

		}

		return instanceToAppServerMap;
	}

	/**
	 * Resolves each requested server to its id, loads every database's group to gather the ids of
	 * all servers holding a replica, and adds an ApplicationServerInfo for each id not already
	 * requested.
	 */
	private Map<String, ApplicationServerInfo> getAllApplicationServersForAlwaysOn(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {

		Set<String> allServerIds = new HashSet<>();

		Map<String, ApplicationServerInfo> appServerIdToServerMap = new HashMap<String, ApplicationServerInfo>();

		Map<String, List<String>> dbGroupIdToAppServerIdsMap = new HashMap<String, List<String>>();

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {

			ApplicationServerInfo appServerInfo = entry.getKey();

			String appServerId = getAppServerId(appServerInfo);
			appServerIdToServerMap.put(appServerId, appServerInfo);

			Set<DatabaseInfo> databases = entry.getValue();

			for (DatabaseInfo database : databases) {
				String dbGroupHRef = database.getDatabaseGroupHref();
				// One group lookup per database, with no caching, even when several databases
				// share a group.
				DatabaseGroup databaseGroup = protectionUtils.getDatabaseGroup(dbGroupHRef, userContext);
				database.setGroup(databaseGroup.getName());

				List<String> serverIds = databaseGroup.getServerids();
				allServerIds.addAll(serverIds);

				String dbGroupId = database.getGroupId();

				// Databases of the same group store the list under the same id, so the last one
				// processed sets it.
				dbGroupIdToAppServerIdsMap.put(dbGroupId, serverIds);
			}
		}

		// Failures are handled per server id, so one unreachable server marks the task PARTIAL
		// without stopping the others.
		for (String serverId : allServerIds) {
			try {
				ApplicationServerInfo appServerInfo = appServerIdToServerMap.get(serverId);
				if (appServerInfo == null) {
					// A server known only by id gets its href built from that id and is used as
					// both the info's href and its app server URL.
					String appServerHref = ApplicationProtectionUtils.getAppServerHRefFromId(serverId);
					AppServer appServer = protectionUtils.getAppServer(appServerHref, userContext);
					String vsphereVmUrl = null;
					if (appServer.getServerType().equalsIgnoreCase("virtual")) {
						vsphereVmUrl = protectionUtils.getAppServerVmUrl(appServerHref, userContext);
					}

					// The VM URL stays null unless the server type is "virtual", compared
					// case-insensitively.
					appServerInfo = new ApplicationServerInfo(appServerHref, true, vsphereVmUrl);
					appServerInfo.setAppServerUrl(appServerHref);
					appServerIdToServerMap.put(serverId, appServerInfo);
				}
			} catch (Exception e) {
				logger.error("Failed to find an application server: " + e.getLocalizedMessage());
				logger.info("Stack trace", e);
				taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
			}
		}

		// Runs after the loop, so a server that failed to load is missing from each database's
		// group server set.
		addAvailabilityGroupAppServersToDatabases(databasesToProtect, dbGroupIdToAppServerIdsMap,
				appServerIdToServerMap);
		return appServerIdToServerMap;
	}

	/**
	 * Like the group variant, but widens through the catalog instance entries of each database,
	 * read from the job session context. Example: server A requested with a database on instance
	 * I, whose catalog entry lists ids of A and B, yields a map with A and a newly built entry for
	 * B.
	 */
	private Map<String, ApplicationServerInfo> getAllApplicationServersForStandAlone(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		Set<String> allServerIds = new HashSet<>();

		Map<String, ApplicationServerInfo> appServerIdToServerMap = new HashMap<String, ApplicationServerInfo>();

		Object objInstanceIdsMap = taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG");
		if (objInstanceIdsMap == null) {
			logger.error("Failed to get list of application instances.");
			return appServerIdToServerMap;
		}
		Map<String, ApplicationInstance> instancesMap = (Map<String, ApplicationInstance>) objInstanceIdsMap;

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
			ApplicationServerInfo appServerInfo = entry.getKey();
			try {
				// Failures here are caught per requested server, marking the task PARTIAL; the id
				// map may then lack that server.
				String appServerId = getAppServerId(appServerInfo);
				appServerIdToServerMap.put(appServerId, appServerInfo);

				Set<DatabaseInfo> databases = entry.getValue();

				for (DatabaseInfo database : databases) {
					// Databases whose instance is not in the catalog add no server ids but stay in
					// databasesToProtect.
					ApplicationInstance appInstance = instancesMap.get(database.getInstanceId());
					if (appInstance == null) {
						logger.error("Failed to get an instance for database : " + database.getName());
						continue;
					}
					List<String> serverIds = appInstance.getServerIds();
					allServerIds.addAll(serverIds);
				}
			} catch (Exception e) {
				logger.error("Failed to get application server with url:"
						+ (appServerInfo != null ? appServerInfo.getAppServerUrl() : "null"));
				taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
			}
		}

		// Ids already present, such as the requested servers themselves, are skipped; only the
		// others cost a remote lookup.
		for (String serverId : allServerIds) {
			try {
				ApplicationServerInfo appServerInfo = appServerIdToServerMap.get(serverId);
				if (appServerInfo == null) {
					String appServerHref = ApplicationProtectionUtils.getAppServerHRefFromId(serverId);
					AppServer appServer = protectionUtils.getAppServer(appServerHref, userContext);
					String vsphereVmUrl = null;
					if (appServer.getServerType().equalsIgnoreCase("virtual")) {
						vsphereVmUrl = protectionUtils.getAppServerVmUrl(appServerHref, userContext);
					}

					appServerInfo = new ApplicationServerInfo(appServerHref, true, vsphereVmUrl);
					appServerInfo.setAppServerUrl(appServerHref);
					appServerIdToServerMap.put(serverId, appServerInfo);
				}
			} catch (Exception e) {
				logger.error("Failed to find an application server: " + e.getLocalizedMessage());
				logger.info("Stack trace", e);
				taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
			}
		}

		return appServerIdToServerMap;
	}

	/**
	 * Gives each database the set of ApplicationServerInfo objects for its group's server ids; ids
	 * whose server failed to load are skipped.
	 */
	private void addAvailabilityGroupAppServersToDatabases(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			Map<String, List<String>> dbGroupIdToAppServerIdsMap, Map<String, ApplicationServerInfo> appServerIdToServerMap) {
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = entry.getValue();
			for (DatabaseInfo database : databases) {
				Set<ApplicationServerInfo> appServers = new HashSet<>();
				String dbGroupId = database.getGroupId();
				List<String> appServerIds = dbGroupIdToAppServerIdsMap.get(dbGroupId);
				for (String appServerId : appServerIds) {
					ApplicationServerInfo appServerInfo = appServerIdToServerMap.get(appServerId);
					if (appServerInfo == null) {
						continue;
					}
					appServers.add(appServerInfo);
				}
				database.setAvailabilityGroupAppServers(appServers);
			}
		}
	}

	/**
	 * Runs one worker per server id and merges each worker's single-server result map into one
	 * map.
	 */
	private Map<ApplicationServerInfo, DiscoverResult> performDiscoveryOnAllAppServers(
			Map<String, ApplicationServerInfo> appServerIdToServerMap) {
		LogUtil.jobLog(logger, "Discovery thread pool size is " + discoveryThreadPoolSize);

		CustomizableThreadFactory tf = new CustomizableThreadFactory("sdis-");
		ExecutorService executorService = null;

		// Zero means no fixed limit: a cached pool creates threads as the submitted tasks need
		// them.
		if (discoveryThreadPoolSize == 0)
			executorService = Executors.newCachedThreadPool(tf);
		else
			executorService = Executors.newFixedThreadPool(discoveryThreadPoolSize, tf);

		List<Future<Map<ApplicationServerInfo, DiscoverResult>>> futureResults = new ArrayList<>();
		for (Map.Entry<String, ApplicationServerInfo> entry : appServerIdToServerMap.entrySet()) {
			// A cancel request stops further submissions; tasks already submitted still run and
			// are waited on below.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				break;

			// Each worker is a new bean built with its own empty volume map, the server entry, the
			// three shared server maps and the task context.
			SqlDatabaseDiscoverWorker sddw = (SqlDatabaseDiscoverWorker) applicationContext.getBean(
					"appSqlDatabaseDiscoverWorkerBean", new HashMap<String, Volumes.Volume>(), entry, appServers,
					appServerVsphereVms, appServerVsphereNodes, taskContext);

			Future<Map<ApplicationServerInfo, DiscoverResult>> result = executorService.submit(sddw);
			futureResults.add(result);
		}

		// shutdown lets queued tasks finish but accepts no more; the blocking get calls below do
		// the waiting.
		executorService.shutdown();

		Map<ApplicationServerInfo, DiscoverResult> result = new HashMap<ApplicationServerInfo, DiscoverResult>();
		for (Future<Map<ApplicationServerInfo, DiscoverResult>> futureResult : futureResults) {
			try {
				// A failed or interrupted worker is only logged, so its server is missing from the
				// result and from every later lookup.
				result.putAll(futureResult.get());
			} catch (Exception e) {
				LogUtil.jobLogError(logger, "Failed to perform application discovery.", e);
			}
		}

		return result;

	}

	/**
	 * Makes a remote lookup for the server record each time it is called.
	 */
	private String getAppServerId(ApplicationServerInfo appServerInfo) {
		String appServerHRef = appServerInfo.getAppServerUrl();

		AppServer appServer = protectionUtils.getAppServer(appServerHRef, userContext);
		return appServer.getId();
	}

	/**
	 * Wraps the server's backup metadata under the key "backupmetadata" and stores it under a new
	 * random UUID, returned so matched databases can refer to it.
	 */
	private String processBackupMetaData(DiscoverResult result) {
		String metadataPk = null;
		Map<String, SqlRestoreInput.BackupMetadata> metadata = result.getBackupmetadatas();
		// A null or empty metadata map gives no entry and a null key.
		if (metadata == null || (metadata != null && metadata.size() == 0)) {
			logger.error("Failed to get backup metadata for databases");
		} else {
			metadataPk = UUID.randomUUID().toString();
			Map<String, Object> metaDataMap = new HashMap<>();
			metaDataMap.put("backupmetadata", metadata);
			backupMetaDatas.put(metadataPk, metaDataMap);
		}
		return metadataPk;
	}

	/**
	 * Stamps each discovered instance with the server's location, indexes its databases by key,
	 * registers groups, matches the requested databases by id, collects their disks and adds the
	 * server's volumes; all of it is skipped when the server reported no instances.
	 */
	private void findDatabases(Set<DatabaseInfo> databasesToProtect, DiscoverResult result,
			ApplicationInfo applicationInfo, Set<Volumes.Volume> databaseVolumes, AppServer appServer) {
		Map<String, DiscoverResult.InstanceInfo.DatabaseInfo> instanceDbsMap = new HashMap<String, DiscoverResult.InstanceInfo.DatabaseInfo>();

		List<DiscoverResult.InstanceInfo> instances = result.getInstances();
		if (instances == null || (instances != null && instances.size() == 0)) {
			logger.error("There are no sql instances found");
		} else {
			for (DiscoverResult.InstanceInfo instanceInfo : instances) {
				// An instance without a key cannot be stored in appInstances or linked to its
				// databases, so it is skipped whole.
				if (isNullOrEmpty(instanceInfo.getPrimaryKey())) {
					logger.error("No valid key for instance from discovery " + instanceInfo.getName());
					continue;
				}

				// For a server with an AppServer record the server type taken from applicationInfo
				// is overwritten with "appserver" just below.
				instanceInfo.setServertype(applicationInfo.getServerType());
				instanceInfo.setVmInfos(applicationInfo.getVmInfos());
				if (appServer != null) {
					instanceInfo.setServertype("appserver");
					setServerIdInfo(instanceInfo, appServer);
				}
				instanceInfo.setSiteId(applicationInfo.getSiteId());
				instanceInfo.setHost(applicationInfo.getHostName());
				instanceInfo.setProviderNodeId(applicationInfo.getNodeId());
				instanceInfo.setVsphereId(applicationInfo.getVsphereId());
				instanceInfo.setProviderUniqueId(applicationInfo.getUniqueId());

				// Stored before the databases are detached below, so the stored instance ends up
				// without its database list.
				appInstances.put(instanceInfo.getPrimaryKey(), instanceInfo);

				List<DiscoverResult.InstanceInfo.DatabaseInfo> instanceDatabases = instanceInfo.getDatabases();
				if (instanceDatabases == null || (instanceDatabases != null && instanceDatabases.size() == 0)) {
					LogUtil.jobLogWarn(logger, "There are no databases found");
				} else {
					for (DiscoverResult.InstanceInfo.DatabaseInfo database : instanceDatabases) {

						if (isNullOrEmpty(database.getPrimaryKey())) {
							logger.error("No valid key for database from discovery" + database.getName());
							continue;
						}

						database.setParentPrimaryKey(instanceInfo.getPrimaryKey());
						// Each database keeps its instance's key as its parent key, since the list
						// is detached from the instance next.
						instanceDbsMap.put(database.getPrimaryKey(), database);
					}
					// Only runs when the instance had databases; an instance with an empty list
					// keeps it.
					instanceInfo.setDatabases(null);
				}
			}

			// Find the db groups
			getDatabaseGroups(result, applicationInfo);

			// Matching uses the requested database's id against the discovered database's primary
			// key, across all instances of this server.
			for (DatabaseInfo databaseToProtect : databasesToProtect) {
				DiscoverResult.InstanceInfo.DatabaseInfo dbFromInstance = instanceDbsMap.get(databaseToProtect.getId());
				if (dbFromInstance == null) {
					logger.error("Failed to find a matching database on server for:" + databaseToProtect.getName());
					// An unmatched database stays undiscovered and gains an error message, but
					// remains in databasesToProtectAfterDiscovery.
					databaseToProtect.appendToLastErrorMessage("Failed to find a matching database on the server.");
				} else {
					databaseToProtect.setBackupMetatdataPk(applicationInfo.getMetaDataPk());

					dbFromInstance.setSiteId(applicationInfo.getSiteId());
					dbFromInstance.setServertype(applicationInfo.getServerType());

					DiscoverResult.VmInfo[] vmInfos = applicationInfo.getVmInfos();
					// Only the first VM info is attached to the database; applicationInfo holds at
					// most one.
					if (vmInfos != null && vmInfos.length > 0) {
						dbFromInstance.setVmInfo(vmInfos[0]);
					}

					dbFromInstance.setProviderNodeId(applicationInfo.getNodeId());
					dbFromInstance.setVsphereId(applicationInfo.getVsphereId());
					dbFromInstance.setProviderUniqueId(applicationInfo.getUniqueId());
					dbFromInstance.setHost(applicationInfo.getHostName());

					databaseToProtect.setDiscovered(true);
					databaseToProtect.setDiscoverDbInfo(dbFromInstance);

					// Must follow setDiscoverDbInfo, since getDisksForDatabase reads the data and
					// log files through the stored discovered database.
					Set<DatabaseInfo.DBDiskInfo> dbDisks = getDisksForDatabase(databaseToProtect, applicationInfo);
					databaseToProtect.setDisks(dbDisks);

					// Cleared after the disk ids were taken from them, so the stored database
					// keeps only the disk ids.
					dbFromInstance.setDatafiles(null);
					dbFromInstance.setLogfiles(null);

					databaseToProtect.setDbServerTime(result.getDiscoverTimeUtc());

					if (appServer != null) {
						dbFromInstance.setServerid(appServer.getId());
					}
				}
			}

			// Each volume's primary key serves as both its name and id.
			List<VolumeInfo> volInfos = result.getVolumes();
			if (volInfos == null || (volInfos != null && volInfos.size() == 0)) {
				logger.error("There are no volumes found");
			} else {
				for (VolumeInfo volInfo : volInfos) {
					Volumes.Volume vol = new Volumes.Volume();
					vol.setName(volInfo.getPrimaryKey());
					vol.setId(volInfo.getPrimaryKey());
					vol.setVolInfo(volInfo);
					databaseVolumes.add(vol);
				}
			}
		}
	}

	/**
	 * Copies server ids and VM infos from the catalog entry of this instance when one exists;
	 * otherwise an instance with no server ids gets just this server's id.
	 */
	private void setServerIdInfo(DiscoverResult.InstanceInfo instanceInfo, AppServer appServer) {
		Object objInstanceIdsMap = taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG");
		if (objInstanceIdsMap != null) {
			Map<String, ApplicationInstance> instancesMap = (Map<String, ApplicationInstance>) objInstanceIdsMap;
			ApplicationInstance instFromCatalog = instancesMap.get(instanceInfo.getPrimaryKey());

			// When the catalog entry is found the method returns here even if its lists were
			// empty, so the fallback below does not apply.
			if (instFromCatalog != null) {
				List<String> serverIds = instFromCatalog.getServerIds();
				if (serverIds != null && serverIds.size() > 0) {
					instanceInfo.setServerids(serverIds.toArray(new String[serverIds.size()]));
				}

				List<DiscoverResult.AppServerVmInfo> appServerVmInfos = instFromCatalog.getAppServerVmInfos();
				if (appServerVmInfos != null && appServerVmInfos.size() > 0) {
					instanceInfo.setAppServerVmInfos(appServerVmInfos.toArray(new DiscoverResult.AppServerVmInfo[appServerVmInfos
							.size()]));
				}

				return;
			}
		}

		// Keeps server ids the discovery already set and only fills in this server's id when none
		// exist.
		if (instanceInfo.getServerids() == null || instanceInfo.getServerids().length == 0) {
			instanceInfo.setServerids(new String[] { appServer.getId() });
		}

	}

	/**
	 * Public so callers can register groups from a result; groups keep the server's location
	 * fields and overwrite earlier entries with the same key.
	 */
	public void getDatabaseGroups(DiscoverResult result, ApplicationInfo applicationInfo) {
		List<DatabaseGroupInfo> dbGroups = result.getDatabaseGroups();
		if (dbGroups == null) {
			logger.info("There is no databaseGroup information");
			return;
		}

		for (DatabaseGroupInfo dbGroupInfo : dbGroups) {
			// Groups missing either key are skipped because the later regrouping and instance
			// rewrite depend on both.
			if (isNullOrEmpty(dbGroupInfo.getPrimaryKey())) {
				logger.error("No valid key for database group from discovery " + dbGroupInfo.getName());
				continue;
			}

			if (isNullOrEmpty(dbGroupInfo.getPrimaryInstancePk())) {
				logger.error("No valid primary instance key for database group from discovery " + dbGroupInfo.getName());
				continue;
			}

			dbGroupInfo.setServertype(applicationInfo.getServerType());
			dbGroupInfo.setVmInfos(applicationInfo.getVmInfos());
			dbGroupInfo.setProviderNodeId(applicationInfo.getNodeId());
			dbGroupInfo.setVsphereId(applicationInfo.getVsphereId());

			// The listener gets the group's key as parent key so it can be linked back once stored
			// separately.
			DatabaseGroupInfo.DbGroupListener listener = dbGroupInfo.getDbListener();
			if (listener != null) {
				listener.setParentPrimaryKey(dbGroupInfo.getPrimaryKey());
			}

			databaseGroups.put(dbGroupInfo.getPrimaryKey(), dbGroupInfo);
		}
	}

	/**
	 * Collects the distinct disks under the database's data and log files, reusing the shared disk
	 * cache. Example: data on d1 and d2, log on d2 gives disks {d1, d2}, data ids [d1, d2], log
	 * ids [d2] and the log flag set.
	 */
	private Set<DatabaseInfo.DBDiskInfo> getDisksForDatabase(DatabaseInfo databaseToProtect, ApplicationInfo applicationInfo) {
		DiscoverResult.InstanceInfo.DatabaseInfo database = databaseToProtect.getDiscoverDbInfo();

		Set<DatabaseInfo.DBDiskInfo> dbDisks = new HashSet<>();

		Set<String> dataDiskIds = new HashSet<>();

		List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> datafiles = database.getDatafiles();

		if (datafiles == null || (datafiles != null && datafiles.size() == 0)) {
			logger.error("There are no data files for the database:" + databaseToProtect.getName());
		} else {
			for (DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo datafile : datafiles) {
				List<DisksInfo> dataDisks = datafile.getDisks();
				if (dataDisks == null) {
					continue;
				}
				for (DisksInfo diskInfo : dataDisks) {
					String pk = diskInfo.getPrimaryKey();
					if (isNullOrEmpty(pk)) {
						logger.error("No valid key for database disk " + diskInfo.getName());
						continue;
					}

					String vendor = diskInfo.getVendor();
					// Only the first sighting of a disk key builds the DBDiskInfo and stamps its
					// location; later databases reuse that object unchanged.
					DatabaseInfo.DBDiskInfo disk = allDbDisks.get(pk);
					if (disk == null) {
						disk = new DatabaseInfo.DBDiskInfo(vendor, pk);
						disk.setDiscoverDisksInfo(diskInfo);

						diskInfo.setSiteId(applicationInfo.getSiteId());
						diskInfo.setHost(applicationInfo.getHostName());
						diskInfo.setProviderNodeId(applicationInfo.getNodeId());
						diskInfo.setVsphereId(applicationInfo.getVsphereId());
						diskInfo.setProviderUniqueId(applicationInfo.getUniqueId());
						diskInfo.setHost(applicationInfo.getHostName());

						allDbDisks.put(pk, disk);
					}
					dataDiskIds.add(pk);
					dbDisks.add(disk);
				}
			}
		}

		// Data and log ids are kept apart, so a disk holding both appears once in the returned set
		// but in both id lists.
		Set<String> logDiskIds = new HashSet<>();

		List<DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo> logFiles = database.getLogfiles();
		if (logFiles != null && logFiles.size() != 0) {
			for (DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo logFile : logFiles) {
				List<DisksInfo> logDisks = logFile.getDisks();
				if (logDisks == null) {
					continue;
				}
				for (DisksInfo diskInfo : logDisks) {
					String vendor = diskInfo.getVendor();
					String pk = diskInfo.getPrimaryKey();
					if (isNullOrEmpty(pk)) {
						logger.error("No valid key for database disk " + diskInfo.getName());
						continue;
					}

					// Same cache as the data files, so a disk first seen as a data disk is reused
					// here.
					DatabaseInfo.DBDiskInfo disk = allDbDisks.get(pk);
					if (disk == null) {
						disk = new DatabaseInfo.DBDiskInfo(vendor, pk);
						disk.setDiscoverDisksInfo(diskInfo);

						diskInfo.setSiteId(applicationInfo.getSiteId());
						diskInfo.setHost(applicationInfo.getHostName());
						diskInfo.setProviderNodeId(applicationInfo.getNodeId());
						diskInfo.setVsphereId(applicationInfo.getVsphereId());
						diskInfo.setProviderUniqueId(applicationInfo.getUniqueId());
						diskInfo.setHost(applicationInfo.getHostName());

						allDbDisks.put(pk, disk);
					}
					dbDisks.add(disk);
					logDiskIds.add(pk);
				}
			}
		}

		// Id lists come from hash sets, so their order is unspecified, and an empty list is never
		// set.
		if (dataDiskIds.size() > 0) {
			database.setDataDiskIds(new ArrayList<String>(dataDiskIds));
		}

		// A database with no usable log disk keeps its data disks but is left without the log
		// storage flag, which the message below ties to not being protected.
		if (logDiskIds.size() > 0) {
			database.setLogDiskIds(new ArrayList<String>(logDiskIds));
			databaseToProtect.setLogConfiguredOnSupportedStorage(true);
		} else {
			logger.error("Database "
					+ databaseToProtect.getName()
					+ " will not be protected because it does not have valid log files on supported storage");
		}

		return dbDisks;
	}

	/**
	 * Treats null and "" alike; a string of spaces counts as present.
	 */
	private boolean isNullOrEmpty(String field) {
		if (field == null || field.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the guest OS is 64-bit Windows, preferring the guest id and falling back to the full
	 * name when there is no id.
	 */
	boolean isVmAppDiscoveryEligible(VSphereVms.VSphereVm vsphereVm) {

		String guestFullName = vsphereVm.getGuestFullName();
		String guestId = vsphereVm.getGuestId();
		// With an id, it must start with "win" and end with "64Guest": "windows9_64Guest" passes,
		// "windows9Guest" fails the second test.
		if (guestId != null) {
			if (guestId.startsWith("win") == false) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS " + " (" + guestId + ")");
				return false;
			} else if (guestId.endsWith("64Guest") == false) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type " + " (" + guestFullName + ")");
				return false;
			}
		} else {
			// Without an id the full name is upper-cased, so "Microsoft Windows Server (64-bit)"
			// passes both contains tests.
			if (guestFullName.toUpperCase().contains("WIN") == false) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS " + " (" + guestId + ")");
				return false;
			} else if (guestFullName.toUpperCase().contains("64-BIT") == false) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type " + " (" + guestFullName + ")");
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps everything before the first "/vm/", so "abc/vm/def" becomes "abc"; a URL without it
	 * throws XSBException.
	 */
	private String getVsphereUrlFromVmUrl(String vmUrl) {
		int index = vmUrl.indexOf("/vm/");
		if (index == -1) {
			throw new XSBException("Not a valid url");
		}
		String vsphereUrl = vmUrl.substring(0, index);
		return vsphereUrl;
	}

	/**
	 * Builds the per-server location record used to stamp instances, groups, databases and disks;
	 * vSphere fields and VM info are filled only when the server has a vSphere node.
	 */
	private ApplicationInfo getApplicationInfo(VsphereNode vsphereNode, VSphereVms.VSphereVm vsphereVm, String metadataPk,
			AppServer appServer) {
		ApplicationInfo applicationInfo = new ApplicationInfo();

		// Site, node id and host name always come from the AppServer record, so it must be
		// non-null.
		applicationInfo.setSiteId(appServer.getSiteId());
		applicationInfo.setNodeId(appServer.getId());
		applicationInfo.setHostName(appServer.getName());

		// The vSphere node alone decides the server type: present gives "vm", absent gives
		// "physical".
		if (vsphereNode != null) {

			applicationInfo.setVsphereId(vsphereNode.getId());
			applicationInfo.setUniqueId(vsphereNode.getUniqueId());

			// VM details need both the node and the VM; a node without a VM gives type "vm" with
			// no VM info.
			if (vsphereVm != null) {
				DiscoverResult.VmInfo vmInfo = new DiscoverResult.VmInfo();
				vmInfo.setName(vsphereVm.getName());
				vmInfo.setUuid(vsphereVm.getUuid());
				vmInfo.setHost(vsphereNode.getName());
				vmInfo.setEsxHost(vsphereVm.getHostId());

				applicationInfo.setVmInfos(new DiscoverResult.VmInfo[] { vmInfo });
			}
			applicationInfo.setServerType("vm");
		} else {
			applicationInfo.setServerType("physical");
		}

		applicationInfo.setMetaDataPk(metadataPk);

		return applicationInfo;
	}

	/**
	 * Per-server record built once per discovered server and passed to findDatabases and its
	 * helpers, which copy its fields into the discovered objects.
	 */
	public static class ApplicationInfo {

		private String hostName;

		private String siteId;

		private String nodeId;

		private String uniqueId;

		private String serverType;

		private String metaDataPk;

		/**
		 * Holds at most one entry, as built in getApplicationInfo.
		 */
		private DiscoverResult.VmInfo[] vmInfos;

		private String[] serverIds;

		private String vsphereId;

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public String getServerType() {
			return serverType;
		}

		public void setServerType(String serverType) {
			this.serverType = serverType;
		}

		public String[] getServerIds() {
			return serverIds;
		}

		/**
		 * The setter's name is singular while it sets the whole array.
		 */
		public void setServerId(String[] serverIds) {
			this.serverIds = serverIds;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public DiscoverResult.VmInfo[] getVmInfos() {
			return vmInfos;
		}

		public void setVmInfos(DiscoverResult.VmInfo[] vmInfos) {
			this.vmInfos = vmInfos;
		}

		public String getMetaDataPk() {
			return metaDataPk;
		}

		public void setMetaDataPk(String pk) {
			this.metaDataPk = pk;
		}

		public String getVsphereId() {
			return vsphereId;
		}

		public void setVsphereId(String id) {
			this.vsphereId = id;
		}
	}

}
