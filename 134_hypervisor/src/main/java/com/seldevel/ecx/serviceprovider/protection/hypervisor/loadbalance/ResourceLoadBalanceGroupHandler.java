/*
 * Assigns a storage server to each VM of a hypervisor backup job that needs a base backup, before
 * the VMs are put into groups. After Spring builds this prototype bean, initialize reads the
 * free-space preferences. initalizeHandler must then be called with the job's task context to set
 * the site, the allowed storage types and whether encryption is required.
 * balanceResourcesWithGrouping lists the site's servers and filters them in findStorageServerList.
 * It then asks the strategy chosen from the site's load-balance ratio for a server for each VM,
 * and hands the resulting VM-key-to-storage map to the VM group handler, while
 * getSelectedStorageForVm and fallBackGetStorageId answer later lookups from the same instance.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt.CbtBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt.VmGroupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup or injection its own instance, so the maps and the storage
 * type list filled for one job are not shared with another.
 */
@Component
@Scope("prototype")
public class ResourceLoadBalanceGroupHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(ResourceLoadBalanceGroupHandler.class);
	
	@Autowired
	private LoadBalanceSelector loadBalanceSelector;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	@Autowired
	private ResourceManagerFactory resourceManagerFactory;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	@Autowired
	private SiteDAO siteDAO;
	
	@Autowired
	private HypervisorProviderUtils utils;
	
	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;
	
	/**
	 * Set by initalizeHandler; balanceResourcesWithGrouping and isBaseBackup dereference it, so
	 * that call must come first.
	 */
	private VmGroupHandler vmGroupHandler;
	/**
	 * Free-space thresholds and flag are taken from preferences in initialize; when a preference
	 * is missing or unreadable they stay at 0 and false.
	 */
	private int freespaceWarnPercentage;
	private int freeSpaceErrorPercentage;
	private boolean enforceTargetFreespace;
	/**
	 * Server name, compared ignoring case, that marks the local vsnap server, which
	 * findStorageServerList keeps only as a last resort.
	 */
	private static String LOCAL_VSNAP = "localhost";
	/**
	 * Nothing in this class reassigns it, so getBalanceStrategy always takes its count branch.
	 */
	private static String groupingMethod = "count";
	private String siteId;
	private boolean useEncryption;
	/**
	 * Storage types to list servers for: the sub-policy's sub type, or both vsnap and sp when it
	 * has none. initalizeHandler appends to this list without clearing it.
	 */
	private List<String> validStorageTypes = new ArrayList<String>();
	private String subPolicyName;
	private StorageCache cache;
	
	/**
	 * Keyed by the VM's key; VMs that run incremental or that the strategy could not place have no
	 * entry, so getSelectedStorageForVm returns null for them.
	 */
	private final Map<String,String> hypervisorVmIdToStorageMap = new HashMap<>();
	private final Map<HypervisorVirtualMachine, String> hypervisorVmToStorageMap = new HashMap<>();
	
	@PostConstruct
	private void initialize() {
		// Any exception from the preference reads is swallowed and the fields keep their defaults;
		// each getter already falls back on its own errors.
		try {
			freespaceWarnPercentage = getTargetFreeSpaceWarningPercentage();
			freeSpaceErrorPercentage = getTargetFreeSpaceErrorPercentage();
			enforceTargetFreespace = getEnforceTargetFreeSpace();
		} catch (Exception ex) {
			//no need to handle exception
		}
	}
	
	
	/**
	 * Reads the job helper and the SWF policy info from the job session context and dereferences
	 * both without checks. siteId is later parsed as a long, so getResourceId must yield a numeric
	 * id.
	 */
	public void initalizeHandler(VmGroupHandler vmGroupHandler, TaskContext taskContext) {
		this.vmGroupHandler = vmGroupHandler;
		ProtectionJobHelper jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		this.subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		cache = this.jobStorageServerLoader.getJobStorageCache(taskContext);
		String storageType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
		if(storageType!= null && !storageType.isEmpty()) {
			this.validStorageTypes.add(storageType);
		} else {
			this.validStorageTypes.add("vsnap");
			this.validStorageTypes.add("sp");
		}
		// Target and options are both looked up by the VM copy sub-policy name; the target yields
		// the site id.
		Map<String, Object> destinationTarget = jobHelper.getDestinationTarget(this.subPolicyName);
		
		Map<String, Object> destinationOptions = jobHelper.getDestinationOptions(this.subPolicyName);
		this.siteId =  jobHelper.getResourceId(destinationTarget);
		this.useEncryption = false;
		// Encryption is required only when the options carry a true useEncryption value; missing
		// options or a missing key leave it false.
		if (destinationOptions != null && destinationOptions.get("useEncryption") != null) {
			this.useEncryption = (Boolean)destinationOptions.get("useEncryption");
		}
	}
	
	
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	
	/**
	 * Fails with XSBException when the site has no servers of the allowed types. Otherwise each
	 * base-backup VM gets a storage id, and a VM the strategy cannot place is logged and left out
	 * of the map without failing the job.
	 */
	public void balanceResourcesWithGrouping(TreeMap<Integer, List<HypervisorVmInfo>> sortedVmsBasedOnPriority,
			CbtBackupHandler.CbtBackupOptions backupOptions, TaskContext taskContext) throws Exception{
	
		LoadBalanceStrategy vmLoadBalanceStatergy = getBalanceStrategy(taskContext);
		vmLoadBalanceStatergy.printMessage();
	    List<StorageServer> serversOnSite = new ArrayList<StorageServer>();
	    // Servers of each allowed type are collected into one list, for example vsnap servers
	    // followed by sp servers when the sub-policy names no type.
	    for (String validType : this.validStorageTypes) {
	    	serversOnSite.addAll(this.listStorageServers(validType, siteId, taskContext));
	    }
	    // The site name for the message is looked up by parsing siteId; an unknown site gives an
	    // empty name.
	    if (serversOnSite == null || serversOnSite.size() == 0 ) {
	    	String siteName = getSiteName(Long.parseLong(siteId));
	    	LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NO_STORAGE_FOR_SITE.toString(),
	    			new Object[] {siteName });
	    	throw new XSBException(LogUtil.getMessage(null, LogMessages.NO_STORAGE_FOR_SITE, siteName));
	    }
	    // Filtering can leave no candidates; that case is not rejected here, and each VM then
	    // reaches the strategy with an empty list.
	    List<StorageServer> serverCandidates = findStorageServerList(serversOnSite,taskContext);
	    // only VMs that need a base backup get a storage assigned here
	    List<HypervisorVmInfo> vmList = vmGroupHandler.sortVmsByDatastore(sortedVmsBasedOnPriority, backupOptions);
	    // VMs are handled in the order sortVmsByDatastore returns. That order matters because
	    // strategies such as the size one record each assignment, which shapes later choices.
	    vmList.stream().filter(v -> v != null && isBaseBackup(v, backupOptions,vmGroupHandler)).forEach(v ->
	    {
	    	try {
	    		List<String> excludedDisks = this.utils.getExcludedVirtualDisks(v, false);
	    		// The committed size without excluded disks is passed as both the required size
	    		// and the group size, the cache is not reset, and the ratio comes from the
	    		// strategy itself.
	    		String storageId = 	vmLoadBalanceStatergy.getLoadBalancedVsnapForVM(serverCandidates, v.getHypervisorVM(), taskContext, v.getHypervisorVM().getCommitedSizeExcludingDisk(excludedDisks), v.getHypervisorVM().getCommitedSizeExcludingDisk(excludedDisks), false, vmLoadBalanceStatergy.getRatioValue());
	    		logger.info("Selected Storage for Vm "+ v.getName() +" is :::::: "+ storageId);
	    		hypervisorVmIdToStorageMap.put( v.getHypervisorVM().getKey(), storageId);
	    		hypervisorVmToStorageMap.put(v.getHypervisorVM(), storageId);
		    	} catch (Exception e) {
		    		logger.info("Skipping Vm "+ v.getName() + " Unable to find storage for by load balancing " + e);
		    	}
	    	
	    });
	    
	    logHypervisorVmIdToStorageMap();
	    
	    logger.info("Balance resource with grouping insert value into group Handler for base backup");
	    // The group handler receives the full priority map, not just the base-backup VMs, together
	    // with the storage assignments made above.
	    vmGroupHandler.putVmInGroups(sortedVmsBasedOnPriority, backupOptions, taskContext, hypervisorVmIdToStorageMap);
	    
	}
	
	/**
	 * Returns true only when backupResult ends up null: there is no previous backup metadata for
	 * the VM's UUID, or a previous backup without a VM group exists and vmMigrated reports the VM
	 * as moved. Every other path returns false and logs an incremental run, including a previous
	 * group that no longer lists the VM.
	 */
	private boolean isBaseBackup(HypervisorVmInfo sourceVm, CbtBackupHandler.CbtBackupOptions backupOptions, VmGroupHandler vmGroupHandler) {
		HypervisorBackupVmResult backupResult = backupOptions.getPreviousBackupMetadata().get(sourceVm.getUuid());
		boolean isBase = false;
		if (backupResult != null) {
			if(backupResult.getDestination().getVmGroupId() == null && vmGroupHandler.vmMigrated(backupResult, sourceVm)) {
				backupResult =  null;
			} else if(backupResult.getDestination().getVmGroupId() == null && !vmGroupHandler.vmMigrated(backupResult, sourceVm)) {
				isBase = false;
			} else if (backupResult.getDestination().getVmGroupId() != null && vmGroupHandler.getVmGroups() != null &&
					!vmGroupHandler.getVmGroups().isEmpty() &&
					vmGroupHandler.getVmGroups().get(backupResult.getDestination().getVmGroupId()) != null &&
					vmGroupHandler.getVmGroups().get(backupResult.getDestination().getVmGroupId()).containsKey(sourceVm.getName())){
				isBase = false;
			}
		}
		if(backupResult == null) {
			isBase = true;
		}
		if (!isBase) {
			logger.info("Vm " + sourceVm.getName() + " running incremental");
		}
		return isBase;
	}
	
	/**
	 * Maps the site's load-balance ratio to a strategy: null or above 99 gives VM count, below 1
	 * gives by size, and 1 to 99 gives the ratio strategy initialised with ratio/100. The site row
	 * is read on every call.
	 */
	public LoadBalanceStrategy getBalanceStrategy(TaskContext taskContext) {
		LoadBalanceStrategy vmLoadBalanceStatergy = null;
		if (groupingMethod.equalsIgnoreCase("count")) {
			Float ratioVal = 1f;
			SiteDTO siteDto = siteDAO.read(Long.parseLong(siteId));
			Integer loadBalRatioInt = siteDto.getLoadBalanceRatio();
			vmLoadBalanceStatergy = loadBalanceSelector.getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.VMCOUNTLOADBALANCE);
			if (loadBalRatioInt != null) {
				// For example, a ratio of 0 selects by size and 100 selects VM count. The local
				// ratioVal is passed on only in the ratio branch; the other strategies report
				// their own value through getRatioValue.
				if (loadBalRatioInt < 1) {
					vmLoadBalanceStatergy = loadBalanceSelector.getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.BYSIZELOADBALANCE);
					ratioVal = 0f;
				} else if (loadBalRatioInt > 99) {
					vmLoadBalanceStatergy = loadBalanceSelector.getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.VMCOUNTLOADBALANCE);
					ratioVal = 1f;
				} else {
					vmLoadBalanceStatergy = loadBalanceSelector.getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.RATIONLOADBALANCE);
					// A ratio of 40 becomes 40/100f = 0.4; the float division keeps the fraction.
					ratioVal = loadBalRatioInt/100f;
					vmLoadBalanceStatergy.initRatioval(ratioVal);
				}
			}
			logger.info("Using log balance startey ::: "+ vmLoadBalanceStatergy.getStartegyName());
		}
		return vmLoadBalanceStatergy;
	}
	
	/**
	 * Returns the storage id assigned in balanceResourcesWithGrouping, or null for a VM that got
	 * none, in which case the whole map is logged.
	 */
	public String getSelectedStorageForVm(HypervisorVirtualMachine vm) {
		
		if (this.hypervisorVmIdToStorageMap == null) {
			return null;
		}
		String storageId = hypervisorVmIdToStorageMap.get(vm.getKey());
		if (storageId == null) {
			logger.info("No storage found for VM: " + vm.getKey());
			logHypervisorVmIdToStorageMap();
		}
		
		return storageId;
	}
	
	/**
	 * Writes the map as one log line of key=value entries joined by commas, for example a=s1,
	 * b=s2. Entry order follows the HashMap and is not fixed.
	 */
	public void logHypervisorVmIdToStorageMap() {
		if (hypervisorVmIdToStorageMap == null) {
			return;
		}
		List<String> entries = new ArrayList<>(hypervisorVmIdToStorageMap.size());
		hypervisorVmIdToStorageMap.entrySet().stream().forEach(
				entry -> entries.add(entry.toString())
				);
		String entriesStr = String.join(", ", entries);
		logger.info("hypervisorVmIdToStorageMap: " + entriesStr);
	}
	
	/**
	 * Re-derives the strategy from the site's current ratio and asks it for a single placement.
	 * Unlike balanceResourcesWithGrouping it records nothing in the maps, and the caller supplies
	 * the size, the group size and the cache reset flag.
	 */
	public String fallBackGetStorageId(List<StorageServer> serverCandidates, HypervisorVirtualMachine vm, TaskContext taskContext, Long size, Long groupSize, boolean resetCache) {
		LoadBalanceStrategy vmLoadBalanceStatergy = getBalanceStrategy(taskContext);
		String storageId = 	vmLoadBalanceStatergy.getLoadBalancedVsnapForVM(serverCandidates, vm, taskContext, size, groupSize, resetCache, vmLoadBalanceStatergy.getRatioValue());
		return storageId;
	}
	
	//	get preference service to get prefernce threhold values
	private Integer getTargetFreeSpaceWarningPercentage() {
		// Returns the preference when it reads as an Integer. On an error or a missing value it
		// returns the field's current value, which is 0 when called from initialize; a non-Integer
		// value fails the cast inside the try and is logged.
		Integer value = null;
		try {
			PreferenceService preferenceService = preferenceServiceFactory.getService();
			value = (Integer)preferenceService.getValue("pref.protection.protectionprovider.targetfreespacewarnpercentage");
		} catch(Exception ex) {
			logger.info("error occured in prefernce getTargetFreeSpaceWarningPercentage :::: ");
			logger.error(ex.getMessage(),ex);
		}
		if(value != null) {
			return value;
		}
		logger.info("returning null value for :::: freespaceWarnPercentage :::: ");
		return this.freespaceWarnPercentage;
		
	}
	
	//	get preference service to get prefernce threhold values
	private Integer getTargetFreeSpaceErrorPercentage() {
		// Same fallback as the warning getter, applied to the error threshold.
		Integer value = null;
		try {
			PreferenceService preferenceService = this.preferenceServiceFactory.getService();
			value = (Integer)preferenceService.getValue("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		} catch(Exception ex) {
			logger.info("error occured in prefernce getTargetFreeSpaceErrorPercentage");
			logger.error(ex.getMessage(),ex);
		}
		if(value != null) {
			return value;
		}
		logger.info("returning null value for :::: freeSpaceErrorPercentage");
		return this.freeSpaceErrorPercentage;
		
	}
	
	//	get preference service to get the enforce target free space flag
	private Boolean getEnforceTargetFreeSpace() {
		// Same fallback pattern for the flag, but errors are logged only at error level; a missing
		// value returns the current field, which is false at construction.
		Boolean value = null;
		try {
			PreferenceService preferenceService = this.preferenceServiceFactory.getService();
			value = (Boolean)preferenceService.getValue("pref.protection.protectionprovider.enforcetargetfreespace");
		} catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
		}
		if(value != null) {
			return value;
		}
		return this.enforceTargetFreespace;
	}
	
	// filter out servers that lack required encryption or have new allocation disabled
	private List<StorageServer> findStorageServerList(List<StorageServer> serversOnSite, TaskContext taskContext) {
		// Keeps the input order. A server is dropped when encryption is required and not every
		// pool is encrypted, or when the storage resource manager disables new allocation for it.
		List<StorageServer> serverCandidates = new ArrayList<StorageServer>();
		StorageServer localServer = null;
		ResourceManager resourceManagerHypervisor = this.resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
		for(StorageServer server : serversOnSite) {
			StoragePool[] storagePools = getStoragePools(server);
			if (this.useEncryption && !this.supportEncryption(storagePools)) {
				logger.info(String.format("Ignoring server %s, unencrypted", server.getStorageId()));
				continue;
			}

		    // The resource manager is queried with the VSNAP:SERVER: prefix plus the storage id,
		    // for sp servers as well.
		    boolean disableNewAllocation = resourceManagerHypervisor.isDisableNewAllocation("VSNAP:SERVER:" + server.getStorageId());
		    if(disableNewAllocation) {
		    	logger.info(String.format("Ignoring server %s, new allocation disabled", server.getStorageId()));
		    	continue;
		    }
		    // A server named localhost is held back only when vsnap is an allowed type, and if
		    // several match, the last one is kept. When vsnap is not allowed, it is treated like
		    // any other server.
		    if(server.getName().equalsIgnoreCase(LOCAL_VSNAP) && this.validStorageTypes.contains("vsnap")) {
		    	localServer = server;
			    continue;
		    }
		    serverCandidates.add(server);
		}
		// the local vsnap server is only used when no other candidate is left
		if(serverCandidates.isEmpty() && localServer != null) {
			serverCandidates.add(localServer);
		}
		return serverCandidates;
	}
	
	/**
	 * Never returns null: a failed pool fetch is logged and, like a null result, becomes an empty
	 * array, which supportEncryption rejects.
	 */
	private StoragePool[] getStoragePools(StorageServer server) {
		StoragePool[] storagePools = null;
		try {
			storagePools = server.getStoragePools();
		} catch (StoragePoolGetException | StorageConnectionException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS, server.getName());
		}
		if (storagePools == null) {
			storagePools = new StoragePool[0];
		}
		return storagePools;
	}
	
	/**
	 * True only if every pool has an encryption map with "enabled" true. An empty array returns
	 * false.
	 */
	private boolean supportEncryption(StoragePool[] storagePools) {
			if (storagePools.length == 0) {
				return false;
			}
			for (StoragePool pool : storagePools) {
				// The casts assume each pool is a CommonStorageManagementPool wrapping a
				// StorageManagementPool; any other type throws ClassCastException.
				CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool)pool;
				StorageManagementPool mgmtPoolObject = (StorageManagementPool)mgmtPool.getManagementPoolObject();
				if (mgmtPoolObject.getEncryption() == null ||
						!Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled"))) {
					return false;
				}
			}
		return true;
	}
	
	/**
	 * Returns what the job storage loader gives for one type at the site;
	 * balanceResourcesWithGrouping calls it once per allowed type.
	 */
	private List<StorageServer> listStorageServers(String storageType, String storageSite, TaskContext taskContext) {
		List<StorageServer> servers;
		servers =  this.jobStorageServerLoader.getAllStorageServersByStorageTypeAndSiteId(taskContext, storageType, storageSite);
		return servers;
	}
	
	/**
	 * Returns an empty string when no site row exists for the id; when one exists, the DAO is read
	 * twice.
	 */
	public String getSiteName(Long id) {
		return siteDAO.read(id)!=null?siteDAO.read(id).getName():"";
	}


}
