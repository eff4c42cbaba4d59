package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixin that names the elements of a collection "emcvnxs"
 * @see com.seldevel.ecx.api.emcvnx.resource.EMCVNXsResource
 *
 */

public interface EMCVNXsResourceNameMixin {
    /**
     * When applied to CollectionResource, this makes its getElements list serialize under
     * "emcvnxs".
     */
    @JsonProperty("emcvnxs")
    List<EMCVNXResource> getElements();
}
