/*
 * Request body for removing option associations: the resources to act on, a subtype and an
 * optional version. Bean validation requires a non-null resource list and subtype, and cascades
 * into each resource.
 */
package com.seldevel.ecx.resource.association.option.resource;

import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class RemoveOptionsAssociationResource {

    @Valid
    @NotNull
    private List<AssociableResource> resources;

    @NotNull
    private String subtype;

    /**
     * No constraint is placed on version, so it may be null.
     */
    private Float version;

    public List<AssociableResource> getResources() {
        return resources;
    }

    public void setResources(List<AssociableResource> resources) {
        this.resources = resources;
    }

    public List<String> getResourceMetadataPaths() {
        return extractMetadataPaths(resources);
    }

    /**
     * Accepts any collection of resources and keeps its iteration order and duplicates. A null
     * collection throws NullPointerException, which getResourceMetadataPaths reaches if resources
     * was never set.
     */
    public static <T extends Collection<AssociableResource>> List<String> extractMetadataPaths(T resources) {
        return resources.stream()
                .map(AssociableResource::getMetadataPath)
                .collect(Collectors.toList());
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Float getVersion() {
        return version;
    }

    public void setVersion(Float version) {
        this.version = version;
    }
}
