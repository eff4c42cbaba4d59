package com.seldevel.ecx.api.security.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.security.controller.SecurityController;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Resource class to represents the virtualresources referred in permission in RbacPermission.
 * It contains the vurtual resource name and set of permissions.
 */
public class VirtualResource extends BaseResourceSupport {

	/**
	 * The resource id is serialized under the JSON name "id".
	 */
	@JsonProperty("id")
	private String resourceId;
	private String name;
	/**
	 * Starts as an empty list. toResource replaces it with a new list holding one entry per
	 * permission.
	 */
	private List<PermissionResource> permissions = Collections.emptyList();
	
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPermissions(List<PermissionResource> permissions) {
		this.permissions = permissions;
	}
	public List<PermissionResource> getPermissions() {
		return permissions;
	}

	/**
	 * This contains links
	 * Information, expansions, actions, etc.
	 * Replaces BaseResourceLinks with VirtualResource specific overrides.
	 */
	public static class VirtualResourceLinks extends BaseResourceLinks {
		/**
		 * The self link is .../virtualresource/{id}, and the id is used as a single path segment.
		 */
		void buildLinks(String id) {
			WebMvcLinkBuilder controllerLink = linkTo(SecurityController.class);
			this.setSelf(
					controllerLink.slash("virtualresource").slash(id).withSelfRel()
					);
		}
	}
	
	/**
	 * This will convert virtual resource DTO's to VirtualResource 
	 * Permission DTO list is list of permissions which have same virtual resource name
	 */
	public static VirtualResource toResource(String virtualResourceName, List<RbacPermissionDTO> permissionDTOs, Translator translator){
		
		VirtualResource resource = new VirtualResource();
		resource.setResourceId(virtualResourceName);
		resource.setName(virtualResourceName);
		
		List<PermissionResource> permissionsResource = new ArrayList<PermissionResource>();
		for(RbacPermissionDTO permission : permissionDTOs){
			PermissionResource permissionResource = PermissionResource.toResource(permission, translator);
			permissionsResource.add(permissionResource);
		}
		resource.setPermissions(permissionsResource);
		
		VirtualResourceLinks links = new VirtualResourceLinks();
		links.buildLinks(virtualResourceName);
		resource.setLinks(links);
		return resource;
	}
	
	
}
