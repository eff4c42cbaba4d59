/*
 * Wraps the paged collection of single-source resources as the body of the sources list response,
 * while the links are held by the base class.
 */
package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * HATEOAS resource representation of a list of restore point sources
 */
@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class, RestorePointSourcesResourceNameMixin.class})
public class RestorePointSourcesResource extends BaseResourceSupport {

    // Unwrapped, so the collection's properties appear directly in this object's JSON; the listed
    // mixin names the element list sources.
    @JsonUnwrapped
    private CollectionResource<RestorePointSourceResource> sources;

    public RestorePointSourcesResource(CollectionResource<RestorePointSourceResource> sources){
        this.sources = sources;
    }

    public CollectionResource<RestorePointSourceResource> getSources() {
        return sources;
    }
}
