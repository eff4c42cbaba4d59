/*
 * Runs Oracle log truncation for each application server in a backup job's database map and counts
 * the databases whose logs were purged. performLogPurge stores the task context and returns early
 * when no database is both protected and log-backup enabled. Otherwise it reads the log backup
 * options from the policy snapshot. For each server it builds one guest-info entry, one BackupInfo
 * per eligible database and an options map holding that server's job metadata, then passes them
 * with a cancel callback to the Oracle integration provider. The outcome is read back from the
 * first BackupResult's DATABASE_RESULTS map, which sets each database's purge flag. The task
 * context and log backup options are instance state assigned during performLogPurge, and the
 * private helpers rely on both being set.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/***********************************************************************************************
≡≡≡ Auto Log Purge Handler ≡≡≡
	Purpose: Perform Oracle log pruning on the backup job's oracle databases. 
***********************************************************************************************/
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AutoLogPurgeHandler
{
    private static final Logger logger = LoggerFactory.getLogger(AutoLogPurgeHandler.class);			

	/**
	 * Assigned at the start of performLogPurge; getOptions, getGuestInfos and addProtectionTime
	 * all read the job session context through it.
	 */
	private TaskContext taskContext;
    /**
     * Filled by getLogBackupPolicyOptions before the server loop, so it is set whenever
     * getBackupInfos calls getLogBackupDestination.
     */
    private PolicyUtils.LogBackupOptions logBackupOptions;
  
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
    /**
     * The Oracle-specific integration provider, chosen by qualifier, that performs the truncation
     * for each server.
     */
    @Autowired
    @Qualifier("appIntegrationProviderOracle")
    private AppIntegrationProvider appProviderOracle;	
    @Autowired
    private MessageUtils messageUtils;
	@Autowired
    private CommonsFactory commonsFactory;
	
	/*****************************************************************************************
		Set Status Update for Persisting to XSB REST Services
		@param {TaskStatusUpdater} statusUpdater 
	******************************************************************************************/	
	public void setStatusUpdater(TaskStatusUpdater statusUpdater)
	{
		// The updater is held by the injected MessageUtils rather than by this handler, so the
		// begin and end truncation messages are written through it.
		this.messageUtils.setStatusUpdater(statusUpdater);
	}
	
	/*****************************************************************************************
		Perform Log Pruning of the Oracle Databases for the Backup Job
		@param {Map<ApplicationServerInfo, Set<DatabaseInfo>>} databasesToProtect
		@param {TaskContext}taskContext
	******************************************************************************************/
	public void performLogPurge(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, 
			TaskContext taskContext)
	{
    	// Must be assigned before any helper runs, because each helper reaches the job session
    	// context through this field.
    	this.taskContext = taskContext;
    	int numDbsPurged = 0;
    	
    	// 1. Get the total of databases that will participate in log purge
    	int totalDbs = getTotalDatabasesForLogTruncation(databasesToProtect);
    	// With zero eligible databases, no server is contacted and no begin or end messages are
    	// logged. For example, two servers whose databases all have log backup disabled give
    	// totalDbs 0.
    	if(totalDbs == 0) return;
    	
    	// 2. Read the log backup options from the policy
    	this.getLogBackupPolicyOptions();
    	messageUtils.logTruncateBeginMessages();
    	
    	// 3. Go through all the databases per server
    	UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
    	// Servers are handled one at a time and independently. A failure on one server is logged
    	// and the loop moves on to the next.
    	for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet())
        {  
    		ApplicationServerInfo appServerInfo = databasesEntry.getKey();
    		String appServerUrl = appServerInfo.getActiveServerUrl();
           	Set<DatabaseInfo> databases = databasesEntry.getValue();
           	// The server is resolved by its active URL under the job's run-as user context.
           	AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
           	
       		List<Map<String,String>> guestInfos = getGuestInfos(appServer);
           	// Holds only protected, log-backup-enabled databases. It can be empty for a server
           	// whose databases are all ineligible, and truncateLog is still called in that case.
           	List<BackupInfo> backupInfos = getBackupInfos(databases);
           	// Gives the provider a way to ask whether to stop. The callback answers true once the
           	// job's cancel-requested flag is set in the task context.
           	ApplicationCallBack appCallBack = new AutoLogPurgeCallBack(taskContext);
        	List<BackupResult> results = null;

        	// 4. Perform Log Purge per server
            try
        	{
        		// getOptions runs inside this try. A missing job metadata XSBException is
        		// therefore caught and logged here as well, leaving results null for this server.
        		results = appProviderOracle.truncateLog(null, guestInfos, backupInfos, this.getOptions(appServerUrl), appCallBack);
        	}catch(Exception e)
        	{
        		logger.error("Failed to truncate logs on " + appServer.getName() + ":" + e.getLocalizedMessage());
        	}
	         
            // Null or empty results add zero, and only successful databases are counted. For
            // example, if server A reports two successes and server B's call throws, the total is
            // 2.
            numDbsPurged += this.processLogTruncareResults(databases, results);
        }
    	// The reported count can be lower than totalDbs when databases fail, are missing from the
    	// results, or their server's call throws.
    	messageUtils.logTruncateEndMessages(numDbsPurged);
    }
	
	/*****************************************************************************************
		Build the Truncate Options from the Job Metadata of the Application Server
		@param {String} appServerUrl
		@return {Map<String, Object>}
	******************************************************************************************/	
	private Map<String, Object> getOptions(String appServerUrl)
	{
		Map<String, Object> options = new HashMap<String,Object>();
    	// Expected to be a map keyed by application server URL, with each server's metadata map as
    	// the value.
    	Object objMetadata = this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_JOB_METADATA");
		if (objMetadata == null)
		{
			logger.error("Failed to get backup meta data");
			throw new XSBException("Failed to get job meta data");
		}
    	
		@SuppressWarnings("unchecked")
		Map<String,Map> jobMetaDatas = (Map<String, Map>)objMetadata;
		// A server with no metadata entry gets a null value under JOB_METADATA instead of an
		// error.
		options.put("JOB_METADATA", jobMetaDatas.get(appServerUrl)) ;
		return options;
	}
	/*****************************************************************************************
		Get the Log Backup Policy Options
	******************************************************************************************/		
    private void getLogBackupPolicyOptions()
    {
    	 EndeavourPolicyDTO policyDTO = this.taskContext.getJobsessionContext().getPolicySnapshot();
    	 // Options come from the policy snapshot held in the job session, not from the task
    	 // parameters.
    	 logBackupOptions = PolicyUtils.getLogBackupOptions(policyDTO);
    }
    
	/*****************************************************************************************
		Process Log Truncate Results
		@param {Set<DatabaseInfo>} databases
		@param {List<BackupResult>} backupResults
		@return {int}
	******************************************************************************************/	
    @SuppressWarnings("unchecked")
	private int processLogTruncareResults(Set<DatabaseInfo> databases, List<BackupResult> backupResults)
    {
    	if (backupResults == null || backupResults.size() == 0)
    	{
    		return 0;
    	}
    	
    	// Only the first result is inspected; it is expected to carry per-database statuses for
    	// the whole server.
    	BackupResult backupResult = backupResults.get(0);
    	Map<String, Object> details = backupResult.getDetailsInfo();
    	if (details == null) return 0;
    	
    	Object objProtectionStatuses = details.get("DATABASE_RESULTS");
    	// If DATABASE_RESULTS is missing or is not a map, the count is zero and no database's
    	// purge flag is changed.
    	if (objProtectionStatuses != null && objProtectionStatuses instanceof Map)
    	{
    		int nCount = 0;
    		Map<String,DatabaseProtectionStatus> protectionStatuses = (Map<String,DatabaseProtectionStatus>) objProtectionStatuses;
    		for (DatabaseInfo database : databases)
            {    	         
    			// Statuses are keyed by database id. A database with no entry is skipped, and its
    			// purge flag is left as it was.
    			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
    			if (protectionStatus == null) continue;
    			// The flag is set for both outcomes, so a failed database is marked false as well
    			// as logged.
    			database.setLogPurgeSuccess(protectionStatus.isSuccess());
               	if (!protectionStatus.isSuccess())
                {
		            logger.warn("Failed to purge the logs for database (" + database.getName() + ")");
		            continue;
		        }
               	// For example, three databases with statuses success, failure and absent give a
               	// count of 1.
               	nCount++;
            }
    		return nCount;
    	}
    	return 0;
    }
	/*****************************************************************************************
		Get the Total Databases for Which the Logs Need Purging After Backups
		@param {Map<ApplicationServerInfo,Set<DatabaseInfo>>} databasesToTruncate
		@return {int}
	******************************************************************************************/	
	private int getTotalDatabasesForLogTruncation(Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToTruncate)
	{
		int totalDbs = 0;
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToTruncate.entrySet())
		{
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			
			for (DatabaseInfo database : databases)
			{
				// These are the same two conditions that getBackupInfos uses to filter, so this
				// total matches the number of BackupInfos built across all servers.
				if (database.isLogBackupEnabled() && database.isProtected()) totalDbs++;
			}
		}
		return totalDbs;
	}
	/*****************************************************************************************
		Get the Guest Information for the Application Server
		@param {AppServer} appServer
		@return {List<Map<String,String>>}
	******************************************************************************************/	
    private List<Map<String,String>> getGuestInfos(AppServer appServer)
    {
	    // One map describes the server's node, so the returned list always holds exactly one
	    // entry.
	    Map<String,String> guestInfoMap =  commonsFactory.getUtils().getAppNodeInfo(appServer, 
	        								taskContext.getJobsessionContext().getRunAsUserContext());    
	   
	    addProtectionTime(guestInfoMap);    	    
	    List<Map<String,String>> guestInfos = new ArrayList<Map<String,String>>();  	
	    guestInfos.add(guestInfoMap);   	
	    return guestInfos; 
    }
    
	/*****************************************************************************************
		Add the Application Protection Time to the Guest Information
		@param {Map<String,String>} guestInfoMap
	******************************************************************************************/		
    private void addProtectionTime(Map<String,String> guestInfoMap)
    {
       Object objProtectionTime = this.taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
       // Falls back to the current time when the session has no protection time. A stored value is
       // cast to Long, and the result is written as a decimal millisecond string.
       long protectionTime = objProtectionTime == null ? System.currentTimeMillis() : ((Long)objProtectionTime).longValue();
       
       guestInfoMap.put("PROTECTION_TIME", Long.toString(protectionTime));
    }
    
	/*****************************************************************************************
		Get the Log Backup Destination for a Database
		@param {String} databaseId
		@return {String}
	******************************************************************************************/	
    private String getLogBackupDestination(String databaseId)
    {
    	//find if 1 mount point is specified for all dbs
    	String allDbsMountPoint = logBackupOptions.getDestinationMountPoint();
    	// A non-empty job-wide mount point overrides any per-database mount points.
    	if (allDbsMountPoint != null && allDbsMountPoint.length() > 0)
    	{
    		return allDbsMountPoint;
    	}
    	
    	Map<String,String> dbLevelMountPoints = logBackupOptions.getDbLevelMountPoints();
    	if (dbLevelMountPoints != null)
    	{    		
    		// Returns null when per-database mount points exist but this database id has none.
    		return dbLevelMountPoints.get(databaseId);
    	}
    	
    	// A null result is stored as both the database's log destination and the target path,
    	// unchanged.
    	return null;
    }
	/*****************************************************************************************
		Get the Backup Information
		@param {Set<DatabaseInfo>} databases
		@return {List<BackupInfo>}
	******************************************************************************************/	
    private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases)
    {   	    
    	 List<BackupInfo> backupInfos = new ArrayList<BackupInfo>();
    	 
    	 for (DatabaseInfo databaseInfo : databases)
         {
             // Each skipped database is logged at info level, so a missing purge can be traced to
             // these flags.
             if (!databaseInfo.isProtected() || !databaseInfo.isLogBackupEnabled())
             {
            	 logger.info("Not performing log pruning for database " + databaseInfo.getName());
                 continue;
             }
             
             BackupInfo backupInfo = new BackupInfo();
             backupInfo.setDbId(databaseInfo.getId());
             backupInfo.setDb(databaseInfo.getName());
             backupInfo.setInstanceId(databaseInfo.getInstanceId());
             backupInfo.setInstance(databaseInfo.getInstance());

             String destMountPoint = getLogBackupDestination(databaseInfo.getId());
             // The destination is also recorded on the DatabaseInfo, so the caller's set reflects
             // where this database's logs were directed.
             databaseInfo.setLogDestination(destMountPoint);
             backupInfo.setTargetPath(destMountPoint);
             
             backupInfos.add(backupInfo);
         }
    	
    	 return backupInfos;
    }
    
} // AutoLogPurgeHandler
