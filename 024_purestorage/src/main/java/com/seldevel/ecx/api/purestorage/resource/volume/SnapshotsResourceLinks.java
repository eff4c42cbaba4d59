package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class SnapshotsResourceLinks extends BaseResourceLinks {
	
	Link site;
	

	public Link getSite() {
		return site;
	}


	public void buildLinks(String pureId, String siteId, String volId, String pgSnapId, String siteName) {
		ControllerLinkBuilder clb = linkTo(PureStorageController.class);
		
		Link self;
		Link up;

		// Need to get URI Components
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		// If the snaphot links was invoked with a volId, up link should point to volume
		if (volId != null) {
			// pathSegment changes ucb itself, so the self href built next continues this path. For
			// example, volId v1 gives up ".../1/volume/v1" and self ".../1/volume/v1/snapshot".
			String upBuilderHref = ucb.pathSegment(pureId).pathSegment("volume").pathSegment(volId).build().toString();
			
			// self continues the volume path built above
			String selfBuilderHref = ucb.pathSegment("snapshot").build().toString();
			// A Link made from an href alone has rel "self".
			self = new Link(selfBuilderHref);
			
			up = new Link(upBuilderHref, "up");
		} 
		// If the snapshot links was invoked by a pgSnapId, up link should point to pgSnap
		else if (pgSnapId != null) {
			// For example, pgSnapId g1 gives up ".../1/pgroupsnapshot/g1" and self
			// ".../1/pgroupsnapshot/g1/volume".
			ucb.path("/{pureId}/pgroupsnapshot/{pgSnapId}");
			String upBuilderHref = ucb.buildAndExpand(pureId, pgSnapId).toString();
			up = new Link(upBuilderHref, "up");

			String selfBuilderHref = upBuilderHref + '/' + "volume";
			self = new Link(selfBuilderHref, "self");
		}
		// else up is the pure array
		else {
			self = clb.slash(pureId).slash("snapshot").withSelfRel();
			up = clb.slash(pureId).withRel("up");
		}
		
		// create always points at the array-level snapshot path, whichever branch ran.
		Link create = clb.slash(pureId).slash("snapshot").withRel("create");

		setSelf(self);
		setUp(up);
		setCreate(create);
		

		// Now build site link
		
		// get template and add site Id
		String siteSuffixTemplate = "/api/site/{siteId}";
		// replace the current path with siteSuffixTemplate
		String hrefTemplate = ucb.replacePath(siteSuffixTemplate).buildAndExpand(siteId).toString();
		// create site link
		site = new Link(hrefTemplate, "related");
		// replacePath above drops whatever the branches appended to ucb. The title is added only
		// when siteName is non-null.
		if (siteName != null) {
			site = site.withTitle(siteName);
		}
	}
}
