/*
 * Permission as returned to REST clients, with a factory that fills it from a persistence
 * permission record and a translator for its display name.
 */
package com.seldevel.ecx.api.security.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;

/**
 * Resource for permissions.
 * Method to convert from the persistence model.
 *
 */
public class PermissionResource extends BaseResourceSupport {
	
	/**
	 * Serialized under the JSON name "id" instead of the field name.
	 */
	@JsonProperty("id")
	private String permissionId;
	private String name;
	private String virtualResource;
	private String displayName;
	
	public String getPermissionId() {
		return permissionId;
	}
	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}
	public String getVirtualResource() {
		return virtualResource;
	}
	public void setVirtualResource(String virtResource) {
		this.virtualResource = virtResource;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	

	public static PermissionResource toResource( RbacPermissionDTO permissionData, Translator translator ) {
		PermissionResource resource  = new PermissionResource();
		// Both name and id come from the record's name, so the two always match for resources
		// built here.
		resource.setName( permissionData.getName() );
		resource.setPermissionId( permissionData.getName() );
		resource.setVirtualResource( permissionData.getVirtResName() );
		// The display name is looked up through the translator using the record's translation key,
		// not read from the record.
		resource.setDisplayName( translator.translateByKey( permissionData.getDisplayNameTranslationKey()) );
		return resource;
	}
	

}
