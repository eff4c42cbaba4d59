package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorTagCategoriesResourceLinks extends BaseResourceLinks {

    /**
     * Builds a Hypervisor Tag Categories Resource Links (/hypervisor/), links
     * for the tag categories of a Hypervisor
     */
    public void buildLinks(String hypervisorId) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // The self link is the controller base path followed by /{hypervisorId}/tagcategory.
        Link self = builder.slash(hypervisorId).slash("tagcategory").withSelfRel();

        this.setSelf(self);
    }

    /**
     * Builds a Hypervisor Tag Categories Resource Links (/hypervisor/), links
     * for the content (representation) of a catalog for a Hypervisor
     */
    public void buildCatalogLinks(String hypervisorId, String fromParam) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // Same path, with fromParam appended as one more segment. The collection assembler passes
        // the non-pagination parameter string.
        Link self = builder.slash(hypervisorId).slash("tagcategory").slash(fromParam).withSelfRel();

        this.setSelf(self);
    }
}
