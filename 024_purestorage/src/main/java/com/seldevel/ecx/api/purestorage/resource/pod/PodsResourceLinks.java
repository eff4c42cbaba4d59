/*
 * Builds the links of an array's pod list: self at the array's pod path, up at the array, and a
 * site link. The site link keeps the base URI's scheme and host but replaces its path with
 * /api/site/{siteId}.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class PodsResourceLinks extends BaseResourceLinks {
	
	/**
	 * Package-private and set only by buildLinks, so it is null until that runs.
	 */
	Link site;
	

	public Link getSite() {
		return site;
	}


	public void buildLinks( String pureId,
	                        String siteId,
	                        String siteName ) {
		ControllerLinkBuilder clb = linkTo(PureStorageController.class);
		
		// For example, pureId "3" gives self .../3/pod and up .../3.
		Link self = clb.slash(pureId).slash("pod").withSelfRel();
		Link up = clb.slash(pureId).withRel("up");
		
		setSelf(self);
		setUp(up);

		// Now build site link
		
		// Need to get URI Components
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		
		// get template and add site Id
		String siteSuffixTemplate = "/api/site/{siteId}";
		// replace the current path with siteSuffixTemplate
		String hrefTemplate = ucb.replacePath(siteSuffixTemplate).buildAndExpand(siteId).toString();
		// create site link
		site = new Link(hrefTemplate, "related");
		// The title is added only when a site name is known.
		if (siteName != null) {
			site = site.withTitle(siteName);
		}
	}
}
