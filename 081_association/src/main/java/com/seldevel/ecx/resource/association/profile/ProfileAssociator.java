package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Associates {@link ProfileAssociationResource profile resources}
 * with a given set of {@link AssociableProfile associable profiles}.
 *
 */
public class ProfileAssociator {

    /**
     * Supplied by the caller so that permission filtering and resource creation stay outside this
     * class.
     */
    public interface ProfileAssociatorCallback {

        /**
         * Filters the given collection of profile IDs down to
         * a list of storage profile IDs that may be used as
         * config values in the profile association resources.
         *
         * @param desiredAssociatedProfileIds The collection of
         * profile IDs to filter.
         * @return List of profile IDs that may be used as a config
         * values for the profile association resources.
         */
        List<Long> filterViewableAndEditableProfileIds(Collection<Long> desiredAssociatedProfileIds);

        /**
         * Creates a {@link ProfileAssociationResource
         * profile association resource} for the given parameters.
         */
        ProfileAssociationResource createResource(AssociableResource resource, Set<String> relatedMetadataPaths);
    }

    private static final Logger logger = LoggerFactory.getLogger(ProfileAssociator.class);

    private final ProfileAssociatorCallback callback;

    private final ProfileAssociatorStrategy strategy;

    public ProfileAssociator(ProfileAssociatorCallback callback, ProfilesAssociationService profileCache) {
        this.callback = Objects.requireNonNull(callback);
        // The strategy is always the inheritance one. profileCache is passed on and checked for
        // null there.
        this.strategy = new InheritenceProfileAssociatorStrategy(profileCache);
    }


    public void associateStorageProfile(
            Map<AssociableResource, Set<String>> resources,
            List<AssociableProfile> profiles,
            String type, String subType) {

        // Computed before the try, so a failure while collecting or filtering ids is thrown as is,
        // not wrapped.
        ProfileIdSet desiredProfileIds = findDesiredProfileIds(profiles);
        // Any failure while building resources or associating is logged and rethrown as
        // XSBException with the cause attached.
        try {
            List<ProfileAssociationResource> profileResources = toProfileResources(resources);
            strategy.associateAll(profileResources, desiredProfileIds, subType);
        } catch (Exception e) {
            logger.error("AssociationResource of storage profile has failed", e);
            throw new XSBException("Storage profile association has failed", e);
        }
    }

    private ProfileIdSet findDesiredProfileIds(List<AssociableProfile> profiles) {
        // Only the ids are kept. The profiles themselves play no further part.
        List<Long> profileIds = profiles.stream().map(AssociableProfile::getId).collect(Collectors.toList());
        ProfileIdSet desiredAssociatedProfileIds = new ProfileIdSet(profileIds);
        // Ids the callback drops are left out of the desired set, so the strategy treats them like
        // ids that were never selected.
        desiredAssociatedProfileIds = new ProfileIdSet(callback.filterViewableAndEditableProfileIds(desiredAssociatedProfileIds.toList()));
        return desiredAssociatedProfileIds;
    }

    private List<ProfileAssociationResource> toProfileResources(Map<AssociableResource, Set<String>> resources) {
        // One resource per map entry. The entry's value becomes its related metadata paths.
        return resources.entrySet().stream().map(entry -> callback.createResource(entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }

}
