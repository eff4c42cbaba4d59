/*
 * Builds HATEOAS self links for application instance listings, based on the ApplicationController
 * mapping and, with the one-argument constructor, an application type segment beneath it. A
 * constructor fixes the base builder in controllerLink. Each build method then appends its
 * segments to that base and stores the result through setSelf, so a later build call replaces the
 * self link set by an earlier one.
 */
package com.seldevel.ecx.api.application.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationInstancesResourceLinks extends BaseResourceLinks {

    /**
     * Kept out of JSON output, so only the links stored through BaseResourceLinks are serialized.
     */
    @JsonIgnore
    protected WebMvcLinkBuilder controllerLink;

    public ApplicationInstancesResourceLinks(String applicationType) {
        controllerLink = linkTo(ApplicationController.class).slash(applicationType);
    }

    public ApplicationInstancesResourceLinks() {
        controllerLink = linkTo(ApplicationController.class);
    }

    public void buildLinks(String itemType, String fromParam) {
        Link self = null;
        // With no fromParam the link ends at the item type. Otherwise fromParam becomes one more
        // segment: itemType "instance" and fromParam "x" give base/instance/x.
        if (null == fromParam) {
            self = controllerLink.slash(itemType).withSelfRel();
        } else {
            self = controllerLink.slash(itemType).slash(fromParam).withSelfRel();
        }
        setSelf(self);
    }

    public void buildVersionLinks(String itemType) {
        // Appends the fixed "?from=recovery" text after the item type, so the self link marks a
        // recovery listing.
        Link self = controllerLink.slash(itemType).slash("?from=recovery").withSelfRel();
        setSelf(self);
    }

    public void buildDbGroupLinks(String groupId) {
        Link self = controllerLink.slash("databasegroup").slash(groupId).slash("instance").withSelfRel();
        setSelf(self);
    }

}
