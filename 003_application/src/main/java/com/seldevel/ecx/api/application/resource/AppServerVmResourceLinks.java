/*
 * Holds the server and VM links of an application server VM resource and chooses which of them
 * becomes the self link.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class AppServerVmResourceLinks extends BaseResourceLinks {
    private Link vm;
    private Link server;

    /**
     * @return the vm
     */
    public Link getVm() {
        return vm;
    }

    /**
     * @param vm the vm to set
     */
    public void setVm(Link vm) {
        this.vm = vm;
    }

    /**
     * @return the server
     */
    public Link getServer() {
        return server;
    }

    /**
     * @param server the server to set
     */
    public void setServer(Link server) {
        this.server = server;
    }

    /**
     * Uses the ApplicationController mapping only for its scheme, host and port, because both
     * paths are replaced below.
     */
    public void buildLinks(String serverId, String hypervisorWorkflowId, String vmId) {
        buildLinks(WebMvcLinkBuilder.linkTo(ApplicationController.class), serverId, hypervisorWorkflowId, vmId);
    }

    /**
     * The server link is always built; for example, serverId "s1" gives ".../api/appserver/s1".
     * When both the hypervisor id and the VM id are present, it also builds
     * ".../api/hypervisor/h1/vm/v1" and makes that the self link. Otherwise the self link points
     * at the server.
     */
    public void buildLinks(WebMvcLinkBuilder linkBuilder, String serverId, String hypervisorWorkflowId, String vmId) {
        UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(linkBuilder.toUri());
        // replacePath discards the controller's path, so the link targets the app server API on
        // the same host.
        ucb.replacePath("/api/appserver/");
        String href = ucb.path(serverId).build().toString();
        this.server = Link.of(href, "related");

        if (hypervisorWorkflowId != null && vmId != null) {
            ucb.replacePath("/api/hypervisor");
            href = ucb.path("/{hypervisorId}/vm/{vmId}").buildAndExpand(hypervisorWorkflowId, vmId).toString();
            this.vm = Link.of(href, "related");
            setSelf(this.vm);
        } else {
            setSelf(this.server);
        }
    }

}
