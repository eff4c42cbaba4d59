/*
 * Builds the links for the token sub-collection of one resource object. The constructor normalizes
 * storage IDs and then calls buildLinks. That method derives self, up and versions from the type
 * and ID, and points resourceTokens at the top-level token collection.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.api.resourcemanager.controller.ResourceManagerController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceTokenLinks extends CommonResourceLinks{

	private Link resourceTokens;
	private Link versions;
	
	// if resource manager type is storage, the ID is reduced to its third ":"-separated part
	public ResourceTokenLinks(String resourceManagerType, String id){
		// Example: type "Storage" with id "a:b:c" uses "c". An ID with fewer than three parts
		// throws ArrayIndexOutOfBoundsException, and a null type throws NullPointerException.
		if (resourceManagerType.equalsIgnoreCase("storage")) {
			String [] objs = id.split(":");
			id = objs[2];
		}
		this.buildLinks(resourceManagerType, id);
	}
	
	/**
	 * This method does no storage trimming, so calling it directly puts the raw ID in every path.
	 * Example for hypervisor and 1001: self is base/hypervisor/1001/resourcetoken, up is
	 * base/hypervisor/1001 and versions is base/hypervisor/1001/resourcetoken/version.
	 */
	public void buildLinks(String resourceManagerType, String id){		
		WebMvcLinkBuilder resourceTokenLinkBuilder = 
					WebMvcLinkBuilder.linkTo(ResourceManagerController.class);
		
		Link self = resourceTokenLinkBuilder.slash(resourceManagerType).slash(id).slash("resourcetoken").withSelfRel();
		Link up = resourceTokenLinkBuilder.slash(resourceManagerType).slash(id).withRel("up");
		
		WebMvcLinkBuilder subVersions = 
				resourceTokenLinkBuilder.slash(resourceManagerType).slash(id).slash("resourcetoken");
		this.versions = (subVersions.slash("version").withSelfRel());
		
		// Unlike self, this link does not depend on type or ID. It always targets
		// base/resourcetoken.
		this.resourceTokens = resourceTokenLinkBuilder.slash("resourcetoken").withSelfRel();
			
		this.setSelf(self);
		this.setUp(up);
	}

	public Link getResourceTokens() {
		return resourceTokens;
	}

	public void setResourceTokens(Link resourceTokens) {
		this.resourceTokens = resourceTokens;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}
	
}
