/*
 * Declares resource association operations: linking resources or profiles to a storage profile by
 * name, attaching options, removing associated resources by provider id, primary key or metadata
 * path in single and list forms, and finding profiles, options and storage profile ids. Optional
 * results mark lookups that may find nothing, and Set results return distinct ids.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface ResourceAssociationService {

    /**
     * Links the given resources and application profiles to the storage profile with the given
     * name.
     */
    void associateStorageProfile(List<AssociableResource> resources, List<AssociableProfile> appProfiles, String storageProfileName);

    /**
     * Overload where each resource arrives with its own set of strings in the map instead of in a
     * separate resource list.
     */
    void associateStorageProfile(List<AssociableProfile> appProfiles, String storageProfileName, Map<AssociableResource, Set<String>> recoveryPointsMap);

    void associateOptions(List<AssociableResource> associableList, AssociableOptions options, String xmlOptions);

    void updateOptionsAssociations(Collection<Associable> associables);

    void updateStorageProfileAssociations(Collection<Associable> associables);

    AssociatedOptions getParentOptions(String string, URL url);

    List<Long> getIncludedStorageProfileIds(String sfProfileIds);

    /**
     * Variant of the lookup above that is scoped by a metadata path and takes the ids as a set
     * rather than one string.
     */
    List<Long> getIncludedStorageProfileIds(String metadatapath, Set<String> sfProfileIds);

    List<String> getStorageProfileNames(List<Long> profileIds);

    Long getLogBackupSLA(String metadataPath);

    void removeAssociatedResourceForProviderId(String vmStr);

    /**
     * List form of the single provider id removal above.
     */
    void removeAssociatedResourceForProviderIds(List<String> vmStrs);

    void removeAssociatedResourcesByPk(List<String> pks);

    void removeAssociatedResourcesByMetadataPath(List<String> metadataPaths);

    List<AssociatedProfile> getAssociatedResourcesForProfile(Long profileId, String type);

    List<AssociatedProfile> getAssociatedResourcesForProfile(Long profileId, String metadataPathPrefix,
            String type);

    AssociatedOptions findOptions(String sessionId, String metadataPath);

    /**
     * Takes a query typed on AssociatedProfile or a supertype, matching the repository query
     * signatures.
     */
    List<AssociatedProfile> findStorageProfileAssociations(Query<? super AssociatedProfile> query);

    Optional<Long> findStorageProfileIdByName(String name);

    Set<Long> findStorageProfilesAssociatedWithChildren(String metadata);

    Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath);

    /**
     * Same lookup as the single-argument form, with an extra set of ids.
     */
    Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath, Set<String> ids);

    /**
     * Empty when no associated profile has the given primary key.
     */
    Optional<AssociatedProfile> findAssociatedProfileByPk(String pk);

    void saveAssociatedProfile(AssociatedProfile dto);

    void updateOptionsAssociationsForProfileId(Long profileId);
}
