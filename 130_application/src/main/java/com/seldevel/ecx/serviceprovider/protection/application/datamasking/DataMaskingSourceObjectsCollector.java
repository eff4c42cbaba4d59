/*
 * Resolves which catalog databases a data-masking policy selects and which application server or
 * instance performs the masking. getDatabases reads the policy snapshot from the job session and
 * turns each "database" or "applicationinstance" selection into catalog databases grouped under
 * their instance. Selections it cannot resolve are recorded as job-session properties.
 * getDataMaskingServer and getDataMaskingOracleInstance resolve the policy's server selection
 * through its href. Each public entry point stores the task context in a field that the private
 * helpers read, so one of them must run before those helpers.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationInstance;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils.PolicySelection;
import com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle.CatalogQueryUtils;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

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
public class DataMaskingSourceObjectsCollector {
	private static final Logger logger = LoggerFactory.getLogger(DataMaskingSourceObjectsCollector.class);
	private EndeavourPolicyDTO policyDTO;
	private TaskContext taskContext;
	
    @Autowired
    private MessageUtils messageUtils;
    
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
	
    @Autowired
	private EnumMessageSource messageSource;

	@Autowired
	@Qualifier("appIntegrationProviderOracle")
	private AppIntegrationProvider appProviderOracle;
	
	/**
	 * These failure sets are filled by getDatabases and never cleared, so a second call on the
	 * same instance keeps earlier failures.
	 */
	private Set<String> failedToResolveDbIds = new HashSet<String>();
	private Set<String> failedToResolveInstanceIds = new HashSet<String>();
	private Set<String> failedToResolveDatabasesForInstances =  new HashSet<String>();
	
	/**
	 * Forwards the updater to messageUtils, which emits the begin and end messages in
	 * getDatabases.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        this.messageUtils.setStatusUpdater(statusUpdater);
    }
	
	/**
	 * The first lookup passes no copy type, and only the first storage snapshot decides what
	 * happens. A non-"pure" storage type triggers a second lookup with copyType and returns its
	 * result, which may be null. A "pure" storage type returns the first result unless copyType is
	 * "MIRROR"; then it needs a non-empty replication id. For example, "pure" with "MIRROR" and
	 * replication id "" gives null. copyType must be non-null for "pure", since it is compared
	 * directly.
	 */
	private InstanceInfo.DatabaseInfo getProtectedDatabase(String dbId,  String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		InstanceInfo.DatabaseInfo db = CatalogQueryUtils.getProtectedDatabase(dbId, jobId, catalogProviderContext, null);
		
		// If we successfully retrieved a protected database, look into the storage snapshot info
		// to see if the storage type is pure
		//     if not pure, query again with the copy type
		//     if pure and MIRROR, only return the database if it has a replicated snapshot
		if (db != null && db.getProtectionInfo() != null) {
			StorageSnapshotInfo snapInfos[] = db.getProtectionInfo().getStorageSnapshots();
			if (snapInfos != null && snapInfos.length > 0) {
				String storageType = snapInfos[0].getStorageType();
				if (!storageType.equalsIgnoreCase("pure"))
					return CatalogQueryUtils.getProtectedDatabase(dbId, jobId, catalogProviderContext, copyType);
				else
				{
					// For example, "pure" with copyType "SNAPSHOT" returns db right away.
					if ( !copyType.equals("MIRROR")) { // not MIRROR, return the protected DB
						return db;
					}
					else { // MIRROR, check if there is a replicated snapshot
						if ( snapInfos[0].getSnapshotReplicationId() != null && 
								snapInfos[0].getSnapshotReplicationId().length() > 0)
							return db;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Lists the instance's databases without a copy type, then re-resolves each one by primary key
	 * through getProtectedDatabase and drops those that come back null. The list can therefore be
	 * empty even when the instance has databases.
	 */
	private List<InstanceInfo.DatabaseInfo> getProtectedDatabases(String jobId,
			InstanceInfo instance, ProtectionCatalogProviderContext catalogProviderContext, String copyType) {
		List<InstanceInfo.DatabaseInfo> dbs = new ArrayList<InstanceInfo.DatabaseInfo>();
		List<InstanceInfo.DatabaseInfo> appDatabases = CatalogQueryUtils.getProtectedDatabases(
				instance.getPrimaryKey(), instance.getSessionId(), jobId,
				catalogProviderContext, null);
		for (InstanceInfo.DatabaseInfo appdb : appDatabases) {
			InstanceInfo.DatabaseInfo db = getProtectedDatabase(appdb.getPrimaryKey(), jobId, catalogProviderContext, copyType);
			if (db != null)
				dbs.add(db);
		}
		return dbs;
	}

	/**
	 * Returns a map from instance to the set of its selected databases. It also writes failure
	 * properties onto the job session through recordErrorInfo.
	 */
	public Map<InstanceInfo, Set<DatabaseInfo>> getDatabases(
			TaskContext taskContext, String copyType) {
		
		this.taskContext = taskContext;
		messageUtils.findDatabasesBeginMessages();
		
    	policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		Map<InstanceInfo, Set<DatabaseInfo>> databases = new HashMap<InstanceInfo, Set<DatabaseInfo>>();
		String jobId = taskContext.getJobsessionContext().getJobId();
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");

		List<PolicySelection> policySelections = PolicyUtils
				.getDataMaskingSourceSelections(policyDTO);
		
		// A selection with a null resource type aborts the whole collection; other unknown types
		// are skipped silently.
		for (PolicySelection policySelection : policySelections) {
			String resType = policySelection.getResourceType();
			if (resType == null) {
				throw new XSBException(
						"Invalid policy definition. No resource type specified");
			}		
			if (resType.equalsIgnoreCase("database")) {
				
				DatabaseInfo db = getProtectedDatabase(policySelection.getId(), jobId, catalogProviderContext, copyType);
				// An unresolved id is logged and recorded, and the loop moves on to the next
				// selection.
				if (db == null) {
					logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), 
								LogMessages.FAILED_TORESOLVE_DBID, new Object[] { policySelection.getId() }));
					failedToResolveDbIds.add(policySelection.getId());
					continue;
				}
				// Starts as empty, so a database without snapshots is treated as non-"pure" and
				// its instance is looked up with copyType.
				String storageType="";
				StorageSnapshotInfo snapInfos[] = db.getProtectionInfo().getStorageSnapshots();
				if (snapInfos != null && snapInfos.length > 0) {
					  storageType = snapInfos[0].getStorageType();
				}
				
				InstanceInfo instance;
				if (storageType.equalsIgnoreCase("pure")) {
					// copyType is ignored when fetching instance info for pure storage
					instance = CatalogQueryUtils.getProtectedInstanceInfo(jobId, db.getParentPrimaryKey(),
							catalogProviderContext, null);
				}
				else {
					instance = CatalogQueryUtils.getProtectedInstanceInfo(
							jobId, db.getParentPrimaryKey(), catalogProviderContext, copyType);
				}
				
				includeOrExcludeDatabase(databases, instance, db, true);
			} 
			else {
				if (resType.equalsIgnoreCase("applicationinstance")) {
					
					InstanceInfo instance = CatalogQueryUtils.getProtectedInstanceInfo(
							jobId, policySelection.getId(), catalogProviderContext, 
							copyType);
					if (instance == null) {
						logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.FAILED_TORESOLVE_INSTANCEID, new Object[] { policySelection.getId() }));
						failedToResolveInstanceIds.add(policySelection.getId());
						continue;
					}
					
					List<InstanceInfo.DatabaseInfo> appDatabases = getProtectedDatabases(jobId, instance, catalogProviderContext, copyType);
					// The failure is recorded by instance name; the loop below then adds nothing,
					// so the instance gets no map entry.
					if (appDatabases == null || appDatabases.size() == 0) {
						logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.FAILED_TORESOLVE_DBS_FOR_INSTANCE, new Object[] { instance.getName() }));
						logger.error("Failed to get databases for instance:"+policySelection.getName());
						failedToResolveDatabasesForInstances.add(instance.getName());
					}
					for (InstanceInfo.DatabaseInfo appDatabase : appDatabases) {
						includeOrExcludeDatabase(databases, instance,
								appDatabase, true);
					}
				} 
			}
		}
		
		// This count is what findDatabasesEndMessages reports.
		int totalDbs = getTotalDbsforDataMasking(databases);
		messageUtils.findDatabasesEndMessages(totalDbs);
		
		// Runs last so that every selection's failures are already in the sets.
		recordErrorInfo();
		return databases;
	}
	
	/**
	 * Sums the set sizes across all instances. For example, instance A with {db1, db2} and
	 * instance B with {db3} gives 3, and an empty map gives 0.
	 */
	public int getTotalDbsforDataMasking(Map<InstanceInfo, Set<DatabaseInfo>> dbsToProtect)
	{
		int totalDbs=0;
		for (Map.Entry<InstanceInfo, Set<DatabaseInfo>> serverAndDbs : dbsToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbs.getValue();
			totalDbs += databases.size();
		}
		return totalDbs;
	}
	
	/**
	 * Only non-empty sets are stored, so a missing property means no failure of that kind.
	 */
	private void recordErrorInfo() {
		if (failedToResolveDbIds.size() > 0) 
			taskContext.getJobsessionContext().setProperty("DATAMASKING_RESOLVE_FAILED_DBIDS", failedToResolveDbIds);
		if (failedToResolveInstanceIds.size() > 0) 
			taskContext.getJobsessionContext().setProperty("DATAMASKING_RESOLVE_FAILED_INSTANCEIDS", failedToResolveInstanceIds);
		if (failedToResolveDatabasesForInstances.size() > 0)
			taskContext.getJobsessionContext().setProperty("DATAMASKING_RESOLVE_FAILED_INSTANCE_FOR_DBS", failedToResolveDatabasesForInstances);
	}
	
	/**
	 * Creates the instance's set on first use. Because the value is a HashSet, a database reached
	 * through both a "database" selection and its instance selection counts once. Every call here
	 * passes include as true.
	 */
	private void includeOrExcludeDatabase(
			Map<InstanceInfo, Set<DatabaseInfo>> selectedDatabases,
			InstanceInfo appServerInfo, DatabaseInfo sourceDb, boolean include) {

		Set<DatabaseInfo> databases = selectedDatabases.get(appServerInfo);
		if (databases == null) {
			databases = new HashSet<DatabaseInfo>();
			selectedDatabases.put(appServerInfo, databases);
		}

		if (include) {
			databases.add(sourceDb);
		} else {
			databases.remove(sourceDb);
		}
	}

	/**
	 * Always uses the first server in the list. It records that server's self href as the active
	 * server URL on appServerInfo and then fetches the server by that href. A null or empty list
	 * throws. It reads the taskContext field, so an entry point must set that field first.
	 */
	private AppServer getAppServer(ApplicationServerInfo appServerInfo) {
		String allServersUrl = appServerInfo.getAllServersUrl();
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		AppServers allServers = appProtectionUtils.getAppServers(allServersUrl, userContext);
		List<AppServer> appServers = allServers.getAppservers();
		if (appServers != null && appServers.size() != 0) {
			appServerInfo.setActiveServerUrl(appServers.get(0).getSelfHRef());
			return appProtectionUtils.getAppServer(appServers.get(0).getSelfHRef(),
					userContext);
		} else
			throw new XSBException("No application servers found for cluster");
	}
	
	/**
	 * Resolves the policy's server selection to an application instance, then finds the instance's
	 * first server through getAppServer.
	 */
	public AppServer getDataMaskingServer(TaskContext taskContext) {
		this.taskContext = taskContext;
		
		PolicySelection policySelection = PolicyUtils
				.getDataMaskingServerSelection(taskContext.getJobsessionContext().getPolicySnapshot());
		
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		
		ApplicationInstance appInstance = appProtectionUtils.getApplicationInstance(policySelection.getHref(), userContext);
	    ApplicationServerInfo applicationServerInfo = new ApplicationServerInfo(appInstance.getServersHRef(), appInstance.isClustered(), null);
	    return getAppServer(applicationServerInfo);
	}
	
	/**
	 * Uses the same server selection as getDataMaskingServer but returns the instance itself
	 * without looking up its servers.
	 */
	public ApplicationInstance getDataMaskingOracleInstance(TaskContext taskContext){
		this.taskContext = taskContext;
		PolicySelection policySelection = PolicyUtils
				.getDataMaskingServerSelection(taskContext.getJobsessionContext().getPolicySnapshot());
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		
		return appProtectionUtils.getApplicationInstance(policySelection.getHref(), userContext);
	}
}
