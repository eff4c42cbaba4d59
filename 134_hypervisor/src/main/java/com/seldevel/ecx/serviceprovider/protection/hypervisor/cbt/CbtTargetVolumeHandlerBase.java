/*
 * Finds, sizes and records the destination storage volume that receives changed-block backups of a
 * VM's volume, and checks space quotas before a backup. Spring injects defaults from properties,
 * and the preference service then overrides them: once after construction and again before each
 * quota check. A run goes through these steps in order. setTargetAndMappingInfo stores the
 * destination settings and calls the subclass init. getDestinationInformation resolves
 * destinationResourceId, searching the site's storage servers through findStorageServer when
 * needed. createStorageSession sets storageServer, getTargetVolume sets and locks dstVolume, and
 * setCbtVolume writes the resulting mapping back into the caller's cbtVolumes set. Most steps
 * communicate only through the protected instance fields, so each one relies on fields set by the
 * steps before it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLockHolder;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.LoadBalanceSelector;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.LoadBalanceStrategy;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.ResourceLoadBalanceGroupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.ResourceManagerType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.HypervisorVolumeDestination;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.StorageProviderType;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Subclasses supply the storage-specific steps: init, volume creation, provisioning, the
 * destination volume lookup and the provider type. The helpers here read and write the shared
 * fields those steps fill in.
 */
public abstract class CbtTargetVolumeHandlerBase implements CbtTargetVolumeHandler {
	

	//Preference
	@Autowired
	@Value("${protection.protectionprovider.targetfreespacewarnpercentage}")
	protected int freespaceWarnPercentage;
	
	/**
	 * Lowest percentage of a valid pool that may remain free after the backup. Both
	 * checkStorageQuotasSize overloads throw StorageQuotaExceeded below it. checkPreferences
	 * refreshes it from the preference service, and the injected value is only the fallback.
	 */
	@Autowired
	@Value("${protection.protectionprovider.targetfreespaceerrorpercentage}")
	protected int freeSpaceErrorPercentage;
	
	/**
	 * When false, both checkStorageQuotasSize overloads return at once without reading any pool.
	 * checkPreferences refreshes it before each of those checks.
	 */
	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	protected  boolean enforceTargetFreespace;
	
	/**
	 * Replaced in initialize by the preference of the same name when that preference is present.
	 */
	@Autowired
	@Value("${protection.protectionprovider.usesingletargetvolume}")
	protected boolean useSingleTargetVolume;

	/**
	 * When true and at least one candidate has enough space, findBestStorageController first
	 * narrows the candidates to those with the fewest volumes of this policy, then picks the one
	 * with the most space.
	 */
	@Autowired
	@Value("${protection.protectionprovider.loadbalancebyvolumecount}")
	protected boolean loadBalanceByVolumeCount;

	/**
	 * The value "count", in any letter case, sends findStorageServer to the count-based load
	 * balancers, and any other value uses space-based selection. A change since the previous call
	 * makes findStorageServer pass resetCache=true.
	 */
	@Autowired
	@Value("${protection.protectionprovider.groupingmethod}")
	public String groupingMethod;
	
	/**
	 * Minimum free space in GiB that must remain after the backup; the quota checks multiply it by
	 * 1024*1024*1024 before comparing with bytes.
	 */
	@Autowired
	@Value("${protection.protectionprovider.targetfreespaceerrorgb}")
	protected int freeSpaceErrorGB;
	
	@Autowired
	protected StorageVolumeHelperFactory storageVolumeHelperFactory;

	@Autowired
	protected StorageSessionFactory storageSessionFactory;

	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private Translator translator;

	@Autowired
	ResourceManagerFactory resourceManagerFactory;

	@Autowired
	private SiteDAO siteDAO; 

	@Autowired
	private ResourceLocker resourceLocker;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	/**
	 * Both handlers are set by initalizeHandler. Only resourceLoadBalanceGroupHandler is read
	 * here, by count-based grouping for VMware VMs.
	 */
	public VmGroupHandler vmGroupHandler;
	public ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler;

	private ProtectionCatalogProviderContext protectionCatalogProvider;

	/**
	 * Read, never assigned, in this class. It must be set before any hypervisor volume lookup,
	 * getDestinationStorageMapInfo or getVadpHypervisorVolumeDestinationInfo runs.
	 */
	protected  HypervisorClient hypervisorClient ;

	/**
	 * Host from which getHypervisorVolumeByKeyIfExists unmounts a matching volume that is
	 * inaccessible.
	 */
	protected String hostId;

	protected Map<String, Object> destinationTarget;
	protected Map<String, Object> destinationOptions;
	protected List<Object> destinationResource;
	/**
	 * The caller's set, kept by reference. setCbtVolume removes and adds entries in place, so the
	 * caller sees the updated mapping.
	 */
	protected Set<HypervisorVolumeDestination> cbtVolumes;
	protected Map<String, HypervisorVolumeDestination> cbtVolumeMappings = new HashMap<String, HypervisorVolumeDestination>();
	
	protected TaskContext taskContext;
	
	protected String subPolicyName;
	protected String subPolicyId;

	protected ProtectionJobHelper jobHelper;
	
	/**
	 * Source volume and VM being protected. Their sizes drive resizing and sizing, and the
	 * destination info built here is attached back onto sourceVolume.
	 */
	protected HypervisorVolumeInfo sourceVolume;
	protected HypervisorVmInfo sourceVm;
	

	/**
	 * Set by createStorageSession; every pool, volume and quota lookup on the destination goes
	 * through it.
	 */
	protected StorageServer storageServer;
	protected StorageSession session;
	
	/**
	 * Set by getTargetVolume. getDestinationStorageMapInfo, getVolumeStorageInfo and setCbtVolume
	 * dereference it, so they must run after a successful lookup.
	 */
	protected StorageVolume dstVolume;

	protected HypervisorScsiDisk lunForVolume;
	
	/**
	 * Taken from the destination target in getDestinationInformation and stored as the node href
	 * of each destination record.
	 */
	private String destinationHref;

	/**
	 * Storage id of the destination server. It is left null when a site search finds nothing,
	 * which makes createStorageSession throw.
	 */
	protected String destinationResourceId;
	protected String destinationResourceName;

	protected String destinationResourceType;
	
	protected String targetHypervisorVolumeName;
	protected String targetHypervisorVolumePk;

	/**
	 * Stored as the mapped host names on the volume info and on the destination record.
	 */
	protected Set<String> selectedInitiator;
	
	protected SWFPolicyInfo swfPolicyInfo;

	protected HypervisorVolumeDestination vadpDestinationVolume;
	
	protected static final int VOLUME_NAME_MAX_LENGTH  = 128;
	protected String vmCopyVolumePrefix;
	
	/**
	 * Chosen pool. autoPickTargetSGPool and the search in getTargetStoragePoolInfo only replace it
	 * with a pool that has more free space. An earlier value therefore stays as the starting
	 * candidate.
	 */
	protected StoragePool dstSGPool = null;
	
	/**
	 * Copied as is, possibly null, into each destination record built by
	 * getVadpHypervisorVolumeDestinationInfo.
	 */
	protected Boolean isSingleTarget;
	
	protected boolean siteChanged = false;
	protected Storage storage;
	
	/**
	 * Server name that findStorageServer holds back and uses only as a last resort.
	 */
	private static String LOCAL_VSNAP = "localhost";
	
	/**
	 * Static, so it is shared by every instance in the JVM. It holds the grouping method of the
	 * last findStorageServer call that reached its end, and starts as "size".
	 */
	private static String lastGroupingMethod = "size";

	protected static final Logger logger = LoggerFactory.getLogger(CbtTargetVolumeHandlerBase.class);
	
	@Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	@Autowired
	private LoadBalanceSelector loadBalanceSelector;
	

	/**
	 * Runs after injection. The four quota settings are read first, each independently. The three
	 * reads in the try block share one catch, so a failure or a ClassCastException on the first
	 * read skips the later ones. Every field that was not reached keeps its earlier value.
	 */
	@PostConstruct
	private void initialize() {
		checkPreferences();
		
		try {
			Boolean valueBoolean = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.usesingletargetvolume");
			if (valueBoolean != null) {
				useSingleTargetVolume = valueBoolean;
			}

			valueBoolean = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.loadbalancebyvolumecount");
			if (valueBoolean != null) {
				loadBalanceByVolumeCount = valueBoolean;
			}
			
			String valueString = (String)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.groupingmethod");
			if (valueString != null)
				groupingMethod = valueString;
		}
		catch (Exception e) {
			// Keep the default values if a preference can't be read.
		}
		

	}
	
	
	/**
	 * @param vmGroupHandler the vmGroupHandler to set
	 * 
	 */
	@Override
	public void initalizeHandler(VmGroupHandler vmGroupHandler,ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler) {
		this.vmGroupHandler = vmGroupHandler;
		this.resourceLoadBalanceGroupHandler =  resourceLoadBalanceGroupHandler;
	}
	
	/**
	 * Each getter returns the preference value, or the field's current value when the preference
	 * is missing or unreadable. Repeated calls therefore never lose an earlier setting. Both quota
	 * checks call this first so they use current preferences.
	 */
	private void checkPreferences() {
		freespaceWarnPercentage = getTargetFreeSpaceWarningPercentage();
		freeSpaceErrorPercentage = getTargetFreeSpaceErrorPercentage();
		enforceTargetFreespace = getEnforceTargetFreeSpace();
		freeSpaceErrorGB = getTargetFreeSpaceErrorGB();
	}
	
	/**
	 * Any exception, including a ClassCastException when the stored preference is not a Boolean,
	 * is logged and the field's current value is returned.
	 */
	private Boolean getEnforceTargetFreeSpace() {
		Boolean value = null;
		try {
			value = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.enforcetargetfreespace");
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		
		if (value != null) {
			return value;
		}
		return enforceTargetFreespace;
	}

	/**
	 * Same fallback rule as getEnforceTargetFreeSpace: a missing, unreadable or non-Integer
	 * preference yields the current field value.
	 */
	private Integer getTargetFreeSpaceWarningPercentage() {
		Integer value = null;
		try {
			value = (Integer)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.targetfreespacewarnpercentage");
		}
		catch (Exception ex) {
			logger.info("error occured in prefernce getTargetFreeSpaceWarningPercentage :::: ");
			logger.error(ex.getMessage(), ex);
		}
		
		if (value != null) {
			return value;
		}
		logger.info("returning null value for :::: freespaceWarnPercentage :::: ");
		return freespaceWarnPercentage;
	}
	
	private Integer getTargetFreeSpaceErrorPercentage() {
		Integer value = null;
		try {
			value = (Integer)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		}
		catch (Exception ex) {
			logger.info("error occured in prefernce getTargetFreeSpaceErrorPercentage");
			logger.error(ex.getMessage(), ex);
		}
		
		if (value != null) {
			return value;
		}

		logger.info("returning null value for :::: freeSpaceErrorPercentage");
		return freeSpaceErrorPercentage;
	}
	
	/**
	 * Same fallback rule; the result is a count of GiB, not bytes.
	 */
	private Integer getTargetFreeSpaceErrorGB() {
		Integer value = null;
		try {
			value = (Integer)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.targetfreespaceerrorgb");
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		
		if (value != null) {
			return value;
		}
		logger.info("returning null value for :::: freeSpaceErrorGb");
		return freeSpaceErrorGB;
	}
	
	@Override
	public abstract HypervisorVolumeInfo getTargetVolume(HypervisorVmInfo vmInfo, HypervisorVolumeInfo volume);

	/**
	 * The references are stored before init runs, so the subclass init can read destinationTarget,
	 * destinationResource, cbtVolumes and taskContext.
	 */
	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource, Set<HypervisorVolumeDestination> cbtVolumeMapping, TaskContext taskContext) {
        this.destinationTarget = destinationTarget;
        this.destinationResource = destinationResource;
        this.cbtVolumes = cbtVolumeMapping;
        this.taskContext = taskContext;
        this.init();
    }

    @Override
    public Set<HypervisorVolumeDestination> getVolumeMapping() {
        return this.cbtVolumes;
    }

    @Override
    public Map<String, Object> getDestinationTarget() {
        return this.destinationTarget;
    }

    @Override
    public List<Object> getDestinationResource() {
        return this.destinationResource;
    }

    abstract void init();

    /**
     * Declared for subclasses; nothing in this class calls the abstract steps except
     * getStorageProvider.
     */
    abstract boolean isVolumeAlreadyCreated();

    abstract HypervisorVolumeInfo createDestinationStorageAndHypervisorVolume(HypervisorVirtualMachine hvm, HypervisorVolumeInfo volume, Long minCursize);
    
    abstract HypervisorVolumeInfo createHypervisorVolumeFromExistingStorageVolume(HypervisorVirtualMachine hvm, HypervisorVolumeInfo volume, Long minCursize);
    
    /**
     * Returns true only when the volume was resized and then re-read, which happens only for the
     * storage types "Pure" and "ibmxiv". It returns false without resizing when dstVolume is null
     * or the storage cannot be queried. It also returns false when auto-grow for replicated VADP
     * targets is unsupported, or when the volume is already at least the expected size.
     */
    protected boolean checkAndResizeDestinationVolume() {
    	boolean isAutogrow = false;
    	if(this.dstVolume == null) {
    		logger.info(LogUtil.getMessage(null, LogMessages.DST_STORAGE_VOLUME_AUTOGROW, new Object[0]));
    		return isAutogrow;
    	}
    	long autoGrowSize = 0L;
    	long expectedVadpTargetSize = this.sourceVolume.getSizeForVadpTarget(this.messageSource);
    	// The target gets 10% of headroom through a double multiply; the cast truncates, so
    	// 1,000,001 bytes gives 1,100,001.
    	long finalVadpTargetSize = (long)(expectedVadpTargetSize*1.1);
    	long destVolSize = this.dstVolume.getSize();
    	boolean isVadpRepSupported = false;
    	try {
    		isVadpRepSupported = this.dstVolume.isAutoGrowVadpRepSupported(session);
    		if(!isVadpRepSupported) {
    			LogUtil.jobLog(logger, LogType.WARN, null,
    					LogMessages.AUTO_GROW_DESTINATION_SUPPORTED_STORAGE_REPLICATION_VADP_TARGET.toString(), new Object[0]);
    		} 			
    	}
    	catch(StorageConnectionException connExp) {
    		logger.info(LogUtil.getMessage(null, LogMessages.CONNECTION_ERROR, new Object[0]));
    		return isAutogrow;
    	}
    	catch(StorageReplicationGetException repGetExp) {
    		logger.info(String.format("problem in getting storage replication... %s", repGetExp.getMessage()));
    		return isAutogrow;
    	}
    	// The warning was already logged in the try block; here the method just stops without
    	// resizing.
    	if(!isVadpRepSupported) {
    		return isAutogrow;
    	}

    	// No resize when the current size already covers the expected size, even if it is below
    	// the 10% headroom.
    	if(destVolSize >= expectedVadpTargetSize) {
    		return isAutogrow;
    	}
    	// 1073741824 is 1 GiB, which is both the threshold between the two growth rules and the
    	// extra margin of the second rule.
    	autoGrowSize = 1073741824L;

    	Long diffVolSize = expectedVadpTargetSize - destVolSize;
    	// Example with an expected size of 100 GiB. A 95 GiB volume is 5 GiB short, so it grows to
    	// 110 GiB. A 99.5 GiB volume is 0.5 GiB short, so it grows to 111 GiB. Both results are
    	// rounded up to a multiple of 512.
    	if(diffVolSize > 1073741824L) {
    		autoGrowSize = finalVadpTargetSize;
    		autoGrowSize = getMultipleOf512(autoGrowSize);
    		isAutogrow = true;
    	}
    	else {
    		autoGrowSize = getMultipleOf512(finalVadpTargetSize + 1073741824L);
    		isAutogrow = true;
    	}
    	try {
    		LogUtil.jobLog(logger, LogType.INFO, null,
    				LogMessages.INCREASING_SIZE_TARGET_VOLUME.toString(), new Object[] { this.dstVolume.getName() });
    		// After the resize, the volume is fetched again through getTargetVolume: by name on
    		// "Pure" and by id on "ibmxiv". This refreshes dstVolume and its lock and sync-write
    		// setting. Other storage types return false after the resize.
    		this.dstVolume.resize(autoGrowSize);
    		if(this.dstVolume.getStorageType().equalsIgnoreCase("Pure")) {
    			this.getTargetVolume(this.dstVolume.getName());
    		}else if(this.dstVolume.getStorageType().equalsIgnoreCase("ibmxiv")) {
    			this.getTargetVolume(this.dstVolume.getId());
    		} else 
    			return false;
    	}
    	catch(StorageConnectionException connExp) {
    		LogUtil.jobLog(logger, LogType.ERROR, null,
    				LogMessages.CONNECTION_STORAGE_FAILED, new Object[] { this.dstVolume.getStorageName() });
    		return false;
    	}
    	catch(StorageVolumeResizeException sVolResizeExp) {
    	
    		// A resize rejection only produces a warning, and the method reports that no growth
    		// took place.
    		LogUtil.jobLog(logger, LogType.WARN, null,
    				LogMessages.AUTOGROW_SUPPORTED_IBMXIV_ACTIVE_VADP_DESTINATION_VOLUME, new Object[0]);	
    		return false;
    	}
		return isAutogrow;
    }
    /**
     * Rounds up to the next multiple of 512. For example, 1000 becomes 1024 and 1024 stays 1024.
     * Zero stays 0, because it is already a multiple. Any other value below 512, negatives
     * included, becomes 512.
     */
    private long getMultipleOf512(long autoGrowSize) {
    	long temp = autoGrowSize % 512L;
    	if(temp == 0) {
    		return autoGrowSize;
    	}
    	if((autoGrowSize < 512L)) {
    		return 512L;
    	}
    	if(autoGrowSize>512) {
    		return autoGrowSize+(512L-temp);
    	}

    	return autoGrowSize;
    		
    }


    /**
     * Returns null when there is no volume, otherwise whatever expand returns. Expansion failures
     * are logged and rethrown to the caller.
     */
    protected HypervisorVolume checkAndAutoGrow(HypervisorVolumeInfo sourceVolume, HypervisorVolume hypervisorVolume) {
        if (hypervisorVolume == null) {
            logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_VOLUME_AUTOGROW, new Object[0]));
            return null;
        }
        try {
            return hypervisorVolume.expand();
        }catch(Exception e) {
        	 LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_EXPAND_VOLUME_REASON,
                     new Object[]{e.getMessage()});
        	 throw e;
        }
    }
    
    
    /**
     * Compares names without regard to case. An inaccessible match returns null at once. If
     * several accessible volumes match, the last one listed wins. If listing or comparing fails,
     * the error is logged and any match found before the failure is returned.
     */
    protected HypervisorVolume getHypervisorVolumeByNameIfExists(String targetVolumeName) {
    	Collection<HypervisorVolume> volumes;
    	HypervisorVolume hypervisorVolume= null;
		try {
			volumes = hypervisorClient.getServer().getVolumes();
			for (HypervisorVolume volume : volumes) {
				if (volume.getName().equalsIgnoreCase(targetVolumeName)) {
					if (!volume.isAccessible()) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                			LogMessages.VOLUME_ALREADY_EXISTS_INACCESSIBLE_TRYING_MAKE_ACCESSIBLE, new Object[]{targetVolumeName});
						return null;
					} 
					//ds still found
					hypervisorVolume = volume;
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Unable to list hypervisor volumes: %s", e.getMessage()), e);
		}
		return hypervisorVolume;
    }

    /**
     * Matches the volume key against the recorded destination key, ignoring case. An inaccessible
     * match is unmounted from the host hostId and the method returns null whether or not the
     * unmount worked. The caller therefore treats that volume as absent.
     */
    protected HypervisorVolume getHypervisorVolumeByKeyIfExists(HypervisorVolumeDestination dstVolume) {
		HypervisorVolume hypervisorVolume = null;
		try {
			Collection<HypervisorVolume> volumes = hypervisorClient.getServer().getVolumes();
			// Look for the already existing destination volume.
			for (HypervisorVolume volume : volumes) {
				if (volume.getKey().equalsIgnoreCase(dstVolume.getHypervisorDstVolumePk())) {
					if (!volume.isAccessible()) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                			LogMessages.VOLUME_ALREADY_EXISTS_INACCESSIBLE_ATTEMPT_REMOUNT, new Object[]{volume.getName()});
						try {
							LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                				LogMessages.UNMOUNTING_INACCESSIBLE_VOLUME_HOST.toString(), new Object[]{volume.getName(), this.sourceVm.getHostName()});
							hypervisorClient.getServer().getHost(this.hostId).removeVolume(volume.getKey());
						} catch (Exception ex) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
                				LogMessages.UNABLE_REMOVE_INACCESSIBLE_VOLUME_PLEASE_CHECK_LOGS_HYPERVISOR_HOST_REMOVE_DATASTORE_MANUALLY_UI, new Object[]{volume.getName(), ex.getMessage(), this.sourceVm.getHostName()});
						}
						return null;
					} 
					// Only collects host names for the log line; the hosts do not affect the
					// result.
					List<String> hosts = new ArrayList<>();
					for(HypervisorHost host : volume.getHosts()) {
						hosts.add(host.getName());
					}
					logger.info(String.format("Found volume %s on %s",volume.getName(), hosts.toString()));
					hypervisorVolume = volume;
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Unable to list hypervisor volumes: %s", e.getMessage()), e);
		}
		return hypervisorVolume;
	}
    
    /**
     * Finds the volume backed by a SCSI disk whose serial is among the recorded serials. Returns
     * null when no serials were recorded or nothing matches. The first matching volume stops the
     * whole search.
     */
    protected HypervisorVolume getHypervisorVolumeByDiskIfExists(HypervisorVolumeDestination dstVolume) {
		HypervisorVolume hypervisorVolume = null;
		if (dstVolume.getHypervisorScsiDiskSerials() == null) {
			logger.info(LogUtil.getMessage(null, LogMessages.HYPERVISOR_SCSI_DISK_INFORMATION_AVAILABLE, new Object[0]));
			return null;
		}
		try {
			Collection<HypervisorVolume> volumes = hypervisorClient.getServer().getVolumes();
			// Look for the volume whose disks match the recorded serials.
			for (HypervisorVolume volume : volumes) {
				try {
					boolean isMatch=false;
					Collection<HypervisorScsiDisk> disks = volume.getDisks();
					if (disks == null) {
						logger.info(String.format("Unable to get disk information for volume %s", volume.getName()));
						continue;
					}
					for (HypervisorScsiDisk scsiLun : disks) {
						String uniqueId = scsiLun.getUniqueId();
						String serial = scsiLun.getSerial();
						logger.info(String.format("Hypervisor scsiDisk id %s serial %s", uniqueId, serial));
						// isMatch is reassigned on every comparison and the loop breaks on the
						// first equal serial, so after the loop it shows whether this disk
						// matched. A null disk serial simply never matches.
						for (String id : dstVolume.getHypervisorScsiDiskSerials()) {
							isMatch = id.equals(serial);
							if (isMatch) {
								logger.info(String.format("Matched serialNumber %s", serial));
								break;
							}
						}
						if (isMatch) {
							hypervisorVolume = volume;
							break;
						}
					}
					if (isMatch) {
						break;
					}
				} catch (Exception e) {
					// A failure while reading one volume's disks skips only that volume, and the
					// search continues with the next one.
					logger.info(String.format("Get volume exception %s", e.getMessage()));
				}
			}

		} catch (Exception e) {
			logger.error(String.format("Unable to list hypervisor volumes: %s", e.getMessage()), e);
		}
		return hypervisorVolume;
	}
    
	/*
	 * Fill data into hypervisorVolumeInfo for the destination volume.
	 */
	protected HypervisorVolumeInfo getDestinationStorageMapInfo(HypervisorVolume destVolume){
		String destinatioDSVolName = destVolume != null ? destVolume.getName() : null;
		logger.info("Getting Hypervisor destination volume Info " + destinatioDSVolName);
		// destVolume must be non-null. dstVolume and storageServer must also be set, because
		// getVolumeStorageInfo reads them. If the DTO cannot be built, it stays null and only a
		// warning is logged.
		HypervisorVolumeInfo destVolumeInfo = new HypervisorVolumeInfo(destVolume.getName(),destVolume.getKey());
		destVolumeInfo.setHypervisorVolume(destVolume);
		HypervisorVolumeDTO volumeDTO= null;
		try {
			HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
			volumeDTO = HypervisorVolumeDTO.from(destVolume, hypervisorClient.getHypervisor(), hypervisorClient.getServer(), pathBuilder);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.WARN, null,
					LogMessages.UNABLE_GET_VOLUME.toString(), new Object[] { destVolume.getName(), e.getMessage() });
		}
		destVolumeInfo.setHypervisorVolumeDTO(volumeDTO);
		HypervisorStorageMapInfo destVolumeStorageInfo = getVolumeStorageInfo(destVolume);
		destVolumeInfo.setVolumeStorageMapInfo(destVolumeStorageInfo);
		// Links the new info back onto the source volume as its destination, besides returning it.
		this.sourceVolume.setDestinationHypervisorVolume(destVolumeInfo);
		destVolumeInfo.setCbtTarget(true);
		destVolumeInfo.setDummyHypervisorVolume(false);
		return destVolumeInfo;
	}
	
	/**
	 * Builds destination info for a storage volume that is not mounted as a hypervisor volume,
	 * which is why it is marked as a dummy. It needs dstVolume and storageServer to be set.
	 * storageVolumeInfo is registered on both sourceVolume and the returned info.
	 */
	protected HypervisorVolumeInfo getDestinationStorageMapInfo(StorageVolumeInfo storageVolumeInfo) {
		HypervisorVolumeInfo destVolumeInfo = new HypervisorVolumeInfo(this.dstVolume.getName(),this.dstVolume.getKey());
		this.sourceVolume.addDestinationStorageVolumeInfo(storageVolumeInfo, true);
		HypervisorStorageMapInfo volumeStorageMapInfo = new HypervisorStorageMapInfo(this.dstVolume.getName(),this.dstVolume.getKey(),null);
		logger.info("getDestinationStorageMapInfo volumeInfo " + this.dstVolume.getName());
		VolumeInfo volumeInfo = new VolumeInfo(this.dstVolume.getName());
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setStorageVolume(this.dstVolume);
		volumeInfo.setMappedHostName(selectedInitiator);
		volumeStorageMapInfo.addControllerAndVolume(storageServer, volumeInfo);
		HypervisorVolumeDTO volumeDTO= new HypervisorVolumeDTO();
		volumeDTO.setPrimaryKey(dstVolume.getKey());
		// The file system is always recorded as "NFS". Only the file backing type changes: it is
		// CIFS when the storage server has transport encryption enabled, and NFS otherwise,
		// including when there is no server.
		volumeDTO.setFileSystem("NFS");
		HypervisorVolumeDTO.FileBackingInfo fileBackingInfo = new HypervisorVolumeDTO.FileBackingInfo();
		fileBackingInfo.setHost(storageVolumeInfo.getRemoteHost());
		fileBackingInfo.setPath(storageVolumeInfo.getRemotePath());
		if (storageVolumeInfo.getStorageServer() != null && storageVolumeInfo.getStorageServer().isTransportEncryptionEnabled()) {
			fileBackingInfo.setType("CIFS");
		}
		else {
			fileBackingInfo.setType("NFS");
		}
	
		volumeDTO.setFileBackingInfo(fileBackingInfo);
		volumeStorageMapInfo.setProtectableBySnapshot(true);
		destVolumeInfo.setHypervisorVolumeDTO(volumeDTO);
		destVolumeInfo.setVolumeStorageMapInfo(volumeStorageMapInfo);
		destVolumeInfo.setCbtTarget(true);
		destVolumeInfo.setDummyHypervisorVolume(true);
		destVolumeInfo.addDestinationStorageVolumeInfo(storageVolumeInfo, true);
		return destVolumeInfo;
	}
	
	/**
	 * Builds a map with one controller and volume pair: the destination server and dstVolume,
	 * tagged with the server's key and name. The volume is marked as protectable by snapshot.
	 */
	private HypervisorStorageMapInfo getVolumeStorageInfo(HypervisorVolume hypervisorVolume){
		String dsName =  hypervisorVolume.getName();
		String dsKey =  hypervisorVolume.getKey();
		HypervisorStorageMapInfo volumeStorageMapInfo = new HypervisorStorageMapInfo(dsName,dsKey,hypervisorVolume);
		logger.info("getVolumeStorageInfo volumeInfo " + this.dstVolume.getName() + " Hypervisor volume " + hypervisorVolume.getName());
		VolumeInfo volumeInfo = new VolumeInfo(this.dstVolume.getName());
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setStorageVolume(this.dstVolume);
		volumeInfo.setBackupStorageId(this.storageServer.getKey());
		volumeInfo.setBackupStorageName(this.storageServer.getName());
		volumeInfo.setMappedHostName(selectedInitiator);
		volumeStorageMapInfo.addControllerAndVolume(storageServer, volumeInfo);
		volumeStorageMapInfo.setProtectableBySnapshot(true);
		return volumeStorageMapInfo;
	}

	/**
	 * Refreshes the destination fields from the job helper for subPolicyName, then resolves
	 * destinationResourceId. A storage id recorded on ds wins. Otherwise a destination of type
	 * "site" is resolved by searching that site. For any other type, the id from the destination
	 * target is kept.
	 */
	protected void getDestinationInformation(HypervisorVirtualMachine vm, HypervisorVolumeDestination ds, long size, Long groupSize) {
		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationOptions = jobHelper.getDestinationOptions(subPolicyName);
		destinationResource = jobHelper.getDestinationResources(subPolicyName);
		destinationResourceType = jobHelper.getResourceType(destinationTarget);

		destinationHref = jobHelper.getHref(destinationTarget);
		destinationResourceId = jobHelper.getResourceId(destinationTarget);
		destinationResourceName = jobHelper.getResourceName(destinationTarget);
		if (ds != null && ds.getStorageId() != null) {
			destinationResourceId = ds.getStorageId();
			logger.info(LogUtil.getMessage(null, LogMessages.USING_STORAGEID_DETERMINE_STORAGESERVER, new Object[0]));
		} else {
			// Here destinationResourceId still holds the site id from the target, and it is passed
			// to findStorageServer as the site.
			if (destinationResourceType.equalsIgnoreCase("site")) {
				logger.info(LogUtil.getMessage(null, LogMessages.USING_SITE_DETERMINE_STORAGESERVER, new Object[0]));
				String storageType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
				boolean useEncryption = false;
				// The "useEncryption" option must be a Boolean when present; a missing option or
				// map means no encryption.
				if ( (destinationOptions != null) && (destinationOptions.get("useEncryption") != null) ) {
					useEncryption = (Boolean)destinationOptions.get("useEncryption");
				}
				String storageId = findStorageServer(vm,destinationResourceId,destinationResourceName,useEncryption, storageType, size,groupSize);
				// Both a null and an empty id become null, so createStorageSession later fails
				// with a storage-server error.
				if (storageId != null && storageId.isEmpty() == false) {
					destinationResourceId = storageId;
				}
				else {
					destinationResourceId = null;
				}
			}
		}
	}
	
	/**
	 * Never returns null: both a null result and a pool or connection failure become an empty
	 * array, the failure also being logged.
	 */
	protected StoragePool[] getStoragePools(StorageServer server) {
    	StoragePool[] storagePools = null;
    	try {
			storagePools = server.getStoragePools();
			if (storagePools == null) {
				storagePools = new StoragePool[0];
			}
		} catch (StoragePoolGetException | StorageConnectionException e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS, new Object[] {server.getName()});
			storagePools = new StoragePool[0];
		}
    	return storagePools;
    }
    
    /**
     * True when every pool has encryption enabled, and false for an empty array. Each pool must be
     * a CommonStorageManagementPool.
     */
    protected boolean supportEncryption(StoragePool[] storagePools) {
    	if (storagePools.length == 0) {
    		return false;
    	}
    	for (StoragePool pool: storagePools) {
    		CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool)pool;
    		StorageManagementPool mgmtPoolObject = (StorageManagementPool)mgmtPool.getManagementPoolObject();
			// Only Boolean.TRUE under "enabled" counts, so a string "true" or a missing encryption
			// map makes the whole server count as unencrypted.
			if ( (mgmtPoolObject.getEncryption() != null) && Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled")) ) {
				continue;
			}
			else {
				return false;
			}
    	}
    	return true;
    }
    
    /**
     * Sums free space over valid pools only. An empty array, or one with no valid pools, gives 0.
     */
    protected long getFreespace(StoragePool[] storagePools) {
    	long freespace = 0;
    	for (StoragePool pool: storagePools) {
			if (pool.isValidSppPool()) {
				freespace += pool.getFreeSpace();
			}
		}
    	return freespace;
    }
    
    private List<StorageServer> listStorageServers(String storageType, String storageSite) {
		StorageSession session = null;
		List<StorageServer> servers = jobStorageServerLoader.getAllStorageServersByStorageTypeAndSiteId(taskContext, storageType, storageSite);
		return servers;
	}
    
    /**
     * A server qualifies only with strictly more free space than required, so exactly equal space
     * is not enough.
     */
    private List<StorageServer> storageControllersWithSpace(List<StorageServer> storageServers, long requiredSpace){
    	List<StorageServer> availableServers = new ArrayList<StorageServer>();
		for (StorageServer server : storageServers) {
    		StoragePool[] storagePools = getStoragePools(server);
    		long freespace = getFreespace(storagePools);
    		if (freespace > requiredSpace) {
    			logger.info("Adding server "+ server.getName()+ " to server list with space");
    			availableServers.add(server);
    		}
    	}
    	return availableServers;
    }
    
 
    /**
     * Uses strict comparison starting from 0. Servers with no free space are never picked, ties
     * keep the earlier server, and an empty list gives null.
     */
    private  StorageServer storageControllerWithMostSpace(List<StorageServer> storageServers, long requiredSpace) {
    	long maxfreespace = 0;
    	StorageServer serverWithMostSpace = null;
    	for (StorageServer server : storageServers) {
    		StoragePool[] storagePools = getStoragePools(server);
    		long freespace = getFreespace(storagePools);
    		if (freespace > maxfreespace) {
    			maxfreespace = freespace;
    			serverWithMostSpace = server;
    			logger.info(String.format("Setting server to %s", serverWithMostSpace.getStorageId()));
    		}
    	}
    	return serverWithMostSpace;
    }
    
    /**
     * Counts volumes whose name starts with the policy prefix on each server and returns the
     * smallest count. Servers whose volumes cannot be listed are left out. If none can be listed,
     * the result is Integer.MAX_VALUE. For example, counts of 3, 1 and 1 give 1.
     */
    private int getLeastVolumeCount(List<StorageServer> storageServers, long size) {
    	int leastVolumeCount = Integer.MAX_VALUE;
    	for (StorageServer server : storageServers) {
    		try {
				StorageVolume[] storageVolumes;
				storageVolumes = server.getVolumes(null);
				Long policyId = this.taskContext.getJobsessionContext().getPolicySnapshot().getId();
				// Example: policy id 7 and subPolicyId "a1" give the prefix "spp_7_a1".
				String pattern = "spp_"+ policyId + "_" + this.subPolicyId;
				int matchCount = 0;
				for (StorageVolume volume: storageVolumes) {
					if (volume.getName().startsWith(pattern)) {
						matchCount += 1;
					}
				}
				if (matchCount < leastVolumeCount) {
					leastVolumeCount = matchCount;
				}
			} catch (StorageConnectionException | StorageVolumeGetException e) {
				// Ignore
				
			}
    		
    	}
    	logger.info("Least volume count " + leastVolumeCount);
    	return leastVolumeCount;
    }
    
    /**
     * Keeps every server whose count equals the least count, so ties all survive. The volumes are
     * listed again here, and a server that fails this second listing is dropped.
     */
    private List<StorageServer> storageControllersWithLeastVolumeCount(List<StorageServer> storageServers, long size) {
    	int leastVolumeCount = getLeastVolumeCount(storageServers,size);
    	List<StorageServer> availableServers = new ArrayList<StorageServer>();
    	for (StorageServer server: storageServers) {
    		try {
    			StorageVolume[] storageVolumes = server.getVolumes(null);
    			Long policyId = this.taskContext.getJobsessionContext().getPolicySnapshot().getId();
    			String pattern = "spp_" + policyId + "_" + this.subPolicyId;
    			int matchCount = 0;
    			for (StorageVolume volume : storageVolumes) {
    				if (volume.getName().startsWith(pattern)) {
    					matchCount += 1;
    				}
    			}
    			if (leastVolumeCount == matchCount) {
    				logger.info("Adding server " + server.getName() + " to server list with least volume count " + leastVolumeCount);
    				availableServers.add(server);
    			}
    		} catch (StorageConnectionException | StorageVolumeGetException ex) {
				// Ignore
    				
    		}
    	}
    	return availableServers;
    }
    
    /**
     * Example: servers A, B and C have 500, 300 and 50 GiB free, 100 GiB is required, and
     * volume-count balancing is on. A and B pass the space check. If A holds 4 matching volumes
     * and B holds 2, only B is left and B is returned. With balancing off, or when no server has
     * enough space, A wins on most space.
     */
    private StorageServer findBestStorageController(List<StorageServer> storageServers, long sourceVolumeInfo) {
    	List<StorageServer> availableServers = null;
    	
    	//First try to find a server with space
    	availableServers = storageControllersWithSpace(storageServers, sourceVolumeInfo);
    	// Decide based on space or volume count
    	if (!availableServers.isEmpty() && loadBalanceByVolumeCount) {
    		// The filter with space is rebuilt with the same inputs, so it yields the same servers
    		// as the check above.
    		logger.info("Calculating best storage controller for volume");
    		availableServers = storageControllersWithSpace(storageServers, sourceVolumeInfo);
    		availableServers = storageControllersWithLeastVolumeCount(availableServers, sourceVolumeInfo);
    		return storageControllerWithMostSpace(availableServers, sourceVolumeInfo);
    	}
    	// This fallback considers all candidates, including those below the required space, and
    	// returns null only if none has any free space.
    	logger.info("Choosing storage controller with most space");
    	return storageControllerWithMostSpace(storageServers, sourceVolumeInfo);
    }
    
    /**
     * Chooses a storage id on the site for the VM. It lists servers of the requested type, or of
     * "vsnap" and "sp" when no type is given. It drops unencrypted servers when encryption is
     * requested, and servers closed to new allocation. It throws when no candidate remains. It
     * returns null when the chosen strategy picks nothing.
     */
    protected String findStorageServer(HypervisorVirtualMachine vm, String site, String siteName, boolean useEncryption, String storageType, long size, Long groupSize) {
    	boolean resetCache  = false;
		// Compared case-insensitively with the last method used by any instance; a change asks the
		// load balancers to reset their cache.
		if (lastGroupingMethod !=null && !lastGroupingMethod.equalsIgnoreCase(groupingMethod)) {
			resetCache = true;
		}

		List<String> validStorageTypes = new ArrayList<String>();
    	String storageId = null;
    	if (storageType != null && !storageType.isEmpty()) {
    		validStorageTypes.add(storageType);
    	} else {
    		validStorageTypes.add("vsnap");
    		validStorageTypes.add("sp");
    	}
    	List<StorageServer> serversOnSite = new ArrayList<>();
    	for (String validType : validStorageTypes) {
    		serversOnSite.addAll(listStorageServers(validType, site));
    	}
		List<StorageServer> serverCandidates = new  ArrayList<>();
		
		StorageServer localServer = null;
		ResourceManager resourceManagerHypervisor = resourceManagerFactory
				.getResourceManager(ResourceManagerType.STORAGE);
    	for (StorageServer server: serversOnSite) {
    		StoragePool[] storagePools = getStoragePools(server);

    		// With encryption requested, a server qualifies only if it has pools and every one of
    		// them has encryption enabled.
    		if (useEncryption && !supportEncryption(storagePools)) {
    			logger.info(String.format("Ignoring server %s, unencrypted", server.getStorageId()));
    			continue;
    		}
    		// The allocation flag is looked up under the key "VSNAP:SERVER:" followed by the
    		// server's storage id, for every storage type.
    		boolean disableNewAllocation = resourceManagerHypervisor.isDisableNewAllocation("VSNAP:SERVER:"+server.getStorageId());
    		if (disableNewAllocation) {
    			logger.info(String.format("Ignoring server %s, new allocation disabled", server.getStorageId()));
    			continue;
    		}
    		// The server named localhost is held back and used only when no other server
    		// qualified. It is held back when storageType is "Vsnap" in any case, or is null or
    		// empty.
    		if (server.getName().equalsIgnoreCase(LOCAL_VSNAP) && (storageType == null || storageType.isEmpty() || "Vsnap".equalsIgnoreCase(storageType))) {
    			localServer = server;
    		}
    		else {
    			serverCandidates.add(server);
    		}
    	}
    	
    	// Only select local if no other server found
    	if (serverCandidates.isEmpty() && (localServer != null)) {
    		serverCandidates.add(localServer);
    	}

    	// When encryption was requested, the job log records that no encrypted server was found;
    	// the exception below follows in every empty case.
    	if (serverCandidates.isEmpty() && useEncryption){
    		LogUtil.jobLogError(logger, LogMessages.CANT_FIND_ENCRYPTED_VSNAP, new Object[] {vm.getName(), site});
    	}
    	
    	if (serverCandidates.isEmpty()) {
    		String msg = LogUtil.getMessage(null, LogMessages.NO_STORAGE_FOR_SITE, new Object[] {site});
    		throw new XSBException(msg);
    	}
    	
    	// The size argument is replaced by the VM's committed size, leaving out disks the source
    	// VM excludes. The value passed in does not affect the choice.
    	size =0;
    	List<String> excludedUUIDs = new ArrayList<String>();
    	// Excluded disks are listed by key on sourceVm but passed to the size call by UUID, so
    	// sourceVm must be set.
    	for (HypervisorVirtualDisk disk: vm.getDisks(true)) {
    		if (sourceVm.getExcludedVMDKs().contains(disk.getKey())) {
    			excludedUUIDs.add(disk.getUuid());
    		}
    	}
    	size = vm.getCommitedSizeExcludingDisk(excludedUUIDs);
    	// Count-based grouping handles only "vmware" and "hyperv". Any other or missing hypervisor
    	// type leaves storageId null, which leads to the no-eligible-storage log and a null
    	// result.
    	if (groupingMethod.equalsIgnoreCase("count")){
    		if(vm.getHypervisorType() != null && vm.getHypervisorType().equalsIgnoreCase("vmware")){
        		logger.info("Count based grouping for VMware VM: "+vm.getName());
        		// A VM that its group handler can place uses that server. Otherwise the fallback
        		// balancer picks from the candidates, with the committed size as both size
        		// arguments.
        		storageId = this.resourceLoadBalanceGroupHandler.getSelectedStorageForVm(vm);
        		if(storageId == null){
        			logger.info("Volume not found or Storage not found and using fallback load balance ::: ");
        			storageId = this.resourceLoadBalanceGroupHandler.fallBackGetStorageId(serverCandidates, vm,this.taskContext, size, size, resetCache);
        		}
        	}else if(vm.getHypervisorType() != null && vm.getHypervisorType().equalsIgnoreCase("hyperv")){
        		logger.info("Count based grouping for Hyper-V VM: "+vm.getName());
        		LoadBalanceStrategy vmLoadBalanceStatergy = this.loadBalanceSelector.getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.VMCOUNTLOADBALANCE);
        		// Hyper-V VMs go straight to the VM-count strategy, again with the committed size
        		// twice and a factor of 1.
        		storageId = vmLoadBalanceStatergy.getLoadBalancedVsnapForVM(serverCandidates, vm, this.taskContext, size, size, resetCache, 1f);
        	}
    	}else{
    		logger.info("Non-count based grouping for VM: "+vm.getName());
			StorageServer bestServer = findBestStorageController(serverCandidates,size);
			if (bestServer != null) {
				storageId = bestServer.getStorageId();
			}
    	}
    	
    	if (storageId != null) {
    		logger.info(String.format("Final server to %s", storageId));
    	}
    	else {
    		// The site name is needed only for the error message. It is loaded by parsing the site
    		// id as a long, and a failure only logs.
    		if (siteName == null) {
	    		try {
	            	SiteDTO siteDto = siteDAO.read(Long.parseLong(site));
	        		siteName = siteDto.getName();
	        	}
	    		catch (Exception e) {
	        		logger.info("Failed to load DTO for site: " + site, e);
	        	}
    		}
    			
    		LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.NO_ELIGIBLE_STORAGE_FOUND, new Object[] {ByteConversionUtil.byteToSize(size,2), vm.getName(), siteName});
    		
    		String msg = "No eligible storage server with space found for site:"+ site;
    		if (useEncryption) {
    			msg = msg + ", with encryption";
    		}
    		logger.info(msg);
    	}
    	// Only calls that reach this point update the shared value; a call that threw because no
    	// candidate was found leaves it unchanged.
    	lastGroupingMethod = groupingMethod;
    
    	return storageId;
    }
    
    
    /**
     * Returns an empty list when retrieval fails; the failure is written to the job log.
     */
    private List<StorageServer> listStorageServers(String storageType) {
		StorageSession session = null;
		List<StorageServer> servers = new ArrayList<StorageServer>();
		taskContext.getJobsessionContext().getRunAsUserContext();
		logger.info(String.format("Finding storageservers of type %s",storageType));
		try {
			servers = jobStorageServerLoader.getAllStorageServerOfType(taskContext, storageType);
		} catch (RetrievalFailedException e1) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] { e1.getMessage() });
		}finally{
			if (session != null) {
				session.close();
			}
		}
		return servers;
	}
    
    /**
     * Returns null after logging when retrieval fails, the storage is missing or the connection
     * fails. The storage name is looked up only to make those messages readable.
     */
    protected StorageServer getStorageServer(String sourceStorageId){
		StorageServer storageServer = null;
		taskContext.getJobsessionContext().getRunAsUserContext();

		List<Storage> storages = jobStorageServerLoader.getRegisertedStorageOfType(taskContext);
		String storageName = null;
		if (storages != null) {
			// Storage ids must be unique in this list: Collectors.toMap throws
			// IllegalStateException on a duplicate key.
			Map<String, String> storageIdToNameMap = storages.stream().filter(s -> s != null )
				.collect(Collectors.toMap(s -> s.getStorageId(), s -> s.getName()));
			storageName = storageIdToNameMap.get(sourceStorageId);
		}
		try {
			storageServer = jobStorageServerLoader.getJobStorageServer(sourceStorageId, sourceStorageId, taskContext);

		} catch (RetrievalFailedException e1) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_RETRIEVAL_FAILED, new Object[] {storageName, e1.getMessage()});
			
		} catch (StorageNotFoundException e2) {
			LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.STORAGE_NOT_FOUND_EXCEPTION, new Object[] {storageName, e2.getMessage()});
		} catch (StorageConnectionException e3) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.STORAGE_CONNECTION_EXCEPTION, new Object[] { storageName, e3.getMessage()});
		}
		return storageServer;	
	}
    
    /*
     * Looks up the destination storage server.
     */
    protected void createStorageSession() {
    	// This method only resolves storageServer; no session is opened. A null destination id
    	// throws XSBException. The three storage exceptions are logged and then raised as
    	// XSBException.
    	String subPolicySubType = this.swfPolicyInfo.getSubPolicySubType(this.subPolicyName);
    	if (subPolicySubType == null || subPolicySubType.isEmpty()) {
    		subPolicySubType = "Vsnap";
    	}
        taskContext.getJobsessionContext().getRunAsUserContext();
        
        try {
	        if (this.destinationResourceId == null) {
	            String message = LogUtil.getMessage(null, LogMessages.ERROR_FINDING_STORAGESERVER, new Object[0]);
	            throw new XSBException(message);
	        }
	        // The same destination id is passed for both id arguments of the loader.
	        this.storageServer = jobStorageServerLoader.getJobStorageServer(destinationResourceId, destinationResourceId,taskContext);
	        if (this.storageServer == null) { 
	        	LogUtil.jobLogWarn(logger, LogMessages.ERROR_FINDING_STORAGESERVER, new Object[] {Collections.emptyList()});
	        	String message = this.translator.translateByKey(LogMessages.ERROR_FINDING_STORAGESERVER.toString());
	        	throw new XSBException(message);
	        }
        } catch (RetrievalFailedException | StorageNotFoundException|StorageConnectionException e) {
        	LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] {e.getMessage()});
        	throw new XSBException(this.translator.translateByKey(LogMessages.ERROR_FINDING_STORAGESERVER.toString()));
        }
		
    }
    
    /*
     * Get the target volume from destination storage
     */
    protected void getTargetVolume(String volumeId) {
    	// Loads dstVolume from storageServer, so createStorageSession must have run first. A found
    	// volume is locked with forced ownership. The lock is registered with the job session's
    	// lock holder rather than released here. A null result leaves dstVolume null without
    	// error.
    	try {
    		this.dstVolume = this.storageServer.getVolume(volumeId, null);
    		// Turn off sync writes on volumes that still have them enabled.
    		if(dstVolume != null) {
    			ResourceLock volumeLock = resourceLocker.storageVolume(dstVolume.getKey()).forceOwnership().lock();
    			ResourceLockHolder.get(taskContext.getJobsessionContext()).add(volumeLock);
    			try {
    				// Sync writes are turned off only when currently on. A failure here just warns
    				// and keeps the volume.
    				if (dstVolume.isSyncWrite()) {
    					StorageVolumeUpdateParam updateParams = new StorageVolumeUpdateParam();
    					updateParams.setSyncwrite(false);
    					dstVolume.updateVolume(updateParams);
    				}
    			}
    			catch (Exception ex) {
    				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_UPDATE_SYNC_WRITE_VOLUME.toString(), new Object[] {dstVolume.getName()});
    			}
			}
    	}catch(StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
    		// Every lookup failure becomes an XSBException that names the volume id and the
    		// exception's class.
    		throw new XSBException("Unable to get target volume " + volumeId + " from storage server. Error " + e.getClass().getSimpleName());
    	}
    }

    /**
     * Keeps the valid pool with the most free space; ties keep the earlier one. Throws
     * XSBException when no valid pool exists and none was chosen before. Pool listing errors
     * propagate as the declared exceptions.
     */
    protected void autoPickTargetSGPool() throws StorageConnectionException, StoragePoolGetException {
    	StoragePool[] sgPools = storageServer.getStoragePools();
		for(StoragePool sg : sgPools) {
			if(sg.isValidSppPool()) {
				double currFreeSpace = sg.getFreeSpace();
				if(dstSGPool == null) {
					dstSGPool = sg;
					continue;
				}
				double selectedOne = dstSGPool.getFreeSpace();
				if(selectedOne < currFreeSpace) {
					dstSGPool = sg;
					continue;
				}
			}
		}
		
		if(dstSGPool == null) {
			throw new XSBException("No valid storage pool found");
		}
    }
    
	/**
	 * When dstVolume exists, its own pool is used and the method returns. If that lookup fails,
	 * selection falls through to the configured pools. Only pools named as "pool" resources of the
	 * destination are considered. With none configured, dstSGPool is left as it was, possibly
	 * null. Errors are logged, not thrown.
	 */
	protected void getTargetStoragePoolInfo() {
		if(dstVolume != null) {
			try {
				this.dstSGPool =this.storageServer.getStoragePool(dstVolume.getStoragePoolId());
					return;
			}catch(StorageConnectionException | StoragePoolGetException e) {
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] {e.getMessage()});
			}
		}
		
		try {
			StoragePool[] sgPools = storageServer.getStoragePools();
			List<String> targSGPools = getTargetSGPoolIDs();
			if (targSGPools.size() > 0) {
				for(StoragePool sg : sgPools) {
					if(sg.isValidSppPool() && targSGPools.contains(sg.getId())) {
						double currFreeSpace = sg.getFreeSpace();
						if(dstSGPool == null) {
							dstSGPool = sg;
							continue;
						}
						double selectedOne = dstSGPool.getFreeSpace();
						if(selectedOne < currFreeSpace) {
							dstSGPool = sg;
							continue;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_POOL_EXCEPTION, new Object[] {e.getMessage()});
		}
	}
    
	  /**
	   * Adds 10% using integer division, then rounds up to a multiple of 512. For example,
	   * 1,000,000 bytes gives 1,100,000, which rounds up to 1,100,288.
	   */
	  public long getTargetVolumeSize(HypervisorVolumeInfo sourceVolume) {
		  long capacity = sourceVolume.getSizeForVadpTarget(this.messageSource); 
		  long volumeSize = (10*capacity)/100; //10% of original capacity
		  volumeSize += capacity; //add onto the original capacity
		  if (volumeSize % 512 != 0) {
			  volumeSize = ((volumeSize/512) + 1) * 512;
		  }
		  return volumeSize;
	  }
	  
	  /**
	   * dstSGPool must already be chosen; there is no null check.
	   */
	  public long getTargetPoolSize() {
		  long volumeSize = this.dstSGPool.getSize();
		  return volumeSize;
	  }
	  
	  /**
	   * Requests twice the source size, or the pool size if larger. The result is clamped to
	   * between 2 TiB and 256 TiB. Example: a 600 GiB source in a 1 TiB pool asks for 1.2 TiB,
	   * which is raised to 2 TiB. An 80 TiB source in a 100 TiB pool asks for 160 TiB.
	   */
	  public long getSizeforTargetVolume(HypervisorVolumeInfo sourceVolume) {
		  long volumeSize = sourceVolume.getSizeForVadpTarget(this.messageSource);
		  volumeSize = volumeSize*2;
		  
		  long poolSize = getTargetPoolSize();
		  long requestSize = volumeSize > poolSize ? volumeSize : poolSize;
		  long TB256 = 281474976710656L;
		  long TB2 = 2199023255552L;
		  // Both limits are powers of two and so multiples of 512. The rounding below therefore
		  // changes only values that were not clamped.
		  if(requestSize > TB256) {
			  requestSize = TB256;
		  }
		  
		  if(requestSize < TB2) {
			  requestSize = TB2;
		  }
		  
		
		  if (requestSize % 512 != 0) {
			  requestSize = ((requestSize/512) + 1) * 512;
		  }
		  
		  return requestSize;
	  }
	    
	  /**
	   * Collects the ids of destination resources whose type is exactly "pool". A null resource
	   * list gives an empty list.
	   */
	  private List<String> getTargetSGPoolIDs() {
		  List<String> sGs = new ArrayList<>();
		  if (this.destinationResource != null) {
			  for(Object destRes : this.destinationResource) {
				  String resType = this.jobHelper.getResourceType((Map<String, Object>) destRes);
				  if (resType.equals("pool")) {
					  sGs.add(this.jobHelper.getResourceId((Map<String, Object>)destRes));
				  }
				  
			  }
		  }
		  return sGs;
	  }
	  
	  abstract void autoProvisionStorage(HypervisorVolumeInfo sourceVolume, HypervisorVirtualMachine vm);
	  
	  /**
	   * Builds the destination record for dstVolume, then removes at most one earlier entry. For a
	   * grouped VM, that is the entry with the same group id, ignoring case. For an ungrouped VM,
	   * it is the ungrouped entry with the same source volume key, and its destination key is
	   * carried over. The new record is then added.
	   */
	  protected void setCbtVolume() {
		  this.vadpDestinationVolume = getVadpHypervisorVolumeDestinationInfo(this.dstVolume);
		  vadpDestinationVolume.setMappedHost(this.selectedInitiator);
		  vadpDestinationVolume.setVmGroupId(this.sourceVm.getVmGroupId());
		  Iterator<HypervisorVolumeDestination> itr = this.cbtVolumes.iterator();
		  while(itr.hasNext()) {
			  HypervisorVolumeDestination destVol = itr.next();
			  logger.info("CBT destVol: " + destVol.getHypervisorSrcVolumePk()+" vol: " + destVol.getStorageVolumeName() + " group: " + destVol.getVmGroupId());
			  if(vadpDestinationVolume.getVmGroupId() != null) {
				  if(destVol.getVmGroupId() != null) {
					  if(destVol.getVmGroupId().equalsIgnoreCase(vadpDestinationVolume.getVmGroupId())) {
						  itr.remove();
						  break;
					  }
				  }
			  }
			  else {
				  if(vadpDestinationVolume.getVmGroupId() == null) {
					  if(destVol.getHypervisorSrcVolumePk().equalsIgnoreCase(vadpDestinationVolume.getHypervisorSrcVolumePk())) {
						  if(destVol.getVmGroupId() == null) {
							  // Copying the old destination key keeps the previously recorded
							  // destination volume for this source volume across runs.
							  vadpDestinationVolume.setHypervisorDstVolumePk(destVol.getHypervisorDstVolumePk());
							  itr.remove();
							  break;
						  }
					  }
				  }
			  }
			  
		  }
		  this.cbtVolumes.add(vadpDestinationVolume);
	  }
	  
	  public abstract StorageVolume createTargetVolume(String uuid);
	  
	  protected abstract HypervisorVolume getDestinationVolume(String uuid);
	  
	  /**
	   * Called with destinationResourceType to pick the protocol stored on each destination
	   * record.
	   */
	  abstract StorageProviderType getStorageProvider(String storageType);
   
	    /**
	     * The host key recorded is the cluster's key when the VM's host is in a cluster, and the
	     * host's own key otherwise. Failing to look up the VM throws XSBException. The storage id,
	     * href and provider come from fields set by getDestinationInformation.
	     */
	    protected HypervisorVolumeDestination getVadpHypervisorVolumeDestinationInfo(StorageVolume dstVolume2) {
	    	HypervisorVolumeDestination destVolume = new HypervisorVolumeDestination();
	    	try {
	    		HypervisorVirtualMachine vm = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
	    		if (vm.getHost().getCluster() != null) {
	    			destVolume.setHypervisorHostPk(vm.getHost().getCluster().getKey());
	    		} else {
	    			destVolume.setHypervisorHostPk(vm.getHost().getKey());
	    		}
	    		
			} catch (Exception e) {
				throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_HOST_VM, new Object[] {sourceVm.getName(), e.getMessage()}));
			}
	    	
	    	destVolume.setIsSingleTarget(this.isSingleTarget);
			
			// For a grouped VM, the storage volume's catalog key and name stand in for the source
			// volume. Ungrouped VMs use the source hypervisor volume key and
			// targetHypervisorVolumeName.
			if (this.sourceVm.getVmGroupId() != null) {
				destVolume.setHypervisorSrcVolumePk(dstVolume2.getCatalogObject().getPrimaryKey());
				destVolume.setHypervisorVolumeName(dstVolume2.getName());
			}
			else {
				destVolume.setHypervisorSrcVolumePk(this.sourceVolume.getHypervisorVolume().getKey());
				destVolume.setHypervisorVolumeName(this.targetHypervisorVolumeName);
			}
			destVolume.setStorageVolumeName(dstVolume2.getName());
			destVolume.setStorageVolumePrimaryKey(dstVolume2.getCatalogObject().getPrimaryKey());
			destVolume.setStorageVendor(dstVolume2.getStorageVendor());
			destVolume.setNodeHref(destinationHref);
			destVolume.setStorageId(destinationResourceId);
			destVolume.setStorageProviderProtocol(this.getStorageProvider(destinationResourceType));
	    	return destVolume;
	    }
	    
	    @Override
	    public void checkStorageQuotasNumber() {
			// The workflow name comes from the task parameter "storageworkflowname". storageServer
			// must already be set for the volume helper.
			String swfName=(String)this.taskContext.getParameters().getParameter("storageworkflowname");
			StorageVolumeHelper volHelper = this.storageVolumeHelperFactory.getVolumeHelper(this.storageServer,null);
			volHelper.ensureQuotaNumber(swfName, this.subPolicyName, this.jobHelper);
	    }
	    
	    /**
	     * Returns the largest pool size, valid or not. It returns 0 when there is no server or the
	     * pools cannot be read.
	     */
	    public long getMaxPoolSize() {
	    	long maxSize = 0;
	    	try {
	    		if(this.storageServer != null) {
	    			StoragePool[] sgPools = storageServer.getStoragePools();
    				for(StoragePool sg : sgPools) {
    					if(sg.getSize() > maxSize) {
    						maxSize = sg.getSize();
    						continue;
    					}
    				}
	    		}
	    	}catch(StorageConnectionException e) {
	    		LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] {e.getMessage()});
	    	}catch(StoragePoolGetException e) {
	    		//Ignore here
	    	}
	    	return maxSize;
	    }
	    
	    /**
	     * Each valid pool is checked on its own, so one pool short of space throws even if others
	     * have room. Example: a 10 TiB pool with 1.5 TiB free and 0.5 TiB required leaves 1 TiB,
	     * which is 10%. That passes an error threshold of 5% but logs a warning against a 20%
	     * warning threshold.
	     */
	    @Override
	    public void checkStorageQuotasSize(long srcByteSize) {
	    	try {
	    		checkPreferences();
	    		if (!this.enforceTargetFreespace) {
	    			return; 
	    		}
	    		
	    		if(this.storageServer != null) {
	    			StoragePool[] sgPools = storageServer.getStoragePools();
    				for(StoragePool sg : sgPools) {
    					if(sg.isValidSppPool()) {
    						long currFreeSpace = sg.getFreeSpace() - srcByteSize;
    						long size = sg.getSize(); 
    						// The percentage is truncated, so 9.9% counts as 9. A remainder below
    						// zero gives a negative percentage, which is under any non-negative
    						// error threshold.
    						int pctFree = (int)(((double)currFreeSpace/(double)size)*100); 
    						logger.info(String.format("Bytes required: %s on %s Pool %s. Allocated size (incl this VM) after backup %s free %s pct %s", srcByteSize, 
    	      						storageServer.getName(), sg.getId(), size, pctFree, pctFree));
    						if (pctFree < this.freeSpaceErrorPercentage) {
    							throw new StorageQuotaExceeded("Storage Controller " + this.storageServer.getName() + " - Space quota exceeded. Free space " + pctFree + "% < " + this.freeSpaceErrorPercentage + "%");
    						}
    						else if (currFreeSpace < this.freeSpaceErrorGB*1024L*1024L*1024L) {
    							// Checked only when the percentage passed, so the GiB floor can
    							// fail on large pools where the percentage is fine.
    							throw new StorageQuotaExceeded("Storage Controller " + this.storageServer.getName() + " - Space quota exceeded. Free space " + ByteConversionUtil.byteToSize(currFreeSpace, 0) + " < " + this.freeSpaceErrorGB +  ".");
    						} else if (pctFree < this.freespaceWarnPercentage) {
    							LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_FREE_SPACE_WARNING, new Object[] {this.storageServer.getName(), pctFree, this.freespaceWarnPercentage});
    						}
    					}
    				}
	    		}
	    	}catch(StorageConnectionException e) {
	    		LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] {e.getMessage()});
	    	}catch(StoragePoolGetException e) {
	    		//Ignore here
	    	}
	    }
	    
	    /**
	     * Checks every valid pool of every storage server mapped to the destination volumes. A
	     * server that appears in several volumes is checked once per appearance, each time with
	     * the same required size.
	     */
	    @Override
	    public void checkStorageQuotasSize(List<HypervisorVolumeInfo> destinationVolumes, long srcByteSize) {
	    	checkPreferences();
	    	if (!this.enforceTargetFreespace) {
	    		return; 
	    	}

	    	for(HypervisorVolumeInfo volumeInfo: destinationVolumes) {
	    		for (StorageControllerAndVolume controllerVolume: volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
	    			try {
	    				if(controllerVolume.getStorageServer() != null) {
	    					StoragePool[] sgPools = controllerVolume.getStorageServer().getStoragePools();
	    					for(StoragePool sg : sgPools) {
	    						if(sg.isValidSppPool()) {
	    							long currFreeSpace = sg.getFreeSpace() - srcByteSize;
	    							long size = sg.getSize();
	    							int pctFree = 0;
	    							// A negative remainder is clamped to 0% here, which is still
	    							// below any positive error threshold.
	    							if (currFreeSpace < 0) { 
	    								pctFree = 0;
	    							}
	    							else { 
	    								pctFree = (int)(((double)currFreeSpace/(double)size)*100);
	    							}
	    							try {
	    								logger.info(String.format("Bytes required: %s on %s Pool %s. Allocated size (incl this VM) after backup %s. Total pool size %s pct %s", srcByteSize, 
	    										controllerVolume.getStorageServer().getName(), sg.getId(), currFreeSpace, size, pctFree));
	    								if (pctFree < this.freeSpaceErrorPercentage) {
	    									throw new StorageQuotaExceeded("Storage Controller " + controllerVolume.getStorageServer().getName() + ". After backup quota would be exceeded. Free space " + pctFree + "% < " + this.freeSpaceErrorPercentage + "%");
	    								}
	    								else if (currFreeSpace < this.freeSpaceErrorGB*1024L*1024L*1024L) {
	    									throw new StorageQuotaExceeded("Storage Controller " + controllerVolume.getStorageServer().getName() + " - Space quota exceeded. Free space " + ByteConversionUtil.byteToSize(currFreeSpace, 0) + " < " + this.freeSpaceErrorGB +  ".");
	    								} else if (pctFree < this.freespaceWarnPercentage) {
	    									LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_FREE_SPACE_WARNING, new Object[] {controllerVolume.getStorageServer().getName(), pctFree, this.freespaceWarnPercentage});
	    								}
	    							}
	    							catch (StorageQuotaExceeded e) {
	    								// Quota failures always reach the caller. Any other error
	    								// while evaluating a pool is only logged as a warning, and
	    								// checking continues.
	    								throw e;
	    							}
	    							catch (Exception e) {
	    								LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.EXCEPTION_CAUGHT_QUOTA, new Object[] {e.getMessage()});
	    							}
	    						}
	    					}
	    				}
	    			}catch(StorageConnectionException e) {
	    				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, new Object[] {e.getMessage()});
	    			}catch(StoragePoolGetException e) {
	    				//Ignore here
	    			}
	    		}
	    	}
	    }
	    
	    public String getHostId() {
	        return this.hostId;
	    }

	    public void setHostId(String hostId) {
	        this.hostId = hostId;
	    }

	    /**
	     * Reads the "catalogProvider" property from the job session, keeps it in a field and
	     * returns it, possibly null.
	     */
	    public ProtectionCatalogProviderContext getCatalogProtectionProvider(TaskContext taskContext) {
	        this.protectionCatalogProvider = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext()
	                .getProperty("catalogProvider");
	        return this.protectionCatalogProvider;
	    }
	    
	    /* this removes all the characters from the string
	     * which are not alphanumeric
	     * ex. string returned from here will be only numbers and alphabets (0-9 and a-z-A-Z)
	     */
	    public String removeAllNonAlphaNumeric(String str)
	    {		
	    	if (str == null) return null;
	    	
	        // Non-ASCII letters are removed too, so "vm-01_é" becomes "vm01".
	        String newstr=str.replaceAll("[^A-Za-z0-9]", ""); 
	        
	        return newstr;
	    }
	}
