/*
 * Builds the links of one version copy under EMCVNXCatalogController. Self points at the copy, up
 * at the version's copy list, and version (rel "related") at the version itself. Every link ends
 * with requestParams as its last segment.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopyResourceLinks extends BaseResourceLinks{

	Link version;
	
	public Link getVersion() {
		return version;
	}


	public void setVersion(Link version) {
		this.version = version;
	}

	public static String VERSION = "version";
	public static String COPY = "copy";
	
	void buildLinks(String emcvnxId, String versionId,String id,String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(EMCVNXCatalogController.class);
		
		// With ids a1, v2 and c3 the self path is a1/version/v2/copy/c3, followed by
		// requestParams. Up drops c3, and version also drops copy.
		Link self=controllerLink.slash(emcvnxId).slash(VERSION).slash(versionId).slash(COPY).slash(id).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash(VERSION).slash(versionId).slash(COPY).slash(requestParams).withRel("up");
		Link version = controllerLink.slash(emcvnxId).slash(VERSION).slash(versionId).slash(requestParams).withRel("related");
		setSelf(self);
		setUp(up);
		setVersion(version);
	}

	
}
