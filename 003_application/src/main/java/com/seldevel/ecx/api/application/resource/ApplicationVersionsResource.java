/*
 * Wraps a collection of version resources so that its element list appears in JSON under the key
 * "versions", taking its contents from an existing collection.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class ApplicationVersionsResource extends CollectionResource<BaseResourceSupport> {

    /**
     * Takes elements, links, page and total from the given collection; a null collection throws
     * NullPointerException.
     */
    public ApplicationVersionsResource(CollectionResource<BaseResourceSupport> collection) {
        setElements(collection.getElements());
        setLinks(collection.getLinks());
        setPage(collection.getPage());
        setTotal(collection.getTotal());
    }
    
    /**
     * Overridden only to attach the "versions" JSON name; it returns the superclass list
     * unchanged.
     */
    @Override
	@JsonProperty("versions")
	public List<BaseResourceSupport> getElements(){
		return super.getElements();
	}
}
