/*
 * Keeps, for one resource type, the storage profile associations and the option associations of
 * resources addressed by slash-separated metadata paths. The constructor looks up the current
 * release once, builds a profile repository and an option repository for the type, and wraps them
 * in a profiles service and an options service, which all later calls share. Most public methods
 * forward to one service or, for removals by provider node id, primary key or metadata path, to
 * both in turn, profiles first. Profile ids shown to callers pass through a ProfileFilter built
 * from the storage profile repository and the RBAC object. Option lookups catch every exception,
 * log it and return empty options instead of throwing.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.diff.ReleaseRetriever;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOptionsFactory;
import com.seldevel.ecx.resource.association.option.OptionsAssociationService;
import com.seldevel.ecx.resource.association.option.change.OptionsChangeResolver;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;
import com.seldevel.ecx.resource.association.option.map.SourcedMapBasedAssociatedOptions;
import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;
import com.seldevel.ecx.resource.association.option.repository.OptionsAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.option.service.OptionsAssociation;
import com.seldevel.ecx.resource.association.option.service.OptionsAssociationServiceImpl;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.ProfileAssociationResource;
import com.seldevel.ecx.resource.association.profile.ProfileAssociator;
import com.seldevel.ecx.resource.association.profile.ProfileAssociator.ProfileAssociatorCallback;
import com.seldevel.ecx.resource.association.profile.ProfileFilter;
import com.seldevel.ecx.resource.association.profile.ProfilesAssociationService;
import com.seldevel.ecx.resource.association.profile.ProfilesAssociationService.ProfileChange;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffService;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.profile.repository.ProfilesAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.service.ProfilesAssociation;
import com.seldevel.ecx.resource.association.profile.service.ProfilesAssociationServiceImpl;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.Queries;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.seldevel.ecx.resource.association.ResourceAssociationUtil.parseLocation;
import static com.seldevel.ecx.resource.association.ResourceAssociationUtil.processAssociatedOptions;
import static java.util.Collections.emptySet;
import static java.util.Objects.requireNonNull;

public class ResourceAssociationRepositoryImpl implements ResourceAssociationRepository {

	private static final Logger logger = LoggerFactory.getLogger(ResourceAssociationRepositoryImpl.class);

	/**
	 * Used to turn profile ids into names and ids, and, with the RBAC object, to build each
	 * ProfileFilter.
	 */
	private final StorageProfileRepository storageProfileRepository;
	private final StorageProfileRBAC storageProfileRBAC;
	private final String type;
	/**
	 * Both services are built in the constructor, never injected, so they always work on
	 * repositories created for this instance's type.
	 */
	private final ProfilesAssociationService profilesService;
	private final OptionsAssociationService optionsService;
	private final NameRepository nameRepository;

	public ResourceAssociationRepositoryImpl(String type, StorageProfileRepository storageProfileRepository, StorageProfileRBAC storageProfileRBAC, ProfilesAssociationRepositoryFactory profilesRepositoryFactory, OptionsAssociationRepositoryFactory optionsRepositoryFactory, OptionsDiffService optionsDiffService, ProfilesDiffService profilesDiffService, ReleaseRetriever releaseRetriever,
                                                 NameRepository nameRepository, OptionsChangeResolver optionsChangeResolver) {
		// Read once here; the same Release goes to both services, so a long-lived instance keeps
		// the release it found when it was built.
		Release release = releaseRetriever.findRelease();
		AssociationRepository<ProfileAssociationDTO> profileRepository = profilesRepositoryFactory.create(type);
		AssociationRepository<OptionAssociationDTO> optionRepository = optionsRepositoryFactory.create(type);
		this.type = type;
		this.nameRepository = requireNonNull(nameRepository);
		this.storageProfileRepository = requireNonNull(storageProfileRepository);
		this.storageProfileRBAC = requireNonNull(storageProfileRBAC);
		this.profilesService = new ProfilesAssociationServiceImpl(profileRepository, profilesDiffService, release, storageProfileRepository);
		this.optionsService = new OptionsAssociationServiceImpl(optionRepository, optionsDiffService, optionsChangeResolver, release);
	}

	@Override
	public boolean supportsType(String type) {
		// Compares the argument against the stored type, so a null argument throws
		// NullPointerException.
		return type.equals(this.type);
	}

	@Override
	public void associateStorageProfile(List<AssociableResource> resources, List<AssociableProfile> storageProfiles, String subType) {
		// Gives each resource its own empty mutable set of related paths; resources that are equal
		// to each other make toMap throw IllegalStateException.
		Map<AssociableResource, Set<String>> resourceMap = resources.stream().collect(Collectors.toMap(x -> x, p -> new HashSet<>()));
		associateStorageProfile(resourceMap, storageProfiles, subType);
	}

	@Override
	public void associateStorageProfile(Map<AssociableResource, Set<String>> resources, List<AssociableProfile> profiles, String subType) {
		// A new associator is made per call; its callback is an inner class, so it filters and
		// creates resources through this instance's filter and profiles service.
		ProfileAssociator associator = new ProfileAssociator(new ResourceAssociationCacheAssociatorCallback(), this.profilesService);
		associator.associateStorageProfile(resources, profiles, type, subType);
	}

	@Override
	public void associateOptions(List<AssociableResource> resources, AssociableOptions options) {
		// Makes one associate call per resource, in list order, all with the same options.
		for(AssociableResource resource : resources) {
			optionsService.associate(resource, options);
		}
	}

	@Override
	public void associateOptions(AssociableResource resource, AssociableOptions options) {
		optionsService.associate(resource, options);
	}

	@Override
	public void latestInfoToStorageProfileAssociation(Associable associable) {

		 logger.info("Updated latest info to storage profile association (metadata path: " + associable.getMetadataPath() +")");

		// Loads the stored profile association for the path, or gets a new one when none exists,
		// so that its lists can be applied to the associable again.
		AssociatedProfile node = profilesService.findByMetadataPathOrCreate(MetadataPath.of(associable.getMetadataPath()));
		List<Long> includedPolicies = node.getIncludedProfileIds();
		List<Long> excludedPolicies = node.getExcludedProfileIds();

		// A node with no included and no excluded ids makes no associate call, so nothing is
		// written for an empty association.
		if (!includedPolicies.isEmpty() || !excludedPolicies.isEmpty()) {

			// Keeps the stored subtype and resource type, so only the associable side of the
			// association is refreshed.
			ProfileChange update = new ProfileChange(includedPolicies, excludedPolicies, node.getSubType(), node.getResourceType());
			profilesService.associate(associable, update);
		}
	}

	@Override
	public void latestInfoToOptionsAssociation(Associable associable) {

		logger.info("Updated latest info to options association (metadata path: " + associable.getMetadataPath() +")");

		// Lookup failures come back as empty options, which are not populated, so a bad path skips
		// the associate call.
		AssociatedOptions options = findOptionsByMetadataPath(associable.getMetadataPath());
		if (options.isPopulated()) {
			optionsService.associate(associable, options.toAssociable());
		}

	}

	@Override
	public List<Long> getIncludedStorageProfileIds(String metadataPath) {
		// Looks up the path alone, with no related paths.
		return getIncludedStorageProfileIds(metadataPath, emptySet());
	}

	@Override
	public List<Long> getIncludedStorageProfileIds(String metadataPath, Set<String> relatedPaths) {
		// The related paths and the returned ids both go through sets, so duplicates collapse and
		// the list order is that of set iteration.
		Set<MetadataPath> relatedMetadataPaths = relatedPaths.stream().map(MetadataPath::of).collect(Collectors.toSet());
		Set<Long> associatedProfiles = profilesService.findIncludedPolicyIds(MetadataPath.of(metadataPath), relatedMetadataPaths);
		return new ArrayList<>(associatedProfiles);
	}

	@Override
	public AssociatedOptions getAssociatedOptions(String metadataPath, URL serverUrl) {
		try {
			// parseLocation yields one entry per ancestor, so "/a:1/b:2" looks up "/a:1" and then
			// "/a:1/b:2"; the options of every level are joined into one list, root level first.
			List<AssociatedOption> associatedOptions = parseLocation(metadataPath).stream()
																					 .map(resource -> optionsService.findByMetadataPath(resource.getMetadataPath(), nameRepository).findAll())
																					 .flatMap(Collection::stream)
																					 .collect(Collectors.toList());
			// Adds a copy of the username option with its URL moved onto serverUrl, or onto
			// localhost when serverUrl is null.
			List<AssociableOption> processedOptions = processAssociatedOptions(associatedOptions, serverUrl);
			logger.info("Options fetched for " + metadataPath + " is " + processedOptions);
			return AssociatedOptionsFactory.from(metadataPath, nameRepository, processedOptions);
		} catch (Exception e) {
			logger.error("Failed to get Options associated for the path " + metadataPath, e);
		}

		return AssociatedOptionsFactory.empty(metadataPath, nameRepository);
	}

	@Override
	public AssociatedOptions findOptionsByMetadataPath(String metadataPath) {
		try {
			// The parsed nodes only check that the path is well formed; the lookup itself uses the
			// whole path alone.
			List<AssociableResourceInfo> nodeList = parseLocation(metadataPath);

			int nodesCount = nodeList.size();

			// The thrown exception is caught just below, so an empty parse and a parse error both
			// return empty options.
			if (nodesCount == 0)
				throw new Exception("Invalid metadataPath provided for getting node options");

			return optionsService.findByMetadataPath(metadataPath, nameRepository);

		} catch (Exception e) {
			logger.error("Failed to get Options associated for the path " + metadataPath, e);
		}
		return AssociatedOptionsFactory.empty(metadataPath, nameRepository);
	}

	@Override
	public List<String> getStorageProfileNames(List<Long> associatedPolicies) {
		// Only ids that pass the filter get a name; ids the repository has no name for come back
		// null and are dropped.
		return profileFilter().filter(associatedPolicies, true, false).stream()
				.map(storageProfileRepository::getStorageProfileName)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	private ProfileFilter profileFilter() {
		// A new filter per call, built from the current repository and RBAC objects.
		return new ProfileFilter(storageProfileRepository, storageProfileRBAC);
	}

	@Override
	public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId) {
		return profilesService.findAllById(storageProfileId);
	}

	@Override
	public void removeAssociatedResourceForProviderId(String providerNodeId) {
		logger.info("Removing associations related to " + providerNodeId + " for " + type);
		// Profiles go first, then options, for the same provider node id.
		profilesService.removeByProviderNodeId(providerNodeId);
		optionsService.removeByProviderNodeId(providerNodeId);
	}

	@Override
	public void removeAssociatedResourceForProviderIds(List<String> providerNodeIds) {
		logger.info("Removing associations related to " + providerNodeIds + " for " + type);
		// Each id is removed from both services before the next id is handled.
		providerNodeIds.forEach(id -> {
			profilesService.removeByProviderNodeId(id);
			optionsService.removeByProviderNodeId(id);
		});
	}

	@Override
	public void removeAssociatedResourcesByPk(List<String> pks) {
		// Each key is removed from profiles, then from options.
		pks.forEach(pk -> {
			profilesService.removeByPk(pk);
			optionsService.removeByPk(pk);
		});
	}

	@Override
	public void removeAssociatedResourcesByMetadataPath(List<String> metadataPaths) {
		// Each path string is wrapped as a MetadataPath before both removals.
		metadataPaths.stream().map(MetadataPath::of).forEach(metadataPath -> {
			profilesService.removeByMetadataPath(metadataPath);
			optionsService.removeByMetadataPath(metadataPath);
		});
	}

	@Override
	public void removeAssociatedResourcesForProfile(long profileId) {

		logger.info("Removing associations related to " + profileId + " for " + type);
		// Removes profile associations only; option associations stay.
		profilesService.removeAllByProfileId(profileId);
	}

	@Override
	public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType) {
		// Passes null as the resource type.
		return getAssociatedResourcesForProfile(storageProfileId, subType, null);
	}

	@Override
	public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType, String resourceType) {

		return profilesService.findAllByType(storageProfileId, subType, resourceType);
	}

	@Override
	public AssociatedOptions getParentOptions(String metadataPath, URL serverUrl) {
		// Cuts off the last segment, so "/a:1/b:2" gives "/a:1"; the path must hold a '/', or
		// substring throws StringIndexOutOfBoundsException.
		String lastChildMetadataPath = metadataPath.substring(0, metadataPath.lastIndexOf("/"));
		// A top-level path such as "/a:1" leaves an empty parent, which gets empty options without
		// any lookup.
		if (lastChildMetadataPath.trim().equals("")) {
			return SourcedMapBasedAssociatedOptions.empty(lastChildMetadataPath, this.nameRepository);
		} else {
			return getAssociatedOptions(lastChildMetadataPath, serverUrl);
		}
	}

	/**
	 * Package-level accessor for the RBAC object given to the constructor.
	 */
	StorageProfileRBAC getStorageProfileRBAC(){
		return this.storageProfileRBAC;
	}

	/**
	 * Non-static, so each callback reads the enclosing instance's filter and profiles service.
	 */
	private class ResourceAssociationCacheAssociatorCallback implements ProfileAssociatorCallback {

		@Override
		public List<Long> filterViewableAndEditableProfileIds(Collection<Long> associatedProfiles) {
			// Uses the filter with both flags true, where getStorageProfileNames passes the second
			// flag false.
			return profileFilter().filter(associatedProfiles, true, true);
		}

		@Override
		public ProfileAssociationResource createResource(AssociableResource resource, Set<String> relatedMetadataPaths) {
			// The resource is tied to this repository and its profiles service, and its type is
			// taken from the resource's DTO.
			return new ProfileAssociationResource(ResourceAssociationRepositoryImpl.this, profilesService, resource, relatedMetadataPaths, resource.getDto()
			                                                                                                            .getType());
		}
	}

	@Override
	public List<AssociatedProfile> findStorageProfileAssociations(Query<? super AssociatedProfile> query) {
		return profilesService.findAll(query);
	}

	@Override
	public Optional<Long> findStorageProfileIdByName(String name) {
		// A null id from the repository, such as for an unknown name, becomes an empty Optional.
		return Optional.ofNullable(storageProfileRepository.getStorageProfileId(name));
	}

	@Override
	public List<String> filterAssociatedByProfileId(List<String> metadataPaths, Long storageProfileId) {
		// Null or empty paths, or a null id, give a new empty list and no lookups.
		if(metadataPaths == null || metadataPaths.isEmpty() || storageProfileId == null) {
			return new ArrayList<>();
		}

		// Each path runs its own included-ids lookup; the kept paths stay in input order.
		return metadataPaths.stream()
				.filter(metadataPath -> isAssociatedByProfileId(metadataPath, storageProfileId))
				.collect(Collectors.toList());
	}

	/**
	 * The caller has already ruled out a null id, so unboxing to long here cannot throw; contains
	 * boxes it back and compares by value.
	 */
	private boolean isAssociatedByProfileId(String metadataPath, long profileId) {
		List<Long> associatedProfileIds = getIncludedStorageProfileIds(metadataPath);
		return associatedProfileIds.contains(profileId);
	}

	@Override
	public Set<Long> findStorageProfilesAssociatedWithChildren(String metadataPath) {
		// Loads every profile association and filters them in memory, so the cost grows with the
		// total number of associations; included ids from all children are joined into one set.
		return profilesService.findAll().stream()
		    .filter(association -> association.isChildOf(MetadataPath.of(metadataPath)))
		    .map(ProfilesAssociation::getIncludedProfileIds)
		    .flatMap(Collection::stream)
		    .collect(Collectors.toSet());
	}

	@Override
	public void removeAllOptionsByMetadataPaths(Collection<String> metadataPaths) {
		// All paths are converted first and then removed in a single service call.
		Collection<MetadataPath> convertedMetadataPaths = metadataPaths.stream()
		                                                                               .map(MetadataPath::of)
		                                                                               .collect(Collectors.toList());
		optionsService.removeAllByMetadataPaths(convertedMetadataPaths);
	}

	@Override
	public List<OptionsAssociation> findAllOptionsAssociations() {
		return optionsService.findAll();
	}

	@Override
	public List<ProfilesAssociation> findAllProfilesAssociations() {
		return profilesService.findAll();
	}

	@Override
	public Optional<AssociatedProfile> findAssociatedProfileByPk(String pk) {
		requireNonNull(pk, "Supplied PK cannot be null.");
		// Returns the first association whose primary key matches, or empty when none does.
		return profilesService.findAll(Queries.hasPrimaryKey(pk))
		    .stream()
		    .findFirst();
	}

	@Override
	public void saveAssociatedProfile(AssociatedProfile profile) {
		// Rejects null before the service sees it, with the given message.
		requireNonNull(profile, "Supplied profile cannot be null.");
		// Saves through the bulk method as a one-element list.
		profilesService.saveAll(Arrays.asList(profile));
	}

	@Override
	public Long getLogBackupSLA(String metadataPath) {
		Long logBackupSLAId = null;
		// Reads the raw option map for the path; a missing or null "logBackupSLA" entry gives
		// null.
		Map<String, Object> options = optionsService.findExistingOptions(metadataPath);
		if (options.get("logBackupSLA") != null) {
			Object object = options.get("logBackupSLA");
			// The value is turned into text and parsed, so 42 and "42" both give 42L, while text
			// that is not a number throws NumberFormatException to the caller.
			logBackupSLAId = Long.parseLong(String.valueOf(object));
		}
		return logBackupSLAId;
	}

	@Override
	public boolean isLogBackupSLA(Long profileId) {
		return storageProfileRepository.isLogBackupSLA(profileId);
	}
}
