/*
 * Builds the links for one resource object under a manager type. Only "hypervisor" and "storage",
 * matched without regard to case, produce links. Any other type leaves self, up, resourceTokens
 * and versions unset. A storage ID is cut down to its third colon-separated part before it is used
 * in paths.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.api.resourcemanager.controller.ResourceManagerController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceObjectLinks extends CommonResourceLinks{
	private Link resourceTokens;
	private Link versions;

	
	public ResourceObjectLinks(String resourceManagerType, String id){
		this.buildLinks(resourceManagerType, id);
	}
	
	public void buildLinks(String resourceManagerType, String id){
		
		WebMvcLinkBuilder resourceObjectLinkBuilder = WebMvcLinkBuilder.linkTo(ResourceManagerController.class);

		// A null type throws NullPointerException here. The type string itself goes into paths
		// unchanged.
		if (resourceManagerType.equalsIgnoreCase("hypervisor")) {
			// Example for type hypervisor and id 1001: self is base/hypervisor/1001, up is
			// base/hypervisor, resourcetoken is base/hypervisor/1001/resourcetoken and version is
			// base/hypervisor/1001/version.
			Link self = resourceObjectLinkBuilder.slash(resourceManagerType).slash(id).withSelfRel();
			Link up = resourceObjectLinkBuilder.slash(resourceManagerType).withRel("up");
			
			WebMvcLinkBuilder subResourceTokens = 
					resourceObjectLinkBuilder.slash(resourceManagerType).slash(id);
			this.setResourceTokens(subResourceTokens.slash("resourcetoken").withSelfRel());
			
			WebMvcLinkBuilder subVersions = 
					resourceObjectLinkBuilder.slash(resourceManagerType).slash(id);
			this.setVersions(subVersions.slash("version").withSelfRel());

			this.setSelf(self);
			this.setUp(up);
		}
		else if(resourceManagerType.equalsIgnoreCase("storage")){
			// Example: id "a:b:c" becomes "c", giving self at base/storage/c. An ID with fewer
			// than three parts throws ArrayIndexOutOfBoundsException, and a null ID throws
			// NullPointerException.
			String [] objs = id.split(":");
			id = objs[2];
			Link self = resourceObjectLinkBuilder.slash(resourceManagerType).slash(id).withSelfRel();
			Link up = resourceObjectLinkBuilder.slash(resourceManagerType).withRel("up");
			

			WebMvcLinkBuilder subResourceTokens = 
					resourceObjectLinkBuilder.slash(resourceManagerType).slash(id);
			this.setResourceTokens(subResourceTokens.slash("resourcetoken").withSelfRel());
			
			WebMvcLinkBuilder subVersions = 
					resourceObjectLinkBuilder.slash(resourceManagerType).slash(id);
			this.setVersions(subVersions.slash("version").withSelfRel());

			
			this.setSelf(self);
			this.setUp(up);
		}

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
