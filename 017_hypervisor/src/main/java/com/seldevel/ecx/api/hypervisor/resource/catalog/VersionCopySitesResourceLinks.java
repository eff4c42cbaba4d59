/*
 * Builds collection-level links for a version's copy sites. Self is
 * controller/{hypervisorId}/version/{versionId}/site, and up stops at the version. In both,
 * fromParam is appended through slash as a trailing segment, not formatted as query parameters the
 * way VersionCopyResourceLinks does.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySitesResourceLinks extends HypervisorCatalogBaseResourceLinks {
	
	Link version;
	
	private static final String VERSION = "version";
	private static final String SITE = "site";

	public VersionCopySitesResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}
	
	/**
	 * For id "h1" and version "v1", self is .../h1/version/v1/site followed by fromParam, and up
	 * is .../h1/version/v1 followed by fromParam.
	 */
	void buildLinks(String vsphereId, String versionId, String fromParam)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		
		// self ( base controller link + version/id + "site"
		Link self = controllerLink
				.slash(vsphereId)
				.slash(VERSION)
				.slash(versionId)
				.slash(SITE)
				.slash(fromParam)
				.withSelfRel();
				
		// Up ( base controller link + version/id )
		Link up =controllerLink
				.slash(vsphereId)
				.slash(VERSION)
				.slash(versionId)
				.slash(fromParam)
				.withRel("up");
		
		
		
		setSelf(self);
		setUp(up);
	}

}
