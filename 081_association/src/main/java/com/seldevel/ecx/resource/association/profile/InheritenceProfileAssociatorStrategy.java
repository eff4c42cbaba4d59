/*
 * For each resource, computes new direct included and excluded IDs so that direct plus inherited
 * matches the desired IDs. Inherited IDs that are not desired become exclusions, and desired IDs
 * that are already inherited are not stored directly. The new IDs are then stripped from every
 * related and child node, and each of those nodes is persisted at once. The resource's own result
 * is queued for removal when both sets are empty, otherwise for saving; queued removals, then
 * saves, run after all resources.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.path.MetadataPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Strategy for manoeuvring the included and excluded storage
 * profile ids of resources and their related and child nodes
 * following inheritence logic.
 */
public class InheritenceProfileAssociatorStrategy implements ProfileAssociatorStrategy {

    private static final Logger logger = LoggerFactory.getLogger(InheritenceProfileAssociatorStrategy.class);

    private final ProfilesAssociationService profileService;


    /**
     * Creates the strategy. The provided {@link ProfilesAssociationService
     * profile service} may not be <code>null</code>.
     */
    public InheritenceProfileAssociatorStrategy(ProfilesAssociationService profileService) {
        this.profileService = Objects.requireNonNull(profileService);
    }

    /**
     * Associates the given collection of {@link ProfileAssociationResource
     * resources} to the given set of {@link ProfileIdSet profile IDs}.
     * Subtype and resource type are passed to the relevant workers for
     * evaluation.<br/><br/>
     *
     * Resources with changes in their storage profile associations are
     * saved, resources left without any association are removed.
     *
     * @param resources The collection of resources for which their storage
     * profile associations should change.
     * @param desiredProfileIds The desired storage profile associations.
     * @param subType The profile subtype.
     */
    @Override
    public void associateAll(List<ProfileAssociationResource> resources, ProfileIdSet desiredProfileIds, String subType) {
        // Written only after the loop, so an exception on a later resource leaves earlier queued
        // writes undone while related nodes already persisted stay changed.
        List<AssociatedProfile> profilesAssociationsToSave = new ArrayList<>();
        List<MetadataPath> metadataPathsToRemove = new ArrayList<>();

        for(ProfileAssociationResource resource : resources) {
            MetadataPath metadataPath = extractPopulatedMetadataPath(resource);

            ProfileIdSet existingIncludedProfileIds = resource.getIncludedProfileIds();
            ProfileIdSet existingExcludedProfileIds = resource.getExcludedProfileIds();
            ProfileIdSet existingInheritedIncludedProfileIds = resource.getInheritedIncludedProfileIds();
            // Taking remove, add and intersect as difference, union and intersection: with
            // included {1,2}, excluded {5}, inherited {3,4} and desired {2,3}, this gives {4},
            // then {4}, {3} to add and {1} to drop.
            ProfileIdSet profileIdsThatMustBeExcluded = existingInheritedIncludedProfileIds.remove(desiredProfileIds);
            ProfileIdSet excludedProfileIdsToBeAdded = existingInheritedIncludedProfileIds.intersect(profileIdsThatMustBeExcluded);
            ProfileIdSet includedProfileIdsToBeAdded = desiredProfileIds.remove(existingIncludedProfileIds);
            ProfileIdSet includedProfileIdsToBeRemoved = existingIncludedProfileIds.remove(desiredProfileIds);

            // In the example, {5} plus {4} minus {3} gives {4,5}; a newly included ID leaves the
            // exclusions so it can take effect.
            ProfileIdSet desiredExcludedProfileIds = existingExcludedProfileIds
                    .add(excludedProfileIdsToBeAdded)
                    .remove(includedProfileIdsToBeAdded);

            ProfileIdSet desiredIncludedProfileIds = existingIncludedProfileIds
                    .add(includedProfileIdsToBeAdded)
                    .remove(includedProfileIdsToBeRemoved);

            // In the example, {2,3} minus inherited {3,4} leaves {2}, since 3 already arrives by
            // inheritance.
            desiredIncludedProfileIds = desiredIncludedProfileIds.remove(existingInheritedIncludedProfileIds);

            // Each related or child node loses the new excluded IDs from its exclusions and the
            // new included IDs from both lists, and persists before this resource is written.
            for(RelatedProfileAssociation related : profileService.findRelated(metadataPath)) {
                updateRelatedNode(subType, related, desiredExcludedProfileIds, desiredIncludedProfileIds);
            }

            for(RelatedProfileAssociation child : profileService.findChildren(metadataPath)) {
                updateRelatedNode(subType, child, desiredExcludedProfileIds, desiredIncludedProfileIds);
            }

            // A resource left with nothing included or excluded is deleted rather than stored as
            // an empty record.
            if(profileIsEmpty(desiredIncludedProfileIds, desiredExcludedProfileIds)) {
                metadataPathsToRemove.add(metadataPath);
                logger.info("Queued " + metadataPath + " for removal.");
            } else {
                ProfilesAssociationService.ProfileChange update =
                        new ProfilesAssociationService.ProfileChange(
                                desiredIncludedProfileIds,
                                desiredExcludedProfileIds,
                                subType,
                                resource.getResourceType());
                profilesAssociationsToSave.add(toAssociatedProfile(resource, update));
                logger.info("Queued " + metadataPath + " for update (included profile IDs: " + desiredIncludedProfileIds + ", excluded profile IDs: " + desiredExcludedProfileIds + ").");
            }
        }

        // Removals run before saves, each as one batch call.
        profileService.removeAllByMetadataPaths(metadataPathsToRemove);
        profileService.saveAll(profilesAssociationsToSave);
    }

    private static MetadataPath extractPopulatedMetadataPath(ProfileAssociationResource resource) {
        // Throwing here leaves the loop, so nothing queued for earlier resources is written.
        if(resource.isMetadataPathEmpty()) {
            throw new InvalidProfileAssociationResourceException("Invalid metadataPath for resource: " + resource.getHref());
        }

        return resource.getMetadataPath();
    }

    private void updateRelatedNode(String subType, RelatedProfileAssociation relatedProfile, ProfileIdSet desiredExcludedProfileIds, ProfileIdSet desiredIncludedProfileIds) {
        relatedProfile.removeExcludedProfileIds(desiredExcludedProfileIds);
        relatedProfile.removeExcludedProfileIds(desiredIncludedProfileIds);
        relatedProfile.removeIncludedProfileIds(desiredIncludedProfileIds);
        relatedProfile.persist(profileService, subType);
    }

    private static boolean profileIsEmpty(ProfileIdSet relatedIncludedProfileIds, ProfileIdSet relatedExcludedProfileIds) {
        return relatedIncludedProfileIds.isEmpty()
        && relatedExcludedProfileIds.isEmpty();
    }

    private static AssociatedProfile toAssociatedProfile(ProfileAssociationResource resource, ProfilesAssociationService.ProfileChange change) {
        return AssociatedProfileBuilder.from(resource.getTarget(), change).build();
    }

}
