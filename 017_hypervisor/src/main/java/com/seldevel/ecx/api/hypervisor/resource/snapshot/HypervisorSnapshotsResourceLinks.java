/*
 * Builds the self link of a snapshot collection under the HypervisorController base path, scoped
 * to a VM when vmId is given. buildCatalogLinks adds the passed parameter string as a final path
 * segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorSnapshotsResourceLinks extends BaseResourceLinks {

    public void buildLinks(String hypervisorId, String vmId) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisorId);
        if (vmId != null) {
            builder = builder.slash("vm").slash(vmId);
        }
        
        Link self = builder.slash("snapshot").withSelfRel();
        
        setSelf(self);
    }
    
    public void buildCatalogLinks(String hypervisorId, String vmId, String fromParam) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisorId);
        if (vmId != null) {
            builder = builder.slash("vm").slash(vmId);
        }
        
        // For h1, v1 and parameter p this gives base/h1/vm/v1/snapshot/p; only a self link is set,
        // with no up link.
        Link self = (builder.slash("snapshot")).slash(fromParam).withSelfRel();
        
        setSelf(self);    
    }
}
