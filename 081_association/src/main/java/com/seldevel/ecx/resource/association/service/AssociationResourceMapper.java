/*
 * Copies the name, path, creation time and three flags of an AssociationDTO into a new
 * AssociationResource.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.AssociationDTO;

public class AssociationResourceMapper {
    /**
     * The dto must be non-null, since every field is read from it; each call returns a new
     * resource.
     */
    public AssociationResource from(AssociationDTO dto) {
        AssociationResource resource = new AssociationResource();
        resource.setName(dto.getName());
        resource.setMetadataPath(dto.getMetadataPath());
        resource.setCreationTime(dto.getCreationTime());
        resource.setFailed(dto.isFailed());
        resource.setInHlo(dto.isInHLO());
        resource.setProtected(dto.isProtected());
        return resource;
    }
}
