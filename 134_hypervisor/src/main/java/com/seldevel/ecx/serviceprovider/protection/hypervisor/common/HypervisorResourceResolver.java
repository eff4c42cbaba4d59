/*
 * Turns a policy's selected and excluded hypervisor resources into concrete catalog objects,
 * mainly the set of virtual machines to protect. addMetadataPath sorts each association into a
 * per-type selection or exclusion bucket. The resolve methods each read one type's bucket and
 * query the hypervisor catalog for the objects it implies: tag categories give tags, tags give
 * tagged objects, clusters give hosts, hosts and volumes give VMs, and disks give VMs. Results go
 * into the shared ResolvedResources, the inherited node structure and the suffix tree, and later
 * steps read what earlier ones stored, so call order changes the outcome.
 * getResolvedVirtualMachines then checks selections against those results and returns the VMs.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.resource.association.AssociationNode;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.resource.ResourceResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * suffixTree, addToNode, addToParent, getFromNode and the getDTOObjects* query helpers are not
 * declared here, so they come from ResourceResolver; this class only decides what to query and
 * where to record results.
 */
public class HypervisorResourceResolver extends ResourceResolver {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorResourceResolver.class);

	private final HypervisorProviderUtils utils;

	/**
	 * Selections that getResolvedVirtualMachines could not match to a resolved object, bucketed by
	 * the same type keys as selectedResources; removeInvalidProfileAssociations reads it.
	 */
	private Map<String, Set<AssociatedProfile>> failedAssociations;

	/**
	 * Buckets keyed by resource type; the null key is the fallback bucket for types without their
	 * own entry, and resolveHypervisorObjects reads that bucket.
	 */
	private Map<String, Set<AssociatedProfile>> selectedResources;
	private Map<String, Set<AssociatedProfile>> excludedResources;
	/**
	 * Shared store of everything resolved so far; every resolve method reads from or writes to it,
	 * which is why their order matters.
	 */
	private final ResolvedResources resolvedResources;

	/**
	 * Connected once in the constructor and reused by every catalog query in this class.
	 */
	private final DTOCatalogProvider hypervisorCatalogProvider;

	/**
	 * Read once at construction, so a later change to the custom property does not affect this
	 * instance's per-object logging.
	 */
	private final boolean isDebugLog;

	private CommonProtectionUtils commonProtectionUtils;

	private static final String DEBUG_LOG_KEY = "debugLogBackupResolve";


	/**
	 * resolvedResources must be created before the three init calls, because each init builds its
	 * map through resolvedResources.createMap.
	 */
	public HypervisorResourceResolver(HypervisorProviderUtils utils, CatalogFactory catalogFactory,
			Long storageProfileId) {
		super(storageProfileId);
		this.utils = utils;
		this.isDebugLog = isDebugLog(utils);
		this.resolvedResources = new ResolvedResources();
		commonProtectionUtils = new CommonProtectionUtils();
		this.hypervisorCatalogProvider = catalogFactory.getCatalog("hypervisor", null).connect(null);

		initFailedResources();
		initSelectedResources();
		initExcludedResources();
	}

	/**
	 * Pre-solved objects are added after the maps exist, so fetchSelectedObjects and
	 * resolveHypervisorObjects treat them as already resolved.
	 */
	public HypervisorResourceResolver(HypervisorProviderUtils utils, CatalogFactory catalogFactory,
			Long storageProfileId,
			List<? extends HypervisorObjectDTO> preSolvedResources) {
		this(utils, catalogFactory, storageProfileId);
		resolvedResources.addResources(preSolvedResources);
	}

	@Override
	public void initFailedResources() {
		failedAssociations = resolvedResources.createMap(new HashSet<AssociatedProfile>());
	}

	@Override
	public void initSelectedResources() {
		selectedResources = resolvedResources.createMap(new HashSet<AssociatedProfile>());
	}

	/**
	 * This is to Initialize the excluded objects map
	 */
	@Override
	public void initExcludedResources() {
		excludedResources = resolvedResources.createMap(new HashSet<AssociatedProfile>());
	}

	/**
	 * This is to add resources to selectedResources or excludedResources
	 * structures
	 *
	 * @param profileAssociationDTO
	 * @param exclusion
	 */
	@Override
	public void addMetadataPath(AssociatedProfile profileAssociationDTO, boolean exclusion) {
		// Only the type is used to choose a bucket; the full path is what gets stored and inserted
		// into the suffix tree.
		String metadataPath = profileAssociationDTO.getMetadataPath();
		String type = ResourceAssociationUtil.getResourceType(metadataPath);

		Set<AssociatedProfile> resourceList = null;
		if (exclusion) {
			resourceList = excludedResources.get(type);
			// A type with no bucket of its own falls back to the null-key bucket, and the add at
			// the end relies on that bucket existing.
			resourceList = resourceList != null ? resourceList : excludedResources.get(null);
		} else {
			resourceList = selectedResources.get(type);
			resourceList = resourceList != null ? resourceList : selectedResources.get(null);
			// suffixTree will handle which regex to include
			addMetadataPathToSuffixTree(metadataPath, exclusion);
		}
		resourceList.add(profileAssociationDTO);
	}

	/**
	 * Fetches selected objects from selectedResources
	 * and excluded objects from excludedResources
	 * against a given table type
	 *
	 * @param type
	 * @return - Map <PK, selectedMetaDataPath>
	 * 
	 *         Used to fetching appropriate DTO object to get metaDataPath of
	 *         implicitly backup by using PKs of selected objects
	 *         Returns map of selected objects and their corresponding metadata
	 *         Path
	 */
	protected Map<String, String> fetchSelectedObjects(String type) {
		// Both maps go from primary key to metadata path, so callers can query the catalog by key
		// and still attach results under the selected path.
		Map<String, String> selectedObjects = new HashMap<String, String>();
		Map<String, String> excludedObjects = new HashMap<String, String>();
		for (AssociatedProfile selectedObjectProfile : selectedResources.get(type)) {
			selectedObjects.put(selectedObjectProfile.
					getPrimaryKey(), selectedObjectProfile.getMetadataPath());
		}
		for (AssociatedProfile excludedObjectProfile : excludedResources.get(type)) {
			excludedObjects.put(excludedObjectProfile.
					getPrimaryKey(), excludedObjectProfile.getMetadataPath());
		}
		Class<? extends HypervisorObjectDTO> clazz = utils.getPathElementToDTOMapping(type);
		// Only the selected keys are queried; excluded keys are never fetched here and only act as
		// filters below.
		List<? extends HypervisorObjectDTO> fetchedObjects
		= getDTOObjectsFromFieldValues(selectedObjects.
				keySet(), clazz, hypervisorCatalogProvider, "IN", "pk");

		// Already resolved resources of this type, minus the excluded ones,
		// are added to the selection
		Map<String, HypervisorObjectDTO> resolvedResource
		= (Map) resolvedResources.getResolvedResourcesMap().get(type);
		// The resolved map for a type is keyed by metadata path, so excluded entries are dropped
		// by their paths (excludedObjects.values()). Removing through keySet() also removes the
		// entries from that map object. For example, with VM "/dc/vm1" excluded, that entry is
		// dropped before the remaining resolved VMs are merged into the result as key-to-path
		// pairs.
		if (!resolvedResource.isEmpty()) {
			resolvedResource.keySet().removeAll(excludedObjects.values());
			for (HypervisorObjectDTO objectDTO : resolvedResource.values()) {
				selectedObjects.put(objectDTO.getPrimaryKey(),  objectDTO.getMetadataPath());
			}
		}
		// The freshly fetched objects are stored only after the resolved map was read, so they
		// reach the result through the query keys rather than through the loop above.
		resolvedResources.addResources(fetchedObjects);

		// drop the excluded objects from the resolved tags
		resolvedResources.getResolvedTags().keySet().removeAll(excludedObjects.keySet());

		return selectedObjects;
	}

	/**
	 * Takes TAGCATEGORY types from the tables present in selectedResources
	 *
	 * Implicitly select tags under Tag Categories that are selected
	 */
	public void resolveHypervisorTagCategories() {
		// Only the primary keys matter here, because tags are found by their parentPk.
		Collection<String> selectedTagCategories
		= fetchSelectedObjects("TAGCATEGORY").keySet();

		List<HypervisorTagDTO> resolvedTags
		= getDTOObjectsFromFieldValues(selectedTagCategories,
				HypervisorTagDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"parentPk");

		resolvedResources.addTags(resolvedTags);

		// Each tag is attached under its own node and marked as included in the suffix tree, so
		// later regex queries over selected paths can reach objects beneath it.
		for (HypervisorTagDTO tagDTO : resolvedTags) {
			addToNode(tagDTO);
			addMetadataPathToSuffixTree(tagDTO.getMetadataPath(), false);
		}
		logImplicitlySelectedObjects("tag categories", resolvedTags);

	}

	public static boolean isDebugLog(HypervisorProviderUtils utils) {
		// Reads the flag through the CommonProtectionUtils held by utils, not through this
		// instance's own commonProtectionUtils field.
		return utils.getCommonProtectionUtils()
				.getBooleanCustomProperties(DEBUG_LOG_KEY);
	}

	public void logImplicitlySelectedObjects(
			String resourceType, Collection<? extends HypervisorObjectDTO> objs) {
		// A null collection is logged as zero objects instead of failing.
		if (objs == null) {
			objs = Collections.emptyList();
		}
		logger.info("For selected " + resourceType + ", resolved objects: "
				+ objs.size());
		// The count is always logged; the per-object lines appear only when the debug property was
		// set at construction.
		if (isDebugLog) {
			objs.stream()
					.forEach(
							obj -> logger.info("***Implicitly selected object pk: "
									+ obj.getPrimaryKey()
									+ " name: " + obj.getName() + " type: "
									+ obj.getType() + " metadata path: "
									+ obj.getMetadataPath()));
		}
	}

	/**
	 * Mirrors logImplicitlySelectedObjects for association profiles, using getResourceType in
	 * place of getType.
	 */
	public void logExplictlySelectedObjects(
			Collection<? extends AssociatedProfile> objs) {
		if (objs == null) {
			objs = Collections.emptyList();
		}
		logger.info("Explictly selected objects: "
				+ objs.size());
		if (isDebugLog) {
			objs.stream()
					.forEach(
							obj -> logger.info("***Explictly selected object pk: "
									+ obj.getPrimaryKey()
									+ " name: " + obj.getName() + " type: "
									+ obj.getResourceType() + " metadata path: "
									+ obj.getMetadataPath()));
		}
	}

	/**
	 * Takes TAG type from the tables present in selectedResources
	 *
	 * Implicitly select objects for the selected tags
	 */
	public void resolveHypervisorTags() {
		// The keys are tag primary keys and the values are the selected tag paths, used below to
		// attach each child under the tag it was selected through.
		Map<String, String> selectedTags = fetchSelectedObjects("TAG");
		List<HypervisorObjectDTO> tagChildren = new ArrayList<HypervisorObjectDTO>();

		// The same tag-key IN query runs once per object class that can carry tags; an object
		// tagged with several selected tags can come back once per query result.
		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorVirtualDatacenterDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorFolderDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorClusterDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorHostDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorVolumeDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		tagChildren
		.addAll(getDTOObjectsFromFieldValues(selectedTags.keySet(),
				HypervisorVirtualMachineDTO.class,
				hypervisorCatalogProvider,
				"IN",
				"tags.key"));

		for (HypervisorObjectDTO tagChild : tagChildren) {
			// The inner loop runs once per tag the object carries, so the object is added and
			// inserted into the suffix tree once per tag, not once per object.
			for (HypervisorObjectDTO.ObjectSummary objSummary : tagChild.getTags()) {

				String resourceType = ResourceAssociationUtil
						.getResourceType(tagChild.getMetadataPath());
				Map<String, ? extends HypervisorObjectDTO> resolvedResource
				= (Map) resolvedResources
				.getResolvedResourcesMap().get(resourceType);
				resolvedResource = resolvedResource != null ? resolvedResource
						: (Map) resolvedResources.getResolvedResourcesMap().get(
								null);
				resolvedResources.addResource(tagChild);
				// Objects also carry tags that were not selected; only the selected ones give a
				// node to attach under.
				if (selectedTags.get(objSummary.getKey()) != null) {
					addToNode(tagChild, selectedTags.get(objSummary.getKey()));
				}
				addMetadataPathToSuffixTree(tagChild.getMetadataPath(), false);
			}
		}
		logImplicitlySelectedObjects("tags", tagChildren);
	}

	/**
	 * Takes CLUST type from the tables present in selectedResources
	 *
	 * Implicitly select hosts for the selected clusters
	 */
	public void resolveHypervisorClusters() {
		Collection<String> selectedClusters
		= fetchSelectedObjects("CLUST").keySet();
		// Hosts whose parentPk matches a selected cluster key; the hosts are attached under their
		// own node, not under the cluster path.
		List<HypervisorHostDTO> resolvedHosts = getDTOObjectsFromFieldValues(
				selectedClusters, HypervisorHostDTO.class, hypervisorCatalogProvider, "IN", "parentPk");

		resolvedResources.addResources(resolvedHosts);
		for (HypervisorHostDTO hostDTO : resolvedHosts) {
			addToNode(hostDTO);
			addMetadataPathToSuffixTree(hostDTO.getMetadataPath(), false);
		}
		logImplicitlySelectedObjects("clusters", resolvedHosts);
	}

	/**
	 * Takes HOST type from the tables present in selectedResources
	 *
	 * Implicitly select VMs for the selected hosts
	 */
	public void resolveHypervisorHosts() {
		Map<String, String> selectedHosts = fetchSelectedObjects("HOST");

		List<HypervisorVirtualMachineDTO> hostResolvedVms
		= getDTOObjectsFromFieldValues(selectedHosts.keySet(), HypervisorVirtualMachineDTO.class, hypervisorCatalogProvider,
				"IN", "hypervisorHostKey");

		resolvedResources.addResources(hostResolvedVms);
		for (HypervisorVirtualMachineDTO vm : hostResolvedVms) {
			// A VM is attached under its host's selected path only when its host key is one of the
			// selected ones; it is still added to the resolved store and the suffix tree.
			if (selectedHosts.get(vm.getHypervisorHostKey()) != null) {
				addToNode(vm, selectedHosts.get(vm.getHypervisorHostKey()));
			}
			addMetadataPathToSuffixTree(vm.getMetadataPath(), false);
		}
		logImplicitlySelectedObjects("hosts", hostResolvedVms);
	}

	/**
	 * Takes VOL type from the tables present in selectedResources
	 *
	 * Implicitly select VMs for the selected volumes
	 */
	public void resolveHypervisorVolumes() {
		Map<String, String> selectedHypervisorVolumes = fetchSelectedObjects("VOL");
		List<HypervisorVirtualMachineDTO> filteredVms = new ArrayList<>();

		// Disks are grouped per VM so that isHotAddProxy can inspect each VM together with its own
		// disks.
		Map<String, List<HypervisorVirtualDiskDTO>> vmToDiskMapping = new
				HashMap<String, List<HypervisorVirtualDiskDTO>>();
		Integer count = 0;

		List<HypervisorVirtualMachineDTO> vms = getDTOObjectsFromFieldValues(
				selectedHypervisorVolumes.keySet(), HypervisorVirtualMachineDTO.class, hypervisorCatalogProvider, "IN", "volumes.key");
		Collection<HypervisorVirtualDiskDTO> vDisks = utils.getVMDisks(
				vms.stream().map(p -> p.getPrimaryKey()).collect(Collectors.toSet()));

		// create a mapping of each Vm and its disks
		for (HypervisorVirtualDiskDTO vDisk : vDisks) {
			String vmPk = vDisk.getParentPrimaryKey();
			List<HypervisorVirtualDiskDTO> disksPerVm = vmToDiskMapping
					.getOrDefault(vmPk, new ArrayList<HypervisorVirtualDiskDTO>());
			disksPerVm.add(vDisk);
			vmToDiskMapping.put(vmPk, disksPerVm);
		}

		// VMs that isHotAddProxy reports are counted and skipped entirely, never added or
		// attached. For example, three VMs on selected volumes with one proxy give count 1, one
		// warning, and two VMs stored.
		for (HypervisorVirtualMachineDTO vmDTO : vms) {
			if (utils.isHotAddProxy(vmDTO, vmToDiskMapping)) {
				count++;
				continue;
			}

			List<HypervisorVirtualMachineDTO.VolumeSummary> volumes = vmDTO.getVolumes();
			for (HypervisorVirtualMachineDTO.VolumeSummary volume : volumes) {
				// A VM can sit on several volumes; it is attached once for each of its volumes
				// that was selected, using that volume's path.
				if (selectedHypervisorVolumes.get(volume.getKey()) != null) {
					String volumeMetadataPath = selectedHypervisorVolumes.
							get(volume.getKey());
					addToNode(vmDTO, volumeMetadataPath);
				}
			}
			filteredVms.add(vmDTO);
			addMetadataPathToSuffixTree(vmDTO.getMetadataPath(), false);
		}

		if (count > 0) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COUNT_INDEPENDENT.toString(), new Object[] { count });
		}
		resolvedResources.addVms(filteredVms);
		logImplicitlySelectedObjects("volumes", filteredVms);
	}

	public void resolveVirtualMachines() {
		// Called only to merge the selected VMs into resolvedResources; its returned map is not
		// needed.
		fetchSelectedObjects("VM");
		Collection<HypervisorObjectDTO> vms = resolvedResources.getResolvedVms().values();
		// Every VM now in the resolved store is attached under its own path, including VMs added
		// by earlier resolve steps.
		for (HypervisorObjectDTO vm : vms) {
			addToNode(vm, vm.getMetadataPath());
		}
	}
	
	/**
	 * This method is to fetch VMs based on selected vDisks.
	 * By this way we can exclude hard disks and backup the VMs
	 */
	public void resolveVirtualDisks() {
		Set<String> selectedObjects = new HashSet<String>();
		Map<String, Set<String>> excludedObjects = new HashMap<String, Set<String>>();
		Set<String> vmPaths = new HashSet<String>();
		// Paths of VMs selected in their own right; they decide whether a VM with excluded disks
		// stays in the backup.
		Set<String> selectedVmMetadataPaths = selectedResources.get("VM")
				.stream().map(AssociationNode::getMetadataPath).collect(Collectors.toSet());

		for (AssociatedProfile selectedObjectProfile : selectedResources.get("VDSK")) {
			String metadataPath = selectedObjectProfile.getMetadataPath();
			// The VM path is the disk path without its last segment, so "/dc/vm1/disk2" gives
			// "/dc/vm1". Each disk path must contain a "/".
			String vmPath = metadataPath.substring(0, metadataPath.lastIndexOf("/"));
			selectedObjects.add(metadataPath);
			vmPaths.add(vmPath);
		}

		for (AssociatedProfile excludedObjectProfile : excludedResources.get("VDSK")) {
			String metadataPath = excludedObjectProfile.getMetadataPath();
			String vmPath = metadataPath.substring(0, metadataPath.lastIndexOf("/"));

			Set<String> diskPaths = excludedObjects.containsKey(vmPath) ?
					excludedObjects.get(vmPath) : new HashSet<String>();
			diskPaths.add(metadataPath);
			excludedObjects.put(vmPath, diskPaths);

			// The property is read again for each excluded disk. When it is on, a VM with excluded
			// disks is pulled in only if the VM itself was selected; when it is off, every such VM
			// is pulled in.
			boolean isVmWithExcludedHardDiskEnabled =
					commonProtectionUtils.getBooleanCustomProperties
					("enableVmWithExcludedHardDisk");

			if (isVmWithExcludedHardDiskEnabled) {
				if (selectedVmMetadataPaths.contains(vmPath)) {
					vmPaths.add(vmPath);
				}
			} else {
				vmPaths.add(vmPath);
			}
		}

		// The REGEX query fetches the disks that match the collected VM paths, so unselected
		// sibling disks come back too and can be sorted below.
		List<HypervisorVirtualDiskDTO> fetchedDisks
		= getDTOObjectsFromMetadataPaths(vmPaths, HypervisorVirtualDiskDTO.class,
				hypervisorCatalogProvider, "REGEX");

		Set<String> resolvedVmPaths = resolvedResources.getResolvedVms().keySet();
		// Already resolved VMs are removed only after the disk query, so their disks are still
		// sorted while the VMs themselves are not fetched again.
		vmPaths.removeAll(resolvedVmPaths);

		for (HypervisorVirtualDiskDTO disk : fetchedDisks) {
			String diskMetadataPath = disk.getMetadataPath();
			String vmMetadataPath = diskMetadataPath.substring(0,
					diskMetadataPath.lastIndexOf("/"));

			// Example: only "/dc/vm1/d1" is selected and vm1 has disks d1 and d2. d1 is stored as
			// a resolved disk and attached. d2's VM has no excluded disks and is not selected
			// itself, so d2 goes to the exclusion map. Had d2 been explicitly excluded, it would
			// also go there.
			if (selectedObjects.contains(diskMetadataPath)) {
				resolvedResources.addvDisk(disk);
				addToNode(disk);
			} else if (!((excludedObjects.containsKey(vmMetadataPath)
					&& !excludedObjects.get(vmMetadataPath).contains(diskMetadataPath))
					|| (selectedVmMetadataPaths.contains(vmMetadataPath)
							&& (!excludedObjects.containsKey(vmMetadataPath)
									|| !excludedObjects.get(vmMetadataPath).contains(diskMetadataPath))))) {
				// Disks not kept with a partially excluded or a selected VM go to the exclusion map
				resolvedResources.addDiskToVmDiskExclusionMap(diskMetadataPath);
			}
		}
		// Only VMs not yet resolved are fetched here, by exact path.
		List<HypervisorVirtualMachineDTO> vmDTOs
		= getDTOObjectsFromMetadataPaths(vmPaths, HypervisorVirtualMachineDTO.class,
				hypervisorCatalogProvider, "IN");

		resolvedResources.addVms(vmDTOs);
		logImplicitlySelectedObjects("vdisks", vmDTOs);
	}

	public void resolveSelectedVirtualMachines(List<String> selectedVmPks) {
		// The caller passes primary keys directly, bypassing the selection buckets; each VM is
		// attached under its own path.
		List<? extends HypervisorObjectDTO>
		fetchedObjects = getDTOObjectsFromPks(
				selectedVmPks, HypervisorVirtualMachineDTO.class, hypervisorCatalogProvider, "IN");

		resolvedResources.addResources(fetchedObjects);
		for (HypervisorObjectDTO vm : fetchedObjects) {
			addToNode(vm, vm.getMetadataPath());
		}
	}

	/**
	 * Fetch objects from storage, selectively add the objects to correct
	 * datacenter nodes and to suffix tree (cluster, host, datastore, vm, folder
	 * objects)
	 */
	public void resolveHypervisorObjects() {
		Map<String, List<String>> selectedObjectsMap
		= new HashMap<String, List<String>>();
		Set<String> selectedObjects = new HashSet<String>();
		Set<String> excludedObjects = new HashSet<String>();

		// get selected objects from selectedResources
		for (AssociatedProfile selectedObjectProfile : selectedResources.get(null)) {
			String metadataPath = selectedObjectProfile.getMetadataPath();
			selectedObjects.add(metadataPath);

			String key = ResourceAssociationUtil.getResourceType(metadataPath);
			List<String> selectedValuesByType = null;

			// Paths are grouped by type because each type maps to a different DTO class for the
			// exact-path query below.
			if (selectedObjectsMap.get(key) != null) {
				selectedValuesByType = selectedObjectsMap.get(key);
			} else {
				selectedValuesByType = new ArrayList<String>();
			}

			selectedValuesByType.add(metadataPath);
			selectedObjectsMap.put(key, selectedValuesByType);
		}

		// get excluded objects from excludedResources
		for (AssociatedProfile excludedObjectProfile : excludedResources.get(null)) {
			excludedObjects.add(excludedObjectProfile.getMetadataPath());
		}

		// Paths already resolved are added to the selection set but not to the per-type groups, so
		// they widen the regex searches without being fetched again.
		for (HypervisorObjectDTO object
				: resolvedResources.getResolvedObjects().values()) {
			selectedObjects.add(object.getMetadataPath());
		}

		// Selections and exclusions go into the suffix tree before the VM and volume queries,
		// because isExcluded below depends on both.
		suffixTree.insert(selectedObjects, false);
		suffixTree.insert(excludedObjects, true);

		for (Map.Entry<String, List<String>> entry : selectedObjectsMap.entrySet()) {
			List<? extends HypervisorObjectDTO> fetchedObjects
			= getDTOObjectsFromMetadataPaths(
					entry.getValue(), utils.getPathElementToDTOMapping(entry.getKey()),
					hypervisorCatalogProvider, "IN");

			resolvedResources.addResources(fetchedObjects);
		}
		// The REGEX query over all selected paths finds VMs located beneath any selected
		// container; those the suffix tree marks as excluded are skipped.
		List<HypervisorVirtualMachineDTO> resolveVms = getDTOObjectsFromMetadataPaths(
				selectedObjects, HypervisorVirtualMachineDTO.class, hypervisorCatalogProvider, "REGEX");
		for (HypervisorVirtualMachineDTO vm : resolveVms) {
			if (!suffixTree.isExcluded(vm.getMetadataPath())) {
				resolvedResources.addResource(vm);
				addToParent(vm);
			}
		}
		logImplicitlySelectedObjects("parent objects", resolveVms);
		// Volumes follow the same rule, and kept ones are also inserted into the suffix tree as
		// included.
		List<HypervisorVolumeDTO> resolveVols = getDTOObjectsFromMetadataPaths(selectedObjects,
				HypervisorVolumeDTO.class, hypervisorCatalogProvider, "REGEX");
		for (HypervisorVolumeDTO vol : resolveVols) {
			if (!suffixTree.isExcluded(vol.getMetadataPath())) {
				resolvedResources.addResource(vol);
				addToParent(vol);
				addMetadataPathToSuffixTree(vol.getMetadataPath(), false);
			}

		}
	}

	/**
	 * This cleans up the invalid associations from the selected profiles if any
	 *
	 * @return paths of resources whose profile has to be removed
	 */
	public List<String> removeInvalidProfileAssociations() {
		// failedAssociations is filled by getResolvedVirtualMachines, so this reports what that
		// method recorded on its last run; each failed path is returned and logged once.
		List<String> failedPaths = new ArrayList<String>();

		for (Map.Entry<String, Set<AssociatedProfile>> resourceEntry
				: failedAssociations.entrySet()) {
			Set<AssociatedProfile> failedProfiles = resourceEntry.getValue();
			if (!failedProfiles.isEmpty())
				for (AssociatedProfile failedProfile : failedProfiles) {
					failedPaths.add(failedProfile.getMetadataPath());
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_HYPERVISOR_SELECTION_BECOME_INVALID.
							toString(), new Object[] { failedProfile.getResourceType(), failedProfile.getName() });
				}
		}

		return failedPaths;
	}

	/**
	 * Checks each selected resource against the resolved ones, records the
	 * selections that could not be found and returns the resolved VMs
	 *
	 */
	public Collection<HypervisorVirtualMachineDTO> getResolvedVirtualMachines() {
		for (Map.Entry<String, Set<AssociatedProfile>> selectedEntry : selectedResources.entrySet()) {
			String elementType = selectedEntry.getKey();
			Map<String, ? extends HypervisorObjectDTO> resourcePathMap = (Map) resolvedResources
					.getResolvedResourcesMap()
					.get(elementType);

			printDebugLogMap(resourcePathMap);
			for (AssociatedProfile selectedResProfile : selectedEntry.getValue()) {

				String resPath = selectedResProfile.getMetadataPath();
				// A selection that already has objects attached under its node counts as resolved
				// and is not checked any further.
				Map<String, ? extends DTOProviderBase> dtos = getFromNode(resPath);
				if (dtos != null && !dtos.isEmpty()) {
					continue;
				}
				// The resolved map for the type is keyed by metadata path, so the selection is
				// matched by its exact path.
				HypervisorObjectDTO resource = resourcePathMap.get(resPath);
				logger.info("resourcePath " + resPath + " resource " + resource
						+ "resource Type" + elementType + " :: " + selectedResProfile.getResourceType());
				// Unresolved selections of type "MS", or of any type containing "TAG", are skipped
				// silently instead of being recorded as failed.
				if (resource == null && selectedResProfile.getResourceType().equals("MS") ||
						(resource == null
						&& (selectedResProfile.getResourceType()
								.contains("TAG") || selectedResProfile
								.getResourceType().equals("TAG")))) {
					continue;
				} else if (resource == null) {
					// The failure is recorded under the same type key as the selection bucket, so
					// failedAssociations needs an entry for every key that selectedResources has.
					failedAssociations.get(elementType).add(selectedResProfile);
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.RESOLVED_ELIGIBLE_BACKUP.
							toString(), new Object[] { selectedResProfile.getResourceType(), resource.getName() });
				}
			}

		}

		// Collecting into a HashSet removes VM objects that are equal to each other.
		Set<HypervisorVirtualMachineDTO> resolvedVms = new HashSet<HypervisorVirtualMachineDTO>();
		for (HypervisorObjectDTO obj : resolvedResources.getResolvedVms().values()) {
			resolvedVms.add((HypervisorVirtualMachineDTO) obj);
		}
		logger.info("Number of resolved Vm(s) " + resolvedVms.size());
		return resolvedVms;
	}

	public Map<String, List<String>> getVmDiskExclusionMapping(){
		// Filled only by resolveVirtualDisks, so this is only populated after that method has run.
		return resolvedResources.getVmDiskExclusionMap();
	}

	public void printDebugLogMap(
			Map<String, ? extends DTOProviderBase> resourcePathMap) {
		// Runs at info level whether or not debug logging is on; null keys are skipped and null
		// values print an empty name.
		if (resourcePathMap != null) {
			resourcePathMap
			.entrySet()
			.stream()
			.filter(e -> e.getKey() != null)
			.forEach(
					e -> logger.info("key " + e.getKey()
							+ " resourceName " + (e.getValue() != null ? e
									.getValue().getName() : "")));
		}
	}

}
