/*
 * Request body that pairs a list of resources with a list of storage profiles under a subtype,
 * checked by Bean Validation.
 */
package com.seldevel.ecx.resource.association.profile.resource;

import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class ProfileAssociationsResource {

    @NotNull
    @Valid
    List<AssociableResource> resources;

    @NotNull
    @Valid
    List<AssociableProfile> storageProfiles;

    /**
     * Has no constraint and may be null.
     */
    Float version;

    @NotNull
    String subtype;

    public List<AssociableResource> getResources() {
        return resources;
    }

    public void setResources(List<AssociableResource> resources) {
        this.resources = resources;
    }

    public List<AssociableProfile> getStorageProfiles() {
        return storageProfiles;
    }

    public void setStorageProfiles(List<AssociableProfile> policies) {
        this.storageProfiles = policies;
    }

    public Float getVersion() {
        return version;
    }

    public void setVersion(Float version) {
        this.version = version;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}
