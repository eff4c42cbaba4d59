/*
 * Builds the self and up links for one server's disk collection, rooted at
 * ApplicationServerController rather than the catalog controller used for single disks.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationDisksResourceLinks extends BaseResourceLinks {
	
	private static final String DISK = "disk";

	public void buildCatalogLinks(String appServerId, String requestParams) {
	    // <appserver>/<appid>/disk -- self and up with request params
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerController.class);
		// requestParams is the final segment of both links, e.g. server "s1" gives self
		// .../s1/disk/{params} and up .../s1/{params}.
		Link self = controllerLink.slash(appServerId).slash(DISK).slash(requestParams).withRel("self");
		Link up = controllerLink.slash(appServerId).slash(requestParams).withRel("up");
		setSelf(self);
		setUp(up);
	}

}
