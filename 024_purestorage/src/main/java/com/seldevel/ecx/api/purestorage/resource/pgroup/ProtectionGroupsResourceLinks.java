package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Class to hold hyper link to the other REST resources.
 *
 */
public class ProtectionGroupsResourceLinks extends BaseResourceLinks {

    Link site;

    public Link getSite() {
        return site;
    }

    /**
     * Build some hyper link so that Web can easily browse to the other REST APIs. It build link to self, up, create, site links.
     *
     * @param pureId appliance id in ECX.
     * @param siteId site id where appliance resides.
     * @param siteName site name where the appliance resides.
     */
    public void buildLinks(String pureId, String siteId, String siteName) {

        ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorageController.class);

        // Self and create share the same "pgroup" path and differ only in rel.
        Link self = builder.slash(pureId).slash("pgroup").withSelfRel();
        // "up" points to the appliance itself, one level above its protection group list.
        Link up = builder.slash(pureId).withRel("up");
        Link create = builder.slash(pureId).slash("pgroup").withRel("create");

        setSelf(self);
        setUp(up);
        setCreate(create);

        // Keeps scheme, host and port from the controller link but replaces the whole path. For
        // example, siteId "1000" gives ".../api/site/1000".
        String siteHref = builder.toUriComponentsBuilder().replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");

        // The title is added only when a site name is known.
        if (siteName != null) {
            site = site.withTitle(siteName);
        }

    }
}
