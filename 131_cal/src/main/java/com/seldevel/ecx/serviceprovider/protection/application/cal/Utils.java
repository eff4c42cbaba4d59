/*
 * Static helpers for protection jobs. They settle a task's final status into an ExecutionResult
 * and its SummaryTaskInfo, and build string keys from policy snapshot, session, instance and group
 * ids. They gather source databases from instances and database groups, and read per-command
 * options that the agent reported in discovered instance info. They decide whether a storage
 * server sits in the same directory domain as an instance's service account, count database
 * outcomes for progress, and query the recovery catalog. State shared between calls lives only in
 * TaskContext and JobsessionContext properties, so setupJobProgressUpdates must run before the
 * progress update methods; until it does, those methods only log and return.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.discovery.ProtectionDiscoveryHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils
{
	private static final Logger logger = LoggerFactory.getLogger(Utils.class);
	/**
	 * The passed status (UNKNOWN when null) is applied first, but setStatus then overrides it with
	 * STOPPED or CANCELLED when requested, or with the task's TASK_COMPLETION_STATUS property when
	 * that holds an XSBStatus. For example, passing SUCCESS while a cancel is requested yields
	 * CANCELLED in both the result and sti. The SummaryTaskInfo is appended to the session's
	 * SUMMARY_TASK_INFO list before the override, and the end-of-task log is written last.
	 */
	public static ExecutionResult setExecutionStatus(XSBStatus status, SummaryTaskInfo sti, TaskContext taskContext, EnumMessageSource messageSource)
	{
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		setStatusAndResults(result, status, sti);
		try
		{
			// A failure to record the summary only logs a warning, so the task still gets a result
			// and its status override.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti ); 
		}
		catch(Exception e)
		{
			logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SUMMARYTASKINFO_UPDATE, new Object[] {e.getLocalizedMessage()}));		
		}
		// Runs after the initial status so that stop, cancel or a recorded completion status takes
		// precedence over the caller's status.
		setStatus(result, taskContext, sti);
		CommonJobLogs.jobLogEndTask(logger, sti);
		return result;
	}
	
	/**
	 * The message set is created lazily and stored on the task context, so later calls append to
	 * the same HashSet and identical messages are kept once. If the property holds something other
	 * than a Collection, it is replaced by a fresh set.
	 */
	public static void addToTaskPartialResonsMessages(TaskContext taskContext, String message)
	{
		Object objMessages = taskContext.getProperty("TASK_STATUS_PARTIAL_REASON_MESSAGES");
		Collection<String> partialReasonMessages = null;
		if (objMessages != null && objMessages instanceof Collection)
			partialReasonMessages = (Collection<String>) objMessages;
		else
		{
			partialReasonMessages = new HashSet<String>();
			taskContext.setProperty("TASK_STATUS_PARTIAL_REASON_MESSAGES",partialReasonMessages);
		}
		partialReasonMessages.add(message);
	}
	
	/**
	 * Returns the stored collection itself, so changes a caller makes show up in the task context.
	 * When nothing is stored, the returned empty set is immutable and must not be added to.
	 */
	public static Collection<String> getPartialResonsMessages(TaskContext taskContext)
	{
		Object objMessages = taskContext.getProperty("TASK_STATUS_PARTIAL_REASON_MESSAGES");
		if ( objMessages != null && objMessages instanceof Collection)
			return (Collection<String> ) objMessages;
		
		return Collections.emptySet();
	}
	
    /**
     * Stop is checked before cancel, so a job with both requests reports STOPPED. A missing or
     * non-XSBStatus completion property leaves the result as it already was.
     */
    private static void setStatus(ExecutionResult result, TaskContext taskContext, SummaryTaskInfo sti)
	{
		if(JobAndTaskContextUtils.isJobStopRequested(taskContext))
			setStatusAndResults(result, XSBStatus.STOPPED,sti);
		else if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			setStatusAndResults(result, XSBStatus.CANCELLED,sti);
		else
			setStatusAndResults(result, taskContext.getProperty("TASK_COMPLETION_STATUS"), sti);			
	}
    
    /**
     * Any value that is not an XSBStatus, null included, is ignored. Otherwise the result's
     * status, its results text (the enum's toString) and sti's execution result are kept in step.
     */
    private static void setStatusAndResults(ExecutionResult result, Object objStatus, SummaryTaskInfo sti)
    {
		if ( objStatus instanceof XSBStatus )
		{
			result.setStatus((XSBStatus)objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}    	
    }
    
    /**
     * Key is policySnapshotId_instanceId_groupId_bli, or policySnapshotId_instanceId_bli when
     * groupId is null or blank. For example, snapshot 7, instance 12 and group "g1" give
     * "7_12_g1_bli", while group "  " gives "7_12_bli". A non-blank group id goes in untrimmed.
     */
    public static String getBliBackupTargetVolumePk(SourceInstanceInfo instance, TaskContext taskContext, String groupId)
    {
    	String pk = null;
    	if ( groupId != null && ! groupId.trim().isEmpty() )
    	{
			pk = taskContext.getJobsessionContext().getPolicySnapshot().getId() + "_" + instance.getId() + "_" 
					+ groupId + "_bli";        		    		
    	}
    	else
    		pk = taskContext.getJobsessionContext().getPolicySnapshot().getId() + "_" + instance.getId() + "_bli";
    	
    	return pk;
    }
    
    /**
     * Key is policySnapshotId_uniqueId_logs, for example "7_abc_logs", so it is scoped to one
     * policy snapshot.
     */
    public static String getLogBackupTargetVolumePk(String uniqueId, TaskContext taskContext)
    {
    	String pk = taskContext.getJobsessionContext().getPolicySnapshot().getId() + "_" + uniqueId + "_logs";
    	return pk;
    }
    
    /**
     * Keyed by session id first, for example "55_db9", so each job session gets its own metadata
     * key for a database.
     */
    public static String getDatabaseBackupMetadatPk(SourceDatabaseInfo databaseInfo, TaskContext taskContext)
    {
    	String pk = taskContext.getJobsessionContext().getSessionId() + "_" + databaseInfo.getId();
    	return pk;
    }
    
    /**
     * The order is the reverse of the volume keys: the id comes first, then the policy snapshot
     * id, for example "g1_7".
     */
    public static String getLogBackupInfoPk(String instanceOrGroupId, TaskContext taskContext)
    {
    	String pk = instanceOrGroupId + "_" + taskContext.getJobsessionContext().getPolicySnapshot().getId();
    	return pk;
    }
    
    
    /**
     * Appends the user id as given, without encoding, to a fixed local identity endpoint.
     */
    public static String getStorageIdentityUserUrl(String userId)
    {
    	return "http://localhost:8082/api/identity/user/" + userId;
    }
    
    /**
     * Merges the databases of every instance and every database group into one HashSet. Whether a
     * database reachable through both collapses to one entry depends on SourceDatabaseInfo's
     * equals and hashCode. Neither set is null-checked here.
     */
    public static Set<SourceDatabaseInfo> getAllSourceDatabases(SourceObjects sourceObjects)
    {
    	Set<SourceDatabaseInfo> allSourceDatabases = new HashSet<SourceDatabaseInfo>();
    	/*
    	 * From instances
    	 */
    	Set<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances();
    	for(SourceInstanceInfo sourceInstance : sourceInstances)
    	{
    		Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
    		allSourceDatabases.addAll(sourceDatabases);
    	}
    	
    	/*
    	 * From db groups
    	 */
    	Set<SourceDbGroupInfo> sourceDbGroups = sourceObjects.getDatabaseGroups();
    	for(SourceDbGroupInfo sourceDbGroup : sourceDbGroups)
    	{
    		Set<SourceDatabaseInfo> sourceDatabases = sourceDbGroup.getSourceDatabases();
    		allSourceDatabases.addAll(sourceDatabases);
    	}    	
    	return allSourceDatabases;
    }
    
    /**
     * A null set yields an empty, modifiable set instead of an exception.
     */
    public static Set<SourceDatabaseInfo> getAllInstanceSourceDatabases(Set<SourceInstanceInfo> sourceInstances)
    {
    	Set<SourceDatabaseInfo> allSourceDatabases = new HashSet<SourceDatabaseInfo>();
    	if ( sourceInstances == null )
    		return allSourceDatabases;
    	
    	
    	for(SourceInstanceInfo sourceInstance : sourceInstances)
    	{
    		Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
    		allSourceDatabases.addAll(sourceDatabases);
    	}
    	return allSourceDatabases;
    }
    
    /**
     * Same merge as the instance variant, over database groups; a null set gives an empty set.
     */
    public static Set<SourceDatabaseInfo> getAllDbGroupSourceDatabases(Set<SourceDbGroupInfo> sourceDbGroups)
    {
    	Set<SourceDatabaseInfo> allSourceDatabases = new HashSet<SourceDatabaseInfo>();
    	if ( sourceDbGroups == null )
    		return allSourceDatabases;
    	for(SourceDbGroupInfo sourceDbGroup : sourceDbGroups)
    	{
    		Set<SourceDatabaseInfo> sourceDatabases = sourceDbGroup.getSourceDatabases();
    		allSourceDatabases.addAll(sourceDatabases);
    	}    	
    	return allSourceDatabases;
    }
    
    /**
     * Returns false only when the first application type is "sql" (any case) and at least one
     * sub-policy value is LOGBACKUP (any case); every other path returns true. getApplicationType
     * throws when no types are found.
     */
    public static boolean isJobWithEnableLogBackup(SourceObjects sourceObjects, TaskContext taskContext, EnumMessageSource messageSource)
    {
    	List<String> applicationTypes = getApplicationType(sourceObjects.getInstances(), sourceObjects.getDatabaseGroups(), messageSource);
    	if ( applicationTypes.size() == 0 )
    		return true;
    	
        // Only element 0 is examined. The list comes from a HashSet, and mixed types only produce
        // a warning in getApplicationType.
        String applicationType = applicationTypes.get(0);    	
        if ( ! applicationType.equalsIgnoreCase("sql") )
        	return true; // Not an SQL db
        
        // Requires a ProtectionJobHelper stored under JOB_HELPER in the session context; the cast
        // and the getSubPolicies call depend on it.
        ProtectionJobHelper jobHelper = (ProtectionJobHelper ) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        
        Map<String, String> subPolicies = jobHelper.getSubPolicies();
        for(Map.Entry<String, String> e : subPolicies.entrySet())
        {
        	String subPolicyType = e.getValue();
        	if ( "LOGBACKUP".equalsIgnoreCase(subPolicyType) )
        		return false;
        }
        return true;    	
    }
    public static List<String> getApplicationType(ProtectionDiscoveryHandler.InstancesAndDatabaseGroups instancesAndDatabaseGroups, EnumMessageSource messageSource)
    {
    	Set<SourceInstanceInfo> instances = instancesAndDatabaseGroups.getInstances();
    	Set<SourceDbGroupInfo>  dbGroups = instancesAndDatabaseGroups.getDbGroups();
    	return getApplicationType(instances, dbGroups, messageSource);    	
    }
    
    /**
     * Collects the distinct non-empty type strings of all instances and groups. For example,
     * instances typed "sql" and "sql" plus a group with an empty type give ["sql"]. When no type
     * is found it throws XSBException. More than one type is logged as a warning but still
     * returned. Both sets must be non-null.
     */
    public static List<String> getApplicationType(Set<SourceInstanceInfo> instances, Set<SourceDbGroupInfo> dbGroups, EnumMessageSource messageSource)
    {
    	
    	Set<String> applicationTypes = new HashSet<String>();
    	for(SourceInstanceInfo instanceInfo : instances)
    	{
    		String type = instanceInfo.getType();
    		if ( type == null || type.length() == 0 )
    			continue;
    		applicationTypes.add(type);    		
    	}
    	
    	for(SourceDbGroupInfo dbGroup : dbGroups)
    	{
    		String type = dbGroup.getType();
    		if ( type == null || type.length() == 0 )
    			continue;
    		applicationTypes.add(type);    
    	}
    	
    	if ( applicationTypes.size() == 0 )
    		throw new XSBException("No application types availabe from instances and databasegroups");

    	if ( applicationTypes.size() > 1 )
    	{
    		logger.warn( messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ONE_APPLICATION_TYPES_POLICY, new Object[] { applicationTypes}));
    	}
    	
    	List<String> applicationTypesList = new ArrayList<String>(applicationTypes);
    	return applicationTypesList;
    }
    
    /**
     * Appends the same message to the last error message of each database in the collection.
     */
    public static void appendErrorMessageToAllDatabases(Collection<SourceDatabaseInfo> dbs, String message)
    {
    	for(SourceDatabaseInfo db : dbs)
    	{
    		db.appendToLastErrorMessage(message);
    	}
    }
    
    /**
     * Returns null when the instance or its discovered info is missing; otherwise it returns the
     * untyped "mountedPathOptions" value the agent reported for the command.
     */
    public static Object getMountPathOptionsForInstance(SourceInstanceInfo sourceInstance, String command)
    {
    	if ( sourceInstance == null || sourceInstance.getDiscoverInstanceInfo() == null)
    		return null;
    	
    	InstanceInfo  discoverInstanceInfo = sourceInstance.getDiscoverInstanceInfo();
    	return discoverInstanceInfo.GetSupportedCommandOption(command, "mountedPathOptions");
    }
    
    /**
     * Does nothing when taskContext is null. Otherwise each id that cannot be read is passed to
     * LogUtil as null, so the markers that are present are still set.
     */
    public static void setJobsessionMarkers(TaskContext taskContext)
    {
       	String jobsessionId = null;
       	String taskId = null;
    	String policyId = null;    	
    	String jobId = null;
    	
    	if ( taskContext != null )
    	{
    		if ( taskContext.getSessionId() != null )
    		{
    			jobsessionId = taskContext.getSessionId().toString();
    		}
    		if ( taskContext.getTaskId() != null )
    		{
    			taskId = taskContext.getTaskId().toString();
    		}
    		JobsessionContext sc = taskContext.getJobsessionContext();
    		if ( sc != null )
    		{
				if(sc.getPolicySnapshot()!=null && sc.getPolicySnapshot().getId() != null)
				{
					policyId = sc.getPolicySnapshot().getId().toString();
				}
				if ( sc.getJobId() != null )
				{
					jobId = sc.getJobId();
				}
    		}
    		LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
    	}    	
    }
    
    /**
     * Needs discovered instance info. The result stays an empty set unless the agent reported
     * "allowedIPAddresses" as a Collection, which is cast to strings unchecked and logged.
     */
    public static Collection<String> getAllowedIpsFromAgent(SourceInstanceInfo sourceInstance, String command)
    {
    	Collection<String> allowedIps = Collections.emptySet(); 
    	
    	InstanceInfo instanceInfo = sourceInstance.getDiscoverInstanceInfo();
    	Object objAllowedIps = instanceInfo.GetSupportedCommandOption(command, "allowedIPAddresses");
    	if ( objAllowedIps != null && objAllowedIps instanceof Collection)
    		allowedIps = (Collection<String>) objAllowedIps;
    	
		logger.info("Agent specified allowed ips: " + allowedIps);    	
		return allowedIps;
    }
    
    /**
     * True only when the agent reported "requiresShareUpdate" as a Boolean true; a missing or
     * non-Boolean value gives false.
     */
    public static boolean isShareUpdateRequired(SourceInstanceInfo sourceInstance, String command)
    {
    	InstanceInfo instanceInfo = sourceInstance.getDiscoverInstanceInfo();
    	Object objShareUpdate = instanceInfo.GetSupportedCommandOption(command, "requiresShareUpdate");
       	if ( objShareUpdate != null && objShareUpdate instanceof Boolean)
       	{
       		return (Boolean)objShareUpdate;
       	}
       	return false;    	
    }
    
    public static String getShareUpdateUrl(String localIp, BliBackupTargetInfo bliBackupTargetInfo)
    {
    	String storageId = bliBackupTargetInfo.getStorage().getId();
    	String storageServerId = bliBackupTargetInfo.getStorageServer().getId();
    	String volumeId = bliBackupTargetInfo.getStorageVolume().getId();
    	
    	String url = "https://" + localIp + "/api/storage/"+storageId+"/server/"+storageServerId+"/volume/"+volumeId+"/share";
      	return url;
    }
    
    /**
     * Returns null when the instance has no discovered info; otherwise it returns and logs the
     * reported service account, which may itself be null.
     */
    public static String getInstanceServiceAccountName(SourceInstanceInfo sourceInstanceInfo)
    {
       	InstanceInfo instanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();
       	if ( instanceInfo == null )
       		return null;
       	
    	String serviceAccount = instanceInfo.getServiceAccount();
    	logger.info("Finding active directory info for instance " + sourceInstanceInfo.getName() + " from account " + serviceAccount);
    	return serviceAccount;
    	
    }
    
    /**
     * Splits on a single backslash and takes the part before it, trimmed. For example, "CORP\svc"
     * gives "CORP", while "svc" (no backslash), " \svc" (blank prefix) and ".\svc" all give null.
     */
    public static String getActiveDirectoryNameFromServiceAccount(String serviceAccount)
    {
    	if ( serviceAccount == null )
    		return null;
    	
    	String [] tokens = serviceAccount.split("\\\\");
    	System.out.println(Arrays.asList(tokens));
    	if ( tokens == null || tokens.length < 2 )
    		return null;
    	
    	String activeDirectoryName = tokens[0];
    	activeDirectoryName = activeDirectoryName.trim();
    	if ( activeDirectoryName.isEmpty() || activeDirectoryName.equals(".") )
    		activeDirectoryName = null;
    	return activeDirectoryName;    	
    }
    
    /**
     * Each step can end the check with false: no service account, no domain prefix in the account,
     * or a storage server not matching that domain.
     */
    public static boolean isAdAuthenticationPossible(SourceInstanceInfo sourceInstanceInfo, StorageServer storageServer)
    {
       	String instanceServiceName = getInstanceServiceAccountName(sourceInstanceInfo);
       	if ( instanceServiceName == null )
       		return false;
       	
       	String activeDirectoryName = getActiveDirectoryNameFromServiceAccount(instanceServiceName);
       	if ( activeDirectoryName == null )
       		return false;
       	
       	boolean isStorageInAd =  isStorageMemberOfActiveDirectory(storageServer, activeDirectoryName);
       	return isStorageInAd;
    }
    
    
    /*
     * Checks the storage's AD domain and FQDN against the given AD name
     */
    public static boolean isStorageMemberOfActiveDirectory(StorageServer storageServer, String adName)
    {
    	// Fails on empty directory info or an empty adName, then requires ads_domain to equal
    	// adName ignoring case. If an fqdn is reported, it must end with that domain, also
    	// ignoring case. For example, domain "corp.local" with fqdn "vs1.corp.local" passes, and
    	// fqdn "vs1.other.local" fails. A missing fqdn skips that check.
    	Map<String, String> adsInfo = storageServer.getAdsInfo();
    	if (adsInfo == null || adsInfo.size() == 0)
    		return false;    	
    	if (adName == null || adName.length() == 0 )
    		return false;
    	
    	String vsnapActiveDirectoryName = adsInfo.get("ads_domain");
		logger.info("Active directory info for storage " + storageServer.getName() + " : " + adsInfo);
    	if ( vsnapActiveDirectoryName == null)
    		return false;
    	
    	if ( ! adName.equalsIgnoreCase(vsnapActiveDirectoryName) )
    		return false;
    	
    	String fqdn = adsInfo.get("fqdn");
    	if ( fqdn != null )
    	{
    		fqdn = fqdn.toLowerCase();
    		if ( ! fqdn.endsWith(vsnapActiveDirectoryName.toLowerCase()))
    		{
    			logger.info("FQDN name of storage does not match the domain name");
    			return false;
    		}    		
    	}
		logger.info("Storage is a member of the active directory");
    	return true;
    }
    
    /**
     * Counts the entries of getDatabases.
     */
    public static int getSelectedDatabasesCount(SourceObjects sourceObjects)
    {
    	Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
    	return allDatabases.size();
    }
    
    /**
     * True only when the catalog folder exists and its subtype is "user", ignoring case.
     */
    public static boolean isFolderUser(SourceDatabaseFolderInfo folder)
    {
    	DatabaseFolderInfo catalogFolder = folder.getCatalogDatabaseFolderInfo();
    	if ( catalogFolder == null )
    		return false;
    	String subType = catalogFolder.getSubType();
    	if ( subType == null )
    		return false;
    	
    	return subType.equalsIgnoreCase("user");
    }
    
    /**
     * Together with getUnProtectedDatabasesCount, it splits getDatabases by isProtected, so the
     * two counts add up to the selected count.
     */
    public static int getProtectedDatabasesCount(SourceObjects sourceObjects)
    {
    	int protectedDbs = 0;
    	Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
    	for(SourceDatabaseInfo db : allDatabases)
    	{
    		if ( db.isProtected() )
    			protectedDbs ++;
    	}

    	return protectedDbs;
    }
    
    public static int getUnProtectedDatabasesCount(SourceObjects sourceObjects)
    {
    	int unProtectedDbs = 0;
    	Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
    	for(SourceDatabaseInfo db : allDatabases)
    	{
    		if ( ! db.isProtected() )
    			unProtectedDbs ++;
    	}
    	
    	return unProtectedDbs;
    }
    
    /**
     * Counts a database only when its log backup info exists, reports success and the agent did
     * not skip it. Databases without log backup info are not counted.
     */
    public static int getLogBackupProtectedDatabasesCount(SourceObjects sourceObjects)
    {
    	int protectedDbs = 0;
    	Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
    	for(SourceDatabaseInfo db : allDatabases)
    	{
    		SourceDatabaseInfo.LogBackupInfo logBackupInfo = db.getLogBackupInfo();
    		if ( logBackupInfo == null )
    			continue;
    		
    		if ( logBackupInfo.isLogBackupSuccess()  && ! db.islogBackupSkippedByAgent() )
    			protectedDbs ++;
    	}

    	return protectedDbs;
    }
    
    /**
     * Databases skipped by Spp are left out entirely. Missing info, an agent skip or a failed log
     * backup each count as unprotected. The sum with getLogBackupProtectedDatabasesCount can
     * therefore be less than the database total: a database that is both successful and skipped by
     * Spp is in neither count.
     */
    public static int getLogBackupUnProtectedDatabasesCount(SourceObjects sourceObjects)
    {
    	int unProtectedDbs = 0;
    	Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
    	for(SourceDatabaseInfo db : allDatabases)
    	{
    		if ( db.islogBackupSkippedBySpp() )
    			continue;
    		
    		SourceDatabaseInfo.LogBackupInfo logBackupInfo = db.getLogBackupInfo();
    		if ( logBackupInfo == null || db.islogBackupSkippedByAgent() || ! logBackupInfo.isLogBackupSuccess() )
    			unProtectedDbs ++;
    	}
    	
    	return unProtectedDbs;
    }
    
    /**
     * Returns a long because it uses a stream count, unlike the int counters above.
     */
    public static long getSkippedDatabasesCount(SourceObjects sourceObjects)
    {
    	return sourceObjects.getDatabases().stream().filter( db -> db.isSkipped()).count();
    }
    
	/**
	 * Replaces any updater already stored under JOB_PRGRESS_UPDATER, so calling this again
	 * restarts progress tracking with the new total.
	 */
	public static void setupJobProgressUpdates(TaskContext taskContext, int totalDbs)
	{
		JobProgressUpdater jobProgressUpdater = new JobProgressUpdater(taskContext, totalDbs );
		taskContext.getJobsessionContext().setProperty("JOB_PRGRESS_UPDATER", jobProgressUpdater);
	}
	
	/**
	 * When the updater is missing, this only logs, so callers need not check for setup first.
	 */
	public static void updateJobProgressTotalDbs(TaskContext taskContext, int totalDbs)
	{
		Object objJobProgressUpdater = taskContext.getJobsessionContext().getProperty("JOB_PRGRESS_UPDATER");
		if ( objJobProgressUpdater == null || ! (objJobProgressUpdater instanceof JobProgressUpdater) )
		{
			logger.info("Job preogress updater is not set up");
			return;
		}						
		JobProgressUpdater jobProgressUpdater = (JobProgressUpdater) objJobProgressUpdater;
		jobProgressUpdater.updteTotalInfo(totalDbs);		
	}
	
	/**
	 * False unless the database reports a log backup eligibility entry, in which case that entry's
	 * flag decides.
	 */
	public static boolean isDatabaseEligibleForLogBackup(DatabaseInfo databaseInfo)
	{
		DatabaseInfo.DatabaseEligilities eligibilities = databaseInfo.getEligibility();
		if ( eligibilities != null )
		{
			DatabaseInfo.DatabaseEligility eligibility = eligibilities.getLogbackup();
			if ( eligibility != null )
				return eligibility.isEligible();
		}
		return false;
	}
	
	
	/**
	 * Forwards the success, failed and skipped counts to updateIncProgress; with no updater set up
	 * it only logs.
	 */
	public static void updateIncJobProgress(TaskContext taskContext, ProgressInfo progressInfo)
	{
		Object objJobProgressUpdater = taskContext.getJobsessionContext().getProperty("JOB_PRGRESS_UPDATER");
		if ( objJobProgressUpdater == null || ! (objJobProgressUpdater instanceof JobProgressUpdater) )
		{
			logger.info("Job preogress updater is not set up");
			return;
		}				
		JobProgressUpdater jobProgressUpdater = (JobProgressUpdater) objJobProgressUpdater;
		jobProgressUpdater.updateIncProgress(progressInfo.getSuccess(), progressInfo.getFailed(), progressInfo.getSkipped());		
	}
	
	/**
	 * Resets the total to the sum of the three counts before passing them as absolute progress.
	 * For example, 5 successes, 2 failures and 1 skip set the total to 8.
	 */
	public static void updateAbsJobProgress(TaskContext taskContext, ProgressInfo progressInfo)
	{
		Object objJobProgressUpdater = taskContext.getJobsessionContext().getProperty("JOB_PRGRESS_UPDATER");
		if ( objJobProgressUpdater == null || ! (objJobProgressUpdater instanceof JobProgressUpdater) )
		{
			logger.info("Job preogress updater is not set up");
			return;
		}				
		JobProgressUpdater jobProgressUpdater = (JobProgressUpdater) objJobProgressUpdater;
		jobProgressUpdater.updteTotalInfo( progressInfo.getSuccess() +  progressInfo.getFailed() + progressInfo.getSkipped());
		jobProgressUpdater.updateAbsProgress(progressInfo.getSuccess(), progressInfo.getFailed(), progressInfo.getSkipped() );		
	}	
	
	/**
	 * Locks the collection itself, so other code that synchronizes on the same collection cannot
	 * interleave. Databases already marked, or in another job group, are passed over; the others
	 * are counted once and marked. Skipped wins over success, and success needs a successful bli
	 * or snapshot backup. For example, one skipped, one bli-successful and one failed database
	 * give (1,1,1), and an immediate second call gives (0,0,0). Databases in other groups stay
	 * unmarked for their own group's call.
	 */
	public static ProgressInfo getProgressInfo(Collection<SourceDatabaseInfo> dbs, String jobGroupName)
	{
		int success = 0;
		int failed = 0;
		int skipped = 0;

		synchronized (dbs)
		{
			for(SourceDatabaseInfo db : dbs)
			{
				if( db.isProgressUpdated() )
					continue;
				
				if ( ! isInThisJobGroup(db, jobGroupName) )
					continue; // Part of different job group

				if( db.isSkipped() )
					skipped ++;
				else if ( isBliBackupSuccess(db) || isSnapshotBackupSuccess(db) )					
					success ++;
				else						
					failed ++;

				db.setProgressUpdated();
			}
		}
		ProgressInfo progressInfo = new ProgressInfo(success, failed, skipped);
		return progressInfo;
	}
	
	/**
	 * Unlike getProgressInfo, it neither checks the progress flag nor filters by job group, so
	 * each call recounts every database. A skip by Spp or by the agent wins over success. It still
	 * sets the shared progress flag, which makes later getProgressInfo calls pass over these
	 * databases.
	 */
	public static ProgressInfo getLogBackupProgressInfo(Collection<SourceDatabaseInfo> dbs)
	{
		int success = 0;
		int failed = 0;
		int skipped = 0;
	
		synchronized (dbs)
		{
			for(SourceDatabaseInfo db : dbs)
			{
				SourceDatabaseInfo.LogBackupInfo logBackupInfo = db.getLogBackupInfo();
				if ( db.islogBackupSkippedBySpp() || db.islogBackupSkippedByAgent() )
					skipped ++;
				else if ( logBackupInfo != null && logBackupInfo.isLogBackupSuccess())					
					success ++;
				else						
					failed ++;

				db.setProgressUpdated();
			}
		}
		
		ProgressInfo progressInfo = new ProgressInfo(success, failed, skipped);
		return progressInfo;
	}	
	
	/**
	 * The skipped count comes from the local collection, while success and failure come from
	 * catalog counts for the session. The collection is read without locking, and the progress
	 * flags are ignored.
	 */
	public static ProgressInfo getFinalProgressInfo(TaskContext taskContext,Collection<SourceDatabaseInfo> dbs )
	{
		int success = 0;
		int failed = 0;		
		int skipped = 0;
		
		for(SourceDatabaseInfo db : dbs)
		{
			if( db.isSkipped() )
			{
				skipped ++;
			}
		}
		
		success = getCompletedDatabasesForJobSessionFromCatalog(taskContext.getJobsessionContext().getSessionId(), taskContext.getJobsessionContext()).intValue();
		failed = getFailedDatabasesForJobSessionsFromCatalog(taskContext.getJobsessionContext().getSessionId(), taskContext.getJobsessionContext()).intValue();
		
		ProgressInfo progressInfo = new ProgressInfo(success, failed, skipped);
		return progressInfo;
	}
	
	private static boolean isInThisJobGroup(SourceDatabaseInfo db, String jobGroupName)
	{
		DatabaseInfo discoverDbInfo = db.getDiscoverDatabaseInfo();
		/*
		 * A db without discover info is treated as part of this job group
		 */
		if ( discoverDbInfo == null )
			return true;
		
		// A discovered database is matched by comparing job group names.
		return isDatabaseInJobGroup(discoverDbInfo, jobGroupName);
	}
	
	/**
	 * Null-safe: a database without bli backup info counts as not successful.
	 */
	private static boolean isBliBackupSuccess(SourceDatabaseInfo db)
	{
		return db.getBliBackupInfo() != null && db.getBliBackupInfo().isBliAgentBackupSuccess();
	}
	
	/**
	 * Null-safe: a database without snapshot backup info counts as not successful.
	 */
	private static boolean isSnapshotBackupSuccess(SourceDatabaseInfo db)
	{
		return db.getSnapshotBackupInfo() != null && db.getSnapshotBackupInfo().isAgentSnapshotBackupSuccess();
	}
	
	
	/**
	 * Immutable triple of counts passed from the counting methods to the progress update methods.
	 */
	public static class ProgressInfo
	{
		private int success;
		private int failed;
		private int skipped;
		
		public ProgressInfo(int success, int failed, int skipped)
		{
			this.success=success;
			this.failed=failed;
			this.skipped=skipped;	
		}
		
		public int getSuccess()
		{
			return success;
		}
		
		public int getFailed()
		{
			return failed;
		}
		
		public int getSkipped()
		{
			return skipped;
		}
	}
	
	/**
	 * True only when the agent reported "oneCommandPerJobGroup" as a Boolean true for the command;
	 * otherwise false.
	 */
	public static boolean isOneCommandPerJobGroupRequired(InstanceInfo instanceInfo, String command)
	{
		boolean jobGroupSupported = false;
		Object objOneCommandPerJobGroup = instanceInfo.GetSupportedCommandOption(command, "oneCommandPerJobGroup");
		if ( objOneCommandPerJobGroup != null && objOneCommandPerJobGroup instanceof Boolean)
		{
			jobGroupSupported = (Boolean)objOneCommandPerJobGroup;
          	return jobGroupSupported;
		}
		return false;
	}
	
	/**
	 * Collects the distinct job group names of the instance's discovered databases and skips
	 * undiscovered ones. A database with no group name adds a single null entry to the HashSet.
	 */
	public static Set<String> getDatabaseBackupGroups(SourceInstanceInfo sourceInstance)
	{
		Set<String> dbBackupGroups = new HashSet<String>();

		Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();

		for (SourceDatabaseInfo databaseInfo : sourceDatabases ) 
		{
			DatabaseInfo discoverDbInfo = databaseInfo.getDiscoverDatabaseInfo();
			/*
			 * Not discovered - skip it
			 */
			if ( discoverDbInfo == null )
				continue;
			dbBackupGroups.add(discoverDbInfo.getJobGroupName());
		}			    	
				
		return dbBackupGroups;
	}  
		
	/**
	 * Null and empty names are treated as the same "no group": both absent gives true. If only one
	 * side is null, the result is false. Otherwise the names must match exactly, case-sensitive;
	 * for example, an empty db group name against "g1" is false, and "G1" against "g1" is false.
	 */
	public static boolean isDatabaseInJobGroup(DatabaseInfo discoverDbInfo, String jobGroupName)
	{
		if ( discoverDbInfo == null )
			return false;
		/*
		 * Compare the database's job group name w/ the given job group name
		 */
		String dbJobGroupName = discoverDbInfo.getJobGroupName();
		if ( (dbJobGroupName == null || dbJobGroupName.isEmpty() ) && (jobGroupName == null || jobGroupName.isEmpty()) )			
			return true;
		
		if ( (dbJobGroupName == null || jobGroupName==null) )
			return false;
		
		return dbJobGroupName.equals(jobGroupName);
	}
	
	/**
	 * Unlike the other option lookups, a missing or non-Boolean "requiresMountedPath" throws
	 * XSBException naming the instance instead of defaulting. Discovered instance info must be
	 * present.
	 */
	public static boolean isTargetVolumeMountRequired(SourceInstanceInfo instance, String command)
	{
		InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
		Object objRequiresMountedPath = discoverInstance.GetSupportedCommandOption(command, "requiresMountedPath");
		if ( objRequiresMountedPath != null && objRequiresMountedPath instanceof Boolean)
		{
			boolean requiresMountedPath = (Boolean) objRequiresMountedPath;
			return requiresMountedPath;
		}
		
		throw new XSBException("Mounted path required for log backup is not specified for instance " + instance.getName());
	}
	
	public static boolean isSnapshotBackupMetadataRequired(SourceInstanceInfo instance, String command)
	{
		InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
		Object objRequiresSnapshotBackupMetadata 
			= discoverInstance.GetSupportedCommandOption(command, "requiresSnapshotBackupMetadata");
		if ( objRequiresSnapshotBackupMetadata != null && objRequiresSnapshotBackupMetadata instanceof Boolean)
		{
			boolean requiresSnapshotBackupMetadata = (Boolean) objRequiresSnapshotBackupMetadata;
			return requiresSnapshotBackupMetadata;
		}
		
		/*
		 * By default snapshot metadata is not collected
		 */
		return false;
	}
	
    /**
     * True for a null job type and for "regular", "adhoc" or "rerun" in any case; every other type
     * gives false.
     */
    public static boolean isDisableLogSupported(String jobType)
    {
    	if ( jobType == null )
    		return true;
    	
    	if ( jobType.equalsIgnoreCase("regular"))
    		return true;
    	
    	if ( jobType.equalsIgnoreCase("adhoc"))
    		return true;
    	
    	if ( jobType.equalsIgnoreCase("rerun"))
    		return true;
    	
    	return false;
    }

    /*
     * This api finds the completed dbs recorded in the catalog for the job session
     */
    public static Long getCompletedDatabasesForJobSessionFromCatalog(Long sessionId, JobsessionContext jobSessionContext)
	{
										
		// Requires a ProtectionCatalogProviderContext under RECOVERY_CATALOG_PROVIDER. It counts
		// DatabaseInfo records whose sessionId equals the given id, using the base-and-version
		// collection criteria.
		ProtectionCatalogProviderContext applicationCatalogProvider 
			=  (ProtectionCatalogProviderContext)jobSessionContext.getProperty("RECOVERY_CATALOG_PROVIDER");		
		
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		
		Long completedDbs = applicationCatalogProvider.getTotalRecords(new DatabaseInfo(), filterString, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());			
		return completedDbs;
		
	}
        
    /*
     * This api finds the failed dbs
     */
    public static Long getFailedDatabasesForJobSessionsFromCatalog(Long sessionId, JobsessionContext jobSessionContext)
	{
										
		// Uses the same catalog provider as the completed count, but counts RecoveryPointError
		// records.
		ProtectionCatalogProviderContext applicationCatalogProvider 
			=  (ProtectionCatalogProviderContext)jobSessionContext.getProperty("RECOVERY_CATALOG_PROVIDER");		
		
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		// Adds a second filter spec so only errors whose errObjType is DatabaseInfo for this
		// session are counted.
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "errObjType", "=", "DatabaseInfo");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		
		Long failedDbs = applicationCatalogProvider.getTotalRecords(new RecoveryPointError(), filterString, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());			
		return failedDbs;
		
	}
}
