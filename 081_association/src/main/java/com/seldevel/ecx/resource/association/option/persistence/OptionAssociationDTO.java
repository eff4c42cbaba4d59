package com.seldevel.ecx.resource.association.option.persistence;

import com.seldevel.ecx.resource.association.AssociationDTO;

import java.util.Map;

/**
 * Links a resource, by its metadata path, to the map of options set on it.
 */
public class OptionAssociationDTO extends AssociationDTO {

    private String resourceType;
    private Map<String, Object> options;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
