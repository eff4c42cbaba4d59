/*
 * Adapts one associable resource to the association logic. It reads the resource's path, link, id
 * and record, and looks up its stored direct profile IDs through the profile service. Its full set
 * of included IDs comes from the resource repository, using the related metadata paths. Inherited
 * IDs are the full set minus the direct ones. Nothing is cached, so each getter repeats its
 * lookup.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.AssociableDto;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class ProfileAssociationResource {

    private final ResourceAssociationRepository resourceCache;

    private final ProfilesAssociationService cache;

    private final AssociableResource resource;

    private final Set<String> relatedMetadataPaths;

    private final String resourceType;

    public ProfileAssociationResource(ResourceAssociationRepository resourceCache, ProfilesAssociationService cache,
            AssociableResource resource, Set<String> relatedMetadataPaths, String resourceType) {
        super();
        this.resourceCache = resourceCache;
        this.cache = cache;
        this.resource = resource;
        this.relatedMetadataPaths = relatedMetadataPaths;
        this.resourceType = resourceType;
    }

    public MetadataPath getMetadataPath() {
        String metadataPath = getResourceProperty(AssociableResource::getMetadataPath);
        return MetadataPath.of(metadataPath);
    }

    /**
     * Returns null instead of applying the getter when no resource is wrapped, so getHref, getId
     * and getDto then give null.
     */
    private <T> T getResourceProperty(Function<AssociableResource, T> func) {
        if(resource == null) {
            return null;
        }

        return func.apply(resource);
    }

    public String getHref() {
        return getResourceProperty(AssociableResource::getHref);
    }

    public Associable getTarget() {
        return new AssociableDto(getDto());
    }

    public DTOProviderBase getDto() {
        return getResourceProperty(AssociableResource::getDto);
    }

    public String getId() {
        return getResourceProperty(AssociableResource::getId);
    }

    public Set<String> getRelatedMetadataPaths() {
        return relatedMetadataPaths;
    }

    public boolean isMetadataPathEmpty() {
        // A missing path and an empty path are treated alike; getMetadataPath is evaluated again
        // for the second check.
        return getMetadataPath() == null || getMetadataPath().isEmpty();
    }

    public ProfileIdSet getExcludedProfileIds() {
        return new ProfileIdSet(getNode().getExcludedProfileIds());
    }

    private AssociatedProfile getNode() {
        // Looked up afresh on each call to either direct ID getter.
        return cache.findByMetadataPathOrCreate(getMetadataPath());
    }

    public ProfileIdSet getIncludedProfileIds() {
        return new ProfileIdSet(getNode().getIncludedProfileIds());
    }

    public ProfileIdSet getAllIncludedProfileIds() {
        // Passes this resource's own path together with the related paths given at construction.
        List<Long> allIncludedProfileIds = resourceCache.getIncludedStorageProfileIds(getMetadataPath().toString(), getRelatedMetadataPaths());
        return new ProfileIdSet(allIncludedProfileIds);
    }

    public ProfileIdSet getInheritedIncludedProfileIds() {
        ProfileIdSet allIncludedProfiles = getAllIncludedProfileIds();
        ProfileIdSet directlyIncludedProfiles = getIncludedProfileIds();
        // For example, all included {1,2,3} with direct {1} gives inherited {2,3}.
        return allIncludedProfiles.remove(directlyIncludedProfiles);
    }

    public String getResourceType() {
        return resourceType;
    }

}
