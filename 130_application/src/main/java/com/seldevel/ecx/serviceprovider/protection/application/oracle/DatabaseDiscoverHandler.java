/*
 * Discovers Oracle instances and databases on application servers. It links each requested
 * database to its discovered record, its disks and the OS volumes on those disks.
 * discoverDatabases goes through each server and runs discovery either on the active server URL
 * or, for a cluster with no node selected yet, on the nodes in turn until one succeeds.
 * findDatabases then flattens the instance databases by primary key and matches them to the
 * requested ones, using getDisksForDatabase and setOsVolumeMatchingDisk. Instances and disks build
 * up in instance fields across every server of a call, and serverIds carries cluster node ids from
 * discovery into findDatabases.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes.Volume;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DatabaseDiscoverHandler {
	private static final Logger logger = LoggerFactory.getLogger(DatabaseDiscoverHandler.class);
	
	/*Following maps gather all instances and disks for this run*/
	private Map<String, InstanceInfo> appInstances = new HashMap<String, InstanceInfo>();
	/**
	 * Keyed by disk uuid and shared by all databases and servers in the run, so a disk used by
	 * several databases is one DBDiskInfo object; its size is the disk total reported at the end.
	 */
	private Map<String, DBDiskInfo> allDbDisks = new HashMap<String, DBDiskInfo>();
	
	/*Used during a cluster discover*/
	private List<String>serverIds;
	/**
	 * Only log disks are filtered by this set; when it is null or empty, isSupportedVendor returns
	 * false and every log disk is dropped.
	 */
	private Set<String> supportedVendorsForCopy;

	@Autowired @Qualifier("appIntegrationProviderOracle") private AppIntegrationProvider appProviderOracle;
	@Autowired private ApplicationProtectionUtils appProtectionUtils;
	@Autowired private MessageUtils messageUtils;
	@Autowired private CommonsFactory commonsFactory;
	
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	public void setSupportedVendorsForCopy(Set<String> vendors) {
		this.supportedVendorsForCopy = vendors;
	}
	
	/**
	 * Fills databaseVolumes in place, keyed by server URL, and marks each matched DatabaseInfo as
	 * discovered. A failure on one server does not stop the loop or propagate: its message is
	 * appended to that server's databases. The instances found are published to the job session
	 * context, and the number of distinct disks goes to the end message.
	 */
	public void discoverDatabases(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect
			, Map<String, Set<Volume>> databaseVolumes
			, TaskContext taskContext) {

		messageUtils.findDatabaseDisksBeginMessages();	

			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases: databasesToProtect.entrySet()) {
			ApplicationServerInfo appServerInfo = serverAndDatabases.getKey();
			String appServerURL = appServerInfo.getAppServerUrl();
			
			// Creates the set up front so findDatabases always receives a non-null set, even when
			// discovery on this server fails.
			if (!databaseVolumes.containsKey(appServerURL))
				databaseVolumes.put(appServerURL, new HashSet<Volume>());
			
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			AppServer appServer = null;
			
			try {
				DiscoverResult result = null;
				// Reset for each server so one cluster's node ids do not end up on the next
				// server's instances; a non-cluster path leaves it empty, so findDatabases falls
				// back to the single server id.
				serverIds = new ArrayList<String>();
				
				// Once performDiscoveryOnCluster has set the selected flag, later passes over the
				// same ApplicationServerInfo go straight to the active server URL.
				if (appServerInfo.isClustered() && !appServerInfo.isClusterNodeSelected()) {
					//Clustered and no node selected yet: discover on the cluster nodes
					result = performDiscoveryOnCluster(appServerInfo, taskContext);
					// This must come after cluster discovery, because that call replaces the
					// active server URL with the node that succeeded.
					appServer = appProtectionUtils.getAppServer(appServerInfo.getActiveServerUrl(), userContext);
				}
				else {
					String appServerUrl = appServerInfo.getActiveServerUrl();
					appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);//get server name for printing
					result = performDiscovery(appServerUrl, taskContext);
				}

				findDatabases(databases, result, databaseVolumes.get(appServerURL), appServer);
				
			} catch (Exception e) {//Failure on one server is recorded on its databases, the others go on
				// appServer is still null when the failure happened before getAppServer returned,
				// as when every cluster node fails, so the URL is shown instead.
				String serverName = appServer != null ? appServer.getName() : appServerURL;
				String message = "Failed to discover application on server " + serverName + " : "+e.getLocalizedMessage();
				logger.error(message);
				
				for (DatabaseInfo database : databases)
					database.appendToLastErrorMessage(message);
			}
		}
		
		//Store in the job session context for use by later tasks
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APPLICATION_INSTANCES"
				, appInstances);
		
		// Counts distinct disk uuids across all servers, not per database.
		int totalDisks = allDbDisks.size();
		
		messageUtils.findDatabaseDisksEndMessages(totalDisks);
	}
	
	/**
	 * First records the ids of every node, including nodes that later fail, then tries the nodes
	 * in list order. The first success sets the active URL and the selected flag. Example: nodes
	 * A, B and C, where A throws: a warning is logged, B succeeds and becomes active, and
	 * serverIds holds A, B and C. An empty node list, or failure on every node, throws
	 * XSBException.
	 */
	private DiscoverResult performDiscoveryOnCluster(ApplicationServerInfo appServerInfo, TaskContext taskContext) throws Exception {
		String allServersUrl = appServerInfo.getAllServersUrl();
		
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		AppServers allServers = appProtectionUtils.getAppServers(allServersUrl, userContext);
		List<AppServer> appServers = allServers.getAppservers();
		logger.info("Discovering Oracle applications on cluster");
		
		if (appServers == null || appServers.size() == 0)
			throw new XSBException("No application servers found for cluster");
		
		for (AppServer appServer: appServers)
			serverIds.add(appServer.getId());
		
		/*Try the cluster nodes one by one and use the first one on which discovery succeeds*/
		for (AppServer appServer: appServers) {
			try {
				DiscoverResult discoverResult = performDiscovery(appServer.getSelfHRef(), taskContext);
				
				if (!discoverResult.isIssuccess())
					logger.warn("Discovery failed on cluster node:" + appServer.getName() + ":"+discoverResult.getMessage());
				else {
					/*This node is working fine, use it*/
					appServerInfo.setActiveServerUrl(appServer.getSelfHRef());
					appServerInfo.setClustererNodeSelected(true);
					return discoverResult;
				}
			} catch (Exception ex) {
				logger.warn("Discovery failed on cluster node:" + appServer.getName()+":"+ex.getLocalizedMessage());//no exception trace, go on with the next node
			}
		}
		throw new XSBException("Discovery failed on all the nodes in cluster.");
	}
	
	/**
	 * Builds a one-entry guest info list for the server, runs the Oracle provider's discovery with
	 * a callback bound to the task, and turns an unsuccessful result into an XSBException, so
	 * callers deal with a single failure path.
	 */
	private DiscoverResult performDiscovery(String appServerUrl, TaskContext taskContext) throws Exception {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
		
		LogUtil.jobLog(logger, "Discovering Oracle applications on server " + appServer.getName());
		
		List<Map<String, String>>guestInfos = new ArrayList<Map<String, String>>();
		guestInfos.add(commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext()));
		
		DatabaseDiscoverCallBack appCallBack = new DatabaseDiscoverCallBack(taskContext);
		DiscoverResult result = appProviderOracle.discover(null, guestInfos, appCallBack);
				
		if (!result.isIssuccess())
			throw new XSBException("Discovery failed on server:" + appServer.getName() + ":"+result.getMessage());
		
		return result;
	}
	
	//Collects the selected databases found on the server's instances and the server's volumes
	private void findDatabases(Set<DatabaseInfo> databasesToProtect, DiscoverResult result
			, Set<Volume> databaseVolumes, AppServer appServer) {
		// Keyed by each discovered database's primary key, which is compared with
		// DatabaseInfo.getId() below.
		Map<String, InstanceInfo.DatabaseInfo>instanceDbsMap = new HashMap<String, InstanceInfo.DatabaseInfo>();

		List<InstanceInfo> instances = result.getInstances();
		// Returning here also skips adding volumes, so no database is marked discovered and this
		// server's volume set stays empty.
		if (instances == null || instances.size() == 0) {
			logger.error("There are no oracle homes found");
			return;
		}
		
		/*All the dbs on all the instances, as a flat map keyed by primary key*/
		for (InstanceInfo instanceInfo : instances) {
			instanceInfo.setSiteId(appServer.getSiteId());
			instanceInfo.setServertype("appserver");
			instanceInfo.setHost(appServer.getName());
			// A clustered instance gets every cluster node id only when cluster discovery filled
			// serverIds; otherwise, even a clustered instance gets just this server's id.
			if (instanceInfo.isIsclustered() && serverIds.size() > 0)
				instanceInfo.setServerids(serverIds.toArray(new String[serverIds.size()]));
			else
				instanceInfo.setServerids(new String[] {appServer.getId()});
				
			// An instance with the same primary key as one found earlier in the run replaces it.
			appInstances.put(instanceInfo.getPrimaryKey(), instanceInfo);
			
			List<InstanceInfo.DatabaseInfo> instanceDatabases = instanceInfo.getDatabases();
			if (instanceDatabases == null || instanceDatabases.size() == 0) {
				LogUtil.jobLogWarn(logger, "There are no databases found on oracle home " + instanceInfo.getName());
				continue;
			}
			
			for (InstanceInfo.DatabaseInfo database : instanceDatabases) {
				database.setParentPrimaryKey(instanceInfo.getPrimaryKey());
				instanceDbsMap.put(database.getPrimaryKey(), database);
			}
			
			/* Databases are kept in the flat map, not in the instance object */
			instanceInfo.setDatabases(null);
		}
		
		for (DatabaseInfo databaseToProtect : databasesToProtect) {
			// Requested databases with no discovered match keep discovered unset and get an error
			// appended, and the loop goes on with the rest.
			InstanceInfo.DatabaseInfo dbFromInstance = instanceDbsMap.get(databaseToProtect.getId());
			if (dbFromInstance == null) {
				logger.error("Failed to find a matching database on server for:" + databaseToProtect.getName());
				databaseToProtect.appendToLastErrorMessage("Failed to find a matching database on the server.");
				continue;
			}
			
			dbFromInstance.setSiteId(appServer.getSiteId());
			dbFromInstance.setServertype("appserver");
			dbFromInstance.setServerid(appServer.getId());
			dbFromInstance.setHost(appServer.getName());//host
			
			databaseToProtect.setDiscovered(true);
			databaseToProtect.setDiscoverDbInfo(dbFromInstance);
			
			// Order matters: getDisksForDatabase reads getDiscoverDbInfo, set just above;
			// setOsVolumeMatchingDisk reads the disks set on the next line; and the file lists are
			// cleared only after both have used them.
			Set<DBDiskInfo> dbDisks = getDisksForDatabase(databaseToProtect, appServer);
			databaseToProtect.setDisks(dbDisks);
			
			setOsVolumeMatchingDisk(databaseToProtect, result);
			
			/*File info is no longer needed once the disks are collected*/
			dbFromInstance.setDatafiles(null);
			dbFromInstance.setLogfiles(null);
		}
		
		List<VolumeInfo> volInfos = result.getVolumes();
		if (volInfos == null || volInfos.size() == 0) {
			logger.error("There are no volumes found");
			return;
		}

		// Every reported volume is added, not only those on database disks, and each one's primary
		// key serves as both name and id.
		for (VolumeInfo volInfo : volInfos) {
			Volume vol = new Volume();
			
			vol.setName(volInfo.getPrimaryKey());
			vol.setId(volInfo.getPrimaryKey());
			vol.setVolInfo(volInfo);
			
			databaseVolumes.add(vol);
		}
	}
	
	//Records the ids of the volumes that lie on the database's disks
	private void setOsVolumeMatchingDisk(DatabaseInfo databaseToProtect, DiscoverResult result) {
		Set<DBDiskInfo> dbDisks  = databaseToProtect.getDisks();
		
		Set<String> osVolumeIds = new HashSet<String>();
		
		if (dbDisks != null) {
			Set<String> dataDiskSet = new HashSet<String>();
			for (DBDiskInfo diskInfo : dbDisks)
				dataDiskSet.add(diskInfo.getId());
			
			List<VolumeInfo> volInfos = result.getVolumes();
			
			if (volInfos == null || volInfos.size() == 0) {
				logger.error("There are no volumes found");
				return;
			}
			
			for (VolumeInfo volInfo : volInfos) {
				List<VolumeInfo.DiskInfo> volDisks = volInfo.getDisks();
				
				if (volDisks == null)
					continue;
				
				for (VolumeInfo.DiskInfo  diskInfo : volDisks)
					if (dataDiskSet.contains(diskInfo.getParentDisk()))
						osVolumeIds.add(volInfo.getPrimaryKey());
			}
		}
		
		if (osVolumeIds.size() > 0)
			databaseToProtect.getDiscoverDbInfo().setOsVolumeIds(new ArrayList<String>(osVolumeIds));
	}
	
	/**
	 * Collects data file disks regardless of vendor. Log file disks are kept only when their
	 * vendor is supported and, with log backup enabled, only for log files under the log
	 * destination. Disks are deduplicated by uuid through allDbDisks, so the first sighting of a
	 * uuid decides its constructor and its site and host settings.
	 */
	private Set<DBDiskInfo> getDisksForDatabase(DatabaseInfo databaseToProtect, AppServer appServer) {
		InstanceInfo.DatabaseInfo database =  databaseToProtect.getDiscoverDbInfo();
		
		Set<DBDiskInfo> dbDisks = new HashSet<DBDiskInfo>();
		
		Set<String> dataDiskIds = new HashSet<String>();
		List<DatafilesInfo> datafiles = database.getDatafiles();
		if (datafiles != null && datafiles.size() != 0) {
			for (DatafilesInfo datafile : datafiles) {
				List<DisksInfo> dataDisks = datafile.getDisks();
				if (dataDisks == null)
					continue;
				
				for (DisksInfo diskInfo : dataDisks) {
					String vendor = diskInfo.getVendor();
					
					/*We could get repeated disks */
					String uuid = diskInfo.getUuid();
					String model = diskInfo.getModel();
					String sharePath = diskInfo.getSharename();
					String shareAddr = diskInfo.getServer();
					
					// Example: two datafiles on the same uuid reuse one DBDiskInfo, so it appears
					// once in dbDisks.
					DBDiskInfo disk = allDbDisks.get(uuid);
					
					if (disk == null) {
						// NFS disks are described by share server and share path, and other disks
						// by model.
						if (diskInfo.getDiskType().equals("NFS") ) {
							disk = new DBDiskInfo(vendor, uuid, shareAddr, sharePath);
						}
						else {
							disk = new DBDiskInfo(vendor, uuid, model);
						}
						disk.setDiscoverDisksInfo(diskInfo);
						diskInfo.setSiteId(appServer.getSiteId());
						diskInfo.setHost(appServer.getName());
						allDbDisks.put(uuid, disk);
					}
					
					// Data disk ids use the disk's primary key, while deduplication above uses its
					// uuid.
					dataDiskIds.add(diskInfo.getPrimaryKey());
					dbDisks.add(disk);
				}
			}
		}
		
		Set<String> logDiskIds = new HashSet<String>();
		List<LogfilesInfo> logFiles = database.getLogfiles();
		if (logFiles != null && logFiles.size() != 0) {
			for (LogfilesInfo logFile : logFiles) {
				// Prefix test: with destination /u01/logs, /u01/logs/redo1.log is kept and
				// /u02/redo2.log is skipped. A null or empty destination only logs an error and
				// keeps the file.
				if (databaseToProtect.isLogBackupEnabled()) {
					String logDestination = databaseToProtect.getLogDestination();
					if (logDestination == null || logDestination.length() == 0) {
						logger.error("There is no log location available for database " + databaseToProtect.getName());
					}else if (!logFile.getName().startsWith(logDestination)) {
						logger.info("Removing disks for log file " + logFile.getName()
								 + " from the disks to be protected because it is not located under the mountpoint for policy " + logDestination);
						continue;
					}
				}
				List<DisksInfo> logDisks = logFile.getDisks();
				if (logDisks == null)
					continue;
				
				for (DisksInfo diskInfo : logDisks) {
					String vendor = diskInfo.getVendor();
					if (!isSupportedVendor(vendor)) {
						LogUtil.jobLog(logger, "Removing log disk " + diskInfo.getName()
													+ " from the disks to be protected for database " + database.getName()
													+ " because the vendor is " + vendor);
						continue;
					}
					
					String uuid = diskInfo.getUuid();
					
					DBDiskInfo disk = allDbDisks.get(uuid);
					
					if (disk == null) {
						// New log disks get only the site id, unlike data disks, which also get
						// the host.
						disk = new DBDiskInfo(vendor, uuid);
						disk.setDiscoverDisksInfo(diskInfo);
						diskInfo.setSiteId(appServer.getSiteId());
						allDbDisks.put(uuid, disk);
					}
					dbDisks.add(disk);
					
					logDiskIds.add(diskInfo.getPrimaryKey());
				}
			}
		}
		
		if (dataDiskIds.size() > 0)
			database.setDataDiskIds(new ArrayList<String>(dataDiskIds));
		// For a database eligible for log backup but with no log disk kept, the supported-storage
		// flag stays unset; its data disks are still returned.
		if (database.getIsEligibleForLogBackup()) {
			if (logDiskIds.size() >0) {
				database.setLogDiskIds(new ArrayList<String>(logDiskIds));
				databaseToProtect.setLogConfiguredOnSupportedStorage(true);
			} else {
				logger.error("Database " + databaseToProtect.getName() + " will not be protected because it does not have valid log files on supported storage");
			}
		}
		return dbDisks;
	}
	
	private boolean isSupportedVendor(String vendor) {
		if  (supportedVendorsForCopy == null || supportedVendorsForCopy.size() == 0)
			return false;
		
		return supportedVendorsForCopy.contains(vendor);
	}
}
