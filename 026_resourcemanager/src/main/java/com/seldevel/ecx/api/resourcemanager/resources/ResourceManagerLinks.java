/*
 * Builds the hypermedia links for one resource manager type, with paths rooted at the request
 * mapping of ResourceManagerController. The no-argument constructor sets nothing, so self, up and
 * versions stay null until buildLinks is called with a type.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.api.resourcemanager.controller.ResourceManagerController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceManagerLinks extends CommonResourceLinks{
	private Link versions;


	public ResourceManagerLinks(){
	}

	/**
	 * The type is used as given as a path segment. For example, "hypervisor" gives self at
	 * base/hypervisor, up at base and versions at base/hypervisor/version, where versions also
	 * carries rel "self".
	 */
	public void buildLinks(String resourceManagerType){ //only build for resource manager
		WebMvcLinkBuilder resourceManagerLinkBuilder = WebMvcLinkBuilder.linkTo(ResourceManagerController.class);

		Link self = resourceManagerLinkBuilder.slash(resourceManagerType).withSelfRel();
		Link up = resourceManagerLinkBuilder.withRel("up");

		WebMvcLinkBuilder subVersions = resourceManagerLinkBuilder.slash(resourceManagerType);
		this.setVersions(subVersions.slash("version").withSelfRel());

		this.setSelf(self);
		this.setUp(up);
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

}
