/*
 * Wraps a CollectionResource so that its elements are serialized under a key the caller chooses,
 * keeping the source's links, page and total.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ECDefaultVisibility
public class CommonListResource	extends BaseResourcesSupport {

    private Map<String, List<?>> elements;

    public CommonListResource(String type, CollectionResource<?> cr) {
        this.setLinks(cr.getLinks());
        this.setPage(cr.getPage());
        this.setTotal(cr.getTotal());
        this.elements = new HashMap<String, List<?>>();
        this.elements.put(type, cr.getElements());
    }

    @JsonAnyGetter
    public Map<String, List<?>> getElements() {
        return elements;
    }
}
