/*
 * Builds the links for a single snapshot. These are self, up to the array's snapshot list, the
 * array, the source volume on the array that holds it (which may not be pureId), and the site. The
 * self and volume hrefs are built with UriComponentsBuilder, and the others with slash.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class SnapshotResourceLinks extends BaseResourceLinks {
	
	private Link pure;
	private Link volume;
	private Link site;	
	
	public Link getPure() {
		return pure;
	}

	public Link getSite() {
		return site;
	}
	
	public Link getVolume() {
		return volume;
	}

	public void buildLinks( String siteId, 
	                        String siteName, 
	                        String pureId, 
	                        String serId,
	                        String sourcePureId,
	                        String sourceVolId) {
		ControllerLinkBuilder clb = linkTo(PureStorage.class);
		// self, expanded from a URI template instead of slash()
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		// Appends the template to the base path and fills it in. For example, pureId "3" and serId
		// "s9" give .../3/snapshot/s9. The same ucb is reused for the site link, where replacePath
		// discards this path.
		String selfBuilderHref = ucb.path("/{pureId}/snapshot/{id}").buildAndExpand(pureId, serId).toString();
		Link self = new Link(selfBuilderHref, "self");
		// up
		Link up = clb.slash(pureId).slash("snapshot").withRel("up");
		
		// PureStorage 
		pure = clb.slash(pureId).withRel("related");
		
		// volume
		if (sourcePureId != null) {
			// A fresh builder is taken from clb so that the self path already added to ucb is not
			// included. For example, sourcePureId "5" and sourceVolId "v2" give .../5/volume/v2.
			String volBuilderHref = clb.toUriComponentsBuilder().pathSegment(sourcePureId).pathSegment("volume").pathSegment(sourceVolId).build().toString();
			volume = new Link(volBuilderHref, "related");
		}

		// Now build site link
		
		// get template and add site Id
		String siteSuffixTemplate = "/api/site/{siteId}";
		// replace the current path with siteSuffixTemplate
		String hrefTemplate = ucb.replacePath(siteSuffixTemplate).buildAndExpand(siteId).toString();

		// create site link
		site = new Link(hrefTemplate, "related");
		// The site link gets a title only when the site name is not null.
		if (siteName != null) {
			site = site.withTitle(siteName);
		}

		// self and up are stored through the base class after the other links are built.
		setSelf(self);
		setUp(up);
	}

}
