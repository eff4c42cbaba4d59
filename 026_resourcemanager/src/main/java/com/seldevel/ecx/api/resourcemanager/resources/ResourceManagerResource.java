/*
 * Turns a ResourceManagerDTO into a response object. It copies the manager type, then wraps each
 * ResourceDTO in a ResourceObjectResource whose links come from ResourceObjectLinks, built from
 * the lowercased type and that resource's ID.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceManagerDTO;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;

public class ResourceManagerResource extends BaseResourceSupport {
	private String resourceManagerType;
	private ArrayList<ResourceObjectResource> resources = new ArrayList<ResourceObjectResource>();

	/**
	 * The type has to be set first, because setResources reads resourceManagerType. A null type
	 * throws NullPointerException at toLowerCase.
	 */
	public ResourceManagerResource(ResourceManagerDTO resource) {
		this.setResourceManagerType(resource.getResourceManagerType());
		this.setResources(resource); //resources
	}

	//builds resourceID links in each instance of ResourceObjectResource
	private void setResources(ResourceManagerDTO resource) { 
		// Entries are appended to the list set up at the field, in the order getResources returns
		// them.
		for (ResourceManagerDTO.ResourceDTO r : resource.getResources()) {
			ResourceObjectResource res = new ResourceObjectResource(r);
			// Lowercasing fixes the path segment. For example, "STORAGE" becomes base/storage/...,
			// while the type check in ResourceObjectLinks ignores case either way.
			res.setLinks(new ResourceObjectLinks(resourceManagerType.toLowerCase(), res.getResourceId()));
			resources.add(res);
		}
	}

	public String getResourceManagerType() {
		return resourceManagerType;
	}

	public void setResourceManagerType(String resourceManagerType) {
		this.resourceManagerType = resourceManagerType;
	}

	public ArrayList<ResourceObjectResource> getResources() {
		return resources;
	}

	/**
	 * Replaces the whole list. The private overload that takes a DTO differs only by parameter
	 * type.
	 */
	public void setResources(ArrayList<ResourceObjectResource> resources) {
		this.resources = resources;
	}
	
}
