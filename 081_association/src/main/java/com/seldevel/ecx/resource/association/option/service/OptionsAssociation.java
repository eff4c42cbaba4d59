/*
 * Pairs one resource with the options set on it; the resource is exposed through the Association
 * interface, and the options only through this class.
 */
package com.seldevel.ecx.resource.association.option.service;

import com.seldevel.ecx.resource.association.service.Association;
import com.seldevel.ecx.resource.association.service.AssociationResource;

import java.util.Map;

/**
 * View of one association: the resource and the options set on it.
 */
public class OptionsAssociation implements Association {

    private AssociationResource resource;
    private Map<String, Object> options;

    @Override
    public AssociationResource getResource() {
        return resource;
    }

    public void setResource(AssociationResource resource) {
        this.resource = resource;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Keeps the map it is given without copying it, so later changes to that map show through
     * getOptions.
     */
    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
