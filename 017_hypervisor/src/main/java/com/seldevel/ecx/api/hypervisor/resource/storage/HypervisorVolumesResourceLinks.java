/*
 * Sets the self link of a hypervisor's volume collection: the HypervisorController base path, then
 * the hypervisor id and a "volume" segment. The assembler uses buildLinks for client volumes and
 * buildCatalogLinks for catalog DTOs.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVolumesResourceLinks extends BaseResourceLinks {

    public void buildLinks(String hypervisorId) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        Link self = builder.slash(hypervisorId).slash("volume").withSelfRel();

        this.setSelf(self);
    }

    public void buildCatalogLinks(String hypervisorId, String fromParam) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // The query parameter string arrives as fromParam and is appended as one more path segment
        // after "volume".
        Link self = builder.slash(hypervisorId).slash("volume").slash(fromParam).withSelfRel();

        this.setSelf(self);
    }
}
