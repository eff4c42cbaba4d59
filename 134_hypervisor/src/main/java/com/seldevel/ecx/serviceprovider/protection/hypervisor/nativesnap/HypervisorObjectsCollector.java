/*
 * Works out which hypervisor volumes (datastores) and raw device mapped disks a set of VMs,
 * grouped by hypervisor, depend on, and wraps them as storage map entries for a protection job.
 * getVmDatastores picks, per VM, either the live path (getLiveVm) or the catalog path
 * (getCatalogedVm) by comparing refresh, backup and inventory times, while
 * getVmDatastoresFromCatalog reads only catalog records selected by sub policy type. Every path
 * funnels volumes through addToDatastores, which keeps one shared instance per volume per
 * hypervisor and links each VM to it. The catalog provider fields come from the task's job session
 * and must be loaded by the two datastore methods before any catalog read, and an injected volume
 * cache is shared by the live and catalog paths. getDatastoreStorages and getRDMStorages then turn
 * the collected volumes and RDMs into storage entries, and VM status and disk counts are reported
 * to the job's resource summary observer along the way.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO.VolumeSummary;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorRDMInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVirtualDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring component in prototype scope, so each lookup gets a new collector whose catalog provider
 * fields are not shared with other collectors.
 */
@Component
@Scope("prototype")
public class HypervisorObjectsCollector {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorObjectsCollector.class);
	/**
	 * Hypervisor catalog context read from the job session property "catalogHypervisorProvider" by
	 * getCatalogHypervisorProvider; getCatalogedVm and the sub policy helpers read it without
	 * loading it themselves.
	 */
	private HypervisorCatalogProviderContext hypervisorCatalogProvider;
	/**
	 * Protection catalog context read from the job session property "catalogProvider";
	 * getVmDatastores loads it only while it is still null, whereas getVmDatastoresFromCatalog
	 * reassigns it on every call.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;
	/**
	 * Cache of live HypervisorVolume objects and of HypervisorVolumeDTOs, each keyed by a volume
	 * key; the live and catalog paths both fill and read it, so a volume looked up for one disk or
	 * VM is reused for later ones.
	 */
	@Autowired
	private HypervisorObjectCache volumeCache;
	@Autowired 
	private HypervisorProviderUtils utils;
	@Autowired 
	private MessageUtils messageUtils;
	@Autowired
	private CommonProtectionUtils commonProtecionUtils;
	/**
	 * Starts from the configuration property and can be replaced by the stored preference in
	 * initialize; getVmDatastores passes it to getLastRefreshTime.
	 */
	@Autowired
	@Value("${protection.protectionprovider.cachedObjectUsage.enable}")
    private boolean isCachedObjectUsageEnabled;
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	@Autowired
	private JobHypervisorClientLoader jobHypervisorClientLoader;
	/**
	 * Source of the job's resource summary observer used by registerJobVmSummaryObserver.
	 */
	@Autowired
    private JobObserverHandler jobObeserverHandler;
	
	/**
	 * Replaces the preference service factory; initialize, the only reader of this field, runs
	 * once after injection, so a factory set later does not change isCachedObjectUsageEnabled.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	/**
	 * Runs once after injection: a non-null Boolean preference value overrides the
	 * property-injected flag, a null value leaves it as it is, and any exception during the lookup
	 * or cast is swallowed so the property value remains in force.
	 */
	@PostConstruct
	private void initialize() {
		try{
			PreferenceService preferenceService = this.preferenceServiceFactory.getService();
			Boolean valueBoolean = (Boolean) preferenceService.getValue("pref.protection.protectionprovider.cachedObjectUsage.enable");		
			if( valueBoolean != null) {
				this.isCachedObjectUsageEnabled = valueBoolean.booleanValue();
			}

		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Returns nothing; it stores the session's hypervisor catalog context in
	 * hypervisorCatalogProvider, which getCatalogedVm and the sub policy helpers read afterwards.
	 */
	private void getCatalogHypervisorProvider(TaskContext taskContext) {
		/* Setup the context for getting a catalog context for hypervisor. */
	    this.hypervisorCatalogProvider = (HypervisorCatalogProviderContext) 
	    		taskContext.getJobsessionContext().getProperty("catalogHypervisorProvider");	
	}
	
    /**
     * Set status updater to allow collector to update status on job progress pane
     * @param statusUpdater
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
    	// Delegates to messageUtils so the begin and end count messages this collector emits reach
    	// the job progress pane.
    	this.messageUtils.setStatusUpdater(statusUpdater);
    }
    
    /**
     * Add the Hypervisor volume holding the VM configuration to the data store map.
     * 
     * @param vmVolumeDTO - catalog holder of the VM volume.
     * @param vmVolume - volume holding the VM configuration.
     * @param sourceInfo - VM being processed.
     * @param hypervisorInfo - Hypervisor the VM resides on.
     * @param datastores - map of Hypervisor vs set of data stores to add data store too. 
     */
	public void setDataStoreInfoForVm(HypervisorVolumeDTO vmVolumeDTO, HypervisorVolume vmVolume, HypervisorVmInfo sourceInfo, HypervisorInfo hypervisorInfo, Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores) {
		logger.info(String.format("getting volumeInfo %s", sourceInfo.getName() ));
		// The new volume info is only a candidate: addToDatastores looks it up in the
		// per-hypervisor map and, when an equal entry already exists, links the VM to that earlier
		// instance instead.
		HypervisorVolumeInfo volumeInfo = new HypervisorVolumeInfo(vmVolume.getName(), vmVolume.getKey());
		volumeInfo.setHypervisorVolume(vmVolume);
		volumeInfo.setFileSystem(vmVolume.getFileSystem());			
		// A CSVFS volume marks the VM's hypervisor info as supporting CSVF; this file only ever
		// sets the flag to true and never clears it.
		if (vmVolume.getFileSystem() != null && vmVolume.getFileSystem().equals(HypervisorVolume.FileSystem.CSVFS)) {
			sourceInfo.getHypervisorInfo().setSupportsCSVF(true);
		}
		// vmVolumeDTO is null when getLiveVm could not build the DTO; it is stored as it is and
		// the volume still enters the datastore map.
		volumeInfo.setHypervisorVolumeDTO(vmVolumeDTO);
		logger.info(String.format("Adding volume %s for VM %s", volumeInfo.getVolumeName(), sourceInfo.getName()));
		//add to vm volume list
		addToDatastores(datastores, hypervisorInfo, volumeInfo, sourceInfo);     
		logger.info(String.format("VM %s config files detected on hypervisor volume %s, %s, %s", 
				sourceInfo.getName(), vmVolume.getName(), sourceInfo.getHypervisorVolumes(), 
				datastores));

	 }	
	
	/**
	 * Add the a Hypervisor volume on which VM disk resides too data store map.
	 * 
	 * @param skipReadOnlyDS If set to true, read-only data stores are skipped.
	 * @param sourceInfo - VM being processed.
	 * @param diskDTO - holder for current disk being processed.
	 * @param hypervisorInfo - Hypervisor the VM resides on.
	 * @param datastores - map of Hypervisor vs set of data stores to add data store too. 
	 */
	public void setDataStoreInfoForDisk(boolean skipReadOnlyDS, HypervisorVolumeDTO hypervisorVolumeDTO, HypervisorVolume hypervisorVolume, HypervisorVmInfo sourceInfo, HypervisorInfo hypervisorInfo, HypervisorVirtualDiskDTO diskDTO, Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores) {
		// Skip readonly datastores if requested
		if (skipReadOnlyDS && hypervisorVolume.isReadOnly()) {
				// Read-only volumes return before the disk is recorded on sourceInfo at all,
				// unlike the IA branches below which record the disk as excluded.
				messageUtils.skipReadOnlyDatastoreMessage(hypervisorVolume.getName());
				return;
		} 
			
		// Three cases follow: an NFS volume whose remote path starts with "/vsnap", or a volume
		// that is neither NFS nor VMFS and whose name ends in "_vsnap", is treated as IA when the
		// VM's skip IA option is set; everything else, VMFS always included, goes on to the
		// datastore map. For example, NFS path "/vsnap/pool1" is skipped while "/data" is kept,
		// and a CSVFS volume named "ds_vsnap" is skipped.
		HypervisorVolume.FileSystem fs = hypervisorVolume.getFileSystem();
		if (HypervisorVolume.FileSystem.NFS.equals(fs)) {
			String nfsHost = hypervisorVolume.getRemoteHost();
			String nfsPath = hypervisorVolume.getRemotePath();
			logger.info(String.format("Found NFS mount for %s Option %s", sourceInfo.getName(), sourceInfo.getOptions()
					.isSkipIAMounts()));
			logger.info(String.format("NFS Host: %s, Path: %s", nfsHost, nfsPath));
			// The path is lower-cased first, so "/VSNAP/pool1" matches as well; the prefix test
			// alone is not enough, the skip IA option must also be set.
			if (nfsPath.toLowerCase().startsWith("/vsnap") && sourceInfo.getOptions().isSkipIAMounts()) {
				// Skip IA disks if requested
				logger.info(sourceInfo.getName() + " disk " + hypervisorVolume.getName()
						+ " is IA, skipping.");
				// Records the disk with its second constructor argument set to true, the same slot
				// getLiveVm fills from isVirtualDiskExcluded, and adds no datastore for it.
				sourceInfo.addVirtualDisk(new HypervisorVirtualDiskInfo(diskDTO, true));
				logger.info(String.format("VM: %s disk %s detected on hypervisor volume %s", sourceInfo.getName(),
						diskDTO.getName(), hypervisorVolume.getName()));
				return;
			}
		} else if (!HypervisorVolume.FileSystem.VMFS.equals(fs) && sourceInfo.getOptions().isSkipIAMounts()
				&& hypervisorVolume.getName().endsWith("_vsnap")) {
			// Skip IA volumes of other file systems if requested
			logger.info(sourceInfo.getName() + " disk " + hypervisorVolume.getName()
					+ " is IA, skipping.");
			// Same handling as the NFS IA case: the disk is kept on the VM as excluded and its
			// volume is left out of the datastore map.
			sourceInfo.addVirtualDisk(new HypervisorVirtualDiskInfo(diskDTO, true));
			return;
		}
		// For the kept case the disk itself has already been added to sourceInfo by the caller;
		// this part only registers the volume and links it to the VM.
		HypervisorVolumeInfo datastoreInfo = new HypervisorVolumeInfo(hypervisorVolume.getName(), hypervisorVolume.getKey());
		datastoreInfo.setHypervisorVolume(hypervisorVolume);
		datastoreInfo.setFileSystem(hypervisorVolume.getFileSystem());			
		if (hypervisorVolume.getFileSystem() != null && hypervisorVolume.getFileSystem().equals(HypervisorVolume.FileSystem.CSVFS)) {
			sourceInfo.getHypervisorInfo().setSupportsCSVF(true);
		}
		datastoreInfo.setHypervisorVolumeDTO(hypervisorVolumeDTO);
		addToDatastores(datastores, hypervisorInfo, datastoreInfo, sourceInfo);
	}
	
	/**
	 * Resolves one VM from the live hypervisor objects: its configuration volume goes through
	 * setDataStoreInfoForVm and each non-RDM disk through setDataStoreInfoForDisk, while RDM disks
	 * are left to getRDMDisks. DTOs built here are put into volumeCache so later VMs and the
	 * catalog path can reuse them. A null guest or a cancelled job ends the call with an
	 * XSBException, which getVmDatastores turns into a FAILED status for this VM.
	 */
	public void getLiveVm(HypervisorClient hypervisorClient, HypervisorManagementServer hypervisorServer, boolean skipReadOnlyDS, 
			 HypervisorVmInfo sourceInfo, HypervisorVirtualMachine hypervGuest, HypervisorInfo hypervisorInfo, TaskContext taskContext,
			 Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores )throws Exception
	{
		// A null live VM cannot be walked for disks or volumes, so it is reported as a failure to
		// fetch the live VM.
		if (hypervGuest == null) {
			throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_GET_LIVE_VIRTUAL_MACHINE, 
					new Object[] { sourceInfo.getName() }));
		}
		
		/* Get all VM disks. */
		logger.info(String.format("getting disks for virtual machine %s", sourceInfo.getName()));
		Collection<HypervisorVirtualDisk> disks = hypervGuest.getDisks(false);
		if (disks == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
					LogMessages.UNABLE_DISKS_VM, 
					new Object[] { sourceInfo.getName() });
		}

		/* Add VM configuration data store. */
		logger.info(String.format("getting volume for virtual machine %s", sourceInfo.getName()));
		HypervisorVolumeDTO vmVolumeDTO = null;
		
		// A missing configuration volume is only logged; the disk loop below still runs, so the VM
		// can still get datastores from its disks.
		HypervisorVolume vmVolume = hypervGuest.getVolume();
		if (vmVolume  == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
					LogMessages.UNABLE_GET_SOURCE_VOLUME_VM, 
					new Object[] {sourceInfo.getName() });
		} else {
			try
			{
				HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
				// If building the DTO throws, the warning is logged and vmVolumeDTO stays null,
				// but setDataStoreInfoForVm below still runs and registers the volume without a
				// DTO.
				vmVolumeDTO = HypervisorVolumeDTO.from(vmVolume, hypervisorClient.getHypervisor(), hypervisorServer, pathBuilder);
	 
				// Cached under the DTO's own primary key, so later lookups by that key in either
				// path find it.
				volumeCache.addToVolumeDTOCache(vmVolumeDTO.getPrimaryKey(), vmVolumeDTO);
			} catch(Exception e){
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
			LogMessages.UNABLE_GET_VOLUMEDTO.toString(),
			new Object[] { vmVolume.getName(), e.getMessage() });		
			}
			setDataStoreInfoForVm(vmVolumeDTO, vmVolume, sourceInfo, hypervisorInfo, datastores);
		}
		
		/* Get disk volumes. */
		logger.info(String.format("getting volumes from vm source disks %s", sourceInfo.getName()));
		for (HypervisorVirtualDisk disk : disks) {
			// The converter returns a map whose "diskDTO" entry is always read, while its "volume"
			// entry is read only for NON_RDM disks.
			Map<String, Object> container = HypervisorVirtualDiskDTO.from(disk,
					hypervisorClient.getHypervisor(),
					hypervisorServer , true);
			HypervisorVirtualDiskDTO diskDTO = (HypervisorVirtualDiskDTO) container
					.get("diskDTO");
			/* Check if job cancel request by user. */
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				// Cancellation is checked once per disk after that disk's DTO is built, so a
				// cancel request stops the walk before the disk is classified.
				throw new XSBException(LogUtil.getMessage(null, LogMessages.JOB_CANCEL_REQUESTED, 
						new Object[] { }));
			}
			logger.info(String.format("VM: %s disk name %s uuid :: %s", 
					sourceInfo.getName(), disk.getName(), disk.getUuid()));
			// Only NON_RDM disks are handled here; RDM disks produce no virtual disk entry and no
			// datastore in this method.
			if (disk.getType().equals(
					HypervisorVirtualDisk.VirtualDiskType.NON_RDM))
			{
				HypervisorVolume hypervisorVolume = (HypervisorVolume) container
						.get("volume");
				// The live volume is cached by its key before the independent and excluded checks,
				// so even skipped disks leave their volume available to later catalog lookups.
				volumeCache.addToVolumeCache(hypervisorVolume.getKey(),
						hypervisorVolume);
				// Independent disks are dropped without being added to the VM's disk list, so they
				// do not count toward its disks either.
				if (disk.getMode().equals(
						HypervisorVirtualDisk.VirtualDiskMode.INDEPENDENT)) {
					// Skip independent disks but not RDMs
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
							LogMessages.REMOVING_INDEPENDENT_DISK_BACKUP.toString(), 
							new Object[] { disk.getName() });
					continue;
				} else {
					// Get Disk excluded flag
					boolean diskIsExcluded = utils.isVirtualDiskExcluded(sourceInfo, disk.getKey());
					sourceInfo.addVirtualDisk(new HypervisorVirtualDiskInfo(diskDTO, diskIsExcluded));
					logger.info(String.format("VM: %s disk %s detected on hypervisor volume %s", sourceInfo.getName(),
							disk.getName(), hypervisorVolume.getName()));
					if (diskIsExcluded) {
						logger.info(String.format("VM: %s disk %s excluded from backup", sourceInfo.getName(),
								disk.getName()));
						continue;
					}
				}
				
				HypervisorVolumeDTO volumeDTO = null;
				try {
					HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
					/* Get Volume info DTO for cataloging. */
				
					if (volumeCache.getVolumeDTOCache().containsKey(diskDTO.getVolumeKey())) {
						volumeDTO = volumeCache.getVolumeDTO(diskDTO.getVolumeKey());
					} else {
						volumeDTO = HypervisorVolumeDTO.from(hypervisorVolume, hypervisorClient.getHypervisor(), hypervisorServer,
								pathBuilder);
						volumeCache.addToVolumeDTOCache(diskDTO.getVolumeKey(), volumeDTO);
					}
				} catch(Exception e){
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
							LogMessages.UNABLE_GET_VOLUMEDTO.toString(),
							new Object[] { hypervisorVolume.getName(), e.getMessage() });		
				}
				/* Set process to add data store to data store map. */
				setDataStoreInfoForDisk(skipReadOnlyDS, volumeDTO, hypervisorVolume, sourceInfo, hypervisorInfo, diskDTO, datastores);
			}
		}
		
	}
	
	/**
	 * Resolves one VM from its last cataloged record instead of the live disk list: configuration
	 * volumes come from the VM DTO's volume summaries and disks from hypervisorCatalogProvider,
	 * with volumeCache checked before each catalog or server lookup. It relies on
	 * hypervisorCatalogProvider having been loaded by getVmDatastores. Every exception, the
	 * cancellation XSBException included, is caught and logged inside, so unlike getLiveVm this
	 * method does not propagate failures to its caller.
	 */
	public void getCatalogedVm(HypervisorClient hypervisorClient, HypervisorManagementServer hypervisorServer, boolean skipReadOnlyDS, 
			 HypervisorVmInfo sourceInfo, HypervisorVirtualMachine hypervGuest, HypervisorInfo hypervisorInfo, TaskContext taskContext,
			 Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores, HypervisorVirtualMachineDTO vm)throws Exception
	{
	    try {
	
		   /* Check if job cancel request by user. */
	       if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
		     // This throw lands in the outer catch of this same method, so a cancel here is only
		     // logged, and the caller notices it at its own next cancellation check.
		     throw new XSBException(LogUtil.getMessage(null, LogMessages.JOB_CANCEL_REQUESTED, 
				new Object[] {}));
	       }
	   	   /* Add VM configuration data store. */
	   	   logger.info(String.format("Finding volumes for virtual machine %s", sourceInfo.getName()));
		   try {
			 /* get/find all volumes for this VM */
			  List<HypervisorVirtualMachineDTO.VolumeSummary> volumes = vm.getVolumes();
			  // Only summaries flagged as configuration volumes are used here; data volumes are
			  // reached through the disk records further down.
			  for (VolumeSummary summaryVolume : volumes) {
				 if (summaryVolume.isConfigVolume()) {
					HypervisorVolumeDTO volumeDTO = null;
					// The DTO cache is tried first; only on a miss is the catalog queried, and
					// only a non-null catalog result is cached.
					if (volumeCache.getVolumeDTOCache().containsKey(summaryVolume.getKey())) {
					   volumeDTO = volumeCache.getVolumeDTO(summaryVolume.getKey());
					   logger.info(String.format("Found configVolume %s for vm %s, from volumeCache", volumeDTO.getName(), sourceInfo.getName()));
				    } else {
					   volumeDTO = hypervisorCatalogProvider.getVolume(summaryVolume.getKey());
					   if (volumeDTO != null) {
					   volumeCache.addToVolumeDTOCache(summaryVolume.getKey(), volumeDTO);
					   logger.info(String.format("Found configVolume %s for vm %s, from hypervisorCatalog jobSessionId %s", 
							   volumeDTO.getName(), sourceInfo.getName(), volumeDTO.getSessionId()));
					   }
				    }
					// A configuration volume that is in neither the cache nor the catalog is
					// logged as not found and contributes no datastore.
					if (volumeDTO  == null) {
				      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
							  LogMessages.VM_UNABLE_FIND_VOLUME_KEY,
							  new Object[] { sourceInfo.getName(),
							  summaryVolume.getKey() });
					} else {
				      // The live volume is looked up by the summary key and, on a miss, fetched
				      // from the server and cached under the DTO primary key.
				      HypervisorVolume vmVolume = volumeCache.getVolume(summaryVolume.getKey());
					  if (vmVolume == null) {
						 vmVolume = hypervisorServer.getVolume(summaryVolume.getKey());
						 volumeCache.addToVolumeCache(volumeDTO.getPrimaryKey(), vmVolume);
					  }
					  setDataStoreInfoForVm(volumeDTO, vmVolume, sourceInfo, hypervisorInfo, datastores);
					  logger.info(String.format("sourceInfo.HypervisorVolumes: %s, datastores: %s, vm: %s",  
							  sourceInfo.getHypervisorVolumes(), datastores, sourceInfo.getName()));

					}
					
        		
				 }

			  }
		   } catch (Exception e) {                    
	          // A failure while reading configuration volumes is only logged, so the disk part
	          // below still runs for this VM.
	          logger.info("Failed to load hypervisor volumes for VM: " + sourceInfo.getName(),e);
			  logger.info(LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORES, new Object[] {sourceInfo.getName()}));
		   }	
			
	       /* Get all cataloged VM virtual disks. */
	       List<HypervisorVirtualDiskDTO> diskDTOs = hypervisorCatalogProvider.getVMVirtualDisks(vm.getPrimaryKey());	
		   logger.info(String.format("getting disks for virtual machine %s", sourceInfo.getName()));
		   // A null or empty disk list is logged as an error; nothing else about the VM changes
		   // here.
		   if (diskDTOs == null || diskDTOs.size() == 0) {
			      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
					   LogMessages.UNABLE_DISKS_VM, 
					   new Object[] { sourceInfo.getName() });
			}				
			/* Get disk volumes. */
					for (HypervisorVirtualDiskDTO diskDTO : diskDTOs) {
						logger.info(String.format("VM: %s disk name %s uuid :: %s", sourceInfo.getName(),		
							  diskDTO.getName(), diskDTO.getBackingUuid()));		
						// The cataloged disk type is a string and is compared with the enum name,
						// so only NON_RDM records go further, as in getLiveVm.
						if (diskDTO.getDiskType().equals(HypervisorVirtualDisk.VirtualDiskType.NON_RDM.toString()) ){
						HypervisorVolume hypervisorVolume = null;
						// The live volume comes from volumeCache when present; otherwise it is
						// fetched from the server and cached under the key the returned volume
						// reports.
						if (volumeCache.getVolumeCache().containsKey(diskDTO.getVolumeKey())) {
						   hypervisorVolume = volumeCache.getVolume(diskDTO.getVolumeKey());
						   logger.info(String.format("Retrieved volume %s from cache for disk %s", hypervisorVolume.getName(), diskDTO.getName()));		     
					    } else {
					       logger.info(LogUtil.getMessage(null, LogMessages.ADDING_HYPERVISOR_VOLUME_CACHE, 
							   new Object[] {}));
						   hypervisorVolume = hypervisorServer.getVolume(diskDTO.getVolumeKey());
						   volumeCache.addToVolumeCache(hypervisorVolume.getKey(), hypervisorVolume);
					    }
						// The mode is compared without regard to case, and a null mode counts as
						// not independent, so such a disk is kept.
						if (diskDTO.getDiskMode() != null && 
							diskDTO.getDiskMode().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskMode.INDEPENDENT.toString())) {
					   // Skip independent disks but not RDMs
							logger.info(sourceInfo.getName() +" disk " + diskDTO.getName() + " is independent, skipping.");	
							continue;
						} else {
							// Get Disk excluded flag
							boolean diskIsExcluded = utils.isVirtualDiskExcluded(sourceInfo, diskDTO.getPrimaryKey());
							sourceInfo.addVirtualDisk(new HypervisorVirtualDiskInfo(diskDTO, diskIsExcluded));
							logger.info(String.format("VM: %s disk %s detected on hypervisor volume %s", sourceInfo.getName(),
									diskDTO.getName(), hypervisorVolume.getName()));
							if (diskIsExcluded) {
								logger.info(String.format("VM: %s disk %s excluded from backup", sourceInfo.getName(),
										diskDTO.getName()));
								continue;
							}
						}
				
						HypervisorVolumeDTO volumeDTO = null;
							/* Get Volume info DTO for cataloging. */			
						if (volumeCache.getVolumeDTOCache().containsKey(diskDTO.getVolumeKey())) {
							volumeDTO = volumeCache.getVolumeDTO(diskDTO.getVolumeKey());
						} else {
							volumeDTO = hypervisorCatalogProvider.getVolume(diskDTO.getVolumeKey());
							volumeCache.addToVolumeDTOCache(diskDTO.getVolumeKey(), volumeDTO);
						}
				
						// A disk whose volume DTO cannot be found stays on the VM's disk list but
						// adds no datastore.
						if (volumeDTO == null) {
							LogUtil.jobLogError(logger, LogMessages.VM_UNABLE_FIND_VOLUME_DISK, 
							new Object[] {sourceInfo.getName(), diskDTO.getName(), diskDTO.getBaseFileName()});
						} else {
						   /* Set process to add data store to data store map. */
						   setDataStoreInfoForDisk(skipReadOnlyDS, volumeDTO, hypervisorVolume, sourceInfo, hypervisorInfo, diskDTO, datastores);				       
						}
					}
					
				}
			} catch (Exception e) {                    
			      // Outer handler for the whole VM: the error is logged and the method returns
			      // normally, so getVmDatastores records no failure status for this VM.
			      logger.info("Failed to load hypervisor volumes for VM: " + sourceInfo.getName(),e);
				  logger.info(LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORES, new Object[] {sourceInfo.getName()}));
		}
	}
	
	/**
	 * Process VMs from catalog to find all data stores for source data stores on which all VMs to be 
	 * processed reside on.
	 * 
	 * @param vmsToBackup - List of all VMs to be processed organized by Hypervisor.
	 * @param userId - not used
	 * @param taskContext - Current task context storing state.
	 * @return Set of all data stores that contain VMs to be processed organized by Hypervisor.
	 */
	public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getVmDatastores(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, UserContext userId, TaskContext taskContext) {
        // Decides the live path (true) or the catalog path (false) for each VM; it is reset to
        // true for every VM before the time comparison.
        boolean changed = true;
        // Must run before either getLiveVm or getCatalogedVm, because both read
        // hypervisorCatalogProvider.
        getCatalogHypervisorProvider(taskContext);
        String taskType = taskContext.getParameters().getTaskType();
        messageUtils.findDatastoresBeginMessages(taskType);	
		Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores = 
			new HashMap<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>>();		
	    // Loaded only once per collector; a later call on the same instance keeps the provider
	    // found first.
	    if(protectionCatalogProvider == null) {
	    	protectionCatalogProvider = (ProtectionCatalogProviderContext) 
	    			taskContext.getJobsessionContext().getProperty("catalogProvider");
	    }	    	    
		/* Iterate through all VMs and find all data stores. */
		Iterator<Entry<HypervisorInfo, Set<HypervisorVmInfo>>> vmsSourco1 = vmsToBackup.entrySet().iterator();
		
		// One pass per hypervisor; a client or server failure for one hypervisor marks all its VMs
		// FAILED and moves on to the next.
		while (vmsSourco1.hasNext()) {	
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer hypervisorServer = null;
			
            Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry = vmsSourco1.next();
           
            Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
            
            /* Check if job cancel request by user. */
       		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
           			// A cancel returns null rather than the datastores found so far, so callers
           			// must handle a null result.
           			return null;
       		}	
            try {
                // Obtains the job's client for this hypervisor through the loader; any exception
                // from here on that the per-VM handler does not catch falls into the
                // hypervisor-level catch at the end of the loop.
                hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, entry.getKey(), taskContext);                
                hypervisorServer = hypervisorClient.getServer();
                logger.info(String.format("collecting vm info on %s", hypervisorServer.getName()));
                
                Iterator<HypervisorVmInfo> vmsSource2 = sourceInfoList.iterator();
                while (vmsSource2.hasNext()) {	

					HypervisorVmInfo sourceInfo = vmsSource2.next();
					changed = true;
					try {
						 /* Check if job cancel request by user. */
						if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
							// Checked again for each VM, so a cancel stops the walk between VMs
							// and also returns null.
							return null;
						}
				
						// Per-VM option passed down to setDataStoreInfoForDisk, so the read-only
						// skip can differ between VMs on the same hypervisor.
						boolean skipReadOnlyDS = sourceInfo.getOptions().isSkipReadOnlyDS();
				
						HypervisorVirtualMachine hypervGuest = null;
						HypervisorVirtualMachineDTO hypervGuestDTO = null;
				
						try {
							/* Retrieve the live VM. */
							hypervGuest =  hypervisorServer.getVirtualMachine(sourceInfo.getUuid());
						} catch (Exception e) {                    
							// A VM that cannot be fetched live is logged and rethrown, which sends
							// it to the per-VM handler below where its status is set to FAILED.
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
								LogMessages.UNABLE_GET_LIVE_VIRTUAL_MACHINE, 
								new Object[] { sourceInfo.getName(),e.getMessage() });
							throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_GET_LIVE_VIRTUAL_MACHINE,
											new Object[] { sourceInfo.getName(), e.getMessage() }));
						}
				
						/* Check if VM exist in catalog. */
						try {
						    // The last recovery object for this VM key under the current job; null
						    // means there is no earlier backup record, so the live path is used.
						    hypervGuestDTO = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new HypervisorVirtualMachineDTO(),
						    		                                                                                                hypervGuest.getKey(), 
						    		                                                                                                taskContext.getJobsessionContext().getJobId());
														    
				    		if (hypervGuestDTO == null) { 
				    			changed = true;
				    		}
				    		else
				    		{
				    			//get last inventory time from catalog
				    			Long lastInventoryTime = hypervisorCatalogProvider.getVM(hypervGuest.getKey()).getSessionId();
				    			
				    			long startTime = System.currentTimeMillis();
								// Refresh time of the live VM, read with the cached object usage
								// flag; the time this call takes is logged separately.
								Long lastRefreshTime = hypervGuest.getLastRefreshTime(isCachedObjectUsageEnabled);
								long endTime   = System.currentTimeMillis();
								long totalTime = endTime - startTime;     
								logger.info("time taken for checking vm changed +++++++ "+totalTime);
						    	
						    	   Long lastBackupTime = null; 
						    	   lastBackupTime =  hypervGuestDTO.getSessionId();
						    				   
						    	   logger.info(String.format("vm: %s, lastInvT: %s, lastRefT: %s, lastBackT: %s", 
								               sourceInfo.getName(), 
								               lastInventoryTime, lastRefreshTime, lastBackupTime));
						    				    		
						    	   // Worked case: backup 1000, refresh 900, inventory 950 gives
						    	   // changed false and the catalog path; with refresh 980 instead,
						    	   // the backup check still clears the flag but 980 > 950 sets it
						    	   // again, so the live path is used. A null time skips the check
						    	   // it belongs to, and a null refresh time leaves changed true.
						    	   if( lastRefreshTime != null &&  lastBackupTime != null ) {
						    		   logger.info("Latest event time: "+lastRefreshTime.toString()+" Latest backup time: "+lastBackupTime.toString());
								       if( lastBackupTime > lastRefreshTime) {
									       changed = false;
								       }
					    		   }
								
						    	   if( lastRefreshTime   != null && lastInventoryTime  != null ) {
						    		   logger.info("Latest event time: "+lastRefreshTime.toString()+" Latest inv time: "+lastInventoryTime.toString());
						    		   if( lastRefreshTime > lastInventoryTime ){
						    			   changed = true;
						    		   }
								    }
			    		
							    // The VM's location is copied from its last backup record, and
							    // only when that record exists.
							    sourceInfo.setLocation(hypervGuestDTO.getLocation());
				    		}       		
				    		
						} catch(Exception e) {
				    		// A catalog lookup failure marks the VM as skipped and appends an
				    		// error, but processing goes on; changed keeps its value, which is
				    		// still true unless the backup time check had already run.
				    		logger.info("Unable to get cataloged VM: " + sourceInfo.getName(),e);
				    		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
				    				LogMessages.UNABLE_GET_CATALOGED_VIRTUAL_MACHINE, 
				    				new Object[] { sourceInfo.getName() });
				    		sourceInfo.appendToLastErrorMessage(LogUtil.getMessage(null, LogMessages.UNABLE_GET_CATALOGED_VIRTUAL_MACHINE, new Object[] {  sourceInfo.getName() }));
				    		sourceInfo.setBackupSkipped(true);
				    	}
				
						HypervisorInfo hypervisorInfo = entry.getKey();
                        logger.info(String.format("Getting host for virtual machine %s", sourceInfo.getName()));
                        // Host name and key are filled only when the live VM reports a host;
                        // otherwise they are left unset and only a log line records it.
                        HypervisorHost host = hypervGuest.getHost();
                        if( host != null ) {
                        	sourceInfo.setHostName(host.getName());
                        	sourceInfo.setHostkey(host.getKey());
                        } else {
                        	logger.info(String.format("Failed to get host for virtual machine %s", sourceInfo.getName()));
                        }
				
                        // register the VM on the job resource summary observer if not registered.
                        ResourceSummaryObserver vmSummaryObserver = registerJobVmSummaryObserver(taskContext, sourceInfo);
				
                        // report the properties that are known after the VM is resolved.
                        if (vmSummaryObserver != null) {
                        	// The observer is null when registration failed, so these properties
                        	// are only reported after a successful registration.
                        	SetVmSumarryPropertiesAfterVmResolve(vmSummaryObserver, sourceInfo);
                        }
						
						Long timeTakenStart = System.currentTimeMillis();
				        
						// The catalog path receives hypervGuestDTO; changed can only be false
						// after that DTO was found, so it is non-null there.
						if (changed)
				        {
				          logger.info("Using Live Volume for backup for VM : " + hypervGuest.getName());
				          getLiveVm(hypervisorClient, hypervisorServer, skipReadOnlyDS, sourceInfo, hypervGuest, hypervisorInfo, taskContext, datastores );
				          logger.info("Time taken by using live volume for backup++++++++ " + (System.currentTimeMillis() - timeTakenStart  ));
				        }
				        else
				        {
				          logger.info("Using Volume AssociationRepositoryCache for backup for VM: " + hypervGuest.getName());
				          getCatalogedVm(hypervisorClient, hypervisorServer, skipReadOnlyDS, sourceInfo, hypervGuest, hypervisorInfo, taskContext, datastores, hypervGuestDTO );	
				          logger.info("Time taken get cached volume for backup++++++++ " + (System.currentTimeMillis() - timeTakenStart ));
				        }
				
				        logger.info(String.format("vm: %s, sourceInfo.HypervisorVolumes: %s, datastores: %s",  
				                          sourceInfo.getName(), sourceInfo.getHypervisorVolumes(), datastores));
						} catch (Exception e) {
							// Per-VM failure: the error is logged and the VM is reported FAILED,
							// and if the observer cannot be obtained the resulting error is caught
							// and only logged.
							logger.info("Failed to load hypervisor volumes for VM: " + sourceInfo.getName(),e);
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
									LogMessages.ERROR_GET_DATASTORES, 
									new Object[] {sourceInfo.getName()});
							try {
								ResourceSummaryObserver vmSummaryObserver = registerJobVmSummaryObserver(taskContext, sourceInfo);
								vmSummaryObserver.updateResourceSummaryInfo(sourceInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
							} catch (Exception e1) {  
								logger.info("unable to set status of Vm " + e1);
							}
						}
				}     
			} catch (Exception e) {
				// Hypervisor-level failure, for example when the client cannot be loaded: every
				// non-null VM of this hypervisor is reported FAILED and the loop continues with
				// the next hypervisor.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
									LogMessages.ERROR_OBTAINING_SOURCE_INFORMATION, 
									new Object[] {e.getLocalizedMessage()});
				sourceInfoList.stream().filter(s -> s != null).forEach(s -> {
					try {
						ResourceSummaryObserver vmSummaryObserver1 = registerJobVmSummaryObserver(taskContext, s);
						vmSummaryObserver1.updateResourceSummaryInfo(s.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
					} catch(Exception e1){  
						logger.info("unable to set status of Vm " + e1);
					} 
				}); 
	            continue;
			}
        }         
		
		// Flattens the working map: the per-hypervisor map holds each volume info as both key and
		// value, so its key set is copied into a new HashSet per hypervisor.
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresOut = new HashMap<HypervisorInfo, Set<HypervisorVolumeInfo>>();
		
		for (Map.Entry<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastoreEntry : datastores.entrySet()) {
			HypervisorInfo hypervisor = datastoreEntry.getKey();
			Map<HypervisorVolumeInfo, HypervisorVolumeInfo> datastoreMap = datastoreEntry.getValue();
			Set<HypervisorVolumeInfo> datastoreSet = datastoreMap.keySet();
			Set<HypervisorVolumeInfo> datastoreSet2 = new HashSet<HypervisorVolumeInfo>();
			
			datastoreSet2.addAll(datastoreSet);
			datastoresOut.put(hypervisor, datastoreSet2);
		}
		
		// The total across hypervisors is reported through the end message together with the task
		// type.
		int totalDatastores = getTotalDataStores(datastoresOut);
		this.messageUtils.findDatastoresEndMessages(totalDatastores, taskType);

		/* Return complete list of all data stores that need to be processed. */
		return datastoresOut;		
	}

	/**
	 * Process VMs from catalog to find all data stores for source data stores on which all VMs to be 
	 * processed reside on.
	 * 
	 * @param vmsToBackup - List of all VMs to be processed organized by Hypervisor.
	 * @param userId - not used
	 * @param taskContext - Current task context storing state.
	 * @param subPolicyType - sub policy type selecting where volumes and disks are read from.
	 * @return Set of all data stores that contain VMs to be processed organized by Hypervisor.
	 */
	public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getVmDatastoresFromCatalog(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, UserContext userId, TaskContext taskContext, String subPolicyType) {
		// Loads the hypervisor catalog context first, because getHypervisorVolumeForSubPolicyType
		// and getHypervisorVirtualDiskFroSubPolicyType read it for the "BACKUP" sub policy type.
		getCatalogHypervisorProvider(taskContext);
		String taskType = taskContext.getParameters().getTaskType();
        this.messageUtils.findDatastoresBeginMessages(taskType);	
		Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastores = 
			new HashMap<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>>();
		
		// Always reassigned here, unlike getVmDatastores, so the provider of the current task's
		// session is used.
		protectionCatalogProvider = (ProtectionCatalogProviderContext) 
       			taskContext.getJobsessionContext().getProperty("catalogProvider");  
		
		/* Iterate through all VMs and find all data stores. */
		Iterator<Entry<HypervisorInfo, Set<HypervisorVmInfo>>> vmsSourco1 = vmsToBackup.entrySet().iterator();
		
		while (vmsSourco1.hasNext()) {	
			
            Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry = vmsSourco1.next();
           
            /* Check if job cancel request by user. */
       		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
           			// As in getVmDatastores, a cancel returns null instead of the datastores found
           			// so far.
           			return null;
       		}	
            try {
                
                Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
                Iterator<HypervisorVmInfo> vmsSource2 = sourceInfoList.iterator();
                /* Iterate through current VM to find on all data stores. */	
                while (vmsSource2.hasNext()) {	
					
                	HypervisorVmInfo sourceInfo = vmsSource2.next();
                	// Only VMs whose last backup succeeded are processed; the rest are logged and
                	// skipped without any status report.
                	if (!sourceInfo.isLastBackupSuccessful() )
                	{
                		logger.info("VM:" + sourceInfo.getName() +" is not availble for replication");
                		continue;
                	}
                	
                	try {
    					
                		 /* Check if job cancel request by user. */
            		    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            			    return null;
            		    }
			
					  
            		    /* Get all VM disks. */
					    logger.info(String.format("Finding disks for virtual machine %s", sourceInfo.getName()));                    
                        // The VM's last recovery record for this job, looked up by its uuid, which
                        // supplies the volume summaries, protection info, primary key and session
                        // id used below.
                        HypervisorVirtualMachineDTO vm = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new HypervisorVirtualMachineDTO(),
                                                                                                                                                                      sourceInfo.getUuid(),       
                                                                                                                                                                       taskContext.getJobsessionContext().getJobId());
						
						/* Add VM configuration data store. */
						try {
							/* get/find all volumes for this VM */
							List<HypervisorVirtualMachineDTO.VolumeSummary> volumes = vm.getVolumes();
							// The recovery point is null when the record has no protection info,
							// and it is passed as such to the non-"BACKUP" lookup.
							String vmRecoveryPoint = vm.getProtectionInfo() != null ? vm.getProtectionInfo().getRecoveryPoint() : null;
							for (VolumeSummary summaryVolume : volumes) {
								if (summaryVolume.isConfigVolume()) {
									// Resolved per sub policy type: "BACKUP" reads the current
									// hypervisor catalog, any other type reads the last successful
									// policy object at this recovery point.
									HypervisorVolumeDTO volumeDTO = getHypervisorVolumeForSubPolicyType(subPolicyType, summaryVolume.getKey(), vmRecoveryPoint, taskContext.getJobsessionContext().getJobId());
									
									if (volumeDTO  == null) {
										LogUtil.jobLog(logger, LogMessages.VM_UNABLE_FIND_VOLUME_KEY,
												new Object[] { sourceInfo.getName(),
												summaryVolume.getKey() });
									} else {
										 // Catalog-only volume info: only the DTO is attached, and
										 // no live HypervisorVolume is set here, unlike
										 // setDataStoreInfoForDisk.
										 HypervisorVolumeInfo datastoreInfo = new HypervisorVolumeInfo(volumeDTO.getName(), volumeDTO.getPrimaryKey());
										 datastoreInfo.setHypervisorVolumeDTO(volumeDTO);
										 addToDatastores(datastores, entry.getKey(), datastoreInfo, sourceInfo);     
									}
    							}
							}
						} catch (Exception e) {                    
							logger.info("Failed to load hypervisor volumes for VM: " + sourceInfo.getName(),e);
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
								LogMessages.ERROR_GET_DATASTORES, 
								new Object[] {sourceInfo.getName()});
						}						
						
			            /* Get all cataloged VM virtual disks. */
                        List<HypervisorVirtualDiskDTO> diskDTOs = getHypervisorVirtualDiskFroSubPolicyType(subPolicyType, vm.getPrimaryKey(), taskContext.getJobsessionContext().getJobId(), vm.getSessionId());				
						// For non-"BACKUP" types the helper can return null; that case is handled
						// by the per-VM catch below, which logs it and moves on to the next VM.
						logger.info(String.format("Virtual machine %s returned %s disks", sourceInfo.getName(), diskDTOs.size()));
                        for (HypervisorVirtualDiskDTO diskDTO : diskDTOs) {
        					// Independent and PRDM disks are skipped only when the disk mode is
        					// non-null, so a PRDM record with a null mode still goes on to the
        					// volume lookup.
        					if (diskDTO.getDiskMode() != null &&
								(diskDTO.getDiskMode().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskMode.INDEPENDENT.toString())  ||
								 HypervisorVirtualDisk.VirtualDiskType.PRDM.toString().equalsIgnoreCase(diskDTO.getDiskType())) ){
        						// Ignore independent disks and PRDM disks
        						logger.info(sourceInfo.getName() +" disk " + diskDTO.getName() + " is independent or a RPDM, skipping.");	
        						continue;
        					}
        					
                        	/* Get volume info for disk. */
        					String vmRecoveryPoint = vm.getProtectionInfo() != null ? vm.getProtectionInfo().getRecoveryPoint() : null;
        					// Same sub policy lookup as for configuration volumes, keyed by the
        					// disk's volume key.
        					HypervisorVolumeDTO volumeDTO = getHypervisorVolumeForSubPolicyType(subPolicyType, diskDTO.getVolumeKey(), vmRecoveryPoint, taskContext.getJobsessionContext().getJobId());
        					
        					// A missing volume is logged as an error only for PRDM disks, which
        					// here means PRDM records with a null mode; for any other disk a
        					// missing volume is silently ignored.
        					if (volumeDTO == null) {
        						if (diskDTO.getDiskType() != null && 
        							diskDTO.getDiskType().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskType.PRDM.toString()))
        						{
        							LogUtil.jobLogError(logger, LogMessages.VM_UNABLE_FIND_VOLUME_DISK, 
        									new Object[] {sourceInfo.getName(), diskDTO.getName(), diskDTO.getBaseFileName()});
        						}        						
        					} else {
							 /* Add data store to data store map. */
							 HypervisorVolumeInfo datastoreInfo = new HypervisorVolumeInfo(volumeDTO.getName(), 
									                                                       volumeDTO.getPrimaryKey());
					         logger.info(String.format("Disk %s is mapped to volumeId %s is mapped to %s key %s",
							         diskDTO.getBaseFileName(), 
							         diskDTO.getVolumeKey(),volumeDTO.getName(), volumeDTO.getPrimaryKey())   );
							

							 datastoreInfo.setHypervisorVolumeDTO(volumeDTO);
							 // Goes through addToDatastores, so a volume shared by several disks
							 // or VMs is kept once per hypervisor.
							 addToDatastores(datastores, entry.getKey(), datastoreInfo, sourceInfo);
        					}
			            }
                    } catch (Exception e) { 
                	       // Per-VM failure is logged and the loop moves on to the next VM, with
                	       // no status report to the observer.
                	       logger.info("Failed to load hypervisor volumes for VM: " + sourceInfo.getName(),e);
                	       LogUtil.jobLogError(logger, LogMessages.ERROR_GET_DATASTORES, new Object[] {sourceInfo.getName()});
                   }                        	
				}							
			} catch (Exception e) {                    
				// Unlike getVmDatastores, a hypervisor-level failure is rethrown and ends the
				// whole collection.
				LogUtil.jobLogError(logger, LogMessages.ERROR_OBTAINING_SOURCE_INFORMATION, new Object[] {e.getLocalizedMessage()});
				throw e;
			}
			
        }        
		
		// Same flattening as in getVmDatastores, with the size of each set also logged.
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresOut = new HashMap<HypervisorInfo, Set<HypervisorVolumeInfo>>();
		
		for (Map.Entry<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> datastoreEntry : datastores.entrySet()) {
			HypervisorInfo hypervisor = datastoreEntry.getKey();
			Map<HypervisorVolumeInfo, HypervisorVolumeInfo> datastoreMap = datastoreEntry.getValue();
			Set<HypervisorVolumeInfo> datastoreSet = datastoreMap.keySet();
			Set<HypervisorVolumeInfo> datastoreSet2 = new HashSet<HypervisorVolumeInfo>();
			
			logger.info(String.format("Datastore set count %s", datastoreSet.size()   ));
			datastoreSet2.addAll(datastoreSet);
			datastoresOut.put(hypervisor, datastoreSet2);
		}
		
		int totalDatastores = getTotalDataStores(datastoresOut);
		this.messageUtils.findDatastoresEndMessages(totalDatastores, taskType);

		/* Return complete list of all data stores that need to be processed. */
		return datastoresOut;		
	}
	
	/**
	 * Process all datastore names and get volume storage names.
	 * 
	 * @param datastoresToBackup - Set of all data stores organized by Hypervisor.
	 * @param userId - not used
	 * @param taskContext - Current task context storing state.
	 * @return Set of all data storage names organized by Hypervisor.
	 */
	public Map<HypervisorInfo, List<HypervisorStorageMapInfo>> getDatastoreStorages(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresToBackup, UserContext userId, TaskContext taskContext) {
		// Builds one storage entry per collected volume info, grouped by hypervisor, and links
		// each entry back to its volume info.
		this.messageUtils.findDatastoreStoragesBeginMessages();	
		Map<HypervisorInfo, List<HypervisorStorageMapInfo>> dsStorages = new HashMap<HypervisorInfo, List<HypervisorStorageMapInfo>>();

	    // A hypervisor whose client cannot be loaded is skipped entirely, so none of its volumes
	    // get a storage entry.
	    Iterator<Entry<HypervisorInfo, Set<HypervisorVolumeInfo>>> datastores1 = datastoresToBackup.entrySet().iterator();
		/* Iterator through all data stores to find match with vms being processed. */							
		while (datastores1.hasNext()) {	
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer hypervisorServer = null;
				Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> entry = datastores1.next();
				try {
				    hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, entry.getKey(), taskContext);
				    hypervisorServer = hypervisorClient.getServer();
				} catch(Exception conEx) {
					logger.info("Unable to get connection to Hypervisor client " + entry.getKey().getServerId() + " reason " + conEx.getMessage() 
							+ " skipping it.");
					continue;
				}
				try {
				    Set<HypervisorVolumeInfo> datastoreInfoList = entry.getValue();                   
				    Iterator<HypervisorVolumeInfo> datastoresTemp = datastoreInfoList.iterator();          
                    while (datastoresTemp.hasNext()) {
                    	HypervisorVolumeInfo dsInfo = datastoresTemp.next();
                    	try {
                    		/* Get volume storage information for data store y name. */
                    		HypervisorStorageMapInfo dsStorageInfo = new HypervisorStorageMapInfo(dsInfo.getVolumeName(), 
                    				                                                             dsInfo.getVolumeKey(),
                    				                                                             dsInfo.getHypervisorVolume());
                    		// The entry is added to the result before it is marked resolved and
                    		// linked to dsInfo, so the same object is seen through both the result
                    		// list and the volume info.
                    		addToDatastoreStorages(dsStorages, entry.getKey(), dsStorageInfo);
                    		dsStorageInfo.setResolved(true);
                    		dsInfo.setVolumeStorageMapInfo(dsStorageInfo);
                    	} catch (XSBException e) {
                    		// continue on error to get next data store
                    		LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORE_STORAGES,
                    				new Object[] {dsInfo.getVolumeName(), e.getMessage() });
                    		// An XSBException skips only this volume; the loop continues with the
                    		// next one.
                    		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 					
                    				LogMessages.ERROR_GET_DATASTORE_STORAGES, 
                    				new Object[] {dsInfo.getVolumeName(), e.getMessage() });                    		
                    	}                    	
                    }
				}catch(Exception e) {
					// continue on error to get next vSphere
					if (hypervisorServer != null) {
						LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORE_FROM_VSPHERE,
								new Object[] {hypervisorServer.getName(), e.getMessage() });
						// Failures outside the per-volume catch end this hypervisor's loop and are
						// logged only when the server was obtained.
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 					
								LogMessages.ERROR_GET_DATASTORE_FROM_VSPHERE, 
								new Object[] {hypervisorServer.getName(), e.getMessage() });
					}
				}
		}
		// The total number of entries across hypervisors is reported through the end message.
		int totalStorages = getTotalStorages(dsStorages);
		this.messageUtils.findDatastoresStoragesEndMessages(totalStorages);
		return dsStorages;
		
	}
	
	/**
	 * Process all RDM disks and get their storage information.
	 * 
	 * @param datastoresToBackup - Set of all RDM disks organized by Hypervisor.
	 * @param userId - not used
	 * @param taskContext - Current task context storing state.
	 * @return Set of all data storage names organized by Hypervisor.
	 */
	public Map<HypervisorInfo, List<HypervisorStorageMapInfo>> getRDMStorages(Map<HypervisorInfo, Set<HypervisorRDMInfo>> datastoresToBackup, UserContext userId, TaskContext taskContext) {
		// Same shape as getDatastoreStorages, but every entry describes an RDM: the RDM id takes
		// the name slot, the key is empty, no volume is attached and the SCSI disk is attached
		// instead.
		this.messageUtils.findRDMStoragesBeginMessages();	
		Map<HypervisorInfo, List<HypervisorStorageMapInfo>> dsStorages = new HashMap<HypervisorInfo, List<HypervisorStorageMapInfo>>();

	    Iterator<Entry<HypervisorInfo, Set<HypervisorRDMInfo>>> datastores1 = datastoresToBackup.entrySet().iterator();
		/* Iterator through all data stores to find match with vms being processed. */							
		while (datastores1.hasNext()) {	
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer hypervisorServer = null;
				Entry<HypervisorInfo, Set<HypervisorRDMInfo>> entry = datastores1.next();
				try {
					hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, entry.getKey(), taskContext);
				    hypervisorServer = hypervisorClient.getServer();
				} catch(Exception conEx) {
					logger.info("Unable to get connection to Hypervisor client " + entry.getKey().getServerId() + " reason " + conEx.getMessage() 
							+ " skipping it.");
					continue;
				}
			
				try {
				    Set<HypervisorRDMInfo> datastoreInfoList = entry.getValue();                   
				    Iterator<HypervisorRDMInfo> datastoresTemp = datastoreInfoList.iterator();          
                    while (datastoresTemp.hasNext()) {
                    	HypervisorRDMInfo dsInfo = datastoresTemp.next();
                    	try {
                    		/* Get volume storage information for data store y name. */
                    		HypervisorStorageMapInfo dsStorageInfo = new HypervisorStorageMapInfo(dsInfo.getId(), 
                    				                                                              "", null);
                    		// The RDM flag together with the attached SCSI disk is what separates
                    		// these entries from volume-based ones.
                    		dsStorageInfo.setRdm(true);
                    		dsStorageInfo.setHypervisorDisk(dsInfo.getHypervisorDisk());
                    		addToDatastoreStorages(dsStorages, entry.getKey(), dsStorageInfo);
                    		// Links the entry back to the RDM info, as getDatastoreStorages does
                    		// for volume infos.
                    		dsInfo.setVolumeStorageInfo(dsStorageInfo);
                    	} catch (XSBException e) {
                    		// continue on error to get next data store
                    		LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORE_STORAGES,
                    				new Object[] {dsInfo.getId(), e.getMessage() });
                    		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 					
                    				LogMessages.ERROR_GET_DATASTORE_STORAGES, 
                    				new Object[] {dsInfo.getId(), e.getMessage() });                    		
                    	}                    	
                    }
				}catch(Exception e) {
					// continue on error to get next vSphere
					if (hypervisorServer != null) {
						LogUtil.getMessage(null, LogMessages.ERROR_GET_DATASTORE_FROM_VSPHERE,
								new Object[] {hypervisorServer.getName(), e.getMessage() });
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 					
								LogMessages.ERROR_GET_DATASTORE_FROM_VSPHERE, 
								new Object[] {hypervisorServer.getName(), e.getMessage() });
					}
				}
		}
		// Counts the entries built here and reports them through the RDM end message.
		int totalStorages = getTotalStorages(dsStorages);
		this.messageUtils.findRDMStoragesEndMessages(totalStorages);
		return dsStorages;
		
	}
	
	/**
	 * Returns a list of all RDM objects that need to be processed in the list of VMs.
	 *
	 * @param vmsToBackup - Complete set of all VMs organized by Hypervisor from which 
	 * the RDM disks maybe extracted.
	 * @param userId - not used
	 * @param taskContext - Used to get hypervisor provider
	 *  
	 * @return - List of all disks that need to be processed from list of VMs.
	 */
	public Map<HypervisorInfo, Set<HypervisorRDMInfo>> getRDMDisks(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, UserContext userId, TaskContext taskContext) {
		// Walks each VM's live disks, records every disk that is not NON_RDM on the VM as a
		// virtual disk, and collects one RDM info per SCSI disk and hypervisor.
		this.messageUtils.findVDisksBeginMessages();
		
		// Per-hypervisor map used as a canonical-instance lookup by addToRDMs, mirroring the
		// datastore map.
		Map<HypervisorInfo, Map<HypervisorRDMInfo, HypervisorRDMInfo>> rdmsToBackup = new HashMap<HypervisorInfo, Map<HypervisorRDMInfo, HypervisorRDMInfo>>();
	
		/* Iterate through all VMs and find all virtual disks. */																	
		Iterator<Entry<HypervisorInfo, Set<HypervisorVmInfo>>> vmsSourco1 = vmsToBackup.entrySet().iterator();
		while (vmsSourco1.hasNext()) {	
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer hypervisorServer = null;
            Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry = vmsSourco1.next();
            try {
            	hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, entry.getKey(), taskContext);          	
            	hypervisorServer = hypervisorClient.getServer();
            }catch(Exception e) {
            	// A client failure is only logged here; the null server check below is what
            	// actually skips the hypervisor.
            	logger.info("Unable to get connection to hypervisor " + entry.getKey().getServerId());
            }
            if(hypervisorServer == null) {
            	logger.info("Unable to get hypervisor connection for hypervisor " + entry.getKey().getServerId());
            	continue;
            }
           
			try {
                Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
            	// A null VM set for a hypervisor is skipped with a log line.
            	if(sourceInfoList == null) {
            		logger.info(" source list  " + null + " for hypervisor " + hypervisorServer.getName());
            		continue;
            	}
                Iterator<HypervisorVmInfo> vmsSource2 = sourceInfoList.iterator();
                /* Iterate through current VM to find on all VM disks. */				while (vmsSource2.hasNext()) {				                    HypervisorVmInfo sourceInfo = vmsSource2.next();                    
					try {
						// Null VM entries are skipped individually, so the other VMs in the set
						// are still processed.
						if(sourceInfo == null) {
							logger.info("sourceInfo null in vm list on hypervisor " + hypervisorServer.getName());
							continue;
						}
						                    	
						// Disks are read from the live VM again rather than from the results of
						// the datastore pass.
						HypervisorVirtualMachine hypervGuest =  hypervisorServer.getVirtualMachine(sourceInfo.getUuid());    							
                    	List<HypervisorVirtualDiskInfo> disks              = new ArrayList<HypervisorVirtualDiskInfo>();
                    	for (HypervisorVirtualDisk disk : hypervGuest.getDisks(false)) {
                    		// Every disk type other than NON_RDM is treated as an RDM here, PRDM
                    		// included.
                    		if (!disk.getType().equals(HypervisorVirtualDisk.VirtualDiskType.NON_RDM)) {                    			 
                    			logger.info("RDM disk found");                    			                    		
                    	    	HypervisorVirtualDiskDTO h = HypervisorVirtualDiskDTO.from(disk, hypervisorClient.getHypervisor(), hypervisorServer);
                                HypervisorScsiDisk rdmDisk  = disk.getDisk();
                                
                                // The excluded flag comes from utils using disk.getKeyId(), and
                                // the disk is recorded whatever the flag says.
                                disks.add(new HypervisorVirtualDiskInfo(h, utils.isVirtualDiskExcluded(sourceInfo, disk.getKeyId())));                            
                            	HypervisorRDMInfo rdmInfo = new HypervisorRDMInfo();
                            	// The RDM is identified by its SCSI disk key; addToRDMs then links
                            	// the VM to an existing equal entry when one is already in the map
                            	// for this hypervisor.
                            	rdmInfo.setId(rdmDisk.getKey());
                            	rdmInfo.setHypervisorDisk(rdmDisk);
                            	addToRDMs(rdmsToBackup, entry.getKey(), rdmInfo, sourceInfo);
                    		}
                    	}
						
                    	/* If no disks found then skip VM. */
                    	if (disks != null && !disks.isEmpty()) {
                        	// Only VMs with at least one RDM disk get disks added here and a disk
                        	// count reported.
                        	sourceInfo.addVirtualDisks(disks);
            				// Report the vDisk count to the job resource summary observer.
            				ResourceSummaryObserver vmSummaryObserver = registerJobVmSummaryObserver(taskContext, sourceInfo);
            				// Reports the size of the VM's whole virtual disk list, not only the
            				// RDM disks found in this pass.
            				SetVmSumarryPropertiesAfterDiskResolve(vmSummaryObserver, sourceInfo);
                    	}
                        
					} catch (XSBException e) {
						// continue on error to get disks for next VM
						logger.info("VM: {} host: {}", sourceInfo.getName(), hypervisorServer.getName(), e);
						// XSBException failures also go through printErrorDetails with the VM and
						// server names; both catches let the loop go on to the next VM.
						commonProtecionUtils.printErrorDetails(LogMessages.ERROR_GET_VDISKS, null, 
			                    hypervisorServer.getName(), null, e, true, new Object[] {sourceInfo.getName(), hypervisorServer.getName()}); 
						logger.warn("Failed to get vDisks", e);
					} catch (Exception e) {
						// continue on error to get disks for next VM
						logger.info("VM: {} host: {}", sourceInfo.getName(), hypervisorServer.getName(), e);
						logger.warn("Failed to get vDisks", e);
					}
                }  
			} catch (Exception e) {
				// Hypervisor-level failure is logged and the loop moves on to the next hypervisor.
				logger.info("host: {}", hypervisorServer.getName(), e);
				logger.warn("Failed to get vDisks", e);
				continue;
			}
        }

		// Counts the disks on every VM in the input, whatever pass added them.
		int totalVDisks = getTotalVDisks(vmsToBackup);
		this.messageUtils.findVDiskssEndMessages(totalVDisks);

		// Collect the RDMs per hypervisor, keyed by a new HypervisorInfo built from href and type.
		Map<HypervisorInfo, Set<HypervisorRDMInfo>> RDMsOut = new HashMap<HypervisorInfo, Set<HypervisorRDMInfo>>();
		
		// Flattens the RDM map the same way as the datastore map, keeping each RDM info instance
		// that addToRDMs linked to the VMs.
		for (Map.Entry<HypervisorInfo, Map<HypervisorRDMInfo, HypervisorRDMInfo>> datastoreEntry : rdmsToBackup.entrySet()) {
			HypervisorInfo hypervisor = datastoreEntry.getKey();
			Map<HypervisorRDMInfo, HypervisorRDMInfo> datastoreMap = datastoreEntry.getValue();
			Set<HypervisorRDMInfo> datastoreSet = datastoreMap.keySet();
			Set<HypervisorRDMInfo> datastoreSet2 = new HashSet<HypervisorRDMInfo>();
			
			datastoreSet2.addAll(datastoreSet);
			HypervisorInfo hypervisorInfo = new HypervisorInfo(hypervisor.getHref(), hypervisor.getType());
			
			RDMsOut.put(hypervisorInfo, datastoreSet2);
		}
		return RDMsOut;		
	}
	
	/**
	 * Not supported; always throws.
	 * 
	 * @param dataStoresToBackup - List of all source data stores to be
	 * backed up MASKED or NFS.
	 * @param userId - not used
	 * @param skipReadOnlyDS - not used
	 * @param taskContext - not used
	 * @return - never returns.
	 */
	public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVMsFromDatastores(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> dataStoresToBackup, UserContext userId, boolean skipReadOnlyDS, TaskContext taskContext) {
		// Always throws, whatever the arguments.
		throw new XSBException(LogUtil.getMessage(null, LogMessages.GETVMSFROMDATASTORES_IMPLEMENTED, new Object[] { }));
		
	}
		
	/**
	 * Get total number of all virtual disks of all VMs.
	 * 
	 * @param vmsToBackup - List of all VMs organized by Hypervisor.
	 * @return
	 */
	private int getTotalVDisks(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		// Sums the size of every VM's virtual disk list across all hypervisors; each VM set and
		// each disk list must be non-null.
		int count = 0;

		Iterator<Entry<HypervisorInfo, Set<HypervisorVmInfo>>> vmsSourco1 = vmsToBackup.entrySet().iterator();
		while (vmsSourco1.hasNext()) {	
            Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry = vmsSourco1.next();
            Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
            Iterator<HypervisorVmInfo> vmsSource2 = sourceInfoList.iterator();
            while (vmsSource2.hasNext()) {				
            	HypervisorVmInfo sourceInfo = vmsSource2.next();           
               	count += sourceInfo.getVirtualDisks().size();
        	}
		}

		return count;
	}
	
	/**
	 * Get total number of all data stores for all hosts on all vCenters.
	 * 
	 * @param allDatastores - List of all data stores organized by vCenters.
	 * @return
	 */
	private int getTotalDataStores(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> allDatastores) {
		// Sums the set sizes, for example {hvA: 2 volumes, hvB: 3 volumes} gives 5; a volume kept
		// by two hypervisors counts twice.
		int totalDatastores = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresEntry : allDatastores.entrySet()) {		
			Set<HypervisorVolumeInfo> datastoresTemp = datastoresEntry.getValue();
			totalDatastores += datastoresTemp.size();
	    }
		return totalDatastores;
		
	}
	
	/**
	 * Get total number of all data storage names for all hosts on all vCenters.
	 * 
	 * @param allDsStorages - List of all data storage names organized by vCenters.
	 * @return
	 */
	private int getTotalStorages(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> allDsStorages) {
		// Sums the list sizes; since lists are not de-duplicated, an entry added twice counts
		// twice.
		int totalDsStorages = 0;
		for (Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> dsStorageEntry : allDsStorages.entrySet()) {		
			List<HypervisorStorageMapInfo> dsStoragesTemp = dsStorageEntry.getValue();
			totalDsStorages += dsStoragesTemp.size();
	    }
		return totalDsStorages;
	}	
	
	/**
	 * Add data store to data store to vCenter map.
	 * 
	 * @param vSphereAndDatastores - vCeter map to add data store too.
	 * @param hypervisorInfo - vCenter to thru pertaining data store.
	 * @param datastoreInfo - Data store to add to vCenter data store map.
	 * @param vmInfo - VM that contains this data store set.
	 */
	private void addToDatastores(Map<HypervisorInfo, Map<HypervisorVolumeInfo, HypervisorVolumeInfo>> vSphereAndDatastores, HypervisorInfo hypervisorInfo, HypervisorVolumeInfo datastoreInfo, HypervisorVmInfo vmInfo) {
		/* Add data store to list of all data stores. */
		logger.info(String.format("Adding datastore to list: key %s hypervisorInfo %s", 
				datastoreInfo.getVolumeKey(), hypervisorInfo.getServerId() ));
		// The per-hypervisor map is created on first use.
		Map<HypervisorVolumeInfo, HypervisorVolumeInfo> datastores = vSphereAndDatastores.get(hypervisorInfo);
		if (datastores == null) {
			datastores = new HashMap<HypervisorVolumeInfo, HypervisorVolumeInfo>();
			vSphereAndDatastores.put(hypervisorInfo, datastores);
		}			
			
		// get returns the existing equal instance, so the VM is linked to the object stored first;
		// for example, when VM1 and VM2 both sit on ds1, the map holds one ds1 and both VMs
		// reference it, so the storage entry later set on it is seen by both.
		HypervisorVolumeInfo dsExisting = datastores.get(datastoreInfo);
		if (dsExisting != null) {
			vmInfo.addHypervisorVolume(dsExisting);
		} else {
			datastores.put(datastoreInfo, datastoreInfo);
			vmInfo.addHypervisorVolume(datastoreInfo);
		}
	}	
	
	/**
	 * Same canonical-instance pattern as addToDatastores, applied to RDM infos: the first equal
	 * RDM info stored for a hypervisor is the one every later VM is linked to.
	 */
	private void addToRDMs(Map<HypervisorInfo, Map<HypervisorRDMInfo, HypervisorRDMInfo>> vSphereAndDatastores, HypervisorInfo hypervisorInfo, HypervisorRDMInfo datastoreInfo, HypervisorVmInfo vmInfo) {
		Map<HypervisorRDMInfo, HypervisorRDMInfo> rdms = vSphereAndDatastores.get(hypervisorInfo);
		if (rdms == null) {
			rdms = new HashMap<HypervisorRDMInfo, HypervisorRDMInfo>();
			vSphereAndDatastores.put(hypervisorInfo, rdms);
		}
		HypervisorRDMInfo dsExisting = rdms.get(datastoreInfo);
		if (dsExisting != null) {
			vmInfo.addHypervisorRDM(dsExisting);
		} else {
			rdms.put(datastoreInfo, datastoreInfo);
			vmInfo.addHypervisorRDM(datastoreInfo);
		}
	}

	/**
	 * Add data storage name to data storage names to vCenter map.
	 * 
	 * @param allDsStorages - vCeter map to add data storage name too.
	 * @param hypervisor - vCenter to thru pertaining data storage name.
	 * @param dsStorageInfo - Data storage name to add to vCenter data storage name map.
	 */
	private void addToDatastoreStorages(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> allDsStorages, HypervisorInfo hypervisor, HypervisorStorageMapInfo dsStorageInfo) {
		/* Add data store to list of all data storage names. */
		List<HypervisorStorageMapInfo> dsStorages = allDsStorages.get(hypervisor);
		// A plain list with no de-duplication, created on first use for each hypervisor.
		if (dsStorages == null) {
			dsStorages = new ArrayList<HypervisorStorageMapInfo>();
			allDsStorages.put(hypervisor, dsStorages);
		}			
			
		dsStorages.add(dsStorageInfo);
	}
	
	/**
	 * Chooses the volume source by sub policy type: "BACKUP" in any letter case reads the current
	 * hypervisor catalog, any other value asks the protection catalog for the object of the last
	 * successful policy at the given recovery point, and null is returned when none exists.
	 */
	private HypervisorVolumeDTO getHypervisorVolumeForSubPolicyType(String subPolicyType, String hypervisorVolumeKey, String recoveryPoint, String jobId) {
		HypervisorVolumeDTO volumeDTO = null;
		
    	if (subPolicyType.equalsIgnoreCase("BACKUP")) {
			volumeDTO = hypervisorCatalogProvider.getVolume(hypervisorVolumeKey);
    	} else {
    		Object hyVolDTO =this.protectionCatalogProvider.getHypervisorObjectForLastSuccessfulPolicy(new HypervisorVolumeDTO(),
    				                                                                                   hypervisorVolumeKey, recoveryPoint, jobId);
    		if (hyVolDTO == null) {
    			return null;
    		}
    		volumeDTO = (HypervisorVolumeDTO) hyVolDTO;		
    	}		
		return volumeDTO;
	}
	
	/**
	 * Same sub policy split for a VM's disks: "BACKUP" reads the hypervisor catalog by VM key, any
	 * other value reads the disk records of the given catalog session, and the returned Object is
	 * cast to a list of disk DTOs.
	 */
	@SuppressWarnings("unchecked")
	private List<HypervisorVirtualDiskDTO> getHypervisorVirtualDiskFroSubPolicyType(String subPolicyType, String vmPk, String jobId, Long sessionId) {			
    	
		List<HypervisorVirtualDiskDTO> diskDTOs = null;
		if (subPolicyType.equalsIgnoreCase("BACKUP")) {
			diskDTOs = hypervisorCatalogProvider.getVMVirtualDisks(vmPk);
		} else {
			Object	list = this.protectionCatalogProvider.getCatalogedHypervisorVirtualDiskInstancesForaSession(new HypervisorVirtualDiskDTO(),
					vmPk, sessionId, jobId);
			if (list == null) {
				return null;
			}
			diskDTOs = (List<HypervisorVirtualDiskDTO>) list;			
		}	

		return diskDTOs;
	}
	
	/**
	 * Makes sure the job and this VM are registered on the resource summary observer and returns
	 * it; the job key joins job id and session id with "_", for example job "1005" and session 42
	 * give "1005_42". Any exception is logged and null is returned, so callers must allow for a
	 * null observer.
	 */
	private ResourceSummaryObserver registerJobVmSummaryObserver(TaskContext taskContext, HypervisorVmInfo sourceVm) {
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
        	String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
 
        	this.jobObeserverHandler.getJobPKForObserverService(taskContext);
        
        	// The job is registered only when it is not yet known, so repeated calls for several
        	// VMs of one job register it once.
        	if (! this.jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {  
        		this.jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
        	}
        
        	vmSummaryObserver = this.jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
        	// The VM is registered by its uuid only once, so calling this for the same VM again
        	// keeps the existing summary.
        	if (!vmSummaryObserver.isResourceSummaryInfoRegistered(sourceVm.getUuid())) {
        		vmSummaryObserver.registerResourceSummaryInfo(sourceVm.getUuid()); 
        	}

		} catch (Exception e) {
			logger.error("fail to get registerJobVmSummary. error=" + e);
		}
		return vmSummaryObserver; 
	}

	/**
	 * A VM marked as backup skipped is reported FAILED, and every VM gets the hypervisor object
	 * type property.
	 */
	private void SetVmSumarryPropertiesAfterVmResolve(ResourceSummaryObserver vmSummaryObserver, HypervisorVmInfo sourceVm) {
    	// report the properties that are known after the VM is resolved.
		if (sourceVm.isBackupSkipped()) {
			vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
		}
		vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_OBJECT_TYPE, JobObserverConstants.SUMMARY_TYPE_HYPERVISOR);
	}

	/**
	 * Reports the VM's virtual disk count, doing nothing when the observer, the VM or its disk
	 * list is null.
	 */
	private void SetVmSumarryPropertiesAfterDiskResolve(ResourceSummaryObserver vmSummaryObserver, HypervisorVmInfo sourceVm) {
    	if (vmSummaryObserver != null && sourceVm != null && sourceVm.getVirtualDisks() != null) {
    		vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VMDK_COUNT, sourceVm.getVirtualDisks().size());
    	}
	}

}
