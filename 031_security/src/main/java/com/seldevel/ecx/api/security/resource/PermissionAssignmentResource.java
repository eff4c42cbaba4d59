/*
 * Request and response body that pairs a resource pool with roles, or a resource path with
 * permission and role id sets. The two static factories build one form or the other. The id sets
 * start empty and are replaced by copies when set, and each field is marked to be left out of JSON
 * output when null.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resource for assigning roles to resource pools in REST API calls.
 * Factory methods to build it from its parts.
 *
 */
public class PermissionAssignmentResource extends BaseResourceSupport {

	/**
	 * All five fields carry this marker so that whichever form is unused does not appear in the
	 * JSON.
	 */
	@ECJsonIgnoreNullValue
	private ResourcePoolResource resourcePool;
	@ECJsonIgnoreNullValue
	private List<RoleResource> roles;
	@ECJsonIgnoreNullValue
	private String resourcePath;
	/**
	 * The id sets default to empty, so getters never return null unless a subclass or same-package
	 * code sets a field directly.
	 */
	@ECJsonIgnoreNullValue
	Set<String> permissionIds = new HashSet<String>();
	@ECJsonIgnoreNullValue
	Set<String> roleIds = new HashSet<String>();
	
	public ResourcePoolResource getResourcePool() {
		return resourcePool;
	}
	public void setResourcePool(ResourcePoolResource resourcePool) {
		this.resourcePool = resourcePool;
	}
	
	public List<RoleResource> getRoles() {
		return roles;
	}
	public void setRoles(List<RoleResource> roles) {
		this.roles = roles;
	}
	
	public String getResourcePath() {
		return resourcePath;
	}
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	
	public Set<String> getPermissionIds() {
		return permissionIds;
	}
	/**
	 * A null argument is ignored and the current set is kept; otherwise the values are copied, so
	 * duplicates collapse and later changes to the caller's collection do not affect this
	 * resource.
	 */
	public void setPermissionIds(Collection<String> permissionIds) {
		if ( permissionIds != null )
			this.permissionIds = new HashSet<String>(permissionIds);
	}
	
	public Set<String> getRoleIds() {
		return roleIds;
	}
	/**
	 * Copies the given role IDs into a set; a null collection is ignored.
	 * @param roleIds
	 */
	public void setRoleIds(Collection<String> roleIds) {
		if ( roleIds != null )
			this.roleIds = new HashSet<String>(roleIds);
	}
	
	/**
	 * Builds the pool-and-roles form used for persona permissions; path and id sets are left in
	 * their default state.
	 */
	public static PermissionAssignmentResource toResource( ResourcePoolResource resourcePool, List<RoleResource> roles ) {
		
		PermissionAssignmentResource resource = new PermissionAssignmentResource();
		
		resource.setResourcePool(resourcePool);
		resource.setRoles(roles);
		
		return resource;
	}
	
	/**
	 * Builds the path-and-ids form; the sets go through the setters, so they are copied and a null
	 * set leaves the empty default.
	 */
	public static PermissionAssignmentResource toResource( String resourcePath, Set<String> permissionIds, Set<String> roleIds ) {
		
		PermissionAssignmentResource resource = new PermissionAssignmentResource();
		
		resource.setResourcePath(resourcePath);
		resource.setPermissionIds( permissionIds );
		resource.setRoleIds( roleIds );		
		return resource;
	}
	
}
