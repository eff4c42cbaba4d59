/*
 * Provides the CIFS/SMB version of a CBT target-volume handler. For each source VM volume it
 * either reuses a destination storage volume found through cbtVolumeMappings or provisions a new
 * one in a storage pool, mounts it as a share, and builds the destination volume info that the
 * backup uses. There are two entry paths: getTargetVolume also grants host addresses client access
 * and mounts the share on the VM's host as a hypervisor volume, while getTargetStorageVolume,
 * locked on the class, only mounts the share and records the storage server's CIFS addresses. Both
 * set sourceVm, sourceVolume, hypervisorClient and hostId before isVolumeAlreadyCreated chooses
 * between the reuse and create branches, and both keep the instance fields sharePath, ipAddress
 * and version in step with the inherited mapping table. The source volume's cbtMappingFailed flag
 * is set before the reuse/create call and cleared only after it returns, so a thrown exception
 * leaves it set.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Registered as a prototype bean, so each lookup gets its own handler with its own sharePath,
 * ipAddress, version and inherited per-VM fields. Instances do not share these fields; only the
 * class-level lock in getTargetStorageVolume serializes work across instances.
 */
@Component("cbtTargetDatastoreHandlerCifs")
@Scope("prototype")
public class CbtTargetVolumeHandlerCifs extends CbtTargetVolumeHandlerBase {

	@SuppressWarnings("unused")
    @Autowired
    private EnumMessageSource messageSource;
	
	/**
	 * Share path of the destination volume. It starts as "/vol/<volume name>" and is replaced by
	 * the path the mounter reports. It is then passed to the hypervisor mount or copied into the
	 * returned destination info.
	 */
	private String sharePath;
	
	/**
	 * Assigned only in mountHypervisorVolumeUsingAllAddrs, which sets it to each CIFS interface
	 * address as that address is tried. After a successful mount it holds the address that worked,
	 * and getTargetStorageVolume copies it into its result.
	 */
	private String ipAddress;
	
	/**
	 * Version reported by the mounter's getNfsVersion. mountHypervisorVolume passes it to the host
	 * to choose the volume type string, and StorageVolumeInfo records it as the share version.
	 */
	private Integer version;
	
	private static final Logger logger = LoggerFactory.getLogger(CbtTargetVolumeHandlerCifs.class);
	
	/**
	 * Used only by existsInCatalog, which opens the "recovery" catalog through it.
	 */
	@Autowired
	private CatalogFactory catalogFactory;
	
    /**
     * Supplies the recovery-catalog volume lookup and the check of storage registration per site
     * that isVolumeAlreadyCreated uses.
     */
    @Autowired
    protected CommonProtectionUtils commonProtectionUtil;
	
    @Autowired
    private HypervisorProviderUtils utils;
    
    /**
     * Value comes from the Spring property; initialize replaces it when the preference service
     * returns a non-null Boolean.
     */
    @Autowired
    @Value("${protection.protectionprovider.enforcetargetfreespace}")
    private boolean enforceTargetFreeSpace;

    /**
     * When true, getHostIPAddresses also adds every cluster host's addresses, so CIFS access is
     * granted to all hosts in the VM's cluster and not only its current host. initialize may
     * override the property value.
     */
    @Autowired
    @Value("${protection.protectionprovider.mountvadptargetdatastoreonallhosts}")
    private boolean mountTargetDatastoreOnAllHosts;    
    
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;
    
    @Autowired
	private JobHypervisorClientLoader jobHypervisorClientLoader;
	

    @Override
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs once after injection. Each preference overrides its property only when it returns a
	 * non-null value, and a missing value keeps the property. Any exception, such as a failed
	 * Boolean cast or an unavailable service, is swallowed. Both lookups share one try block, so a
	 * failure on the first leaves the second property at its Spring value as well.
	 */
	@PostConstruct
    private void initialize(){
  	 
    	try {
        	
        	// Override property values with values from Preference Service.
        	Boolean valueBoolean;
  
	        	valueBoolean = (Boolean) (preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.enforcetargetfreespace");
	            if (valueBoolean != null) {	            	
	            	this.enforceTargetFreeSpace = valueBoolean;
	            }
	        	
	        	valueBoolean = (Boolean) (preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.mountvadptargetdatastoreonallhosts");
	            if (valueBoolean != null) {
	            	this.mountTargetDatastoreOnAllHosts = valueBoolean;
	            }
	            	
    	} catch (Exception e) {
    		
    		// Supress exception. 
    	}
    }

    /**
     * Retrieve the IP address(es) for the Hypervisor Host(s) on which the Virtual Machine(s) Volume(s)
     * should be mounted.
     * <br>If "pref.protection.protectionprovider.mountvadptargetdatastoreonallhosts" preference is true, retrieve IP Addresses for ALL Hosts in the Hardware Cluster for the source Virtual Machine.
     * <br>Otherwise, just get the host's IP addresses.
     * 
     * @param {string} hostId - The ID of the Hypervisor Host.
     * 
     * @return {Collection<String>} - The collection of IP Address(es) for each of the Hypervisor Host(s) to have the Volume mounted on. 
     */
    private Collection<String> getHostIPAddresses(String hostId) {
    	
    	// The host's own addresses come first. When cluster-wide mounting is on, the addresses of
    	// every cluster host are appended to this same collection and repeats are not removed, so
    	// an address can be granted access more than once.
    	Collection<String> hostIpAddresses = hypervisorClient.getServer().getHost(hostId).getIpAddresses();    	
    	
    	if (mountTargetDatastoreOnAllHosts) {
    		logger.info(LogUtil.getMessage(null, LogMessages.ADDING_IPS_CLUSTER_IP_ARRAY));
    		
    		HypervisorCluster hypervisorCluster = hypervisorClient.getServer().getHost(hostId).getCluster();
    		// With no cluster reported for the host, only the host's own addresses are returned,
    		// even when cluster-wide mounting is enabled.
    		if (hypervisorCluster != null) {
	    		for(HypervisorHost host : hypervisorCluster.getHosts()) {
	 			  hostIpAddresses.addAll(host.getIpAddresses());
	 		    }
    		}
    	}
    	
    	return hostIpAddresses;
    }
    
    
      
	/**
	 * The steps run in this order: destination info, storage session, quota, pool, provisioning
	 * (which sets dstVolume and targetHypervisorVolumeName), client access, storage mount,
	 * mapping, hypervisor mount. Any exception is logged and rethrown as XSBException.
	 */
	@Override
	public HypervisorVmInfo.HypervisorVolumeInfo createDestinationStorageAndHypervisorVolume(HypervisorVirtualMachine vm,
			HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo,
			Long groupSize  ) {
		try {
		   	// Passes null as the existing mapping, unlike the reuse path, which passes
		   	// vadpDestinationVolume. The source volume's size and the group size go along with it.
		   	getDestinationInformation(vm, null, sourceVolumeInfo.getHypervisorVolume().getSize(), groupSize);
			createStorageSession();
			checkStorageQuotasSize(0L);
			getTargetStoragePoolInfo();
			// Sets dstVolume and targetHypervisorVolumeName. Both are dereferenced right after, so
			// provisioning must come before the share path and the mounter.
			autoProvisionStorage(sourceVolumeInfo, vm);
			// Provisional value. It is replaced below by the path the mounter reports after
			// mount().
			sharePath = "/vol/" + dstVolume.getName();
			 
			 logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", hypervisorClient.getServer().getConnectionHost(),hostId));
			 // This path asks for a "cifs" mounter, while createDestinationStorage and
			 // createFromExistingStorageVolume ask for "smb".
			 StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "cifs");

	        // Each address gets read/write/root access before mount() is called. An empty
	        // collection is only logged and the mount still goes ahead.
	        Collection<String> hostIpAddresses = getHostIPAddresses(hostId);
			if (!hostIpAddresses.isEmpty()) {
				for (String address : hostIpAddresses) {
					
					logger.info(String.format("Adding read/write/root access for IP address: %s for volume %s for hostId %s", address, dstVolume.getName(), hostId));
					mounter.addCifsClientAccess(address, StorageVolumeMounter.CifsAccess.READ_WRITE_ROOT);
				}
			} else {				
		       logger.info(String.format("No IP addresses found for host: %s", hostId));
			}
			 
			mounter.mount();
			sharePath = mounter.getMountedPath();
			logger.info(String.format("sharePath: %s", sharePath));
						
			logger.info("Setting up Hypervisor destination volumes info (createDestinationStorageAndHypervisorVolume)");
			// setCbtVolume prepares vadpDestinationVolume, which is stored next. A grouped VM
			// stores it under the group id so other VMs of the group find the same destination; an
			// ungrouped VM stores it under its source volume key.
			setCbtVolume();
            if(sourceVm.getVmGroupId() != null) {
                logger.info("Setting Vm " + sourceVm.getName() +  " on cbt volume mapping using grouping");
                cbtVolumeMappings.put(sourceVm.getVmGroupId(), vadpDestinationVolume);
            }
            else {
                logger.info("Setting Vm " + sourceVm.getName() + " cbt volume mapping using");
                cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
            }
            
			// The interfaces are read once and reused: logged here, then tried in array order for
			// the hypervisor mount.
			StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
			for (StorageNetInterface netInterface : interfaces) {
				logger.info(LogUtil.getMessage(null, LogMessages.NETINTERFACE, netInterface.getIpAddress(), netInterface.isCifs()));
			}
			HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = null;
			
			// Tries each CIFS-capable interface until one mount succeeds. If none does, it throws
			// XSBException, which the catch below wraps again.
			HypervisorVolume destHypervisorVolume = mountHypervisorVolumeUsingAllAddrs(
					targetHypervisorVolumeName, interfaces, sharePath);
			vadpDestinationVolume.setHypervisorDstVolumePk(destHypervisorVolume.getKey());
			destVolumeInfo = getDestinationStorageMapInfo(destHypervisorVolume);			
			// siteChanged is set by isVolumeAlreadyCreated when an old mapping was dropped because
			// the node, controller, site or volume no longer matched. In that case the new
			// destination is marked forceBase.
			if (siteChanged) {
				destVolumeInfo.setForceBase(true);					
			}
			return destVolumeInfo;
		}
		catch(Exception e) {
			// Every failure, including an XSBException from the inner steps, is logged to the job
			// and wrapped in a new XSBException that keeps the original as its cause.
			LogUtil.jobLogError(logger, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2, e.getLocalizedMessage());
			throw new XSBException(e.getLocalizedMessage(), e);
		}
	}

	
	/**
	 * Reuses an existing mapping, keyed by group id when the VM is grouped and by source volume
	 * key otherwise. If the hypervisor already has the volume it is only looked up, not remounted.
	 * Storage connection, mount and interface errors are logged and rethrown as XSBException;
	 * other exceptions propagate.
	 */
	@Override
	public HypervisorVmInfo.HypervisorVolumeInfo createHypervisorVolumeFromExistingStorageVolume(HypervisorVirtualMachine vm, HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo, Long groupSize) { 
        
		try {		
			try {
			// The key is chosen the same way as in isVolumeAlreadyCreated: group id for a grouped
			// VM, otherwise the source volume key. A miss throws XSBException, which passes
			// through the narrower catch below unchanged.
			vadpDestinationVolume = cbtVolumeMappings.get(sourceVm.getVmGroupId() != null ? sourceVm.getVmGroupId() : sourceVolume.getHypervisorVolume().getKey());
			logger.info("Hypervisor destination volume for vm " + vm.getName() + " is " + vadpDestinationVolume);
			if (vadpDestinationVolume == null) {
				throw new XSBException(LogUtil.getMessage(null, LogMessages.MAPPING_FOUND));
			}
			boolean isAutogrow = false;
			getDestinationInformation(vm, vadpDestinationVolume, sourceVolumeInfo.getHypervisorVolume().getSize(), groupSize);
			targetHypervisorVolumeName = vadpDestinationVolume.getHypervisorVolumeName();
			HypervisorVolume destHypervisorVolume = null;
			// Looked up before the storage steps. A hypervisor volume that is already present
			// skips the resize, access, mount and remap below and goes straight to building the
			// map info.
			destHypervisorVolume = getHypervisorVolumeByKeyIfExists(vadpDestinationVolume);
			checkStorageQuotasSize(0L);
			createStorageSession();
			// Loads dstVolume from the recorded storage primary key. Every later step dereferences
			// dstVolume.
			getTargetVolume(vadpDestinationVolume.getStorageVolumePrimaryKey());
			HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = null;
			if (destHypervisorVolume != null) {			
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.TARGET_VOLUME_ALREADY_USING_TARGET.toString(), new Object[]{vadpDestinationVolume.getHypervisorVolumeName()});
			} else {			
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_HYPERVISOR_VOLUME_STORAGE_VOLUME.toString(), new Object[]{targetHypervisorVolumeName, dstVolume.getName()});
				// The resize check runs only when the hypervisor volume has to be mounted again.
				isAutogrow = checkAndResizeDestinationVolume();
				sharePath = "/vol/" + dstVolume.getName();
				try{
					logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", hypervisorClient.getServer().getConnectionHost(), hostId));
					try {
						// Existing client access entries are removed first, so the addresses
						// granted below form the whole access list. A failure here is only logged
						// as a warning and the method continues.
						dstVolume.removeClientAcess();
					} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_REMOVE_CLIENT_ACCESS_VOLUME,  dstVolume.getName());
					}
					
					StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "cifs");
	
			        Collection<String> hostIpAddresses = getHostIPAddresses(hostId);
					if (!hostIpAddresses.isEmpty()) {
						for (String address : hostIpAddresses) {
							
							logger.info(String.format("Adding read/write/root access for IP address: %s for volume %s for hostId: %s", address, dstVolume.getName(), hostId));
							mounter.addCifsClientAccess(address, StorageVolumeMounter.CifsAccess.READ_WRITE_ROOT);
						}
					} else {				
						logger.info(String.format("No IP addresses found for host: %s", hostId));
					}

					// Unlike the create path, an existing mount is reused. The mounter's path is
					// read first, and mount() runs only when that path is null or empty.
					sharePath = mounter.getMountedPath();
					version = mounter.getNfsVersion();
					logger.info("Trying to mount share path " + sharePath);
	
					if (sharePath == null || sharePath.isEmpty()) {
						mounter.mount();
						sharePath = mounter.getMountedPath();
						logger.info(String.format("sharePath: %s", sharePath));						
					}else {
						logger.info(String.format("Existing share path found: %s", sharePath));
					}
					
				}catch(Exception e) {
					// Any failure while granting access or mounting falls back to mounting the
					// volume directly at "/vol/<volume name>". The path that call returns becomes
					// sharePath.
					logger.info(String.format("Got exception, tring to mount from destVolume (netapp) - Exception: %s", e));
					sharePath = dstVolume.mount("/vol/" + dstVolume.getName());
				}
				
				setCbtVolume();       
	            // Stored under the source volume key even for a grouped VM. Any group-id entry
	            // that led here stays as it was.
	            cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
	
				StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
				for (StorageNetInterface netInterface : interfaces) {
					logger.info(LogUtil.getMessage(null, LogMessages.NETINTERFACE, netInterface.getIpAddress(), netInterface.isCifs()));
				}
				destHypervisorVolume = mountHypervisorVolumeUsingAllAddrs(targetHypervisorVolumeName, interfaces, sharePath);
				 
				       
				// The mounted volume is read again by key from the hypervisor's volume list, and
				// that entry's key is stored as the destination primary key.
				logger.info(String.format("Getting destination volume :::" +  destHypervisorVolume.getKey() + " for vm " + vm.getName()));
				destHypervisorVolume = getDestinationVolume(destHypervisorVolume.getKey());
				vadpDestinationVolume.setHypervisorDstVolumePk(destHypervisorVolume.getKey());				
			}
			destVolumeInfo = getDestinationStorageMapInfo(destHypervisorVolume);
	        
			return destVolumeInfo;
			}
			catch (StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException e) {
				logger.error(LogUtil.getMessage(null, LogMessages.STORAGE_EXCEPTION, e.getMessage()));
				throw new XSBException(e.getMessage());
			}
		}
		finally {
			
		}
    }
    
	/**
	 * Tries the hypervisor mount once per CIFS interface, in array order, and stops at the first
	 * success. Interfaces without CIFS are skipped, so an array with none ends in the final
	 * XSBException. Failure messages are logged only when every attempt fails; they are dropped
	 * when a later attempt succeeds. Example: interfaces A (not CIFS), B (CIFS, fails) and C
	 * (CIFS, succeeds) leave ipAddress as C's address and return C's volume, and B's message is
	 * never logged.
	 */
	private HypervisorVolume mountHypervisorVolumeUsingAllAddrs (String destDSName, StorageNetInterface[] remoteAddrs, String remotePath) {
		
		HypervisorVolume hypervisorVolume = null;
		List <String> errorMessages = new ArrayList<String>();
		
		for (StorageNetInterface remoteAddr : remoteAddrs) {
			if (!remoteAddr.isCifs())
					continue;
			
			try {
				ipAddress = remoteAddr.getIpAddress();
				hypervisorVolume = mountHypervisorVolume(hostId, destDSName, ipAddress, remotePath);				
				break;
			}
			catch (Exception e) {
				
				String message = e.getMessage();
				// A null or empty exception message is replaced with a generic hint, so the
				// collected line still says where to look.
				if (message == null || message.length() == 0) {
					message = "Please check hypervisor logs for details";
				}
				
				// A failure whose message contains this fault text also gets a job-level error
				// naming the host. The loop still goes on to the next interface.
				String[] messages = {"VI SDK invoke exception:com.vmware.vim25.PlatformConfigFault"};
				boolean matched = false;
				
				for(String msg: messages) {
					if (e.getMessage() != null && e.getMessage().contains(msg)) {
						matched = true;
						break;
					}
				}
								
				errorMessages.add("Failed to mount volume: " + destDSName + " from backup storage controller: " + remoteAddr.getIpAddress() + " to host " + sourceVm.getHostName() + ". " + message);
				
				if (matched) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.PLEASE_CHECK_HYPERVISOR_HOST_DETAILS, sourceVm.getHostName());
				}
			}
		}
		
		// Reached with a null volume only when no attempt succeeded. The source volume's last
		// error message is extended so the failure shows on that volume as well as in the thrown
		// exception.
		if (hypervisorVolume == null) {
			
			sourceVolume.appendToLastErrorMessage("Failed to mount destination volume for VADP backup");					
		
			for(String message : errorMessages) {
				logger.error(message);
			}
			
			throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_MOUNT_VOLUME_HYPERVISOR_HOST, sourceVm.getHostName()));
		}
		
		
		return hypervisorVolume;
	}

	/**
	 * Looks up the host by key on each call and lets it turn version into the volume type string,
	 * then mounts remotePath from remoteAddr under destDSName. Exceptions reach the per-interface
	 * catch of the caller.
	 */
	private HypervisorVolume mountHypervisorVolume(String hostKey, String destDSName, String remoteAddr, String remotePath) {
		
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MOUNTING_TARGET_VOLUME_HOST.toString(), destDSName, sourceVm.getHostName());
	    

	    HypervisorHost host = hypervisorClient.getServer().getHost(hostKey);

	    String type = host.getTypeFromVersion(version);

	    HypervisorVolume volume = host.mountVolume(remoteAddr, remotePath, type, destDSName);

	    return volume;

	  }
	  
	/* Not implemented for this handler; only logs an error. */
	void printTargetAggrInfo() {
		
		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.PRINTTARGETAGGRINFO_IMPLEMENTED.toString());
	}

	@Override
	public Map<String, Object> getDestinationTarget() {
		
		return destinationTarget;
	}

	@Override
	public List<Object> getDestinationResource() {

		return destinationResource;
	}

	/**
	 * Returns null for every subpolicy subtype; this handler reports no type string.
	 */
	@Override
	public String getTargetVolumeHandlerType(String subPolicySubType) {		
		return null;
	}
	

	/**
	 * Entry point that also mounts a hypervisor volume. It records the VM and volume, loads the
	 * job's hypervisor client, and returns early when the source volume already carries a
	 * destination. Unlike getTargetStorageVolume it neither calls init() nor takes the class lock,
	 * so the mapping table and pool state are whatever this instance already holds.
	 */
	@Override
	public HypervisorVmInfo.HypervisorVolumeInfo getTargetVolume(HypervisorVmInfo sourceVm,HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo) {
		 this.sourceVm = sourceVm;
		 sourceVolume = sourceVolumeInfo;
		//Get Hypervisor Client
		 hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, sourceVm.getHypervisorInfo(), taskContext);
         HypervisorVirtualMachine vm = sourceVm.getHypervisorVM();
		 HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo =  sourceVolumeInfo.getDestinationHypervisorVolume();
		if (destVolumeInfo != null) {
			return destVolumeInfo;
		}
		 // hostId must be set before the reuse or create step, which uses it for client access,
		 // for the log lines and for the hypervisor mount.
		 hostId = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid()).getHost().getKey();
		// A flag still set from an earlier call means that call threw before clearing it. Here
		// that is only logged, and the attempt is made again.
		if (sourceVolumeInfo.isCbtMappingFailed()) {
            logger.error(LogUtil.getMessage(null, LogMessages.DESTINATION_VOLUME_CREATION_FAILED));
        }
        sourceVolumeInfo.setCbtMappingFailed(true);
		if (isVolumeAlreadyCreated()) {
			destVolumeInfo =  createHypervisorVolumeFromExistingStorageVolume(vm, sourceVolumeInfo, sourceVm.getVmGroupSize());
		}else {
			 destVolumeInfo=  createDestinationStorageAndHypervisorVolume(vm, sourceVolumeInfo, sourceVm.getVmGroupSize());
		}
        sourceVolumeInfo.setCbtMappingFailed(false);
        // Tags the result as CIFS and records the VM's host both as the owning host and as a host
        // the volume is mounted on.
        destVolumeInfo.setStorageProvider((HypervisorVADPBackupInfo.StorageProviderType.CIFS));
        destVolumeInfo.setHostMor(hostId);
        destVolumeInfo.addToMountedHostMors(hostId);		
		return destVolumeInfo;
	}

	@Override
	HypervisorVADPBackupInfo.StorageProviderType getStorageProvider(String vendor) {		
		return HypervisorVADPBackupInfo.StorageProviderType.CIFS;
	}
	
	/**
	 * Creates the volume in the pool that autoProvisionStorage picked, sized by
	 * getTargetVolumeSize for the current sourceVolume field, so dstSGPool and sourceVolume must
	 * be set first. The three storage exception types are wrapped in XSBException with the
	 * localized message.
	 */
	@Override
	public StorageVolume createTargetVolume(String dstVolName) {
		try {
			logger.info(LogUtil.getMessage(null, LogMessages.CREATING_TARGET_VOLUME, dstVolName));
			long size = getTargetVolumeSize(sourceVolume);
			StorageVolume volume = storageServer.createVolume(dstVolName, size, new String[] {dstSGPool.getId()});
			return volume;		
		} catch (StorageConnectionException | StorageVolumeCreateException | StoragePoolGetException e) {
			throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_CREATE, e.getLocalizedMessage()));
		}		
	}
	
	/**
	 * Builds a storage volume name as prefix part, group or unique-id part, a random number, and
	 * then the source volume name (ungrouped only) and the VM name (storage type "sp" only), cut
	 * to 128 characters. Example: prefix "daily", group id 7, random 5, non-"sp" storage gives
	 * "daily__group7_5_". With no prefix, an ungrouped volume "C:\", unique id u and random 42,
	 * the name is "_spp_u_42_C".
	 */
	private String getTargetStorageVolumeName(HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo, String vmName) {
		
		StringBuilder sb = new StringBuilder();
		String prefix = (vmCopyVolumePrefix == null) ? "": vmCopyVolumePrefix;
		Random random = new Random();
		// nextInt(100) yields 0 to 99, so two names built from the same inputs can still collide.
		int randomInt = random.nextInt(100);
		
		// A null prefix becomes "_spp_"; a set prefix is followed by two underscores with nothing
		// between them.
		if (vmCopyVolumePrefix == null) {
			sb.append(prefix).append("_").append("spp").append("_");
		}else {
			sb.append(prefix).append("_").append("").append("_");
		}
		 
		String targetVolumeUniqueId = null;
		String sourceVolumeName = null;
		if (sourceVm.getVmGroupId() != null) {
			sb.append("group" + sourceVm.getVmGroupId()).append("_");
		}
		else {
			targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(storageServer.getStorageType()));
	
			// Backslashes and colons are stripped from the source volume name, so "C:\" becomes
			// "C".
			sourceVolumeName = sourceVolumeInfo.getVolumeName().replace("\\", "").replace(":", "");
		}
		if(targetVolumeUniqueId != null) {
			sb.append(targetVolumeUniqueId).append("_");
		}
		sb.append(Integer.toString(randomInt)).append("_");
		if (sourceVolumeName != null) {
			sb.append(sourceVolumeName);
		}
		// For storage of type "sp" the VM name is appended with all non-alphanumeric characters
		// removed, straight after the previous part and with no separator.
		if (storageServer != null && storageServer.getStorageType().equalsIgnoreCase("sp")) {
			String formattedVmName = removeAllNonAlphaNumeric(vmName);
			logger.info("SP server Vm Name" + vmName + " for Volume" + "formatted Vm Name" + formattedVmName);
			sb.append(formattedVmName);
		}
		
		String fullName = sb.toString();
		// Names longer than 128 characters lose their tail, which cuts the volume or VM name
		// first.
		return fullName.substring(0, Math.min(fullName.length(), 128));
	}

	/**
	 * Scans every hypervisor volume for a key match, ignoring case. An inaccessible match returns
	 * null at once, and no match throws XSBException. When several volumes match, the last
	 * accessible one is returned, unless an inaccessible one is reached first.
	 */
	@Override
	protected HypervisorVolume getDestinationVolume(String volumeKey) {
		
		HypervisorVolume hypervisorVolume = null;

		Collection<HypervisorVolume> volumes = hypervisorClient.getServer().getVolumes();
		for (HypervisorVolume volume: volumes) {
			
			logger.info(String.format("Comparing hypervisor volume %s to %s", volume.getKey(), volumeKey));

			if (volume.getKey().equalsIgnoreCase(volumeKey)) {
				// If found but not accessible, return null.
				if (!volume.isAccessible()) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VOLUME_ALREADY_EXISTS_INACCESSIBLE_TRYING_MAKE_ACCESSIBLE, volume.getName());					
					return null;
				}

				hypervisorVolume = volume;
			}
		}

		if (hypervisorVolume == null) {
			
			throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_FOUND, volumeKey));
		}
		
		
		return hypervisorVolume;
	}
	
	/**
	 * Builds "sppb_" + datastore unique id + "_" + the first 22 characters of the source volume
	 * name, cut to 32 characters. With a 4-character id, 5 + 4 + 1 + 22 = 32, so nothing is lost.
	 * With a 6-character id the total is 34, and the last two characters of the volume name are
	 * dropped.
	 */
	private String getTargetHypervisorVolumeName(HypervisorVmInfo.HypervisorVolumeInfo sourceVolume) {
		
		StringBuilder sb = new StringBuilder();		
		String souceVolumeName = sourceVolume.getVolumeName();
		if (souceVolumeName.length() > 22) {
			souceVolumeName = souceVolumeName.substring(0, 22);
		}
		
		sb.append("sppb_");
		String targetHypervisorVolumeNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(storageServer.getStorageType()));
		sb.append(targetHypervisorVolumeNameUniqueId);
		sb.append("_");
		sb.append(souceVolumeName);

		String fullName = sb.toString();
		return fullName.substring(0, Math.min(fullName.length(), 32));
	}
	
	
	/**
	 * Names the storage volume, picks a pool if none is set, creates the volume and names the
	 * hypervisor volume, setting dstVolume and targetHypervisorVolumeName. Both names come from
	 * the sourceVolume field rather than the sourceVolumeInfo parameter, so that field must
	 * already point at the volume being provisioned. The parameter is only flagged as having a
	 * newly created destination volume.
	 */
	@Override
	void autoProvisionStorage(HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo, HypervisorVirtualMachine vm) {
		
		String dstVolName = getTargetStorageVolumeName(sourceVolume, vm.getName());
		
        if (dstSGPool == null) {
			    		
    		try {    			
    			// Storage errors while picking a pool are only logged. The null check below then
    			// reports the failure as AggregateFreeSpaceError, with the source volume's target
    			// size in the message.
    			autoPickTargetSGPool();
    		} catch (StorageConnectionException | StoragePoolGetException e) {
    			
    			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_AUTO_PICK_TARGET_STORAGE_POOL);
    		}
    		
	    	if (dstSGPool == null) {	    		
	    		
	    		// Unable to automatically pick a Resource Pool.
	    		// Need to get Source Volume Size to display an meaningful error.	    		
	    		long srcVolumeSize = getTargetVolumeSize(sourceVolume);
				
	    		String msg = "No resouce pools found with enough free space of " + srcVolumeSize;	        	
	        	throw new AggregateFreeSpaceError(msg);
	    	}
		}
		
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_TARGET_VOLUME_BACKUPS_CONTROLLER.toString(), dstVolName, storageServer.getName());
		dstVolume = createTargetVolume(dstVolName);
		// Set only after createTargetVolume returns, so a failed creation never marks the source
		// volume as having a new destination.
		sourceVolumeInfo.sethasNewlyCreatedDestVolume(true);

		targetHypervisorVolumeName = getTargetHypervisorVolumeName(sourceVolume);
       	
	}
	
	@Override
	void init() {
		isSingleTarget = false;
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId,subPolicyName,policyId);
		dstVolume = null;
		dstSGPool = null;
		if(cbtVolumes.isEmpty()) {
			isSingleTarget = true;
		}
		 for (HypervisorVADPBackupInfo.HypervisorVolumeDestination   ds : cbtVolumes) {
				if(ds.getVmGroupId() != null) {
					cbtVolumeMappings.put(ds.getVmGroupId(), ds);
				}
				else {
					cbtVolumeMappings.put(ds.getHypervisorSrcVolumePk(),ds);	
				}
			}
	}
	
	
	/**
	 * Queries the recovery catalog for a storage volume with this primary key and flags 0, base
	 * records only, up to 32768 rows. It returns true when at least one row comes back.
	 * isVolumeAlreadyCreated calls it when the volume is missing from storage.
	 */
	public boolean existsInCatalog(String volumePk) {
		
		logger.info("Checking if volume " + volumePk + " is in catalog");
    	DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("recovery", null).connect(null);
    	List<StorageCatalogVolume> volumeDTOs;
        List<ApiFilterUtils.FilterSpec> filterSpecs = null; 
		filterSpecs = ApiFilterUtils.getFilterSpec("pk" , "=", volumePk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "flags" , "=", 0);
        String jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);
        
        volumeDTOs = catalogprovider.query(new StorageCatalogVolume(), jsonFilterData ,null , 0,
				32768, FilterCriteria.CollectionCriteria.BASEONLY.toString());		

		if (volumeDTOs != null && !volumeDTOs.isEmpty()) {
			
			return true;
		}

		return false;
	}

	@Override
	boolean isVolumeAlreadyCreated() {
        String key = null;
        if(sourceVm.getVmGroupId() != null) {
            key = sourceVm.getVmGroupId();
        }
        else {
            key = sourceVolume.getHypervisorVolume().getKey();
        }
        logger.info("Checking for volume in CbtVolumeMapping " + key);
        HypervisorVADPBackupInfo.HypervisorVolumeDestination  ds = cbtVolumeMappings.get(key);
        // Applies only to an ungrouped VM with no mapping. Each mapping key is looked up in the
        // recovery catalog, null results are dropped, and the DTO with the highest session id
        // wins. Example: keys k1 and k2 resolve to DTOs with session ids 10 and 12, so the
        // session-12 DTO is used. If its primary key has a mapping, that mapping is copied under
        // this volume's key. Catalog errors are only logged.
        if(ds == null && sourceVm.getVmGroupId() == null) {
            logger.info("For vm " + sourceVm.getName() + " Ds is null and group is " + sourceVm.getVmGroupId() + " now getting from recovery Hyper vol catalog");
            HypervisorVolumeDTO hypVolDto = null;
            try {
               hypVolDto = cbtVolumeMappings.entrySet().stream().filter(k -> k.getKey() != null).map(k -> commonProtectionUtil.getHypervisorVolumeFromRecoveryCatalog(k.getKey(), taskContext, getCatalogProtectionProvider(taskContext))).filter(k -> k != null).max(Comparator.comparing(DTOProviderBase::getSessionId)).orElse(null);
            }catch(Exception e) {
                logger.info("Getting recovery hy volume from rec catalog " + e);
            }
            if(hypVolDto != null) {
                logger.info("Adding cbtVol mapping with latest from rec catalog " + hypVolDto.getPrimaryKey());
                ds = cbtVolumeMappings.get(hypVolDto.getPrimaryKey());
                if(ds != null) {
                    cbtVolumeMappings.put(key, ds);
                }
            }
         }
        if (ds != null) {
            logger.info("Found mapping. Target: "+ ds.getStorageVolumeName());
        }else{
            logger.info("No mapping found. Mapping table:");
            for (Map.Entry<String, HypervisorVADPBackupInfo.HypervisorVolumeDestination > mapping : cbtVolumeMappings.entrySet()) {
                logger.info("Existing mapping, key: " + mapping.getKey() + "-> " + mapping.getValue().getStorageVolumeName());
            }
            if(sourceVm.getVmGroupId() != null) {
                if(sourceVm.isIncrementalMetadata()) {
                    logger.info("Unable to find target storage volume to perform incremental backup for VM " + sourceVm.getName());
                }
            }
        }
        
        // The site checks below run only when the destination resource type is "site" and a
        // mapping was found. Otherwise the result is simply whether a mapping exists.
        String resourceType = jobHelper.getResourceType(destinationTarget);
        String resourceHref = jobHelper.getHref(destinationTarget);
        String resourceId = jobHelper.getResourceId(destinationTarget);
        if (resourceType.equalsIgnoreCase("site") &&  null != ds) {
        	
        	
            // A mapping made on another node href is removed from the table and siteChanged is
            // set. The caller then provisions a new volume and marks it forceBase.
            if (!ds.getNodeHref().equalsIgnoreCase(resourceHref)) {
            	
            	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PREVIOUS_BACKUP_FOUND_DIFFERENT_REBASING_BACKUP_NEW_SITE);     		
            	siteChanged = true;
                cbtVolumeMappings.remove(key); /* Remove mapping from table, new one will be created. */
                return false;
            }
        	   	
            // The recorded storage server could not be resolved. The storage session is opened
            // lazily and the site registration decides: unregistered storage means rebasing on new
            // storage, while registered but unreachable storage is an error.
            StorageServer storageServer = getStorageServer(ds.getStorageId());
            if (storageServer == null) {
            	
                logger.info("Checking if storage " + ds.getStorageId() + " is registered for site " + resourceId);
                if (session == null) {
                	session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
                }

                List<Storage> storages = session.getStorages();
                boolean isStorageRegistered = commonProtectionUtil.isStorageRegisteredForSite(taskContext, ds.getStorageId(),
                            resourceId, storages);
                if (!isStorageRegistered) {
                	
                    // We were once bound to a cataloged controller; however, that cataloged controller is no longer available
                	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_LONGER_REBASING_BACKUP_NEW_CONTROLLER);                	
                    siteChanged = true;
                    return false;
                }
                else {
                    // The storage is registered to the site but inaccessible.
                	
                	throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_UNABLE_ACCESS_STORAGE_SERVER));                	
                }
            }
            
            // The storage server's site must match the destination resource id; if it does not,
            // the backup is rebased.
            if (!jobHelper.getResourceId(destinationTarget).equalsIgnoreCase(storageServer.getSiteId())) {
            	// The catalogged storage is registered in a site that is different from the dest catalog controller.
            	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_SITE_REBASING_BACKUP_NEW_SITE);             	
                siteChanged = true;
                return false;
            }
            
            // The recorded volume key must still resolve on the server. If it is not found,
            // siteChanged is set only when the catalog also lacks the volume, and either way false
            // leads to a new volume. Connection or get errors throw instead, with a message that
            // depends on whether a key was recorded.
            try {
                storageServer.getVolume(ds.getStorageVolumePrimaryKey(), null);
            }catch (StorageVolumeNotFoundException e1) {
            	
                boolean exists =  existsInCatalog(ds.getStorageVolumePrimaryKey());
                if(!exists) {
                    siteChanged = true;
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_SITE_REBASING_NO_VOLUME,  ds.getStorageVolumePrimaryKey());                	
                	
                	return false;
                }else {
                	return false;
                }
            }catch (StorageConnectionException | StorageVolumeGetException e) {
            	
                if(ds.getStorageVolumePrimaryKey() != null && !ds.getStorageVolumePrimaryKey().isEmpty()) {
                	
                	throw new XSBException(LogUtil.getMessage(null,LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_INACCESSIBLE,  ds.getStorageVolumePrimaryKey(), storageServer.getName(), e.getClass().getSimpleName()));
                }else {
                	
                	throw new XSBException(LogUtil.getMessage(null, LogMessages.STORAGE_CONTROLLER_SITE_NO_VOLUMEPK));                	
                }
            }
        }
        if (null != ds)
            return true;
        return false;

	}
	

	@Override
	public HypervisorVmInfo.HypervisorVolumeInfo getTargetStorageVolume(HypervisorVmInfo sourceVm, HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo) {
		 synchronized (CbtTargetVolumeHandlerCifs.class) {                 
             logger.info(String.format("Handler hashcode %s - getting target storage for VM: %s", hashCode(), sourceVm.getName()));
		           this.sourceVm= sourceVm;
		           sourceVolume = sourceVolumeInfo;
		           //Get Hypervisor Client
				   hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, sourceVm.getHypervisorInfo(), taskContext);
		           HypervisorVirtualMachine vm = sourceVm.getHypervisorVM();
		           init();
		           HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = null;
		           
		         //if volume already exists return it and do not do anything else.
		           if(sourceVm.getVmGroupId() != null) {
		        	   	logger.info("Getting volume based on groupId ::: " + sourceVm.getVmGroupId());

		        	   	// A grouped VM looks up the destination recorded for its group id. A hit
		        	   	// adds this VM's host key to the mounted hosts and returns the shared
		        	   	// destination without any storage work.
		        	   	destVolumeInfo = sourceVolumeInfo.getDestinationHypervisorVolumeMap(sourceVm.getVmGroupId());
		           	}
		           else {
		        	   destVolumeInfo =  sourceVolumeInfo.getDestinationHypervisorVolume();
		           	}
		           	
				   	if (destVolumeInfo != null) {
					   	destVolumeInfo.addToMountedHostMors(sourceVm.getHostkey());
					   	logger.info(String.format("Destination volume already exists. Added additional host %s", sourceVm.getHostkey()));
					   	return destVolumeInfo;
				   	}

		           //Get Host of the VM
		           hostId = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid()).getHost().getKey();
					
		           //Check if Destination Storage Volume already exists. If yes, reuse it, otherwise, create new one.
		           sourceVolumeInfo.setCbtMappingFailed(true); /* Set On-Going this is one time operation */
					
		           try {
		        	   // The reuse or create path sets sharePath. The result then gets provider
		        	   // CIFS, the host, that sharePath and the current ipAddress field.
		        	   if (isVolumeAlreadyCreated()) {
		        		   destVolumeInfo = createFromExistingStorageVolume(vm, sourceVolumeInfo, sourceVm.getVmGroupSize());        		   
		        	   }else {
		        		   destVolumeInfo=  createDestinationStorage(vm, sourceVolumeInfo, sourceVm.getVmGroupSize());
		        	   }
		           }catch (Exception e) {
		                    // Rethrown unchanged, so an exception skips the flag reset below and
		                    // leaves cbtMappingFailed true on the source volume.
		                    throw e;
		           }
		           sourceVolumeInfo.setCbtMappingFailed(false); /* Reset On-Going flag */     
		           destVolumeInfo.setStorageProvider((HypervisorVADPBackupInfo.StorageProviderType.CIFS));
		           destVolumeInfo.setHostMor(hostId);
		           destVolumeInfo.addToMountedHostMors(hostId);
		           destVolumeInfo.setDestinationPath(sharePath);
		           destVolumeInfo.setDestinationAddress(ipAddress);
		           
		          logger.info(String.format("Returning target volume for VM: %s", sourceVm.getName()));
		           
				return destVolumeInfo;
		         }
	}
	
	
	/**
	 * Reuse path with no hypervisor mount. It finds the mapping by group id or source volume key,
	 * loads the storage volume and reuses or creates its SMB mount. It then describes the share
	 * with the storage server's CIFS addresses and attaches that description to sourceVm. Only the
	 * three listed storage exception types are turned into XSBException; others propagate.
	 */
	public HypervisorVmInfo.HypervisorVolumeInfo createFromExistingStorageVolume(HypervisorVirtualMachine vm, HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo, Long groupSize) { 
        
		try {		
			try {
				if(vmGroupHandler == null) {
					logger.info("Vmgroup handler is :::: null");
				}
				
				if(vmGroupHandler != null) {
					if(vmGroupHandler.getVmGroups() == null) {
						logger.info("Vmgroup getVmGroups is :::: null");
					}					
				}				
				Map<?, ?> map = (vmGroupHandler == null || vmGroupHandler.getVmGroups() == null) ? null : (Map<?, ?>) vmGroupHandler.getVmGroups().get(sourceVm.getVmGroupId());		
				Long groupCount =0L;
				if(map != null) {
					groupCount = (long) map.size();
				}
				if (sourceVm.getVmGroupId() != null) {	
					logger.info("Getting Hypervisor Destination volume by groupId " + sourceVm.getName() + " group " + sourceVm.getVmGroupId());
					vadpDestinationVolume = cbtVolumeMappings.get(sourceVm.getVmGroupId());
				}
				else {
					logger.info("Getting Hypervisor Destination volume mapping as group null by source Hypervisor Volume key " + sourceVolume.getHypervisorVolume().getKey());
					vadpDestinationVolume = cbtVolumeMappings.get(sourceVolume.getHypervisorVolume().getKey());
				}
				if (vadpDestinationVolume == null) {
					logger.info("No destination volume mapping found");
					throw new XSBException(LogUtil.getMessage(null, LogMessages.MAPPING_FOUND));
				}
				getDestinationInformation(vm, vadpDestinationVolume, sourceVolumeInfo.getHypervisorVolume().getSize() , groupSize);
				targetHypervisorVolumeName = vadpDestinationVolume.getHypervisorVolumeName();
				createStorageSession();
				checkStorageQuotasSize(0L);
				
				logger.info("Getting storage volume by Id " + vadpDestinationVolume.getStorageVolumePrimaryKey() + "from Vm " + vm.getName());
				getTargetVolume(vadpDestinationVolume.getStorageVolumePrimaryKey());
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.USING_STORAGE_VOLUME_CONTROLLER_BACKUP.toString(), dstVolume.getName(), storageServer.getName());

				try {
					StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "smb");
					// An existing mount is reused; mount() runs only when the mounter reports a
					// null or empty path.
					sharePath = mounter.getMountedPath();
					if (sharePath == null || sharePath.isEmpty()) {
						mounter.mount();
						sharePath = mounter.getMountedPath();
						logger.info(String.format("CIFS share path: %s", sharePath));
						
					}else {
						logger.info(String.format("Existing CIFS share path found: %s", sharePath));
					}
				} catch (Exception e) {
					// Any mounter failure falls back to mounting through the volume with the
					// current sharePath value. The returned path becomes sharePath.
					sharePath = dstVolume.mount(sharePath);
				}

				logger.info(String.format("CIFS Host: %s", sharePath));
			
				String cifsRemoteHost = null;
				StorageNetInterface[] interfaces = storageServer.getNetInterfaces();

                // Keeps every CIFS interface address in array order, and the loop below takes the
                // first of them as the primary remote host. Example: interfaces X (not CIFS), Y
                // and Z (CIFS) give remote host Y and remote hosts [Y, Z].
                List<String> cifsHostAddresses = Arrays.stream(interfaces)
                        .filter(i -> i.isCifs())
                        .map(i -> i.getIpAddress())
                        .collect(Collectors.toList());

                 
                 for (StorageNetInterface netInterface : interfaces) {
		                if (netInterface.isCifs()) {
		                	cifsRemoteHost = netInterface.getIpAddress();
		                	break;
		                }
		           }            

				// A storage server with no CIFS interface fails the reuse, so the result always
				// has a non-null remote host.
				if (cifsRemoteHost == null) 
					throw new XSBException("Unable to retrieve remote host info from storage");
					
				StorageVolumeInfo destStorageVolumeInfo = new StorageVolumeInfo();
				destStorageVolumeInfo.setStorageVolume(dstVolume);
				destStorageVolumeInfo.setKey(dstVolume.getKey());
				destStorageVolumeInfo.setRemoteHost(cifsRemoteHost);
				destStorageVolumeInfo.setRemoteHosts(cifsHostAddresses);
				destStorageVolumeInfo.setRemotePath(sharePath);
				destStorageVolumeInfo.setVersion(version);
				destStorageVolumeInfo.setVmGroupId(sourceVm.getVmGroupId());
				destStorageVolumeInfo.setBackupStorageId(storageServer.getKey());
                destStorageVolumeInfo.setBackupStorageName(storageServer.getName());
				destStorageVolumeInfo.setStorageServer(storageServer);
				// Attached to sourceVm as its group volume info, tagged with the group id, which
				// is null for an ungrouped VM.
				sourceVm.setVmGroupVolumeInfo(destStorageVolumeInfo);				
				setCbtVolume();
				logger.info("Adding destVol mapping for key " + vadpDestinationVolume.getHypervisorSrcVolumePk()+ " for vm " + sourceVm.getName());
	            // Stored under the source volume key, next to any group-id entry that was used to
	            // find the mapping.
	            cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
	        			
				HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(destStorageVolumeInfo);			
				return destVolumeInfo;
			}
			catch (StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, e.getMessage());               
                throw new XSBException(e.getMessage());    
			}
		}
		finally {
			
		}
    }
	
	

	/**
	 * Create path with no hypervisor mount. It opens the storage session, checks quotas, reads
	 * pool info, provisions a new volume, mounts it over SMB and describes the share with the
	 * storage server's CIFS addresses. Any exception is logged and wrapped in XSBException that
	 * keeps the cause. The result is marked first use, and also forceBase when siteChanged is set.
	 */
	public HypervisorVmInfo.HypervisorVolumeInfo createDestinationStorage(HypervisorVirtualMachine vm, HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo, Long groupSize) { 
		
		try {
			logger.info("creating destination storage (createDestinationStorage) for vm "+ vm.getName() );
			 
			long size = sourceVolumeInfo.getHypervisorVolume().getSize() ;
	        getDestinationInformation(vm, null,size , groupSize);
			createStorageSession();
			checkStorageQuotasSize(0L);
			getTargetStoragePoolInfo();
			autoProvisionStorage(sourceVolumeInfo, vm);

		   	logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", hypervisorClient.getServer().getConnectionHost(),hostId));
		  
		   	
			StorageVolumeMounter mounter = null;
			mounter = dstVolume.getVolumeMounter(dstVolume, "smb");
			
			// mount() runs unconditionally because the volume was just created and has no share
			// yet. version is read from the same mounter afterwards.
			mounter.mount();
			sharePath = mounter.getMountedPath();
			version = mounter.getNfsVersion();
			logger.info("Trying to mount volume for vm " + vm.getName() + " using cifs share path " + sharePath);
			
			List<String> nfsHostAddress = new ArrayList<String>();

			logger.info(String.format("CIFS Host: %s", sharePath));

			String cifsRemoteHost = null;
			StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
			for (StorageNetInterface netInterface : interfaces) {
	            // look for the first CIFS host
				if (netInterface.isCifs()) {
					
	                // The list is empty only when the first CIFS interface is reached, so that
	                // interface's address becomes the remote host. Every CIFS address, including
	                // the first, is added to the list.
	                if ((nfsHostAddress == null) || (nfsHostAddress.size() == 0)) {                	
	                	cifsRemoteHost = netInterface.getIpAddress();
	                }
	                
	                nfsHostAddress.add(netInterface.getIpAddress());
	            }
			}

			if (cifsRemoteHost == null) 
				throw new XSBException("Unable to retrieve remote host info from storage");

			StorageVolumeInfo destStorageVolumeInfo = new StorageVolumeInfo();
			destStorageVolumeInfo.setStorageVolume(dstVolume);
			destStorageVolumeInfo.setKey(dstVolume.getKey());
			destStorageVolumeInfo.setRemoteHost(cifsRemoteHost);
			destStorageVolumeInfo.setRemoteHosts(nfsHostAddress);
			destStorageVolumeInfo.setRemotePath(sharePath);
			destStorageVolumeInfo.setVersion(version);
			destStorageVolumeInfo.setVmGroupId(sourceVm.getVmGroupId());
			destStorageVolumeInfo.setStorageServer(storageServer);
									
			sourceVm.setVmGroupVolumeInfo(destStorageVolumeInfo);
			
			setCbtVolume();
			// A grouped VM maps its new destination under the group id, so later VMs of the group
			// reuse it through isVolumeAlreadyCreated. Otherwise the source volume key is used.
			if(sourceVm.getVmGroupId() != null) {
				logger.info("Setting hypervisor destination volumes amp for vm " + sourceVm.getName() + " sourceVm.groupId() is " + sourceVm.getVmGroupId());
				cbtVolumeMappings.put(sourceVm.getVmGroupId(),vadpDestinationVolume);
			}
			else {
				logger.info("SourceVm.getGroupId() is null for Vm " + vm.getName() + " using Source Hypervisor Volume key " +vadpDestinationVolume.getHypervisorSrcVolumePk());
				cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(),vadpDestinationVolume);
			}
			HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(destStorageVolumeInfo);
			// First use distinguishes a freshly provisioned destination from one returned by the
			// reuse path, which never sets this flag.
			destVolumeInfo.setFirstUse(true);
			if (siteChanged) {
				destVolumeInfo.setForceBase(true);					
			}
			return destVolumeInfo;
		}
		catch (Exception e) {
			LogUtil.jobLogError(logger, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2, e.getLocalizedMessage());
			throw new XSBException(e.getLocalizedMessage(), e);
		}
	}
}
