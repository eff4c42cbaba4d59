/*
 * Builds the links of a host collection: self at .../{pureId}/host, up to the array, a create link
 * on the same path as self, and a related site link, titled with the site name when one is given.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class HostsResourceLinks extends BaseResourceLinks {

	Link site;

	public Link getSite() {
	    return site;
	}
	
	public void buildLinks(String pureId, String siteId, String siteName) {
		ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorageController.class);
    	Link self = builder.slash(pureId).slash("host").withSelfRel();
    	Link up = builder.slash(pureId).withRel("up");
    	Link create = builder.slash(pureId).slash("host").withRel("create");
    	
    	setSelf(self);
		setUp(up);
		setCreate(create);
		
		UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
		// Only the path is replaced, so the site link keeps the server part of the controller
		// base, e.g. siteId "s2" gives .../api/site/s2.
		String siteHref = ucb.replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");
        if (siteName != null) {
            site = site.withTitle(siteName);
        }
	}
}
