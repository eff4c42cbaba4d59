/*
 * Builds the self link of a VM's virtual disk collection under the HypervisorController base path,
 * either bare or with an extra trailing segment for catalog requests; each call replaces the self
 * link.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVDisksResourceLinks extends BaseResourceLinks {

    public void buildLinks(String hypervisorId, String vmId) {

        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // For hypervisor h1 and VM v2 this gives the base path followed by /h1/vm/v2/vdisk.
        Link self = builder.slash(hypervisorId).slash("vm").slash(vmId).slash("vdisk").withSelfRel();

        this.setSelf(self);
    }

    public void buildCatalogLinks(String hypervisorId, String vmId, String fromParam) {

        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        Link self = builder.slash(hypervisorId).slash("vm").slash(vmId).slash("vdisk").slash(fromParam).withSelfRel();

        this.setSelf(self);
    }

}
