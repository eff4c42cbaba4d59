/*
 * Wraps an already built collection of disk resources by copying its elements, links, page and
 * total, so that it serializes with the elements under a disks key and leaves null fields out.
 */
package com.seldevel.ecx.api.application.resource.disk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDisksResource extends CollectionResource<ApplicationDiskResource> {
    
    public ApplicationDisksResource(CollectionResource<ApplicationDiskResource> cRes) {
        setElements(cRes.getElements());
        setLinks(cRes.getLinks());
        setPage(cRes.getPage());
        setTotal(cRes.getTotal());
    }

    @Override
    @JsonProperty("disks")
    public List<ApplicationDiskResource> getElements() {
        return super.getElements();
    }
}
