/*
 * Links hypervisor resources to storage profiles and to option sets, and resolves the effective
 * options for a resource. Everything goes through a ResourceAssociationRepository built in init
 * from the injected factory and the catalog manager's name repository. init also parses three JSON
 * property strings into default options: common ones plus per-type sets for vmware and hyperv. The
 * association methods first find each resource's catalog object and attach it to the resource,
 * then hand the batch to the repository. Option resolution uses an inner callback that reads this
 * instance's repository, defaults and preference service. Many other public methods forward
 * straight to the repository, so init must run before any of them.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.AssociableResourceInfo;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociableOptionsFactory;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.DefaultOptionsManager;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.association.HypervisorAssociatedOptionsResolver;
import com.seldevel.ecx.serviceprovider.common.hypervisor.association.HypervisorAssociationRepository;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.type.LinkedMetadataPaths;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class HypervisorResourceAssociationManagerImpl implements HypervisorResourceAssociationManager {
	/**
	 * Keys under which init registers the vmware and hyperv option sets in the default options
	 * manager.
	 */
	private static final String HYPERV_HYPERVISOR_TYPE = "hyperv";
	private static final String VMWARE_HYPERVISOR_TYPE = "vmware";
	private static final Logger logger = LoggerFactory.getLogger(HypervisorResourceAssociationManagerImpl.class);
	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;

	/**
	 * JSON object text for the common default options, parsed once in init; text that is not a
	 * JSON object makes readValue throw and aborts init.
	 */
	@Autowired @Value("${hypervisor.common.options}")
	private String commonOptionsStr;
	@Autowired @Value("${hypervisor.vmware.options}")
	private String vmwareOptionsStr;
	@Autowired @Value("${hypervisor.hyperv.options}")
	private String hypervOptionsStr;
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	@Autowired
	private HypervisorCatalogManager catalogManager;
	private ObjectMapper om;
	/**
	 * Set in init and read only by the callback's findPreference.
	 */
	private PreferenceService preferenceService;

	/**
	 * Type name passed to the repository factory when the repository is created.
	 */
	private final String type = "hypervisor";
	/**
	 * Built in the constructor so it exists before init fills it with the parsed defaults.
	 */
	private final DefaultOptionsManager defaultOptionsManager;
	/**
	 * Null until init runs; every delegating method below dereferences it.
	 */
	private ResourceAssociationRepository repository;

	@Autowired
	public HypervisorResourceAssociationManagerImpl(CatalogFactory catalogFactory) {
		 this.defaultOptionsManager = new DefaultOptionsManager();
		om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@PostConstruct
	public void init() throws IOException {
		this.repository = this.resourceAssociationRepositoryFactory.createRepository(this.type,
				catalogManager.createNameRepository());
		logger.info("Initalizing default hypervisor options");
		ObjectMapper om = new ObjectMapper();
		Map<String, Object> vmwareOptions = om.readValue(vmwareOptionsStr, new TypeReference<Map<String, Object>>() {});
		Map<String, Object> hypervOptions = om.readValue(hypervOptionsStr, new TypeReference<Map<String, Object>>() {});
		Map<String, Object> commonOptions = om.readValue(commonOptionsStr, new TypeReference<Map<String, Object>>() {});
		this.defaultOptionsManager.setDefaultOptions(commonOptions);
		this.defaultOptionsManager.addOptionsByResourceType(VMWARE_HYPERVISOR_TYPE, vmwareOptions);
		this.defaultOptionsManager.addOptionsByResourceType(HYPERV_HYPERVISOR_TYPE, hypervOptions);

		this.preferenceService = preferenceServiceFactory.getService();
	}

	@Override
	public ResolvedOptions resolveOptions(HypervisorObjectDTO objectDTO, Map<String, LinkedMetadataPaths> relatedObjects) {
		return this.resolveOptions(objectDTO, relatedObjects, null);
	}

	@Override
	public ResolvedOptions resolveOptions(HypervisorObjectDTO dto, Map<String, LinkedMetadataPaths> indirectObjects, URL serverUrl) {
		HypervisorAssociatedOptionsResolver resolver = new HypervisorAssociatedOptionsResolver(
				new ManagerHypervisorAssociatedOptionsResolverCallback());
		return resolver.resolveOptions(dto, indirectObjects, serverUrl);
	}

	/**
	 * Returns only the stored options for the path and URL. Unlike findOptions, it merges in no
	 * defaults.
	 */
	public AssociatedOptions findAssociatedOptions(String metadatPath, URL serverUrl) {
		return repository.getAssociatedOptions(metadatPath, serverUrl);
	}

	@Override
	public void associateStorageProfile(List<AssociableResource> resourceList, List<AssociableProfile> storageProfileList, String subType,
			Map<String, Map<String, LinkedMetadataPaths>> relatedObjectMap) {
		Map<AssociableResource, Set<String>> resourceMap = new HashMap<>();
		BaseCatalogProvider catalogprovider = catalogManager.getCatalogProvider();
		HypervisorSupportedObjectMapper supportedObjectMapper = catalogManager.createSupportedObjectMapper();

		for (AssociableResource resource : resourceList) {
			String metadataPath = resource.getMetadataPath();
			String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
			String providerNodeId = ResourceAssociationUtil.extractProviderNodeId(metadataPath);
			Set<String> relPaths = new HashSet<>();
			for (AssociableResourceInfo nodeInfo : ResourceAssociationUtil.parseLocation(metadataPath)) {
				relPaths.addAll(relatedObjectMap.getOrDefault(providerNodeId, Collections.emptyMap())
						.getOrDefault(nodeInfo.getId(), new LinkedMetadataPaths()).getRelatedPaths());
			}
			String jsonFilterData = "";
			// A management server path is matched on hypervisorManagementServerID equal to the
			// path's pk. Every other type is matched on its own pk.
			if (resourceType.equals("MS")) {
				jsonFilterData	= ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("hypervisorManagementServerID","=", ResourceAssociationUtil.getResourcePk(metadataPath)));	
			}else {
				jsonFilterData	= ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk","=", ResourceAssociationUtil.getResourcePk(metadataPath)));
			}
			// The catalog returns base objects; the double cast treats them as DTOs without a
			// runtime check on each element.
			List<HypervisorObjectDTO> hypervisorObjects = (List<HypervisorObjectDTO>) (List<?>) catalogprovider
					.query(supportedObjectMapper.from(resourceType), jsonFilterData, null, 0,0,null);
			if (!hypervisorObjects.isEmpty()) {
				Set<String> linkedRelatedPaths = new HashSet<>();
				// Only the first match is attached, even when the filter returns several.
				HypervisorObjectDTO objectDTO = hypervisorObjects.get(0);
				Collection<String> linkedPks = CommonUtil.getLinkedPks(objectDTO);
				resource.setDto(objectDTO);

				for (String linkedResourcePk : linkedPks) {
					String selfPath = relatedObjectMap.getOrDefault(providerNodeId, Collections.<String, LinkedMetadataPaths>emptyMap())
							.getOrDefault(linkedResourcePk, new LinkedMetadataPaths()).getSelfPath();
					if (selfPath != null) {
						linkedRelatedPaths.add(selfPath);
					}
				}

				// collect builds the whole set before addAll runs, so linkedRelatedPaths is never
				// changed while it is being streamed. Only the linked self paths are expanded; the
				// paths added here are not expanded again.
				linkedRelatedPaths.addAll(linkedRelatedPaths.stream()
						.flatMap(p -> ResourceAssociationUtil.parseLocation(p).stream())
						.flatMap(p -> relatedObjectMap.getOrDefault(providerNodeId, Collections.<String, LinkedMetadataPaths>emptyMap())
								.getOrDefault(p.getId(), new LinkedMetadataPaths()).getRelatedPaths().stream())
						.collect(Collectors.toSet()));

				relPaths.addAll(linkedRelatedPaths);
			}
			// Stored even when the catalog has no match, so the resource keeps its
			// location-derived paths.
			resourceMap.put(resource, relPaths);
		}
		this.associateStorageProfile(storageProfileList, subType, resourceMap);
	}

	@Override
	public void associateOptions(List<AssociableResource> resources, Map<String, Object> options,
			Map<String, Map<String, LinkedMetadataPaths>> relatedObjectMap, String resourceSubType, URL serverUrl) {
		List<AssociableResource> resourcesWithOptions = new ArrayList<>();
		AssociableOptions associatedOptions = this.toOptions(options, serverUrl);
		for (AssociableResource resource : resources) {
			try {
				List<HypervisorObjectDTO> hypervisorObjects = this.findObjects(resource);
				if (!hypervisorObjects.isEmpty()) {
					configureDto(resource, hypervisorObjects);
					resourcesWithOptions.add(resource);
				}
			} catch (Exception e) {
				logger.error("Failed to get hypervisor object with metadata path " + resource.getMetadataPath() + ".", e);
			}
		}
		try {
			repository.associateOptions(resourcesWithOptions, associatedOptions);
		} finally {
			// The catalog connection is closed only after the whole batch is stored. It is also
			// closed if the repository call throws.
			catalogManager.disconnect();
		}
	}
	
	/**
	 * Always filters on pk, with no management-server case, and takes the type from
	 * resource.getResourceType() rather than from the path.
	 */
	private List<HypervisorObjectDTO> findObjects(AssociableResource resource){
		HypervisorSupportedObjectMapper supportedObjectMapper = catalogManager.createSupportedObjectMapper();
		BaseCatalogProvider catalogprovider = catalogManager.getCatalogProvider();
		String jsonFilterData	= ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk","=", ResourceAssociationUtil.getResourcePk(resource.getMetadataPath())));
		 return (List<HypervisorObjectDTO>) (List<?>) catalogprovider.query(supportedObjectMapper.from(resource.getResourceType()), jsonFilterData, null, 0, 0,null);
	}

	/**
	 * Map becomes options, the options are processed against the server URL, and the result is
	 * rebuilt as options.
	 */
	private AssociableOptions toOptions(Map<String, Object> options, URL serverUrl) {
		AssociableOptions associableOptions = AssociableOptionsFactory.from(options);
		List<AssociableOption> processedOptions = ResourceAssociationUtil.processAssociatedOptions(associableOptions, serverUrl);
		return AssociableOptionsFactory.from(processedOptions);
	}

	/**
	 * Callers check that the list is non-empty before calling, because get(0) is used directly.
	 */
	private static void configureDto(AssociableResource resource, List<HypervisorObjectDTO> hypervisorObjects) {
		HypervisorObjectDTO objectDTO = hypervisorObjects.get(0);
		resource.setDto(objectDTO);
	}

	public String getCommonOptionsStr() {
		return commonOptionsStr;
	}

	/**
	 * Defaults are parsed only in init, so changing this string after init leaves the loaded
	 * defaults unchanged. The same holds for the other two option setters.
	 */
	public void setCommonOptionsStr(String commonOptionsStr) {
		this.commonOptionsStr = commonOptionsStr;
	}

	public String getVmwareOptionsStr() {
		return vmwareOptionsStr;
	}

	public void setVmwareOptionsStr(String vmwareOptionsStr) {
		this.vmwareOptionsStr = vmwareOptionsStr;
	}

	public String getHypervOptionsStr() {
		return hypervOptionsStr;
	}

	public void setHypervOptionsStr(String hypervOptionsStr) {
		this.hypervOptionsStr = hypervOptionsStr;
	}

	public PreferenceServiceFactory getPreferenceServiceFactory() {
		return preferenceServiceFactory;
	}

	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	public void setCatalogManager(HypervisorCatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}
	
	/**
	 * Starts from the defaults for the subtype, then overwrites them with the options stored for
	 * the path, read with a null server URL, so stored values take precedence.
	 */
	public AssociatedOptions findOptions(String metadataPath, String resourceSubType) {
		AssociatedOptions options = defaultOptionsManager.defaultOptionsFor(resourceSubType);
		options.overwriteWith(repository.getAssociatedOptions(metadataPath, null));
		return options;
	}

	public AssociatedOptions getParentOptions(String metadataPath, URL serverUrl) {
		return repository.getParentOptions(metadataPath, serverUrl);
	}

	/**
	 * Targets are refreshed one repository call at a time; a failure partway leaves the earlier
	 * ones already updated.
	 */
	public void updateStorageProfileAssociations(Collection<Associable> targets) {
		for (Associable target : targets) {
			this.repository.latestInfoToStorageProfileAssociation(target);
		}
	}

	public void updateOptionsAssociations(Collection<Associable> targets) {
		for (Associable target : targets) {
			this.repository.latestInfoToOptionsAssociation(target);
		}
	}

	public List<Long> getIncludedStorageProfileIds(String metadataPath) {
		return this.repository.getIncludedStorageProfileIds(metadataPath);
	}

	public List<Long> getIncludedStorageProfileIds(String metadataPath, Set<String> relatedPaths) {
		return this.repository.getIncludedStorageProfileIds(metadataPath, relatedPaths);
	}

	public List<String> getStorageProfileNames(List<Long> associatedPolicies) {
		return this.repository.getStorageProfileNames(associatedPolicies);
	}

	public void removeAssociatedResourceForProviderId(String providerNodeId) {
		this.repository.removeAssociatedResourceForProviderId(providerNodeId);
	}

	/**
	 * Takes a map already built from resources to related paths, as associateStorageProfile above
	 * produces.
	 */
	public void associateStorageProfile(List<AssociableProfile> storageProfileList,
			String subType, Map<AssociableResource, Set<String>> resourceMap) {
		this.repository.associateStorageProfile(resourceMap, storageProfileList, subType);
	}

	public void removeAssociatedResourceForProviderIds(List<String> providerNodeIds) {
		this.repository.removeAssociatedResourceForProviderIds(providerNodeIds);
	}

	public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType) {
		return this.repository.getAssociatedResourcesForProfile(storageProfileId, subType);
	}

	public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType, String resourceType) {
		return this.repository.getAssociatedResourcesForProfile(storageProfileId, subType, resourceType);
	}

	public void removeAssociatedResourcesByPk(List<String> pks) {
		this.repository.removeAssociatedResourcesByPk(pks);
	}

	public void removeAssociatedResourcesByMetadataPath(List<String> metadataPaths) {
		this.repository.removeAssociatedResourcesByMetadataPath(metadataPaths);
	}

	public List<AssociatedProfile> findStorageProfileAssociations(Query<? super AssociatedProfile> query) {
		return this.repository.findStorageProfileAssociations(query);
	}

	public Optional<Long> findStorageProfileIdByName(String name) {
		return this.repository.findStorageProfileIdByName(name);
	}

	/**
	 * A non-static inner class, so each lookup reads the enclosing instance's current fields.
	 * Parent options go through getParentOptions; stored options go directly to the repository.
	 */
	private final class ManagerHypervisorAssociatedOptionsResolverCallback
	implements HypervisorAssociationRepository {

		@Override
		public AssociatedOptions findParentOptions(String metadataPath, URL serverUrl) {
			return HypervisorResourceAssociationManagerImpl.this.getParentOptions(metadataPath, serverUrl);
		}

		@Override
		public AssociatedOptions findOptionsByMetadataPath(String metadataPath) {
			return HypervisorResourceAssociationManagerImpl.this.repository.findOptionsByMetadataPath(metadataPath);
		}

		@Override
		public AssociatedOptions findOptionsByMetadataPathAndServerUrl(String metadataPath, URL serverUrl) {
			return HypervisorResourceAssociationManagerImpl.this.repository.getAssociatedOptions(metadataPath, serverUrl);
		}

		@Override
		public AssociatedOptions findDefaultOptions(String resourceSubType) {
			return HypervisorResourceAssociationManagerImpl.this.defaultOptionsManager.defaultOptionsFor(resourceSubType);
		}

		@Override
		public Optional<PreferenceDTO> findPreference(String key) {
			try {
				// A null from the service also becomes an empty optional.
				return Optional.ofNullable(HypervisorResourceAssociationManagerImpl.this.preferenceService.get(key));
			} catch (XSBRecordDoesNotExistException e) {
				// A preference that is not stored yields an empty optional.
				return Optional.empty();
			}
		}
	}

	public void associateStorageProfile(List<AssociableResource> resourceList, List<AssociableProfile> storageProfileList, String subType) {
		this.repository.associateStorageProfile(resourceList, storageProfileList, subType);
	}

	/**
	 * Options are stored as given, without the server-URL processing that the map-based overload
	 * applies through toOptions.
	 */
	public void associateOptions(List<AssociableResource> resources, AssociableOptions options, String resourceSubType) {
		this.repository.associateOptions(resources, options);
	}

	/**
	 * Must be called before init, because the repository is created from this factory only there.
	 */
	void setResourceAssociationRepositoryFactory(ResourceAssociationRepositoryFactory factory) {
		this.resourceAssociationRepositoryFactory = factory;
	}

	public Set<Long> findStorageProfilesAssociatedWithChildren(String metadataPath) {
		return repository.findStorageProfilesAssociatedWithChildren(metadataPath);
	}

	/**
	 * Union of the profile ids tied to the path and those tied to its children; duplicates
	 * collapse. Example: direct [3,5] and children {5,7} give {3,5,7}.
	 */
	public Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath) {
		List<Long> includedProfileIds = this.getIncludedStorageProfileIds(metadataPath);
		logger.info("SLA Id included " + includedProfileIds.stream().map(Object::toString).collect(Collectors.joining(","))  + " metadatapath " +metadataPath  );
		Set<Long> includedChildProfileIds = this.findStorageProfilesAssociatedWithChildren(metadataPath);
		logger.info("Child SLA Id included " + includedChildProfileIds.stream().map(Object::toString).collect(Collectors.joining(",")) + " metadatapath " +metadataPath);
		Set<Long> ids = new HashSet<>(includedProfileIds);
		ids.addAll(includedChildProfileIds);
		return ids;
	}

	/**
	 * Same union, except the direct ids are looked up with the given related paths as well.
	 */
	public Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath, Set<String> relatedPaths) {
		List<Long> includedProfileIds = this.getIncludedStorageProfileIds(metadataPath, relatedPaths);
				logger.info("SLA Id included " + includedProfileIds.stream().map(Object::toString).collect(Collectors.joining(",")) + " metadatapath " +metadataPath);
		Set<Long> includedChildProfileIds = this.findStorageProfilesAssociatedWithChildren(metadataPath);
		logger.info("Child SLA Id included " + includedChildProfileIds.stream().map(Object::toString).collect(Collectors.joining(","))  + " metadatapath " + metadataPath);
		Set<Long> ids = new HashSet<>(includedProfileIds);
		ids.addAll(includedChildProfileIds);
		return ids;

	}
	
	public void updateOptionsAssociationsForProfileId(Long storageProfileId) {
	}

	@Override
	public void removeAllOptionsByMetadataPaths(Collection<String> metadataPaths) {
		repository.removeAllOptionsByMetadataPaths(metadataPaths);
	}

	public Optional<AssociatedProfile> findAssociatedProfileByPk(String pk) {
		return repository.findAssociatedProfileByPk(pk);
	}

	public void saveAssociatedProfile(AssociatedProfile profile) {
		this.repository.saveAssociatedProfile(profile);
	}
	public Long getLogBackupSLA(String metadataPath) {
		return null;
	}
}
