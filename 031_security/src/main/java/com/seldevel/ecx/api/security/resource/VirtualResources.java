/*
 * Groups permissions by virtual resource name into a response body: each map key becomes one
 * VirtualResource, whose id and name are the key, carrying that key's permissions. The list is
 * passed to SortedList.sortIgnoreCase with the caller's sorters, then stored and given a self link
 * to the virtual resource collection.
 */
package com.seldevel.ecx.api.security.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.security.controller.SecurityController;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.SortedList;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Resource class to represent collection of virtual resources mentioned in list of permissions 
 */
public class VirtualResources extends BaseResourceSupport {

	@JsonProperty("virtualresources")
	private List<VirtualResource> virtualResources;

	public List<VirtualResource> getVirtualResources() {
		return virtualResources;
	}

	public void setVirtualResources(List<VirtualResource> virtualResources) {
		this.virtualResources = virtualResources;
	}
	
	/**
	 * This contains links
	 * Information, expansions, actions, etc.
	 * Replaces BaseResourceLinks with VirtualResources specific overrides.
	 */
	public static class VirtualResourceLinks extends BaseResourceLinks {
		void buildLinks() {
			WebMvcLinkBuilder controllerLink = linkTo(SecurityController.class);
			Link self = controllerLink.slash("virtualresource").withSelfRel();
			this.setSelf(self);
		}
	}
	
	public static VirtualResources toResource(Map<String, List<RbacPermissionDTO>>permissionList, Sorters sorters, Translator translator){

		VirtualResources resource = new VirtualResources();
		List<VirtualResource> virtualResources = new ArrayList<VirtualResource>();
		
		// One VirtualResource is built for each key, in the map's own iteration order; sorting
		// happens afterwards.
		for (String key : permissionList.keySet()) {
		    VirtualResource virtualResource = VirtualResource.toResource(key, permissionList.get(key), translator);
		    virtualResources.add(virtualResource);
		}
		
		//Sort the virtual resources
		SortedList sortedList = new SortedList();
		// The return value is not used, and the same list object is stored afterwards, so the
		// stored order is whatever sortIgnoreCase leaves in that list.
		sortedList.sortIgnoreCase(virtualResources, sorters);
		
		resource.setVirtualResources(virtualResources);
		
		VirtualResourceLinks links = new VirtualResourceLinks();
		links.buildLinks();
		resource.setLinks(links);
		return resource;
	}
}
