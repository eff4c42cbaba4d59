/*
 * Bound from a request that applies one option map to a list of resources; bean validation checks
 * the list, each resource and the map before use.
 */
package com.seldevel.ecx.resource.association.option.resource;

import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Request body that applies a map of options to resources.
 */
public class OptionsAssociationResource {

    @Valid
    @NotNull
    private List<AssociableResource> resources;

    /**
     * Must be present, though an empty map is accepted.
     */
    @NotNull
    private Map<String, Object> options;

    /**
     * subtype and version carry no constraints and stay null when the request omits them.
     */
    private String subtype;

    private Float version;

    public List<AssociableResource> getResources() {
        return resources;
    }

    public void setResources(List<AssociableResource> resources) {
        this.resources = resources;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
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
