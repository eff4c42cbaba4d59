/*
 * Turns one host's application discovery result into catalog records. catalogDiscoverResult first
 * stores the host's disks, volumes and app-server record. It then walks each instance and its
 * databases, stamping them with host, VM, server-id and metadata-path data and gathering their
 * disks and database groups; each kind is persisted in a batch, then same-kind records from
 * earlier sessions for the node are deleted. Copy eligibility is decided along the way: for
 * databases from the vendor set passed to setSupportedVendorsForCopy, and for volumes from a fixed
 * vendor set and the disk type. The task context and the catalog provider context from its job
 * session are held in fields between calls, so helpers that read them need catalogDiscoverResult
 * or condenseDiscoverResult to have run first.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.ClusterHostsResolver.ClusterPeerNodeInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.VmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId.Builder;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Cataloging of application discovery results
 *
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CatalogDiscoverResultsImpl implements CatalogDiscoverResults {

	private static final Logger logger = LoggerFactory.getLogger(CatalogDiscoverResultsImpl.class);
	/**
	 * Disk type value that makes a volume ineligible for copy in isDiskSupported; the comparison
	 * is case-sensitive.
	 */
	private static String DYNAMIC="Dynamic";

	/**
	 * Catalog provider read from the job session property appCatalogProvider; catalogOsVolumes and
	 * setAppCatalogProviderContext both reassign it, and every persist and delete goes through it.
	 */
	private AppCatalogProviderContext appCatalogProviderContext;
	/**
	 * Set at the start of catalogDiscoverResult; the helpers read it to flag partial status, to
	 * get the session id and to resolve cluster peers.
	 */
	private TaskContext taskContext;
	/**
	 * Vendor names whose disks keep a database copy-eligible; while null,
	 * checkIfNotSupportedForCopy leaves each database's flag as it is.
	 */
	private Set<String> supportedVendorsForCopy;

	/**
	 * Resolves cluster peer hostnames and addresses to server ids and VM infos.
	 */
	@Autowired
	private ClusterHostsResolver clusterHostsResolver;

	/**
	 * Must be called before catalogDiscoverResult for database copy checks to have any effect.
	 */
	@Override
	public void setSupportedVendorsForCopy(Set<String> vendors) {
		this.supportedVendorsForCopy = vendors;
	}

	/**
	 * cataloges os volumes , application instance,db group, dataBase and disks to catalog interface
	 *
	 */
	@Override
	public void catalogDiscoverResult(AppServer appServer, DiscoverResult result, ApplicationInfo applicationInfo, TaskContext context) {

		// Stored first so deleteObjectsFromPreviousSessions and the resolver calls below can read
		// the session from it.
		taskContext = context;
		// Runs before the instance check, so a host with no instances still gets its disks,
		// volumes and app-server record cataloged; this also sets appCatalogProviderContext.
		catalogOsVolumes(appServer, context, result);
		List<InstanceInfo> instances = result.getInstances();
		if (instances == null || instances.size() == 0) {
			logger.info("There are no instances returned...");
			return;
		}

		// Get the list of host IDs that need to be catalog'd
		List<String> providerNodeIds = new ArrayList<String>();

		List<DTOProviderBase> instancesToCatalog = new ArrayList<DTOProviderBase>();
		List<DTOProviderBase> databasesToCatalog = new ArrayList<DTOProviderBase>();
		// A HashSet collapses disks that DisksInfo's equals treats as the same, since one disk can
		// back several files or databases.
		Set<DTOProviderBase> disksToCatalog = new HashSet<DTOProviderBase>();

		for (InstanceInfo instanceInfo : instances) {
			// An instance with no primary key can't get a metadata path or parent its databases,
			// so it and all its databases are skipped and the task is marked partial.
			if (this.isNullOrEmpty(instanceInfo.getPrimaryKey())) {
				logger.error("No valid key for instance " + instanceInfo.getName() + ", it will not be cataloged");
				this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				continue;
			}
			instanceInfo.setOsname(result.getOsname());
			instanceInfo.setOsversion(result.getOsversion());
			instanceInfo.setServertype(applicationInfo.getServerType());
			instanceInfo.setVmInfos(applicationInfo.getVmInfos());
			instanceInfo.setVsphereId(applicationInfo.getVsphereId());
			// For example, primary key abc gives /DBINST:abc, which each database's path then
			// extends.
			instanceInfo.setMetadataPath("/DBINST:" + instanceInfo.getPrimaryKey());

			String[] serverIds = applicationInfo.getServerIds();
			AppServerVmInfo[] appServerVmInfos = applicationInfo.getAppServerVmInfos();

			// For a clustered instance, this host's server ids and VM infos are merged with those
			// resolved for its peers. When this host's array is null, the peer results are dropped
			// and null is kept.
			if (instanceInfo.isIsclustered()) {
				// get peer host ids
				ClusterPeerNodeInfo clusterPeerNodeInfo = clusterHostsResolver.getClusterPeerNodeInfos(instanceInfo.getPeerhostnames(), instanceInfo.getPeerAddresses(), taskContext);
				
				Set<String> peerServerIds = clusterPeerNodeInfo.getServerIds();

				if (serverIds != null) {
					peerServerIds.addAll(Arrays.asList(serverIds));
					// For example, peer ids {s2,s3} and own ids {s1} give an array of the three
					// ids in set order.
					serverIds = peerServerIds.toArray(new String[peerServerIds.size()]);
				}
				
				Set<AppServerVmInfo> peerAppServerInfos = clusterPeerNodeInfo.getAppServerVmInfos();

				if (appServerVmInfos != null) {
					peerAppServerInfos.addAll(Arrays.asList(appServerVmInfos));
					appServerVmInfos = peerAppServerInfos.toArray(new AppServerVmInfo[peerAppServerInfos.size()]);
				}

			}
			// serverIds stays null when the server ID of the current host is unknown
			instanceInfo.setServerids(serverIds);
			instanceInfo.setAppServerVmInfos(appServerVmInfos);

			// The ids of each kept instance are passed on through providerNodeIds to
			// getDatabaseGroups, which appends more.
			if (serverIds != null && serverIds.length != 0) {
				providerNodeIds.addAll(Arrays.asList(serverIds));
			}
			instancesToCatalog.add(instanceInfo);

			List<InstanceInfo.DatabaseInfo> databases = instanceInfo.getDatabases();
			if (databases == null || databases.size() == 0) {
				logger.warn("There are no databases for instance:" + instanceInfo.getName());
				continue;
			}

			// Each database with a primary key is stamped, gets its disks collected and is checked
			// for copy support; a database without a key is skipped and flags the task partial.
			for (InstanceInfo.DatabaseInfo database : databases) {
				if (this.isNullOrEmpty(database.getPrimaryKey())) {
					logger.error("No valid key for database " + database.getName() + ", it will not be cataloged");
					this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
					continue;
				}

				database.setServertype(applicationInfo.getServerType());
				database.setApplicationType(instanceInfo.getApplicationType());
				// For example, /DBINST:abc plus key db1 gives /DBINST:abc/DB:db1.
				database.setMetadataPath(instanceInfo.getMetadataPath() + "/DB:" + database.getPrimaryKey());
				database.setVsphereId(applicationInfo.getVsphereId());
				VmInfo[] vmInfos = applicationInfo.getVmInfos();
				if (vmInfos != null && vmInfos.length > 0) {
					// Only the host's first VM info is attached to a database.
					database.setVmInfo(vmInfos[0]);
				}
				// Reset from applicationInfo, so a database gets this host's first server id,
				// never a merged peer id.
				serverIds = applicationInfo.getServerIds();

				// Set the server ID of the host discovered.
				if (serverIds != null && serverIds.length > 0) {
					database.setServerid(serverIds[0]);
				}

				databasesToCatalog.add(database);

				database.setParentPrimaryKey(instanceInfo.getPrimaryKey());
				// Must run before checkIfNotSupportedForCopy, which reads the dataDiskIds set
				// here. It must also run before parseDatafiles and parseLogfiles, which clear the
				// disk lists this call reads.
				List<DisksInfo> disks = getDatabaseDisks(database, applicationInfo);

				// checks if db is copyable and sets the flag and reason if not copyable
				checkIfNotSupportedForCopy(appServer,database,disks);

				// Both clear the disk lists of the file entries in place, so disks are stored only
				// as separate disk records.
				List<DatafilesInfo> datafiles = parseDatafiles(database);
				List<LogfilesInfo> logfiles = parseLogfiles(database);

				database.setDatafiles(datafiles);
				database.setLogfiles(logfiles);

				if (disks != null && disks.size() != 0) {
					disksToCatalog.addAll(disks);
				}
			}
			// Detach the databases from the instance; they are cataloged separately.
			instanceInfo.setDatabases(null);
		}

		// Groups are gathered after all instances; they append their cluster server ids to
		// providerNodeIds.
		List<DTOProviderBase> dbgroupsToCatalog = getDatabaseGroups(result, applicationInfo, providerNodeIds);


		// Instances, databases, disks and groups are all persisted under one provider id built
		// from applicationInfo's host name, site, node and unique ids.
		Builder p = new CatalogProviderId.Builder(applicationInfo.getHostName()).siteId(applicationInfo.getSiteId()).nodeId(applicationInfo.getNodeId()).uniqueId(applicationInfo.getUniqueId());
		CatalogProviderId cid = p.build();

		List<String> idsToCleanup = new ArrayList<String>();
		// Old-record cleanup is scoped to this single node id, not to the collected server ids.
		idsToCleanup.add(applicationInfo.getNodeId());

		logger.info("Removing records from previous sessions of  " + idsToCleanup);
		// Re-read from the job session, replacing the value catalogOsVolumes set.
		setAppCatalogProviderContext(this.taskContext);

		int size = instancesToCatalog.size();

		// Each kind is persisted before its old-session delete, and only when non-empty; an empty
		// kind leaves earlier records of that type in place.
		if (size != 0) {
			appCatalogProviderContext.persistProviderObjects(cid, instancesToCatalog.toArray(new DTOProviderBase[size]), null);
			// The new empty object only tells delete which record type to filter.
			deleteObjectsFromPreviousSessions(new InstanceInfo(), idsToCleanup);
		}
		size = databasesToCatalog.size();
		if (size != 0) {
			appCatalogProviderContext.persistProviderObjects(cid, databasesToCatalog.toArray(new DTOProviderBase[size]), null);
			deleteObjectsFromPreviousSessions(new DatabaseInfo(), idsToCleanup);
		}

		size = disksToCatalog.size();
		if (size != 0) {
			appCatalogProviderContext.persistProviderObjects(cid, disksToCatalog.toArray(new DTOProviderBase[size]), null);
			deleteObjectsFromPreviousSessions(new DisksInfo(), idsToCleanup);
		}

		size = dbgroupsToCatalog.size();
		if (size != 0) {
			appCatalogProviderContext.persistProviderObjects(cid, dbgroupsToCatalog.toArray(new DTOProviderBase[size]), null);
			deleteObjectsFromPreviousSessions(new DatabaseGroupInfo(), idsToCleanup);
		}

		LogUtil.jobLog(logger, "Cataloged " + instancesToCatalog.size() + " instance(s), " + dbgroupsToCatalog.size() + " database group(s) " + databasesToCatalog.size() + " database(s), " + disksToCatalog.size() + " disk(s) ");


	}

	/**
	 * cleans up/condense the prev jobsession catalog entries
	 *
	 */
	@Override
	public void condenseDiscoverResult(TaskContext context) {
		// The retention count (default 1) and the policy snapshot's name go to catalogCondense;
		// this path reads the given context, not the taskContext field.
		int numInstances = getRetention(context);
		LogUtil.jobLog(logger, "Condensing application catalog. Number of catalog instances to keep=" + numInstances);
		setAppCatalogProviderContext(context);
		this.appCatalogProviderContext.catalogCondense(context.getJobsessionContext().getPolicySnapshot().getName(), numInstances);
	}

	/**
	 * Reads spec.option.retention. Only a non-blank string is parsed, so a missing option map, a
	 * non-string value or a blank string all give 1; for example "5" gives 5, while a non-numeric
	 * string throws NumberFormatException.
	 */
	private int getRetention(TaskContext context) {
		int defaultRetention = 1;
		EndeavourPolicyDTO policyDTO = context.getJobsessionContext().getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
		if (policyOptions == null) {
			return defaultRetention;
		}
		Object r = policyOptions.get("retention");
		if (r instanceof String && !((String) r).trim().isEmpty()) {
			return Integer.valueOf((String) r);
		}
		return defaultRetention;
	}

	private void setAppCatalogProviderContext(TaskContext context) {
		// A property of another type throws ClassCastException here; a missing property leaves the
		// field null.
		Object appCatProvider = context.getJobsessionContext().getProperty("appCatalogProvider");
		this.appCatalogProviderContext = (AppCatalogProviderContext) appCatProvider;

	}

	/**
	 * A key of only spaces counts as present.
	 */
	private boolean isNullOrEmpty(String field) {
		if (field == null || field.isEmpty())
			return true;
		return false;
	}

	/**
	 * Deletes objects of the given type from previous sessions for the given nodeIds.
	 *
	 * @param dTOProviderBase
	 *            The object to delete
	 * @param idsList
	 *            List of nodeIds for which the objects need to be deleted.
	 */
	private void deleteObjectsFromPreviousSessions(DTOProviderBase dTOProviderBase, List<String> idsList) {
		// With no node ids, nothing is deleted and old records stay.
		if (idsList == null || idsList.size() == 0) {
			logger.warn("Invalid server id(s). Already existing catalog records will not be removed.");
			return;
		}
		// The filter matches records whose sessionId differs from the current session and whose
		// providerNodeId is in the list, so the records just persisted in this session are kept.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("sessionId", "<>", this.taskContext.getJobsessionContext().getSessionId());
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "providerNodeId", "IN", idsList);
		String filterString = ApiFilterUtils.getFilterString(filterSpec);

		appCatalogProviderContext.delete(dTOProviderBase, filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	/**
	 * Marks the database ineligible when any considered disk has a null vendor or one outside
	 * supportedVendorsForCopy. For a non-SQL application type only disks listed in dataDiskIds are
	 * considered; for SQL, or a null appServer, all are. This method only ever clears the flag.
	 * For example, vendors A (supported) and B give the reason "Storage vendor B is not supported
	 * for copy jobs".
	 */
	private void checkIfNotSupportedForCopy(AppServer appServer, DatabaseInfo database, List<DisksInfo> disks) {
		if (supportedVendorsForCopy == null) {
			logger.error("Supported vendors is not set. All databasess will be marked as supported for copy");
			return;
		}
		Set<String> vendors = new HashSet<String>();
		for (DisksInfo disk : disks) {
			// DB type is not SQL, and this disk is not a data disk,
			// we can skip this
			if (appServer != null && !appServer.getApplicationType().equalsIgnoreCase("SQL")) {
				if (!isDataDisk(disk, database)) {
					logger.info("Disk " + disk.getName() + " is not a data disk. It will not be considered for copy eligibility");
					continue;
				}
			}

			String vendor = disk.getVendor();
			if(vendor != null && this.supportedVendorsForCopy.contains(vendor)){
				continue;
			}
			if(vendor != null){
				vendors.add(vendor);
			}
			database.setEligibleForCopy(false);
		}
		// The reason is built from the unsupported non-null vendors; a null vendor alone leaves
		// that list empty.
		if (!database.getIsEligibleForCopy()) {
			logger.warn("Database " + database.getName() + " is not eligible for copy job. Storage vendor:" + StringUtils.join(vendors.toArray(), ","));
			database.setIneligibleForCopyReason("Storage vendor " + StringUtils.join(vendors.toArray(), ",") + " is not supported for copy jobs");
		}
	}

	/**
	 * True only when the disk's key is among the dataDiskIds that getDatabaseDisks recorded, so
	 * disks backing only log files return false.
	 */
	private boolean isDataDisk(DisksInfo disk, DatabaseInfo database) {
		String diskPk = disk.getPrimaryKey();
		if (diskPk == null) {
			return false;
		}

		List<String> dataDiskIds = database.getDataDiskIds();
		if (dataDiskIds == null) {
			return false;
		}
		return dataDiskIds.contains(diskPk);
	}


	/**
	 * Returns the database's own datafile list, changed in place, or null when the database is
	 * null or has no datafiles, so setDatafiles may receive null.
	 */
	private List<DatafilesInfo> parseDatafiles(DatabaseInfo database) {
		List<DatafilesInfo> datafiles = null;
		if (database == null)
			return datafiles;
		if (database.getDatafiles() == null || database.getDatafiles().size() < 1) {
			return datafiles;
		} else {
			datafiles = database.getDatafiles();
			// remove the disk references from the datafiles
			for (int i = 0; i < datafiles.size(); i++) {
				if (datafiles.get(i) != null) {
					datafiles.get(i).setDisks(null);
				}
			}
		}
		return datafiles;
	}

	/**
	 * Same as parseDatafiles, for the log file list.
	 */
	private List<LogfilesInfo> parseLogfiles(DatabaseInfo database) {
		List<LogfilesInfo> logfiles = null;
		if (database == null)
			return logfiles;
		if (database.getLogfiles() == null || database.getLogfiles().size() < 1) {
			return logfiles;
		} else {
			logfiles = database.getLogfiles();
			for (int i = 0; i < logfiles.size(); i++) {
				if (logfiles.get(i) != null) {
					logfiles.get(i).setDisks(null);
				}
			}
		}
		return logfiles;
	}

	/**
	 * Collects every keyed disk of each datafile and then each logfile into one list, which can
	 * hold the same disk more than once. Keys are deduplicated separately into dataDiskIds and
	 * logDiskIds. Each disk gets the host's vsphereId, and a disk with no mounted volume name
	 * takes the mount point of the file it is first found under.
	 */
	private List<DisksInfo> getDatabaseDisks(InstanceInfo.DatabaseInfo database, ApplicationInfo applicationInfo) {

		List<DisksInfo> dbDisks = new ArrayList<DisksInfo>();

		List<DatafilesInfo> datafiles = database.getDatafiles();
		if (datafiles == null || datafiles.size() == 0) {
			logger.warn("There are no data files for database:" + database.getName());
		} else {
			List<String> dbDiskIds = new ArrayList<String>();
			for (DatafilesInfo datafile : datafiles) {
				List<DisksInfo> disks = datafile.getDisks();
				if (disks == null || disks.size() == 0) {
					logger.warn("There are no disks for datafile:" + datafile.getName());
					continue;
				}
				for (DisksInfo disk : disks) {
					String diskKey = disk.getPrimaryKey();
					if (this.isNullOrEmpty(diskKey)) {
						logger.error("No valid key for database disk " + disk.getName() + ", it will not be cataloged");
						this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
						continue;
					}
					disk.setVsphereId(applicationInfo.getVsphereId());
					// List lookup keeps keys in order of first appearance without repeats.
					if (!dbDiskIds.contains(diskKey)) {
						dbDiskIds.add(diskKey);
					}
					// Fall back to the datafile's mount point
					String mountedVolName = disk.getMountedvolumename();
					if (mountedVolName == null) {
						disk.setMountedvolumename(datafile.getMountPoint());
					}
					dbDisks.add(disk);
				}
			}
			// Set only when datafiles exist; with none, this call leaves dataDiskIds untouched.
			database.setDataDiskIds(dbDiskIds);
		}

		List<LogfilesInfo> logfiles = database.getLogfiles();
		if (logfiles == null || logfiles.size() == 0) {
			logger.warn("There are no log files for database: " + database.getName());
		} else {
			List<String> logDiskIds = new ArrayList<String>();
			for (LogfilesInfo logfile : logfiles) {
				List<DisksInfo> disks = logfile.getDisks();
				if (disks == null || disks.size() == 0) {
					logger.warn("There are no disks for logfile: " + logfile.getName());
					continue;
				}
				for (DisksInfo disk : disks) {
					String diskKey = disk.getPrimaryKey();
					if (this.isNullOrEmpty(diskKey)) {
						logger.error("No valid key for database disk " + disk.getName() + ", it will not be cataloged");
						this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
						continue;
					}
					disk.setVsphereId(applicationInfo.getVsphereId());
					if (!logDiskIds.contains(diskKey)) {
						logDiskIds.add(diskKey);
					}
					// Fall back to the logfile's mount point
					String mountedVolName = disk.getMountedvolumename();
					if (mountedVolName == null) {
						disk.setMountedvolumename(logfile.getMountPoint());
					}
					dbDisks.add(disk);

				}
			}
			// Likewise set only when log files exist.
			database.setLogDiskIds(logDiskIds);
		}
		return dbDisks;
	}

	private String[] checkServerIds(String host, String[] serverIds) {
		try {
			if (serverIds == null) {
				String currentServerId = clusterHostsResolver.resolveHostToAppServer(host);
				if (currentServerId != null) {
					serverIds = new String[] { currentServerId };
				}
			}
		} catch (Exception e) {
			logger.error("Failed to resolve peer hosts:" + e.getLocalizedMessage());
		}
		return serverIds;
	}

	/**
	 * Returns the groups that have both a primary key and a primary instance key, each with
	 * providerNodeId set to vsphereId. Each kept group's cluster server ids are appended to the
	 * caller's providerNodeIds, which must be mutable. A null group list gives an empty result.
	 */
	@Override
	public List<DTOProviderBase> getDatabaseGroups(DiscoverResult result, ApplicationInfo applicationInfo, List<String> providerNodeIds) {
		List<DTOProviderBase> databaseGroupsToCatalog = new ArrayList<DTOProviderBase>();
		List<DatabaseGroupInfo> dbGroups = result.getDatabaseGroups();
		if (dbGroups == null) {
			logger.info("There is no databaseGroup information");
			return databaseGroupsToCatalog;
		}
		for (DatabaseGroupInfo dbGroupInfo : dbGroups) {
			if (this.isNullOrEmpty(dbGroupInfo.getPrimaryKey())) {
				logger.error("No valid key for db group " + dbGroupInfo.getName() + ", it will not be cataloged");
				this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				continue;
			}
			if (this.isNullOrEmpty(dbGroupInfo.getPrimaryInstancePk())) {
				logger.error("No valid primary instance key for db group " + dbGroupInfo.getName() + ", it will not be cataloged");
				this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				continue;
			}
			// The vsphereId, not the node id, becomes the group's provider node id.
			dbGroupInfo.setProviderNodeId(applicationInfo.getVsphereId());
			String[] serverIds = getClusterServerIds(applicationInfo, dbGroupInfo.getPeerhostnames(), dbGroupInfo.getPeerAddresses(), result.getHostname());

			// Collect the associated server ID(s)
			if (serverIds != null && serverIds.length != 0) {
				providerNodeIds.addAll(Arrays.asList(serverIds));
			}
			databaseGroupsToCatalog.add(dbGroupInfo);
		}
		return databaseGroupsToCatalog;
	}

	/**
	 * Merges this host's server ids with those the resolver finds for the peers, using the
	 * taskContext field. For example, host {s1} and peers {s2} give two ids; a null host array
	 * returns null and drops the peer ids.
	 */
	@Override
	public String[] getClusterServerIds(ApplicationInfo applicationInfo, List<String> peerHostnames, Map<String, List<String>> peerHostaddresses, String hostName) {
		String[] serverIds = applicationInfo.getServerIds();
		Set<String> peerServerIds = clusterHostsResolver.getServerIdsForCluster(peerHostnames, peerHostaddresses, this.taskContext);
		if (serverIds != null) {
			peerServerIds.addAll(Arrays.asList(serverIds));
			serverIds = peerServerIds.toArray(new String[peerServerIds.size()]);
		} else {
			logger.warn("Server ID of the host {} is unknown", hostName);
		}
		return serverIds;
	}

	/**
	 * Persists the host's disks, then its volumes after copy-eligibility marking, then one
	 * app-server record. Each is followed by deleting same-type records from earlier sessions for
	 * appServer's id, all under a provider id built from appServer. Any exception is logged, flags
	 * the task partial and returns false.
	 */
	private boolean catalogOsVolumes(AppServer appServer, TaskContext context, DiscoverResult result) {
		if (appServer == null) {
			logger.info("Appserver null");
			return false;
		}
		try {
			Object providerContext = context.getJobsessionContext().getProperty("appCatalogProvider");
			this.appCatalogProviderContext = (AppCatalogProviderContext) providerContext;
			Builder p = new CatalogProviderId.Builder(appServer.getName()).siteId(appServer.getSiteId()).nodeId(appServer.getId()).uniqueId(appServer.getHostId());
			CatalogProviderId cid = p.build();

			List<String> idsToCleanup = new ArrayList<String>();
			idsToCleanup.add(appServer.getId());
			logger.info("Removing records from previous sessions of  " + idsToCleanup);

			// A null disk or volume list throws inside the try and ends on the partial-status
			// path.
			if (result.getDisks().size() > 0) {
				this.appCatalogProviderContext.persistProviderObjects(cid, result.getDisks().toArray(new DTOProviderBase[result.getDisks().size()]), null);
				deleteObjectsFromPreviousSessions(new DisksInfo(), idsToCleanup);
			}

			if (result.getVolumes().size() > 0) {
				// set the copy eligible flag and reason if volums are not
				// eligible for copy
				updateCopyEligibility(result);

				this.appCatalogProviderContext.persistProviderObjects(cid, result.getVolumes().toArray(new DTOProviderBase[result.getVolumes().size()]), null);
				deleteObjectsFromPreviousSessions(new VolumeInfo(), idsToCleanup);
			}
			// The app-server record is persisted even when there are no disks or volumes.
			AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
			this.appCatalogProviderContext.persistProviderObjects(cid, new AppServerInfo[] { appServerInfo }, null);
			deleteObjectsFromPreviousSessions(new AppServerInfo(), idsToCleanup);

			LogUtil.jobLog(logger, "Cataloged disk(s): (" + result.getDisks().size() + "), volumes: (" + result.getVolumes().size() + ")");
			return true;
		} catch (Exception e) {

			String eMsg = "Cataloging failed for server " + appServer.getName() + " :" + e.getLocalizedMessage();
			logger.error(eMsg);
			logger.info(eMsg, e);
			context.setProperty("TASK_STATUS_PARTIAL", true);
		}

		return false;
	}

	/**
	 * A volume is set eligible only when it has disks and each parent disk passes isDiskSupported.
	 * The labelled continue moves to the next volume at the first failing disk, keeping the flag
	 * and reason isDiskSupported set; volumes without disks are left untouched.
	 */
	private void updateCopyEligibility(DiscoverResult result) {
		List<VolumeInfo> volumes = result.getVolumes();

		volumes:
		for (VolumeInfo volume : volumes) {
			// A volume can be sitting upon more than one disk
			if (volume.getDisks() != null && volume.getDisks().size() > 0) {
				for (VolumeInfo.DiskInfo diskInfo : volume.getDisks()) {
					if (!isDiskSupported(result.getDisks(), diskInfo.getParentDisk(), volume)) {
						continue volumes;
					}
				}
				volume.setIsEligibleForCopy(true);
			}
		}
	}

	/**
	 * Finds parentDisk among the host's disks by primary key. A vendor outside the fixed set, or
	 * disk type Dynamic, marks the volume ineligible with a reason and returns false; a parent
	 * disk that isn't in the list counts as supported.
	 */
	private boolean isDiskSupported(List<DisksInfo> disks, String parentDisk, VolumeInfo volume) {
		for (DisksInfo diskInfo : disks) {
			if (diskInfo.getPrimaryKey() != null && diskInfo.getPrimaryKey().equals(parentDisk)) {
				// Unsupported vendors and dynamic disks are not supported
				if (!getSupportedVendorsForOSCopy().contains(diskInfo.getVendor())) {
					volume.setIsEligibleForCopy(false);
					volume.setIneligibleForCopyReason("Unsupported storage system :" + diskInfo.getVendor());
					return false;
				}
				if (diskInfo.getDiskType().equals(DYNAMIC)) {
					volume.setIsEligibleForCopy(false);
					volume.setIneligibleForCopyReason("Unsupported disk type : " + "Dynamic disk");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Host-level data copied onto each instance, database and group: the ids for the provider id,
	 * server type, VM infos, the host's server ids (null when unknown) and vsphereId.
	 */
	public static class ApplicationInfo {
		private String hostName;

		private String siteId;
		private String nodeId;
		private String uniqueId;
		private String serverType;
		private VmInfo[] vmInfos;
		private String[] serverIds;
		private AppServerVmInfo[] appServerVmInfos;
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
		 * Replaces the whole server id array.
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

		public VmInfo[] getVmInfos() {
			return vmInfos;
		}

		public void setVmInfos(VmInfo[] vmInfos) {
			this.vmInfos = vmInfos;
		}

		public AppServerVmInfo[] getAppServerVmInfos() {
			return appServerVmInfos;
		}

		public void setAppServerVmInfos(AppServerVmInfo[] vmInfos) {
			this.appServerVmInfos = vmInfos;
		}

		public String getVsphereId() {
			return this.vsphereId;
		}

		public void setVsphereId(String id) {
			this.vsphereId = id;
		}

	}

	/**
	 * Builds a new set of two vendor names on each call; only volume checks use it, while
	 * databases use supportedVendorsForCopy.
	 */
	private Set<String> getSupportedVendorsForOSCopy(){
		Set<String> vendors = new HashSet<String>();
		vendors.add("PURE");
		vendors.add("IBM");
		return vendors;
	}

	public ClusterHostsResolver getClusterHostsResolver() {
		return clusterHostsResolver;
	}

	/**
	 * Lets the resolver be replaced outside Spring injection.
	 */
	public void setClusterHostsResolver(ClusterHostsResolver clusterHostsResolver) {
		this.clusterHostsResolver = clusterHostsResolver;
	}
}
