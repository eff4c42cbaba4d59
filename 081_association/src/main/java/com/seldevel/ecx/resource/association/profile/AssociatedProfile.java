/*
 * Holds one resource's link to storage profiles: the directly included and excluded profile IDs,
 * plus subtype, resource type, UUID and primary key, on top of what the parent node keeps. fromDto
 * and toDto convert to and from the persistence record, and updateWith overwrites the fields a
 * profile change carries. The provider node ID is never stored; it is derived from the metadata
 * path whenever it is asked for.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.AssociationNode;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.diff.Diffable;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.profile.query.QueryableProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents the included and excluded storage profile IDs
 * associated with a resource identified by its metadata path.
 */
public class AssociatedProfile extends AssociationNode implements QueryableProfile, Diffable {

    /**
     * Copies the persisted fields, the UUID among them, onto a fresh profile, so a loaded profile
     * keeps its identity until clearUuid is called.
     */
    public static AssociatedProfile fromDto(ProfileAssociationDTO dto) {
        AssociatedProfile profile = new AssociatedProfile();
        profile.setPrimaryKey(dto.getPrimaryKey());
        profile.setName(dto.getName());
        profile.setResourceType(dto.getType());
        profile.setMetadataPath(dto.getMetadataPath());
        profile.setSubType(dto.getSubType());
        profile.setSessionId(dto.getSessionId());
        profile.setIncludedProfileIds(dto.getIncludedProfileIds());
        profile.setExcludedProfileIds(dto.getExcludedProfileIds());
        profile.setUuid(dto.getUUID());
        profile.setResourceType(dto.getResourceType());
        return profile;
    }

    /**
     * Only the path is set and both ID lists stay empty, so a path with no stored association
     * behaves like one with nothing included or excluded.
     */
    public static AssociatedProfile empty(String metadataPath) {
        AssociatedProfile profile = new AssociatedProfile();
        profile.setMetadataPath(metadataPath);
        return profile;
    }

    /**
     * Both lists start empty, but the setters accept any list, null included, and toDto calls
     * toArray on both, so a null list set here fails there.
     */
    private List<Long> includedProfileIds = new ArrayList<>();

    private List<Long> excludedProfileIds = new ArrayList<>();

    private String subType;

    private String uuid;

    private String resourceType;

    /**
     * Null until set; getPrimaryKey then falls back to the inherited id.
     */
    private String primaryKey;


    @Override
    public List<Long> getIncludedProfileIds() {
        return includedProfileIds;
    }

    public void setIncludedProfileIds(List<Long> includedPolicies) {
        this.includedProfileIds = includedPolicies;
    }

    @Override
    public List<Long> getExcludedProfileIds() {
        return excludedProfileIds;
    }

    public void setExcludedProfileIds(List<Long> excludedPolicies) {
        this.excludedProfileIds = excludedPolicies;
    }

    @Override
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public String getPrimaryKey() {
        return primaryKey == null ? getId() : primaryKey;
    }

    public void setPrimaryKey(String pk) {
        this.primaryKey = pk;
    }

    /**
     * Builds a new record on each call, stamped with the current clock, so two calls give
     * different creation times. The provider node ID is derived from the path, not held, and both
     * ID lists are turned into arrays.
     */
    public ProfileAssociationDTO toDto() {
        ProfileAssociationDTO dto = new ProfileAssociationDTO();
        dto.setPrimaryKey(getPrimaryKey());
        dto.setName(getName());
        dto.setType(getType());
        dto.setProviderNodeId(ResourceAssociationUtil.extractProviderNodeId(getMetadataPath()));
        dto.setMetadataPath(getMetadataPath());
        dto.setSubType(getSubType());
        dto.setSessionId(getSessionId());
        dto.setCreationTime(new Date(System.currentTimeMillis()));
        dto.setIncludedStorageProfiles(getIncludedProfileIds().toArray(new Long[] {}));
        dto.setExcludedStorageProfiles(getExcludedProfileIds().toArray(new Long[] {}));
        // Writes whichever UUID is held, so after clearUuid the record carries null.
        dto.setUUID(uuid);
        dto.setResourceType(resourceType);
        return dto;
    }

    /**
     * Name, session, UUID and primary key are left untouched.
     */
    public void updateWith(String metadataPath, List<Long> includedPolicies,  List<Long> excludedPolicies, String subType, String resourceType) {
        setMetadataPath(metadataPath);

        setIncludedProfileIds(includedPolicies);
        setExcludedProfileIds(excludedPolicies);
        setSubType(subType);
        setResourceType(resourceType);
    }

    public void clearUuid() {
        this.uuid = null;
    }

    @Override
    public String getProviderNodeId() {
        return ResourceAssociationUtil.extractProviderNodeId(getMetadataPath());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * True only when this path lies below other (see MetadataPath.isChildOf), so a profile is never
     * related to its own path or to a sibling such as "/a:10" for "/a:1".
     */
    public boolean isRelatedTo(MetadataPath other) {
        MetadataPath metadataPath = MetadataPath.of(getMetadataPath());
        return metadataPath.isChildOf(other);
    }

    @Override
    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
