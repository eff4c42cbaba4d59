/*
 * Builds the collection-level links for all resource managers. Every path is a fixed child of
 * ResourceManagerController's mapping, and none depends on input. The constructor fills all five
 * links at once, and the setters can overwrite them later.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.api.resourcemanager.controller.ResourceManagerController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceManagersLinks extends CommonResourceLinks{
	private Link hypervisorResourceManager;
	private Link storageResourceManager;
	private Link versions;
	private Link resourceTokens;

	public ResourceManagersLinks(){
		// The links are built during construction, so a new instance never has null links unless a
		// setter clears them.
		this.buildResourceManagersLinks();
	}
	
	private void buildResourceManagersLinks(){
		
		WebMvcLinkBuilder resourcesLinkBuilder = WebMvcLinkBuilder.linkTo(ResourceManagerController.class);
		
		// The local variables resourceTokens and versions shadow the fields of the same name, so
		// the fields are filled only through the setters below.
		Link self = resourcesLinkBuilder.withSelfRel(); 
		// Every child link uses rel "self", so only the field that holds a link tells them apart.
		// For example, the storage link points to base/storage.
		Link resourceTokens = resourcesLinkBuilder.slash("resourcetoken").withSelfRel();
		Link versions = resourcesLinkBuilder.slash("version").withSelfRel();
		Link hypervisor = resourcesLinkBuilder.slash("hypervisor").withSelfRel();
		Link storage = resourcesLinkBuilder.slash("storage").withSelfRel();
		
		this.setSelf(self);
		this.setVersions(versions);
		this.setResourceTokens(resourceTokens);
		this.setHypervisorResourceManager(hypervisor);
		this.setStorageResourceManager(storage);
		
	}

	public Link getHypervisorResourceManager() {
		return hypervisorResourceManager;
	}

	public void setHypervisorResourceManager(Link hypervisorResourceManager) {
		this.hypervisorResourceManager = hypervisorResourceManager;
	}

	public Link getStorageResourceManager() {
		return storageResourceManager;
	}

	public void setStorageResourceManager(Link storageResourceManager) {
		this.storageResourceManager = storageResourceManager;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getResourceTokens() {
		return resourceTokens;
	}

	public void setResourceTokens(Link resourceTokens) {
		this.resourceTokens = resourceTokens;
	}

}
