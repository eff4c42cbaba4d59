/*
 * Wraps an existing generic collection of ApplicationInstanceResource, taking over its elements,
 * links, page and total, and names the element list "instances" in JSON.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

/**
 * Properties that are null are omitted from the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationInstancesResource  extends CollectionResource<ApplicationInstanceResource>  {

    public ApplicationInstancesResource(CollectionResource<ApplicationInstanceResource> cRes) {
        this.setElements(cRes.getElements());
        this.setLinks(cRes.getLinks());
        this.setPage(cRes.getPage());
        this.setTotal(cRes.getTotal());
    }

    /* (non-Javadoc)
     * @see com.syncsort.dp.xsb.api.commons.base.CollectionResource#getElements()
     */
    @Override
    @JsonProperty(value="instances")
    public List<ApplicationInstanceResource> getElements() {
        // Returns the inherited list unchanged; only its JSON name differs.
        return super.getElements();
    }
}
