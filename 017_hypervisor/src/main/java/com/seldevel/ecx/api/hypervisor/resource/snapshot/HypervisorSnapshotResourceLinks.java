/*
 * Builds the hypervisor, vm, up and self links of a single snapshot resource under the
 * HypervisorController base path. buildLinks serves snapshots read directly from a hypervisor.
 * buildCatalogLinks serves catalog snapshots and appends fromParam as the last path segment of
 * each link. buildVersionLinks serves snapshots shown as versions. The snapshot assembler calls
 * exactly one of them per resource.
 */
package com.seldevel.ecx.api.hypervisor.resource.snapshot;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorSnapshotResourceLinks extends BaseResourceLinks {

    private Link hypervisor;

    /**
     * Set only by buildCatalogLinks and buildVersionLinks when vmId is not null; otherwise it
     * stays null.
     */
    private Link vm;

    public Link getHypervisor() {
        return hypervisor;
    }

    public Link getVm() {
        return vm;
    }

    public void buildLinks(String hypervisorId, String id) {
        // Each link below starts again from this controller base, because slash returns a new
        // builder rather than changing this one. With hypervisorId h1 and id s1, self is
        // base/h1/snapshot/s1 and up is base/h1.
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // Related link for hypervisor
        this.hypervisor = builder.slash(hypervisorId).withRel("related");

        // Up link for hypervisor
        Link up = builder.slash(hypervisorId).withRel("up");

        // Self link
        Link self = ((builder.slash(hypervisorId)).slash("snapshot")).slash(id).withSelfRel();

        setUp(up);
        setSelf(self);
    }
    
    public void buildCatalogLinks(String hypervisorId, String vmId, String id, String fromParam) {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // Related link for hypervisor
        this.hypervisor = (builder.slash(hypervisorId)).slash(fromParam).withRel("related");

        // Up link for hypervisor
        Link up = (builder.slash(hypervisorId)).slash(fromParam).withRel("up");

        // Self link
        Link self = (((builder.slash(hypervisorId)).slash("snapshot")).slash(id)).slash(fromParam).withSelfRel();

        if (vmId != null) {
            this.vm = (((builder.slash(hypervisorId)).slash("vm")).slash(vmId)).slash(fromParam).withRel("related");
        }

        setUp(up);
        setSelf(self);
    }
    
    public void buildVersionLinks(String hypervisorId, String id, String vmId, String sessionId, String fromParam) {
        // For id s1 and sessionId 42 this gives snapshot.s1.42, so the self link is
        // base/h1/version/snapshot.s1.42/ followed by fromParam.
        String versionId = "snapshot." + id + "." + sessionId;

        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        // Related link for hypervisor
        this.hypervisor = (builder.slash(hypervisorId)).slash(fromParam).withRel("related");

        // Up link to the snapshot's versions
        Link up = ((((builder.slash(hypervisorId)).slash("snapshot")).slash(id)).slash("version")).slash(fromParam).withRel("up");

        // Self link
        Link self = (((builder.slash(hypervisorId)).slash("version")).slash(versionId)).slash(fromParam).withSelfRel();

        if (vmId != null) {
            this.vm = (((builder.slash(hypervisorId)).slash("vm")).slash(vmId)).slash(fromParam).withRel("related");
        }

        setUp(up);
        setSelf(self);
    }
}
