/*
 * Keeps the links between metadata paths and storage profiles, storing included and excluded
 * profile ids per path through the association repository. Writes go through the inherited save
 * methods with small operation objects that call repository().save. Reads load the stored DTOs,
 * often all of them, and filter them in memory. The storage profile repository is used both by the
 * diff service factory and to fill in profile names when a stored record becomes a
 * ProfilesAssociation view.
 */
package com.seldevel.ecx.resource.association.profile.service;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.AssociatedProfileBuilder;
import com.seldevel.ecx.resource.association.profile.AssociationProfileMerger;
import com.seldevel.ecx.resource.association.profile.ProfilesAssociationService;
import com.seldevel.ecx.resource.association.profile.RelatedProfileAssociation;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiffServiceFactory;
import com.seldevel.ecx.resource.association.profile.diff.service.ProfilesDiffService;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.profile.query.ProfileQueries;
import com.seldevel.ecx.resource.association.profile.query.QueryableProfile;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.Queries;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.service.AbstractAssociationService;
import com.seldevel.ecx.resource.association.service.AssociationResourceMapper;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilesAssociationServiceImpl
        extends
            AbstractAssociationService<ProfileAssociationDTO, ProfilesDiff, ProfilesAssociation>
        implements
            ProfilesAssociationService {

    private static final Logger logger = LoggerFactory.getLogger(ProfilesAssociationServiceImpl.class);

    private StorageProfileRepository storageProfileRepository;

    public ProfilesAssociationServiceImpl(AssociationRepository<ProfileAssociationDTO> repository,
            ProfilesDiffService diffService,
            Release release,
            StorageProfileRepository storageProfileRepository) {
        // The diff service factory receives the same storage profile repository that this class
        // later uses for name lookups.
        super(repository, new ProfilesDiffServiceFactory(diffService, release, storageProfileRepository));
        this.storageProfileRepository = Objects.requireNonNull(storageProfileRepository);
    }

    /**
     * Builds the node from the associable and the change, saves its DTO, and returns the node as
     * built rather than reading it back.
     */
    @Override
    public AssociatedProfile associate(Associable associable, ProfilesAssociationService.ProfileChange update) {
        AssociatedProfile node = AssociatedProfileBuilder.from(associable, update).build();
        save(node.toDto());
        return node;
    }

    /**
     * Hands a single DTO to the inherited save together with an operation that writes it through
     * repository().save.
     */
    private void save(ProfileAssociationDTO profile) {
        save(profile, new ProfileSaveOperation());
    }

    /**
     * Inner class, not static, so it can reach repository() on the enclosing service.
     */
    private class ProfileSaveOperation implements SaveOperation<ProfileAssociationDTO> {

        @Override
        public void save(ProfileAssociationDTO dto) {
            repository().save(dto);
        }
    }

    @Override
    public List<AssociatedProfile> saveAll(
            Collection<AssociatedProfile> profiles) {
        // Collected into a Set, so DTOs that are equal by their equals method are written once;
        // the return value is a copy of the input, not a reread.
        Set<ProfileAssociationDTO> persistables = profiles.stream()
                .map(AssociatedProfile::toDto)
                .collect(Collectors.toSet());
        saveAll(persistables, new ProfilesSaveOperation());
        return new ArrayList<>(profiles);
    }

    private class ProfilesSaveOperation implements SaveOperation<Set<ProfileAssociationDTO>> {

        @Override
        public void save(Set<ProfileAssociationDTO> dtos) {
            repository().save(dtos);
        }
    }


    @Override
    public AssociatedProfile save(MetadataPath metadataPath, ProfilesAssociationService.ProfileChange update) {
        // Starts from a blank AssociatedProfile when no record exists for the path, so this call
        // creates or overwrites the record in one step.
        AssociatedProfile node = findByMetadataPathOrCreate(metadataPath);
        node.updateWith(  metadataPath.toString(),update.getIncludedPolicyIds(), update.getExcludedPolicyIds(), update.getSubType(), update.getResourceType());

        save(node.toDto());

        return node;
    }

    @Override
    public AssociatedProfile findByMetadataPathOrCreate(MetadataPath metadataPath) {
        return repository().findFirst(Queries.hasMetadataPath(metadataPath))
                .map(AssociatedProfile::fromDto)
                .orElse(new AssociatedProfile());
    }

    @Override
    public Set<Long> findIncludedPolicyIds(MetadataPath metadataPath, Set<MetadataPath> relatedPaths) {
        // Merges the stored record of every level in the path's hierarchy, then those of each
        // related path; a null set of related paths counts as empty.
        AssociationProfileMerger merger = new AssociationProfileMerger();
        merge(metadataPath, merger);
        relatedPaths = (relatedPaths != null) ? relatedPaths : Collections.emptySet();
        for (MetadataPath relatedPath : relatedPaths) {
            merge(relatedPath, merger);
        }
        return merger.getIncludedProfiles();
    }

    private void merge(MetadataPath metadataPath, AssociationProfileMerger merger) {
        // Levels with no stored record are merged as a blank AssociatedProfile.
        metadataPath.hierarchy().stream().map(this::findByMetadataPathOrCreate).forEach(merger::merge);
    }

    @Override
    public List<RelatedProfileAssociation> findRelated(MetadataPath metadataPath) {
        // Loads every stored association and tests each one against the path in memory.
        return repository().findAll().stream()
                .map(AssociatedProfile::fromDto)
                .filter(profile -> profile.isRelatedTo(metadataPath))
                .map(profile -> new RelatedProfileAssociation(profile.getMetadataPath(), profile))
                .collect(Collectors.toList());
    }

    @Override
    public List<RelatedProfileAssociation> findChildren(MetadataPath metadataPath) {
        // Filters on the raw DTO's path before converting, so only child records are mapped.
        return repository().findAll().stream()
                .filter(dto -> metadataPath(dto).isChildOf(metadataPath))
                .map(RelatedProfileAssociation::fromDto)
                .collect(Collectors.toList());
    }

    private static MetadataPath metadataPath(ProfileAssociationDTO dto) {
        return MetadataPath.of(dto.getMetadataPath());
    }

    @Override
    public List<AssociatedProfile> findAllById(Long profileId) {
        return findAllByType(profileId, null, null);
    }

    @Override
    public List<AssociatedProfile> findAllByType(Long profileId, String subType, String resourceType) {
        // Builds two queries that share the same subtype and resource type filters: one for
        // records including the id and one for records excluding it. For example, with id 7 and
        // subtype "vm", the first is includes(7) AND subtype "vm" and the second is excludes(7)
        // AND subtype "vm".
        List<Query<QueryableProfile>> inclusion = new ArrayList<>();
        List<Query<QueryableProfile>> exclusion = new ArrayList<>();

        if (profileId != null) {
            inclusion.add(ProfileQueries.includesStorageProfileId(profileId));
            exclusion.add(ProfileQueries.excludesStorageProfileId(profileId));
        }
        if (subType != null) {
            Query<QueryableProfile> subTypeFilter = ProfileQueries.hasSubType(subType);
            inclusion.add(subTypeFilter);
            exclusion.add(subTypeFilter);
        }
        if (resourceType != null) {
            Query<QueryableProfile> resourceTypeFilter = ProfileQueries.hasResourceType(resourceType);
            inclusion.add(resourceTypeFilter);
            exclusion.add(resourceTypeFilter);
        }

        // A HashSet merges the two results, so a record matched by both queries is returned once.
        Set<ProfileAssociationDTO> associatedObjects = new HashSet<>();
        associatedObjects.addAll(repository().findAll(Queries.and(inclusion)));
        associatedObjects.addAll(repository().findAll(Queries.and(exclusion)));

        return associatedObjects.stream()
                .map(AssociatedProfile::fromDto)
                .collect(Collectors.toList());
    }

    @Override
    public List<AssociatedProfile> findAll(Query<? super AssociatedProfile> query) {
        // The query is applied as a predicate on converted profiles after loading every record.
        return repository().findAll().stream()
                        .map(AssociatedProfile::fromDto)
                        .filter(query)
                        .collect(Collectors.toList());
    }

    @Override
    public void removeAllByProfileId(long profileId) {
        // Every stored record is resaved unless it ends up empty, including records that never
        // mentioned the id; empty ones are deleted by primary key.
        Set<ProfileAssociationDTO> profilesToSave = new HashSet<>();
        List<String> pksToRemove = new ArrayList<>();
        for (ProfileAssociationDTO profile : repository().findAll()) {
            // Changes the DTOs returned by findAll in place before they are saved again.
            profile.removeIncludedProfileId(profileId);
            profile.removeExcludedProfileId(profileId);
            if (profile.isEmpty()) {
                pksToRemove.add(profile.getPrimaryKey());
            } else {
                profilesToSave.add(profile);
            }
        }
        List<String> pksToSave = profilesToSave.stream()
                .map(DTOBase::getPrimaryKey)
                .collect(Collectors.toList());
        logger.info("Removing associations by profile ID (ID: " + profileId + "): "
                        + "updating: " + pksToSave + ", removing: " + pksToRemove);

        // Updates run before deletions, and the log line above lists both sets of keys before any
        // write.
        profilesToSave.forEach(this::save);
        pksToRemove.forEach(this::removeByPk);
    }

    @Override
    protected ProfilesAssociation fromPersistable(ProfileAssociationDTO persistable) {
        // Builds the API view from a stored DTO; the resource comes from the mapper and the
        // profile names come from the storage profile cache.
        AssociationResourceMapper mapper = new AssociationResourceMapper();
        ProfilesAssociation result = new ProfilesAssociation();
        result.setResource(mapper.from(persistable));
        result.setProfiles(toProfiles(persistable));
        result.setSubType(persistable.getSubType());
        return result;
    }

    private ProfilesAssociation.Profiles toProfiles(ProfileAssociationDTO persistable) {
        ProfilesAssociation.Profiles profiles = new ProfilesAssociation.Profiles();
        List<ProfilesAssociation.Profile> included = findProfiles(persistable.getIncludedProfileIds());
        List<ProfilesAssociation.Profile> excluded = findProfiles(persistable.getExcludedProfileIds());
        profiles.setIncluded(included);
        profiles.setExcluded(excluded);
        return profiles;
    }

    /**
     * A null id list gives an empty list; a profile that is not in the cache keeps its id but gets
     * a null name.
     */
    private List<ProfilesAssociation.Profile> findProfiles(List<Long> ids) {
        List<ProfilesAssociation.Profile> profiles = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                ProfilesAssociation.Profile profile = new ProfilesAssociation.Profile();
                profile.setId(id);
                profile.setName(storageProfileRepository.getStorageProfileName(id));

                profiles.add(profile);
            }
        }
        return profiles;
    }
}
