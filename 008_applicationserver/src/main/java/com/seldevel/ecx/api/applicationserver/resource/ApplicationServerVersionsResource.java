/*
 * Wraps an already built collection resource so that its element list is written to JSON under the
 * key "versions". The constructor takes elements, links, page and total from the given collection.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class ApplicationServerVersionsResource extends CollectionResource<BaseResourceSupport> {
    public ApplicationServerVersionsResource(CollectionResource<BaseResourceSupport> buildCollectionResource) {
        this.setElements(buildCollectionResource.getElements());
        this.setLinks(buildCollectionResource.getLinks());
        this.setPage(buildCollectionResource.getPage());
        this.setTotal(buildCollectionResource.getTotal());
    }

    /**
     * Overridden only to carry the Jackson name; it returns the superclass list unchanged.
     */
    @Override
    @JsonProperty(value = "versions")
    public List<BaseResourceSupport> getElements() {
        return super.getElements();
    }
}
