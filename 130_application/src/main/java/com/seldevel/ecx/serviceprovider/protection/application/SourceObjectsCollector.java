/*
 * Resolves a backup job's policy source selections into the concrete databases or OS volumes to
 * protect, grouped by server. Each public entry point reads the policy snapshot from the job
 * session, gets selections from PolicyUtils and runs them in order through a resolver. The
 * resolver fetches catalog resources through ApplicationProtectionUtils and applies each selection
 * as an add or a remove, so a later exclusion can cancel an earlier inclusion. Job session
 * properties carry the inputs (SKIPIAVOLUME, catalogProvider) and the outputs (the instances map,
 * the resolution-failure flag and the partial completion status), and MessageUtils emits progress
 * messages around each search.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * Prototype scope makes Spring build a new collector for each lookup, so the policyDTO field set
 * by each public call is not shared between callers that obtain their own instance.
 */
@Component
@Scope("prototype")
public class SourceObjectsCollector {
	
	private static final Logger logger = LoggerFactory.getLogger(SourceObjectsCollector.class);	
	/**
	 * Overwritten from the task context's policy snapshot at the start of every public entry
	 * point; the private helpers read the job session directly instead of this field.
	 */
	private EndeavourPolicyDTO policyDTO = null;
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils = null;
	@Autowired
	private MessageUtils		messageUtils = null;
    @Autowired
	private EnumMessageSource	messageSource = null;
	
	public SourceObjectsCollector() {
	}
	
	/**
	 * The begin and end progress messages sent by getDatabasesToProtect and getVolumesToProtect go
	 * through messageUtils, which receives the updater here.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.messageUtils.setStatusUpdater(statusUpdater);
	}
	
	/**
	 * Builds the selection list for log backup in one of two ways. If "include all databases" is
	 * on, it starts from the regular backup source selections (all includes) and appends the
	 * log-backup selections marked as excludes. Otherwise it uses the log-backup selections, each
	 * forced to include. Because getDbsFromSelections applies selections in list order, the
	 * excludes appended in the first mode remove databases the backup selections added, leaving
	 * "all but these".
	 */
	public Map<ApplicationServerInfo,Set<DatabaseInfo>> getDataBasesToEnableLogBackup(TaskContext taskContext) {
		this.policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		boolean includeAlldatabasesForLogBackup = includeAlldatabasesForLogBackup(taskContext);
		
		List<PolicyUtils.PolicySelection>  policySelections = null;
		if(includeAlldatabasesForLogBackup) {
			List<PolicyUtils.PolicySelection> backupSourceSelections = PolicyUtils.getSourceSelections(this.policyDTO);
			policySelections = backupSourceSelections;
			List<PolicyUtils.PolicySelection> logBackupSourceSelections = PolicyUtils.getLogBackupSourceSelections(this.policyDTO, true);
			
			for(PolicyUtils.PolicySelection logBackupSourceSelection: logBackupSourceSelections) {
				logBackupSourceSelection.setInclude(false);
			}
			
			policySelections.addAll(logBackupSourceSelections);
		}else {
			policySelections = PolicyUtils.getLogBackupSourceSelections(this.policyDTO, false);
			for(PolicyUtils.PolicySelection policySelection: policySelections) {
				policySelection.setInclude(true);
			}
		}
		Map<ApplicationServerInfo,Set<DatabaseInfo>>  databasesForLogBackup = getDbsFromSelections(policySelections,taskContext);
		
		return databasesForLogBackup;
	}
	
	/**
	 * Reads spec.logbackup.includealldatabases from the policy snapshot and casts it to boolean.
	 * An empty logbackup map, or a missing key, gives false.
	 */
	private boolean includeAlldatabasesForLogBackup(TaskContext taskContext) {
		
		boolean includeAllDatabases = false;
		EndeavourPolicyDTO  policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		 
		Map<String,Object> policySpec = policyDTO.getSpec();
		
		Map<String,Object> policySpecLogBackup = (Map<String,Object>)policySpec.get("logbackup");
		
		if(policySpecLogBackup.size()!=0) {
			Object includealldatabases =policySpecLogBackup.get("includealldatabases");
			if(null!=includealldatabases) {
				includeAllDatabases = (boolean)includealldatabases;
			}
		}
		return includeAllDatabases;
	}
	
	/**
	 * Sends a begin message, resolves the backup source selections, then reports the total
	 * database count summed over all servers in the end message.
	 */
	public Map<ApplicationServerInfo,Set<DatabaseInfo>> getDatabasesToProtect(TaskContext taskContext) {
		
		this.messageUtils.findDatabasesBeginMessages();
		
		this.policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		List<PolicyUtils.PolicySelection>  policySelections = PolicyUtils.getSourceSelections(this.policyDTO);
		
		Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToProtect = getDbsFromSelections(policySelections,taskContext);
		
		int totalDbs = getTotalDbsToProtect(databasesToProtect);
		
		this.messageUtils.findDatabasesEndMessages(totalDbs);
		
		return databasesToProtect;
	}
	
	/**
	 * Resolves each selection by resource type ("database", "applicationinstance" or
	 * "databasegroup", case-insensitive) and adds or removes the matching databases under their
	 * server key. Any other resource type is silently ignored.
	 */
	private Map<ApplicationServerInfo,Set<DatabaseInfo>>  getDbsFromSelections(List<PolicyUtils.PolicySelection>  policySelections,TaskContext taskContext) {
		Map<ApplicationServerInfo,Set<DatabaseInfo>> databasesToProtect = new HashMap<ApplicationServerInfo,Set<DatabaseInfo>>();
		
		// All catalog lookups run as the job's run-as user.
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		boolean skipIAMap = false;
		// SKIPIAVOLUME is optional and cast to boolean when present; when it is absent, IA-mapped
		// databases are not skipped and isIAMapped is never called.
		if(taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME") != null){
			skipIAMap = ((boolean)taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME"));
		}
		
		for(PolicyUtils.PolicySelection policySelection:policySelections) {
			try {
				String  resType = policySelection.getResourceType();
				if(resType == null) {
					logger.error("Invalid policy definition. No resource type specified for "+policySelection.getName());
					continue;
				}				
				
				// A single database selection bypasses the copy-eligibility check used by the
				// instance and group branches, and is still filtered for IA mapping when skipping
				// is on.
				if(resType.equalsIgnoreCase("database")) {
					ApplicationDatabases.ApplicationDatabase  appDatabase = this.appProtectionUtils.getApplicationDatabse(policySelection.getHref(), userContext);
					
					if(skipIAMap && isIAMapped(appDatabase, taskContext, userContext)){
						logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_DATABASE,new Object[]{appDatabase.getName()}));
						continue;
					}
					
					String  instanceHref = appDatabase.getInstanceHRef();				
					ApplicationInstance appInstance = this.appProtectionUtils.getApplicationInstance(instanceHref, userContext);
					
					// Records the owning instance in the job session map so that later steps can
					// find instances by id.
					saveInstanceToInstancesMap(appInstance,taskContext);
					
					String activeServerHref = getActiveServerHref(appDatabase);
					
					ApplicationServerInfo  applicationServerInfo = new ApplicationServerInfo(appInstance.getServersHRef(),appInstance.isClustered(),activeServerHref);
					applicationServerInfo.setAppServerUrl(appDatabase.getServerHRef());
					
					DatabaseInfo databaseInfo = new DatabaseInfo(appDatabase.getName(), appDatabase.getType(), appDatabase.getId(),appDatabase.getServerHRef(),appInstance.getName(),appInstance.getId());
					databaseInfo.setDatabaseGroupHref(appDatabase.getDatabaseGroupHRef());
					databaseInfo.setGroupId(appDatabase.getDatabaseGroupPk());
					databaseInfo.setLogBackupEligible(appDatabase.isEligibleForLogBackup());
					
					// The include flag comes from the selection, so a database-type exclusion
					// removes a database added by an earlier instance or group selection, provided
					// the server key and DatabaseInfo compare equal.
					includeOrExcludeDatabase(databasesToProtect,applicationServerInfo,databaseInfo,policySelection.getInclude());
				} else if(resType.equalsIgnoreCase("applicationinstance")) {
					ApplicationInstance appInstance = this.appProtectionUtils.getApplicationInstance(policySelection.getHref(),userContext);
					
					saveInstanceToInstancesMap(appInstance,taskContext);
					String databasesHRef = appInstance.getDatabasesHRef();
					// The application type comes from the task context, not from the instance, so
					// the filter applies to every instance in a SQL job.
					String applicationType = ApplicationProtectionUtils.getApplicationType(taskContext);
					//Exclude AG databases for SQL. AG databases will be only protected during database group protection
					if(applicationType.equalsIgnoreCase("sql")){
						// The JSON filter is URL-encoded as UTF-8 and appended as the "filter"
						// query parameter. If encoding throws, the error is logged and the
						// unfiltered href is used.
						String filterString = "[{\"property\":\"databaseGroupPk\",\"op\":\"NOT EXISTS\"}]";
						try {
							String encodedStr = URLEncoder.encode(filterString,"UTF-8");
							databasesHRef = databasesHRef+"?filter="+encodedStr;
						} catch (UnsupportedEncodingException e) {
							logger.error("Failed to encode url filter. Job will protect any AG databases if present");
						}
					}

					List<ApplicationDatabases.ApplicationDatabase>  appDatabases = 
							this.appProtectionUtils.getApplicationDatabses(databasesHRef, userContext);
					// A null or empty database list skips only this selection; unlike an
					// exception, it does not mark the task as partial.
					if(appDatabases == null || appDatabases.size() == 0) {
						logger.error("Failed to get databases for instance:"+policySelection.getName());
						continue;
					}
					
					for(ApplicationDatabases.ApplicationDatabase appDatabase:appDatabases) {
						
						// Ineligible databases are skipped before the IA check, which avoids the
						// disk-map lookups that isIAMapped makes.
						if(!appDatabase.getIsEligibleForCopy()) {
							logger.warn("Database ("+appDatabase.getName()+") is ineligible for copy; reason("+appDatabase.getIneligibleForCopyReason()+")");
							continue;
						}
							
						if(skipIAMap && isIAMapped(appDatabase, taskContext, userContext)){
							logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_DATABASE,new Object[]{appDatabase.getName()}));
							continue;
						}
						
						String activeServerHref = getActiveServerHref(appDatabase);
						
						ApplicationServerInfo  applicationServerInfo = new ApplicationServerInfo(appInstance.getServersHRef(),appInstance.isClustered(),activeServerHref);
						applicationServerInfo.setAppServerUrl(appDatabase.getServerHRef());
						
						DatabaseInfo databaseInfo = new DatabaseInfo(appDatabase.getName(), appDatabase.getType(), appDatabase.getId(),appDatabase.getServerHRef(),appInstance.getName(),appInstance.getId());
						databaseInfo.setDatabaseGroupHref(appDatabase.getDatabaseGroupHRef());
						databaseInfo.setGroupId(appDatabase.getDatabaseGroupPk());
						databaseInfo.setLogBackupEligible(appDatabase.isEligibleForLogBackup());
						
						includeOrExcludeDatabase(databasesToProtect,applicationServerInfo,databaseInfo,policySelection.getInclude());
					}
				} else if(resType.equalsIgnoreCase("databasegroup")) {
					// Group members may belong to different instances, so each database's instance
					// is fetched separately inside the loop below.
					DatabaseGroup databaseGroup = this.appProtectionUtils.getDatabaseGroup(policySelection.getHref(),userContext);
					List<ApplicationDatabases.ApplicationDatabase>  appDatabases = 
							this.appProtectionUtils.getApplicationDatabses(databaseGroup.getDatabasesHRef(), userContext);
					if(appDatabases == null || appDatabases.size() == 0) {
						logger.error("Failed to get databases for database group:"+policySelection.getName());
						continue;
					}
					
					for(ApplicationDatabases.ApplicationDatabase  appDatabase:appDatabases) {
						
						if(!appDatabase.getIsEligibleForCopy()) {
							logger.warn("Database ("+appDatabase.getName()+") is ineligible for copy; reason("+appDatabase.getIneligibleForCopyReason()+")");
							continue;
						}
							
						if(skipIAMap && isIAMapped(appDatabase, taskContext, userContext)){
							logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_DATABASE,new Object[]{appDatabase.getName()}));
							continue;
						}
						
						String activeServerHref = getActiveServerHref(appDatabase);
						
						String instanceHref = appDatabase.getInstanceHRef();
						ApplicationInstance appInstance = this.appProtectionUtils.getApplicationInstance(instanceHref, userContext);	
						
						ApplicationServerInfo  applicationServerInfo = new ApplicationServerInfo(appInstance.getServersHRef(),appInstance.isClustered(),activeServerHref);
						applicationServerInfo.setAppServerUrl(appDatabase.getServerHRef());
						applicationServerInfo.setAppServerUrl(appDatabase.getServerHRef());
						
						// In this branch the DatabaseInfo carries the group's name and id where
						// the other branches put the instance name and id.
						DatabaseInfo databaseInfo = new DatabaseInfo(appDatabase.getName(), appDatabase.getType(), appDatabase.getId(),appDatabase.getServerHRef(),databaseGroup.getName(),databaseGroup.getId());
						databaseInfo.setDatabaseGroupHref(appDatabase.getDatabaseGroupHRef());
						databaseInfo.setGroupId(appDatabase.getDatabaseGroupPk());
						databaseInfo.setLogBackupEligible(appDatabase.isEligibleForLogBackup());
						
						includeOrExcludeDatabase(databasesToProtect,applicationServerInfo,databaseInfo,policySelection.getInclude());
					}
				} 			
			} catch(Exception e) {
				// Any failure while resolving one selection, including the XSBException from
				// getActiveServerHref, is logged and then the loop continues with the next
				// selection. For "iscache" jobs the hint swaps the first "cache" in the name for
				// "intersystems", so "cacheprod" is shown as "intersystemsprod".
				if(!taskContext.getJobsessionContext().getPolicySnapshot().getApplicationType().equalsIgnoreCase("iscache")) {
					logger.error("Failed to find the policy selection "+policySelection.getName());
				}else {
					logger.error("Instance with name "+policySelection.getName() + " does not exist. Please edit the backup job to select the instance with name "+policySelection.getName().replaceFirst("cache", "intersystems")); 
				}
				// Marks the whole task as partial rather than failed, so the databases resolved
				// from the other selections are still returned and used.
				taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
			}
		}
		
		return databasesToProtect;
	}
	/**
	 * Follows the same pattern as getDatabasesToProtect, except that volumes are grouped by their
	 * servers href string and resolution failures are reported through the job session flag.
	 */
	public Map<String,Set<Volumes.Volume>>  getVolumesToProtect(TaskContext taskContext) {
		
		this.messageUtils.findVolumesBeginMessages();
		this.policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		List<PolicyUtils.PolicySelection>  policySelections = PolicyUtils.getSourceSelections(this.policyDTO);
		
		
		Map<String,Set<Volumes.Volume>> volumesToProtect = getVolumesFromSelections(policySelections,taskContext);
		
		int totalVols = getTotalVolumesToProtect(volumesToProtect);
		this.messageUtils.findVolumesEndMessages(totalVols);
		
		return volumesToProtect;
	}
	
	/**
	 * Lists all app servers and returns the first whose name matches exactly (case-sensitive), or
	 * null when none match.
	 */
	private AppServer getAppServer(String name,UserContext usrContext) {
		
		String hRef = "http://localhost:8082/api/appserver";
		AppServers  appServers = this.appProtectionUtils.getAppServers(hRef, usrContext);
		for(AppServer server:appServers.getAppservers()) {
			if(server.getName().equals(name))  {
				return server;
			}
		}
		
		return null;
	}
	
	/**
	 * The "?from=hlo" query here matches the suffix that includeOrExcludeVolume strips from
	 * servers hrefs.
	 */
	private List<Volumes.Volume> getAppVolumes(String appServerId,UserContext usrContext) {
		String hRef = "http://localhost:8082/api/appserver/"+appServerId+"/volume?from=hlo";
		
		return this.appProtectionUtils.getVolumes(hRef, usrContext);
	}
	
	/**
	 * Handles selections that have no href by looking up the app server by name, then matching
	 * either a mount point ("volume") or taking all of the server's volumes ("appserver").
	 */
	private void resolveOsVolumeUsingName(PolicyUtils.PolicySelection  policySelection,TaskContext taskContext,Map<String,Set<Volumes.Volume>> volumesToProtect) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		
		boolean resolutionSuccess = true;
		boolean skipIAMap = false;
		if(taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME") != null){
			skipIAMap = ((boolean)taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME"));
		}
		
		String resType = policySelection.getResourceType();
		
		// Thrown before the try block, so a missing resource type escapes to getVolumesToProtect
		// instead of being logged and turned into the failure flag.
		if(resType == null) {
			throw new XSBException("Invalid policy definition. No resource type specified");
		}
		try {
			// The "no matching appserver" exception below is thrown inside the try, so it is
			// caught at the bottom, logged with the selection name and recorded as a resolution
			// failure.
			AppServer appServer = getAppServer(policySelection.getProperties().getAppServer(),userContext);
			if(appServer == null) {
				throw new XSBException("Invalid policy definition. No matching appserver specified");
			}
			List<Volumes.Volume> volumes = getAppVolumes(appServer.getId(),userContext);
			
			if(resType.equalsIgnoreCase("volume")) {
				Volumes.Volume volume = null;
				// take the first volume that has the selected mount point
				findVolume:
				for(Volumes.Volume vol:volumes) {
					List<String> mountPoints = vol.getMountPoints();
					for(String mntPt:mountPoints) {
						if(mntPt.equals(policySelection.getProperties().getMountPoint())) {
							volume = vol;
							break findVolume;
						}
					}
				}
				
				if(volume == null) {
					throw new XSBException("Invalid policy definition. No matching mountpoint specified");
				}
				// Skipping an IA-mapped volume counts as a resolution failure, so the job flag is
				// set even though nothing went wrong.
				if(skipIAMap && isIAMapped(volume, taskContext)){
					resolutionSuccess = false;
					logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_VOLUME,new Object[]{volume.getMountPoints().get(0)}));
				} else 
				  includeOrExcludeVolume(volumesToProtect,volume,policySelection.getInclude());
			} else if(resType.equalsIgnoreCase("appserver")) {
				// Sets the failure flag directly before returning, because the early return
				// bypasses the resolutionSuccess check at the end.
				if(volumes == null || volumes.size() == 0) {
					logger.error(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_VOLUMES,new Object[]{policySelection.getName()}));
					taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_POLICY_RESOLUTION_FAILURE", true);
					return ;				
				}
				// Each ineligible or IA-mapped volume sets the failure flag but does not stop the
				// loop; the remaining eligible volumes are still added or removed.
				for(Volumes.Volume vol:volumes) {
					if(!vol.isEligibleForCopy()) {
						resolutionSuccess = false;
						logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_COPY_INELIGIBLE,new Object[]{vol.getMountPoints().get(0),vol.getIneligibleForCopyReason()}));
						continue;
					}
					
					if(skipIAMap && isIAMapped(vol, taskContext)){
						resolutionSuccess = false;
						logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_VOLUME,new Object[]{vol.getMountPoints().get(0)}));
					} else 				
				      includeOrExcludeVolume(volumesToProtect,vol,policySelection.getInclude());
				}
			}
		} catch(Exception e) {
			// Every caught exception, including the XSBExceptions thrown above, is reduced to a
			// log message carrying the selection name, resource type and exception text, plus the
			// failure flag.
			resolutionSuccess = false;
			String msg = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_POLICY_RESOLUTION,new Object[]{policySelection.getName(),policySelection.getResourceType(),e.getMessage()});
			logger.error(msg);
		}
		
		if(!resolutionSuccess) {
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_POLICY_RESOLUTION_FAILURE", true);
		}
	}
	
	/**
	 * Picks the resolver per selection: a null href means name-based lookup, otherwise id-based.
	 * Both resolvers write into the same map, in selection order.
	 */
	private Map<String,Set<Volumes.Volume>> getVolumesFromSelections(List<PolicyUtils.PolicySelection> policySelections,TaskContext taskContext) {
		Map<String,Set<Volumes.Volume>> volumesToProtect = new HashMap<String,Set<Volumes.Volume>>();
		
		for(PolicyUtils.PolicySelection  policySelection:policySelections) {
			
			if(policySelection.getHref() == null) {
				resolveOsVolumeUsingName(policySelection,taskContext,volumesToProtect);
				continue;
			}
			resolveOsVolumeUsingId(policySelection,taskContext,volumesToProtect);
		}	
		return volumesToProtect;
	}
	
	private void resolveOsVolumeUsingId(PolicyUtils.PolicySelection  policySelection,TaskContext taskContext,Map<String,Set<Volumes.Volume>> volumesToProtect) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		
		boolean resolutionSuccess = true;
		boolean skipIAMap = false;
		
		if(taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME") != null){
			skipIAMap = ((boolean)taskContext.getJobsessionContext().getProperty("SKIPIAVOLUME"));
		}
		
		String  resType = policySelection.getResourceType();
		
		// As in the name-based resolver, this throw happens outside the try and propagates to the
		// caller.
		if(resType == null) {
			throw new XSBException("Invalid policy definition. No resource type specified");
		}
		try {
			if(resType.equalsIgnoreCase("volume")) {
				// A volume selection's href points at the volume itself, and the include flag from
				// the selection is applied to it.
				Volumes.Volume  volume = this.appProtectionUtils.getVolumeInfo(policySelection.getHref(),userContext);
				if(skipIAMap && isIAMapped(volume, taskContext)){
					resolutionSuccess = false;
					logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_VOLUME,new Object[]{volume.getMountPoints().get(0)}));
				} else
				  includeOrExcludeVolume(volumesToProtect,volume,policySelection.getInclude());
			} else if(resType.equalsIgnoreCase("appserver")) {
				
				// For an appserver selection, the href is fetched as an application instance,
				// which is also recorded in the job session instances map before its volumes are
				// listed.
				ApplicationInstance appInstance = this.appProtectionUtils.getApplicationInstance(policySelection.getHref(), userContext);
				saveInstanceToInstancesMap(appInstance,taskContext);
				String volumesHRef = appInstance.getVolumesHRef();
				
				List<Volumes.Volume> volumes = this.appProtectionUtils.getVolumes(volumesHRef, userContext);
				// Sets the flag directly, for the same early-return reason as in
				// resolveOsVolumeUsingName.
				if(volumes == null || volumes.size() == 0) {
					logger.error(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_VOLUMES,new Object[]{policySelection.getName()}));
					taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_POLICY_RESOLUTION_FAILURE", true);
					return ;				
				}
				
				for(Volumes.Volume vol:volumes) {
					if(!vol.isEligibleForCopy()) {
						resolutionSuccess = false;
						logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_COPY_INELIGIBLE,new Object[]{vol.getMountPoints().get(0),vol.getIneligibleForCopyReason()}));
						continue;
					}
					if(skipIAMap && isIAMapped(vol, taskContext)){
						resolutionSuccess = false;
						logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_IA_MAP_VOLUME,new Object[]{vol.getMountPoints().get(0)}));
					} else
				  		includeOrExcludeVolume(volumesToProtect,vol,policySelection.getInclude());
				}
			} 			
		} catch(Exception e) {
			resolutionSuccess = false;
			String msg = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_POLICY_RESOLUTION,new Object[]{policySelection.getName(),policySelection.getResourceType(),e.getMessage()});
			logger.error(msg);
		}
		if(!resolutionSuccess) {
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_POLICY_RESOLUTION_FAILURE", true);
		}
	}
	/**
	 * True as soon as any disk's parent disk is reported as IA-mounted by the catalog provider
	 * taken from the job session "catalogProvider" property. A null or empty disk list gives
	 * false.
	 */
	private boolean isIAMapped(Volumes.Volume vol,TaskContext taskContext){
		ProtectionCatalogProviderContext volCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
		boolean iaMapped = false;
		List<Volumes.Volume.Disk> disks = vol.getDisks();
		if(disks != null && disks.size() != 0){
			for(Volumes.Volume.Disk volDisk: disks){
				if(volCatalogProviderContext.isIAMounted(volDisk.getParentDisk())){
					iaMapped = true;
					break;
				}
			}
		}
		return iaMapped;
	}
	/**
	 * Collects the disk ids behind the database's data disks and checks each against the catalog
	 * provider. The log-disk map is fetched only when some log disk id is not already a key of the
	 * data-disk map. For example, with data keys {d1, d2} and log ids [d2], the second lookup is
	 * skipped.
	 */
	private boolean isIAMapped(ApplicationDatabases.ApplicationDatabase appDatabase,TaskContext taskContext, UserContext userContext){
		ProtectionCatalogProviderContext volCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
		boolean iaMapped = false;
		Set<String> diskIds = new HashSet<>();
		Map<String,String> dataDiskMap = this.appProtectionUtils.getDiskMap(appDatabase.getDataDisksHRef(), userContext);
		diskIds.addAll(dataDiskMap.values());
			
		if(!dataDiskMap.keySet().containsAll(appDatabase.getLogDiskIds())) {
			Map<String,String> logDiskMap = this.appProtectionUtils.getDiskMap(appDatabase.getLogDisksHRef(), userContext);
			diskIds.addAll(logDiskMap.values());
		}
		for(String diskId: diskIds){
			if(volCatalogProviderContext.isIAMounted(diskId)){
				iaMapped = true;
				break;
			}
		}
		return iaMapped;
	}
	
	/**
	 * SQL databases use the VM href as the active server and all other types use the server href.
	 * A null or empty type throws, which the per-selection catch in getDbsFromSelections turns
	 * into a partial status.
	 */
	private String getActiveServerHref(ApplicationDatabases.ApplicationDatabase  appDatabase) {
		String  type = appDatabase.getType();
		if(type == null || type.length() == 0) {
			throw new XSBException("Invalid database type specified for "+appDatabase.getName());
		}
		
		if(type.equalsIgnoreCase("sql")) {
			return appDatabase.getVmHRef();
		}
		
		return appDatabase.getServerHRef();
	}
	
	/**
	 * Sums the set sizes per server entry. Entries left empty by exclusions add zero.
	 */
	private int getTotalDbsToProtect(Map<ApplicationServerInfo,Set<DatabaseInfo>> dbsToProtect) {
		int totalDbs = 0;
		for(Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDbs:dbsToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDbs.getValue();
			totalDbs += databases.size();
		}	
		return totalDbs;
	}
	
	private int getTotalVolumesToProtect(Map<String,Set<Volumes.Volume>> volsToProtect) {
		int totalVols = 0;
		for(Map.Entry<String, Set<Volumes.Volume>> serverAndDbs:volsToProtect.entrySet()) {
			Set<Volumes.Volume> volumes = serverAndDbs.getValue();
			totalVols += volumes.size();
		}	
		return totalVols;
	}
	
	/**
	 * Exclusion still creates an empty set for a server that has none, so the result can contain
	 * servers with no databases. Removal works only when DatabaseInfo equality matches the earlier
	 * added entry.
	 */
	private void includeOrExcludeDatabase(Map<ApplicationServerInfo,Set<DatabaseInfo>> selectedDatabases,
			ApplicationServerInfo appServerInfo,DatabaseInfo sourceDb,boolean include) {
		Set<DatabaseInfo> databases = selectedDatabases.get(appServerInfo);
		if(databases == null) {
			databases = new HashSet<DatabaseInfo>();
			selectedDatabases.put(appServerInfo, databases);
		}
		if(include) {
			databases.add(sourceDb);
		} else {
			databases.remove(sourceDb);
		}
	}
	
	private void includeOrExcludeVolume(Map<String,Set<Volumes.Volume>> selectedVolumes,Volumes.Volume volume,boolean include) {
		// Volumes are keyed by their servers href. Trimming the 9-character "?from=hlo" suffix
		// lets "X/servers?from=hlo" and "X/servers" share the same key.
		String appServer = volume.getServersHRef();
		
		if(appServer.endsWith("?from=hlo")) {
			appServer =  appServer.substring(0, appServer.length() - 9);
		}
		// As with databases, an exclusion can leave an empty set under a server key.
		Set<Volumes.Volume> volumes = selectedVolumes.get(appServer);
		if(volumes == null) {
			volumes = new HashSet<Volumes.Volume>();
			selectedVolumes.put(appServer, volumes);
		}
		if(include) {
			volumes.add(volume);
		} else {
			volumes.remove(volume);
		}
	}
	
	/**
	 * Keeps one job-wide map from instance id to instance. It reuses the existing session map when
	 * present, so entries from earlier calls stay, and a repeated id replaces the older instance.
	 */
	private void saveInstanceToInstancesMap(ApplicationInstance instance, TaskContext taskContext) {
		Map<String,ApplicationInstance> instancesMap = null;
		Object objInstanceIdsMap = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG");
		if (objInstanceIdsMap != null) {
			instancesMap = (Map<String,ApplicationInstance>) objInstanceIdsMap;
		} else
			instancesMap = new HashMap<String,ApplicationInstance>();
		
		instancesMap.put(instance.getId(), instance);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG", instancesMap);
	}
	
	public static class ServerIdsAndAppServerVmInfos {
	}
}
