package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Class to hold hyper link to the other REST resources.
 * 
 */
public class ProtectionGroupSnapshotsResourceLinks extends BaseResourceLinks {

    Link site;
    Link protectionGroup;

    public Link getSite() {
        return site;
    }
    public Link getProtectionGroup() {
        return protectionGroup;
    }

    /**
     * Build some hyper link so that Web can easily browse to the other REST APIs. It build link to self, create, site and protection group links.
     * 
     * @param pureId appliance id in ECX.
     * @param siteId site id where appliance resides.
     * @param siteName site name where the appliance resides.
     * @param pgId Id of the protection group.
     */
    public void buildLinks(String pureId, String siteId, String siteName, String pgId) {

        // Each slash call returns a new builder from the controller base path, so this one builder
        // can seed every link.
        ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorageController.class);

        Link self = builder.slash(pureId).slash("pgroup").slash(pgId).slash("snapshot").withSelfRel();
        Link create = builder.slash(pureId).slash("pgroup").withRel("create");

        setSelf(self);
        setCreate(create);

        // The "up" link exists only when a protection group id is given, and it is null otherwise.
        if (pgId != null) {
            protectionGroup = builder.slash(pureId).slash("pgroup").slash(pgId).withRel("up");
        }

        // Keeps scheme, host and port from the controller link but replaces the whole path. For
        // example, siteId "1000" gives ".../api/site/1000".
        String siteHref = builder.toUriComponentsBuilder().replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");

        // The title is added only when a site name is known, and the link stays untitled
        // otherwise.
        if (siteName != null) {
            site = site.withTitle(siteName);
        }

    }
}
