package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mix-in to customize the name of the 'elements' collection in the
 * CollectionResource class.
 *
 */

public interface VersionCopysResourceNameMixIn {
    /**
     * Where this is applied as a mix-in to CollectionResource, the elements list is written under
     * "copies".
     */
    @JsonProperty("copies")
    public List<VersionCopyResource> getElements();
}
