/*
 * Sets the collection-level links for an array's volume list: self and create point at
 * pureId/volume, up points at the array, and a related link points at the site path.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumesResourceLinks  extends BaseResourceLinks {
    /**
     * This field is package-private, unlike the private fields in the other link classes.
     */
    Link site;

    public Link getSite() {
        return site;
    }

    public void buildLinks(String pureId, String siteId, String siteName) {
        ControllerLinkBuilder builder = linkTo(PureStorageController.class);

        Link self = builder.slash(pureId).slash("volume").withSelfRel();
        Link up = builder.slash(pureId).withRel("up");
        Link create = builder.slash(pureId).slash("volume").withRel("create");

        setSelf(self);
        setUp(up);
        setCreate(create);

        // replacePath keeps the controller link's scheme and host but swaps the path. For siteId
        // "s1", the path becomes "/api/site/s1".
        String siteHref = builder.toUriComponentsBuilder().replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");
        // When siteName is null, the site link is left without a title.
        if (siteName != null) {
            site = site.withTitle(siteName);
        }

    }

}
