/*
 * Wraps a CollectionResource of VNX resources in a single resource-support object for the
 * response; the class-level mixin names the collection's element list "emcvnxs".
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Resource that wraps a collection of EMCVNXResources
 *
 */

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, EMCVNXsResourceNameMixin.class })
public class EMCVNXsResource extends BaseResourceSupport {

    // Unwrapped, so the collection's own properties appear directly in this object's JSON rather
    // than under a nested field.
    @JsonUnwrapped
    private CollectionResource<EMCVNXResource> emcvnxs;

    public CollectionResource<EMCVNXResource> getEmcvnxs() {
        return emcvnxs;
    }

    public void setEmcvnxs(CollectionResource<EMCVNXResource> emcvnxs) {
        this.emcvnxs = emcvnxs;
    }


}
