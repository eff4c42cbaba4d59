/*
 * Catalogs the virtual machines the hypervisor provider reports. Each VM is converted to a DTO and
 * given RBAC path ids and tag-derived alternate paths. It is then persisted either as a regular VM
 * or, when flagged as an appliance, as a separate appliance record. For every VM, four pool tasks
 * catalog its config, NICs, disks and snapshots in parallel, and their counts and timings are
 * folded into a second "vmdetail" stats entry. The job cancel flag is checked at the VM loop,
 * before each VM's detail work and inside each detail loop, and cancelling turns the result
 * PARTIAL. Per-kind detail statuses start COMPLETED, are downgraded to PARTIAL on NIC, disk or
 * snapshot conversion failures, and become extra stats entries in condenseProviderObject.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineApplianceDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorScsiDiskNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMConfigGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Holds three pieces of shared state: the tag cache, the indirect-relation cache and the per-kind
 * status map. catalogProviderObject fills objStats and catalogStatus before condenseProviderObject
 * reads them.
 */
public class GetVm extends GetHypervisorObjects{
	private static final Logger logger = LoggerFactory.getLogger(GetVm.class);
	private static final String PROVIDER_OBJECT_NAME="vm";
	private static final String PROVIDER_OBJECT_VMDETAIL="vmdetail";
	/**
	 * Keyed by native key of a VM, folder or datacenter; a missing key means the object has no
	 * tags, and each lookup here handles that as an empty or null set.
	 */
	private Map<String, Set<HypervisorTagDTO>> tagCache;
	/**
	 * Receives each non-appliance VM together with the metadata paths of its own tags; appliance
	 * VMs are never recorded here.
	 */
	private RelatedObjectsCache indirectObjectsCache;
	/**
	 * Keys are the five detail kinds set in initCatalogStatus; only "vnic", "vdisk" and
	 * "vmsnapshot" are changed later, each only toward PARTIAL.
	 */
	private Map<String, XSBStatus> catalogStatus; 
	
	/**
	 * Message keys passed to LogUtil.jobLog: the plain one takes object type and name, the verbose
	 * one also takes the owning VM, and Skip_Catalog names a skipped detail kind.
	 */
	private String DTO_Conversion_Failure = "DTO_Conversion_Failure";
	private String DTO_Conversion_Failure_Verbose = "DTO_Conversion_Failure_Verbose";
	private String skip_Catalog = "Skip_Catalog";
	
	/**
	 * Value returned by each detail task; the type tag ("cfg", "nic", "disk" or "snap") tells the
	 * collector in processVmDetailInfo which local counters to fill, so results can arrive in any
	 * order.
	 */
	private static class CallableResult {
		/**
		 * Kept as double because it is added into the double running totals of
		 * processVmDetailInfo.
		 */
		private double vmItemsCount;
		private long apiTime;
		private long catTime;
		private String type;
		
		public CallableResult(double itemCount, long apiTM, long catTM, String type) {
			this.setVmItemsCount(itemCount);
			this.setApiTime(apiTM);
			this.setCatTime(catTM);
			this.setType(type);
		}

		public double getVmItemsCount() {
			return vmItemsCount;
		}

		public void setVmItemsCount(double vmItemsCount) {
			this.vmItemsCount = vmItemsCount;
		}

		public long getApiTime() {
			return apiTime;
		}

		public void setApiTime(long apiTime) {
			this.apiTime = apiTime;
		}

		public long getCatTime() {
			return catTime;
		}

		public void setCatTime(long catTime) {
			this.catTime = catTime;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
	}

	/**
	 * The two caches are stored by reference, so entries added to them here are visible to whoever
	 * passed them in; the status map is rebuilt so each instance starts with every detail kind
	 * COMPLETED.
	 */
	public GetVm (HypervisorCatClient session, HypervisorCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater, 
			Map<String,Set<HypervisorTagDTO>> tagCache, RelatedObjectsCache indirectObjectsCache, HypervisorResourceAssociationManager hypervisorAssociation){
		super(session, catProv, msg, statusUpdater, hypervisorAssociation);
		this.tagCache = tagCache;
		this.indirectObjectsCache = indirectObjectsCache;
		initCatalogStatus();
	}
	
	/**
	 * A new map each call, so earlier PARTIAL marks never carry over into a new instance.
	 */
	private void initCatalogStatus() {
		catalogStatus = new HashMap<>();
		catalogStatus.put("vmsnapshot", XSBStatus.COMPLETED);
		catalogStatus.put("vdisk", XSBStatus.COMPLETED);
		catalogStatus.put("vmconfiginfo", XSBStatus.COMPLETED);
		catalogStatus.put("vnic", XSBStatus.COMPLETED);
		catalogStatus.put("vmappliance", XSBStatus.COMPLETED);
	} 
	
	/**
	 * Fetches all VMs once, then for each VM builds its DTO and runs its detail cataloging; VM
	 * DTOs are persisted only after the loop, so details attached to a DTO during the loop are
	 * saved with it.
	 */
	@Override
	public List<CatalogingStats> catalogProviderObject(){
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		// Replaces any earlier stats; this run adds exactly two entries, "vm" first and "vmdetail"
		// second.
		objStats = new ArrayList<>(1);
		TaskContext taskContext = statusUpdater.getTaskContext();
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);
		// Accumulates detail counts and, per VM, the longest task time that processVmDetailInfo
		// adds.
		CatalogingStats vmDetailObjStat = new CatalogingStats(PROVIDER_OBJECT_VMDETAIL, null);
		HypervisorVirtualMachineDTO hypervisorVirtualMachineDTO = null;
		
		HypervisorVirtualMachineApplianceDTO hypervisorVirtualMachineApplDTO = null;		
		double vmItemsCount = 0.0;
		// Published in the task context before the loop and filled in place by the disk tasks, so
		// a reader of "vDisks" sees disks from every VM processed; as a HashSet, equal disks are
		// kept once.
		Collection<HypervisorVirtualDisk> vDisks = new HashSet<>();
		taskContext.setProperty("vDisks", vDisks);
		// This API time covers only fetching the VM list and its status.
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVirtualMachine> vms = provider.getVirtualMachines();
		XSBStatus getVmsStatus = provider.getVirutalMachinesStatus();
		// A null list counts as empty: the loop is skipped, empty arrays are persisted and both
		// counts report zero.
		vms = vms == null ? Collections.emptyList() : vms;
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		List<DTOProviderBase> dpbAppl = new ArrayList<DTOProviderBase>();		
		for(HypervisorVirtualMachine vm : vms){
			
			// Has the Job been Canceled?
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			{
				String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, vm.getName());
				logger.info(message);
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			
			boolean isAppliance = false;
			// Reset so a failed conversion passes null to processVmDetailInfo instead of the
			// previous VM's DTO, which would otherwise receive this VM's config.
			hypervisorVirtualMachineDTO = null;
			try{
				
				// The three modes tested first skip the VM entirely, detail cataloging included,
				// because continue also bypasses processVmDetailInfo; the appliance mode below
				// only redirects where the VM is stored.
				if( vm.isEcxCreatedVmByExtraConfig("spp.vm.mode", "vadpTarget")) {
					logger.info("vm "+ vm.getName() +" skipped spp.vm.mode flag is set to vadpTarget ");
					continue;	
				}
				
				if( vm.isEcxCreatedVmByExtraConfig("spp.vm.mode", "test")) {
					logger.info("vm "+ vm.getName() +" skipped spp.vm.mode flag is set to test ");
					continue;
				}
				
				if( vm.isEcxCreatedVmByExtraConfig("spp.vm.mode", "spoffload")) {
					logger.info("vm "+ vm.getName() +" skipped spp.vm.mode flag is set to spoffload ");
					continue;
				}					
				
				if( vm.isEcxCreatedVmByExtraConfig("spp.vm.mode", "appliance")) {
					logger.info("vm "+ vm.getName() +" spp.vm.mode flag is set to appliance ");
					isAppliance = true;
				}					
				
				// Any exception from here to the end of the try is reported as a conversion
				// failure for this VM.
				hypervisorVirtualMachineDTO = HypervisorVirtualMachineDTO.from(vm, session.getHypervisor(), provider, session.getPathBuilder());
				
				// Set the Tag Paths of this VM
				HypervisorCatalogUtil.setTagProperties(hypervisorVirtualMachineDTO, tagCache);			
				
				// Two RBAC ids are resolved, one for the VM's main RBAC path and one for its host
				// path.
				hypervisorVirtualMachineDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorVirtualMachineDTO.getProviderNodeId(), 
						hypervisorVirtualMachineDTO.getPrimaryKey(), hypervisorVirtualMachineDTO.getRbacPath()));
				
				// Set the RBAC PathId for the VmHost path
				hypervisorVirtualMachineDTO.setRbacPathIdVmHost(catProvider.getRBACIdForPath(hypervisorVirtualMachineDTO.getProviderNodeId(), 
						hypervisorVirtualMachineDTO.getPrimaryKey(), hypervisorVirtualMachineDTO.getRbacPathVmHost()));				
							
				// Set VM Tag Paths
				setVirtualMachineTagPaths(hypervisorVirtualMachineDTO, tagCache);
				
				// Only non-appliance VMs enter dpb, so only they are counted, passed to
				// processDTOObjects and recorded in the indirect-relation cache.
				if (!isAppliance) {
					dpb.add(hypervisorVirtualMachineDTO);
					// The relation set is the metadata paths of the VM's own tags, or an empty set
					// when the VM has none.
					indirectObjectsCache.saveIndirectRelation(hypervisorVirtualMachineDTO, tagCache.getOrDefault(vm.getNativeKey(), Collections.emptySet()).stream().map(p -> p.getMetadataPath()).collect(Collectors.toSet()));
				} else {
					hypervisorVirtualMachineApplDTO = new HypervisorVirtualMachineApplianceDTO();
					hypervisorVirtualMachineApplDTO.copyFields(hypervisorVirtualMachineDTO);
					dpbAppl.add(hypervisorVirtualMachineApplDTO);				
				}
							
			}catch(Exception e){
				LogUtil.jobLog(logger, LogType.WARN, null, this.DTO_Conversion_Failure, "vm",vm.getName());
				if (!isAppliance)
					objStat.setObjectResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			}
			// A PARTIAL status from the provider's VM fetch marks the "vm" result PARTIAL even
			// when every conversion succeeds.
			if(getVmsStatus.equals(XSBStatus.PARTIAL)){
				objStat.setObjectResult(XSBStatus.PARTIAL);
			}
			
			// Stays 0 when there is no job session context; the detail tasks then leave the
			// session id out of their logging context.
			long jobSeesionId = 0;
			if (taskContext.getJobsessionContext() != null)
				jobSeesionId = taskContext.getJobsessionContext().getSessionId();
			
			// Runs even after a failed conversion, in which case vmDTO is null and the config is
			// persisted without being attached to a VM DTO.
			vmItemsCount += processVmDetailInfo(vm, hypervisorVirtualMachineDTO, vDisks, vmDetailObjStat, jobSeesionId);
		}
		
		// Only the regular VM list goes through processDTOObjects; the appliance list is persisted
		// as built.
		processDTOObjects(dpb);	
		catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));
		catProvider.persistProviderObjects(session.getCatProvId(), dpbAppl.toArray(new DTOProviderBase[0]));
		
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The reported "vm" count excludes appliance VMs, which are only logged on the next lines.
		int itemsCount = dpb.size();
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,PROVIDER_OBJECT_NAME,session.getCatProvId().getHostName(), itemsCount, apiTime, catTime));
		logger.info(String.format("additional appliance vm(%s) saved in HypervisorVirtualMachineApplianceDTO", dpbAppl.size()));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, itemsCount);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		// The vmdetail status carries the sum of the per-VM detail counts returned by
		// processVmDetailInfo.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, vmItemsCount);
		statusUpdater.setStatus(PROVIDER_OBJECT_VMDETAIL, status);
		statusUpdater.sendStatusUpdate();		
		
		vmDetailObjStat.addObjectCount(vmItemsCount);
		objStats.add(vmDetailObjStat);
		return objStats;
	}
	
	/**
	 * The VM's own tags take precedence; only when it has none are the folder and datacenter named
	 * in its RBAC path looked up in the catalog, and the tags of either or both become alternate
	 * paths.
	 */
	private void setVirtualMachineTagPaths(HypervisorVirtualMachineDTO hypervisorVirtualMachineDTO, Map<String,Set<HypervisorTagDTO>> tagCache) {
		Set<HypervisorTagDTO> tagDTOs = tagCache.get(hypervisorVirtualMachineDTO.getNativeKey());
		if(tagDTOs != null && !tagDTOs.isEmpty()) {
			setAlternatePaths(hypervisorVirtualMachineDTO, tagDTOs);
		} 
		else {
			/*
			 * Check if this VM is Virtual Machine objects under
			 * DataCenter or Folder
			 */
			String rbacPath = hypervisorVirtualMachineDTO.getRbacPath();
			// For a path with segments "vdc:12" and "vfld:34", this yields {vdc=12, vfld=34}, so
			// both branches of the switch run.
			Optional<Map<String, String>> vmParentsOpt = getVmParents(rbacPath);
			if (vmParentsOpt.isPresent()) {
				Map<String, String> vmParents = vmParentsOpt.get();
				vmParents.forEach((k, v) -> {
					switch (k) {
					case "vfld":
					    // Next, get the Folder using its primary key
			            String fldJsonFilterData = createFilter("pk", "=", v);
						HypervisorFolderDTO fldDto = new HypervisorFolderDTO();
				        List<HypervisorFolderDTO> fldList = catProvider.queryDTOObjects(fldDto, null, fldJsonFilterData);
				        if (!fldList.isEmpty()) {
				        	Set<HypervisorTagDTO> folderTagDTOs = tagCache.get(fldList.get(0).getNativeKey());
				        	if(folderTagDTOs != null && !folderTagDTOs.isEmpty()) {
				        		setAlternatePaths(hypervisorVirtualMachineDTO, folderTagDTOs);
				        	}
				        } 
						// The "v" value is the primary key of the Folder
						break;

					case "vdc":
					    // Next, get the DataCenter using its primary key
			            String dcJsonFilterData = createFilter("pk", "=", v);
					    // Mirrors the folder case, looking the datacenter up by primary key and
					    // using the first match.
					    HypervisorVirtualDatacenterDTO dcDto = new HypervisorVirtualDatacenterDTO();
					    List<HypervisorVirtualDatacenterDTO> dcList = catProvider.queryDTOObjects(dcDto, null, dcJsonFilterData);
					    if (!dcList.isEmpty()) {
					    	Set<HypervisorTagDTO> datacenterTagDTOs = tagCache.get(dcList.get(0).getNativeKey());
					    	if(datacenterTagDTOs != null && !datacenterTagDTOs.isEmpty()) {
					    		setAlternatePaths(hypervisorVirtualMachineDTO, datacenterTagDTOs);
					    	}
					    } 

		       	        break;
					default:
						break;
					}
				});
			}	
		}
	}
	
    /**
     * Create a JSON filter string
     */	
	private String createFilter(String property, String operator, String value) {
        List<JsonFilterWithOp> retVal = new ArrayList<>();
		JsonFilterWithOp jsonFilter = new JsonFilterWithOp(property, operator, value);
		retVal.add(jsonFilter);
        return JsonFilterWithOp.toString(retVal.toArray(new JsonFilterWithOp[] {}));
	}
	
	/**
	 * Adds one alternate path per tag to whatever the DTO already holds, so calling it for a
	 * folder and then a datacenter accumulates both tag sets.
	 */
	private void setAlternatePaths(HypervisorVirtualMachineDTO hypervisorVirtualMachineDTO, Set<HypervisorTagDTO> tagDTOs) {
		Set<HypervisorObjectDTO.AlternatePath> alternatePaths = hypervisorVirtualMachineDTO.getAlternatePaths();
		if(alternatePaths == null) {
			alternatePaths = new HashSet<>();
		}
		
		for(HypervisorTagDTO tagDto : tagDTOs) {
			// Alternate metadata path is the tag's metadata path + "/VM:" + virtual machine primary key
			String metadataPath = tagDto.getMetadataPath() + "/" + "VM" + ":" + hypervisorVirtualMachineDTO.getPrimaryKey();
			String rbacPath  = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, hypervisorVirtualMachineDTO.getHypervisorType());
			// Fetching rbacPath id from RBAC
			Long rbacPathId = catProvider.getRBACIdForPath(hypervisorVirtualMachineDTO.getProviderNodeId(), hypervisorVirtualMachineDTO.getPrimaryKey(), rbacPath);
			HypervisorObjectDTO.AlternatePath altPath = new HypervisorObjectDTO.AlternatePath(rbacPath, rbacPathId, metadataPath);
			alternatePaths.add(altPath);
		}
		
		// Needed because a freshly created set is not yet attached to the DTO.
		hypervisorVirtualMachineDTO.setAlternatePaths(alternatePaths);
	}
	
	@SuppressWarnings("unused")
	private Optional<String> getDatacenterId (String vmRbacPath) {
		String[] rbacEArray = vmRbacPath.split("/");
		for (String str : rbacEArray) {
			if (str.startsWith("vdc"))
				return Optional.ofNullable(str.split(":")[1]);
		}
		return Optional.empty();
	}

	/**
	 * Splits the RBAC path on "/" and keeps segments starting with "vfld" or "vdc", keyed by the
	 * text before the first colon; a later segment with the same key overwrites an earlier one,
	 * and no match gives Optional.empty.
	 */
	private Optional<Map<String, String>> getVmParents (String vmRbacPath) {
		String[] rbacEArray = vmRbacPath.split("/");
		// Splitting a path made only of slashes gives no elements, which this check turns into
		// Optional.empty.
		if (rbacEArray.length > 0) {	
			Map<String, String> parentMap= new HashMap<>();
			for (String str : rbacEArray) {
				if (str.startsWith("vfld") || str.startsWith("vdc")) {
					String[] rbacEArray2 = str.split(":");
					// A segment such as "vfldx:1" is stored under "vfldx" and then ignored by the
					// switch in setVirtualMachineTagPaths.
					parentMap.put(rbacEArray2[0], rbacEArray2[1]);
				}
			}
			if (parentMap.size() > 0)
				return Optional.of(parentMap);
		}
		return Optional.empty();
	}	

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
	/**
	 * Copies the stats list before appending, then adds one entry per detail kind with its final
	 * status, in HashMap iteration order, before the base class condenses the combined list.
	 */
	@Override
	public void condenseProviderObject() {
		// Create separate stats objects for each of the extra objects we are
		// catalog
		objStats = new ArrayList<>(this.objStats);
		for (Map.Entry<String, XSBStatus> catalogEntry : catalogStatus.entrySet()) {
			CatalogingStats objStat = new CatalogingStats(catalogEntry.getKey(), catalogEntry.getKey());
			objStat.setObjectResult(catalogEntry.getValue());
			objStats.add(objStat);
		}
		super.condenseProviderObject();
	}	

	/**
	 * Returns 1 when a config was cataloged and 0 when the VM has none; in the latter case the
	 * stats object keeps its times unset.
	 */
	private int processVmConfig(HypervisorVirtualMachine vm, HypervisorVirtualMachineDTO vmDTO, CatalogingStats objStat) {
		long apistartTime = System.currentTimeMillis();
		HypervisorVirtualMachineConfigInfo config = vm.getConfig();
		if (config == null) {
			logger.info("Skipping catalog of configuration for vm " + vm.getName());
			return 0;
		}
		// API time covers only the getConfig call.
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		// Attaches the config to the VM DTO, which is persisted later in catalogProviderObject, in
		// addition to persisting the config as its own record below.
		if (vmDTO != null)
			vmDTO.setConfigInfo(new HypervisorVirtualMachineConfigInfoDTO(config));			
		HypervisorVirtualMachineConfigInfoDTO dto = HypervisorVirtualMachineConfigInfoDTO.from(config, session.getHypervisor(), provider, session.getPathBuilder());
		dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
		catProvider.persistProviderObjects(session.getCatProvId(), dto);
		long catTime = System.currentTimeMillis() - catTimeStart;
		// Set rather than added, because each detail task passes a fresh stats object used only
		// for this call.
		objStat.setApiTime(apiTime);
		objStat.setPersistTime(catTime);
		return 1;	
	}
	
	/**
	 * Returns how many NIC DTOs were persisted; a NIC that fails conversion is left out, logged,
	 * and marks both this stats object and the "vnic" status PARTIAL.
	 */
	private int processVmNics(HypervisorVirtualMachine vm, CatalogingStats objStat) {
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVirtualNic> nics = vm.getNics();
		nics = nics == null ? Collections.emptyList() : nics;
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();
		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		// On cancellation the NICs converted so far are still persisted after the loop.
		for(HypervisorVirtualNic nic : nics){
			// Has the Job been Canceled?
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			{
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			try {
				HypervisorVirtualNicDTO dto = HypervisorVirtualNicDTO.from(nic, session.getHypervisor(), provider, session.getPathBuilder());
				dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
				dpb.add(dto);
			} catch(Exception e) {
				LogUtil.jobLog(logger, LogType.WARN, null, this.DTO_Conversion_Failure_Verbose, "nic",nic.getName(),"vm",vm.getName());
				catalogStatus.put("vnic", XSBStatus.PARTIAL);
				objStat.setObjectResult(XSBStatus.PARTIAL);
			}
		}
		catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		int itemsCount = dpb.size();
		objStat.setApiTime(apiTime);
		objStat.setPersistTime(catTime);
		return itemsCount;		
	}
	
	/**
	 * Every disk the VM reports is added to the shared vDisks collection before conversion, so
	 * disks that later fail still appear there.
	 */
	private int processVmDisks(HypervisorVirtualMachine vm, CatalogingStats objStat, 
			Collection<HypervisorVirtualDisk> vDisks) {
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVirtualDisk> disks = vm.getDisks(false);
		disks = disks == null ? Collections.emptyList() : disks;
		vDisks.addAll(disks);		
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();
		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		for(HypervisorVirtualDisk disk : disks){
			// Has the Job been Cancelled?
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			{
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}			
			try {
				HypervisorVirtualDiskDTO dto = HypervisorVirtualDiskDTO.from(disk, session.getHypervisor(), provider, session.getPathBuilder());
				// The disk's RBAC id is resolved from a VM DTO built with these options, so disks
				// share the VM's RBAC path rather than using one of their own.
				HypervisorVirtualMachineDTO.FromOptions options = new HypervisorVirtualMachineDTO.FromOptions(true);
				HypervisorVirtualMachineDTO vmdto = HypervisorVirtualMachineDTO.from(options, vm, session.getHypervisor(), provider, session.getPathBuilder());
				dto.setRbacPathId(catProvider.getRBACIdForPath(vmdto.getProviderNodeId(), vmdto.getPrimaryKey(), vmdto.getRbacPath()));
				dpb.add(dto);
			} catch (HypervisorObjectNotFoundException e) {
				logger.info("Failed to load disk "+disk.getName()+" for vm "+vm.getName()+", skipping", e);
			} catch(Exception e) {
				LogUtil.jobLog(logger, LogType.WARN, null, this.DTO_Conversion_Failure_Verbose, "disk",disk.getName(),"vm",vm.getName());
				logger.info("Catalog disk failed.",e);
				catalogStatus.put("vdisk", XSBStatus.PARTIAL);
				objStat.setObjectResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);	

			}
		}
		catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		int itemsCount = dpb.size();
		objStat.setApiTime(apiTime);
		objStat.setPersistTime(catTime);
		return itemsCount;
	}

	/**
	 * Same pattern as the NIC and disk methods: converts each snapshot, persists the successes in
	 * one call, and on a failure marks "vmsnapshot" and the task PARTIAL.
	 */
	private int processVmSnapshots(HypervisorVirtualMachine vm, CatalogingStats objStat) {
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVirtualMachineSnapshot> snaps = vm.getSnapshots();
		snaps = snaps == null ? Collections.emptyList() : snaps;
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();
		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		for(HypervisorVirtualMachineSnapshot snap : snaps){
			// Has the Job been Cancelled?
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			{
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			try {
				HypervisorVirtualMachineSnapshotDTO dto = HypervisorVirtualMachineSnapshotDTO.from(snap, session.getHypervisor(), provider, session.getPathBuilder());
				dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
				dpb.add(dto);
			} catch(Exception e){	
				LogUtil.jobLog(logger, LogType.WARN, null, this.DTO_Conversion_Failure_Verbose, "snapshot",snap.getName(),"vm",vm.getName());
				objStat.setObjectResult(XSBStatus.PARTIAL);
				catalogStatus.put("vmsnapshot", XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);	

			}
		}
		catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		int itemsCount = dpb.size();
		objStat.setApiTime(apiTime);
		objStat.setPersistTime(catTime);
		return itemsCount;					
	}
	
	/**
	 * Runs the four detail kinds for one VM on a new four-thread pool, waits for all, and returns
	 * this VM's summed item count. For example, cfg 1, nic 2, disk 3 and snap 0 return 6; task API
	 * times of 5, 8, 20 and 3 ms add 20 to objStat.
	 */
	private double processVmDetailInfo(HypervisorVirtualMachine vm, HypervisorVirtualMachineDTO vmDTO, 
			Collection<HypervisorVirtualDisk> vDisks, CatalogingStats objStat, long sessionId) {
		
		TaskContext taskContext = statusUpdater.getTaskContext();
		double vmItemsCount = 0.0;
		double nicCount = 0.0;
		double diskCount = 0;
		double snapCount = 0;
		
		// Baselines used only to log this VM's share of the accumulated times.
		long totalApiTimeStart = objStat.getApiTime();
		long totalPersistTimeStart = objStat.getPersistTime();
		
		long currentApiTime = totalApiTimeStart;
		long currentCatTime = totalPersistTimeStart;
		
		long cfgApiTime = 0;
		long cfgCatTime = 0;
		
		long nicApiTime = 0;
		long nicCatTime = 0;
		
		long diskApiTime = 0;
		long diskCatTime = 0;
		
		long snapApiTime = 0;
		long snapCatTime = 0;
		
		final long jobSessionId = sessionId;
		
		// Always 0 here, so the logged item delta equals this VM's count.
		double totalItemCountStart = vmItemsCount;
		
		// Has the Job been Cancelled?
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
		{
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, vm.getName());
			logger.info(message);
			objStat.setObjectResult(XSBStatus.PARTIAL);
			return vmItemsCount;
		}
		
		ExecutorService executorService = Executors.newFixedThreadPool(4);
		// Iteration order of this set is not fixed, which is harmless because results are matched
		// by their type tag.
		Set<Callable<CallableResult>> callables = new HashSet<>();
		
		//Multithreaded processing maintaining it's own objStat object
		//Defining Callable for each process
		callables.add(new Callable<CallableResult>() {
			public CallableResult call() {
				double vmItemsCount = 0.0;
				long cfgApiTime = 0;
				long cfgCatTime = 0;
				// Each task uses its own stats object, so timings from concurrent tasks are not
				// mixed.
				CatalogingStats vmDetailObjStat = new CatalogingStats(PROVIDER_OBJECT_VMDETAIL, null);
				// MDC is per thread, so each pool thread must set the job session id itself for
				// its log lines to carry it.
				if (jobSessionId != 0)
					MDC.put(XSBLogMarker.JOBSESSIONID.name(),String.valueOf(jobSessionId));
				try{
					//process virtual machine config
					vmItemsCount = processVmConfig(vm, vmDTO, vmDetailObjStat);
					cfgApiTime = vmDetailObjStat.getApiTime();
					cfgCatTime = vmDetailObjStat.getPersistTime();
				}catch(HypervisorVMConfigGetException e){
					// Ignored
				}catch(Exception e) {
					LogUtil.jobLog(logger, LogType.WARN, null, skip_Catalog, "configuration","vm",vm.getName());
					taskContext.setProperty("TASK_STATUS_PARTIAL", true);	
				}
				logger.info("Mltithreaded Vm details  :::::: create thread cfg, vm:" + vm.getName() + " cfgApiTime:"
						+ cfgApiTime + " cfgCatTime:" + cfgCatTime);
				return new CallableResult(vmItemsCount, cfgApiTime, cfgCatTime, "cfg");
			}});
		
		callables.add(new Callable<CallableResult>() {
			public CallableResult call() {
				double nicCount = 0.0;
				long nicApiTime = 0;
				long nicCatTime = 0;
				CatalogingStats vmDetailObjStat = new CatalogingStats(PROVIDER_OBJECT_VMDETAIL, null);
				if (jobSessionId != 0)
					MDC.put(XSBLogMarker.JOBSESSIONID.name(),String.valueOf(jobSessionId));
				try {
					// process virtual machine nics
					nicCount = processVmNics(vm, vmDetailObjStat);
					nicApiTime = vmDetailObjStat.getApiTime();
					nicCatTime = vmDetailObjStat.getPersistTime();
				}catch(HypervisorVMGetException e){
					// Ignored
				}catch(Exception e) {
					logger.info("Catching exception when process nics.", e);
					LogUtil.jobLog(logger, LogType.WARN, null, skip_Catalog, "nics","vm",vm.getName());
					taskContext.setProperty("TASK_STATUS_PARTIAL", true);	
				}
				logger.info("Multithreaded Vm details  :::::: create thread nic, vm:" + vm.getName() + " nicApiTime:"
						+ nicApiTime + " nicCatTime:" + nicCatTime);

				return new CallableResult(nicCount, nicApiTime, nicCatTime, "nic");
			}});
				
		callables.add(new Callable<CallableResult>() {
			public CallableResult call() {
				double diskCount = 0;
				long diskApiTime = 0;
				long diskCatTime = 0;
				CatalogingStats vmDetailObjStat = new CatalogingStats(PROVIDER_OBJECT_VMDETAIL, null);
				if (jobSessionId != 0)
					MDC.put(XSBLogMarker.JOBSESSIONID.name(),String.valueOf(jobSessionId));
				try {
					diskCount = processVmDisks(vm, vmDetailObjStat, vDisks);
					diskApiTime = vmDetailObjStat.getApiTime();
					diskCatTime = vmDetailObjStat.getPersistTime();
				}catch(HypervisorVMGetException e){
					// Ignored
				}catch(Exception e) {
					// A missing SCSI disk is tolerated silently; any other exception flags the
					// task PARTIAL without a log line from this task.
					if (!(e instanceof HypervisorScsiDiskNotFoundException))
						taskContext.setProperty("TASK_STATUS_PARTIAL", true);	
				}
				logger.info("Multithreaded Vm details  :::::: create thread disk, vm:" + vm.getName() + " diskApiTime:"
						+ diskApiTime + " diskCatTime:" + diskCatTime);
				return new CallableResult(diskCount, diskApiTime, diskCatTime, "disk");
			}});
		
		callables.add(new Callable<CallableResult>() {
			public CallableResult call() {
				double snapCount = 0;
				long snapApiTime = 0;
				long snapCatTime = 0;
				CatalogingStats vmDetailObjStat = new CatalogingStats(PROVIDER_OBJECT_VMDETAIL, null);
				if (jobSessionId != 0)
					MDC.put(XSBLogMarker.JOBSESSIONID.name(),String.valueOf(jobSessionId));
				try {
					// process virtual machine snapshots
					snapCount = processVmSnapshots(vm, vmDetailObjStat);
					snapApiTime = vmDetailObjStat.getApiTime();
					snapCatTime = vmDetailObjStat.getPersistTime();
				}catch(HypervisorSnapshotGetException e){
					// Ignored
				}catch(Exception e) {
					LogUtil.jobLog(logger, LogType.WARN, null, skip_Catalog, "snapshots","vm",vm.getName());
					taskContext.setProperty("TASK_STATUS_PARTIAL", true);	

				}
				logger.info("Multithreaded Vm details  :::::: create thread snap, vm:" + vm.getName() + " snapApiTime:"
						+ snapApiTime + " snapCatTime:" + snapCatTime);

				return new CallableResult(snapCount, snapApiTime, snapCatTime, "snap");
			}});
	
		try {
			// Blocks until all four tasks finish; the futures are already done when read below.
			List<Future<CallableResult>> futures = executorService.invokeAll(callables);
			long maxApiTime = 0;
			long maxCatTime = 0;
			for(Future<CallableResult> future : futures){
				CallableResult result = future.get();
				if (result != null) {
					String key = result.getType();
					switch (key) {
						case "cfg":
							cfgApiTime = result.getApiTime();
							cfgCatTime = result.getCatTime();
							break;
						case "nic":
							nicCount = result.getVmItemsCount();
							nicApiTime = result.getApiTime();
							nicCatTime = result.getCatTime();
							break;
						case "disk":
							diskCount = result.getVmItemsCount();
							diskApiTime = result.getApiTime();
							diskCatTime = result.getCatTime();
							break;
						case "snap":
							snapCount = result.getVmItemsCount();
							snapApiTime = result.getApiTime();
							snapCatTime = result.getCatTime();
							break;
					}
					// The config result adds its 0 or 1 to the total even though the log line has
					// no separate config count.
					vmItemsCount += result.getVmItemsCount();
					maxApiTime = Math.max(maxApiTime, result.getApiTime());
					maxCatTime = Math.max(maxCatTime, result.getCatTime());				
				}
			}
			// Maximums, not sums, because the four tasks overlap in time; the longest one
			// approximates this VM's elapsed detail time.
			objStat.addApiTime(maxApiTime);
			objStat.addPersistTime(maxCatTime);
		} catch (InterruptedException e) {
			logger.error("Getting VM details, threads were interrupted with error message " + e);
		} catch (ExecutionException e) {
			logger.error("Getting VM details, error occurs when reading future values " + e);
		}
		executorService.shutdown();
		try {
			executorService.awaitTermination(60000, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			logger.error("Getting VM details, terminate 4 threads failed " + e);
		}

		// The in-progress status shows this VM's detail count, not a running total across VMs.
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, vmItemsCount);
		statusUpdater.setStatus(PROVIDER_OBJECT_VMDETAIL, status);
		statusUpdater.sendStatusUpdate();				
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS_VM, PROVIDER_OBJECT_VMDETAIL,session.getCatProvId().getHostName()+"\\"+vm.getName(), 
				vmItemsCount - totalItemCountStart, objStat.getApiTime() - totalApiTimeStart, objStat.getPersistTime() - totalPersistTimeStart,
				cfgApiTime, cfgCatTime, nicCount, nicApiTime, nicCatTime,
				diskCount, diskApiTime, diskCatTime, snapCount, snapApiTime, snapCatTime));
		
		return vmItemsCount;
	}

	@Override
	public List<String> getObjectKeysOnServer() {
		return objectkeysOnServer;
	}

	@Override
	public boolean isPartialGetObjects() {
		return isPartialGetObjects;
	}
}
