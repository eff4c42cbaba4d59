/*
 * Generic collection wrapper that serializes its elements under a "contents" key. It copies
 * elements, links, page and total from a source collection, and null fields are left out.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(Include.NON_NULL)
public class ApplicationSearchResource<T extends BaseResourceSupport> extends CollectionResource<T> {

    public ApplicationSearchResource(CollectionResource<T> cRes) {
        super();
        setElements(cRes.getElements());
        setLinks(cRes.getLinks());
        setPage(cRes.getPage());
        setTotal(cRes.getTotal());
    }

    /**
     * Renames the element list to "contents" in JSON. The list itself is the one taken from the
     * source.
     */
    @Override
    @JsonProperty("contents")
    public List<T> getElements() {
        return super.getElements();
    }

}
