/*
 * Turns a StorageProfile into a StorageProfileResource for the API response. It copies the
 * profile's fields, looks up the profile's RBAC path, and attaches links whose delete and edit
 * entries depend on that path's permissions. The RBAC field is filled by Spring injection, so an
 * instance built with plain new and never injected cannot run toResource.
 */
package com.seldevel.ecx.api.spec.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A resource assembler to assemble StorageProfileResource.
 *
 */

public class StorageProfileResourceAssembler {

    // various RBAC queries to add EDIT, DELETE links in the response body to be used by UI
    @Autowired
    private StorageProfileRBAC storageProfileRBAC;

    public StorageProfileResourceAssembler() {

    }

    /**
     * Passing null query options makes the up link point at the bare storage profile collection,
     * with no query parameters.
     */
    public StorageProfileResource toResource(StorageProfile storageProfile) {
        return toResource(storageProfile, null);

    }

    public StorageProfileResource toResource(StorageProfile storageProfile, BaseQueryCriteria queryOptions) {
        StorageProfileResource resource = new StorageProfileResource();
        // The id is read once and reused for the resource id, the RBAC lookup and every link URL.
        String profileId = storageProfile.getId();
        resource.setId(profileId);
        resource.setType(storageProfile.getType());
        resource.setSubType(storageProfile.getSubType());
        resource.setSpec(storageProfile.getSpec());
        resource.setDescription(storageProfile.getDescription());
        // The RBAC path is computed once and used both in the response and for the link permission
        // checks below.
        String rbacPath = storageProfileRBAC.getRbacPath(profileId);
        resource.setRbacPath(rbacPath);
        resource.setName(storageProfile.getName());

        StorageProfileResourceLinks links = new StorageProfileResourceLinks();
        // Links are built after the RBAC path is known, because delete and edit are kept only if
        // that path grants the matching permission.
        links.buildLinks(profileId, queryOptions, storageProfileRBAC, rbacPath);
        resource.setLinks(links);

        return resource;
    }

}
