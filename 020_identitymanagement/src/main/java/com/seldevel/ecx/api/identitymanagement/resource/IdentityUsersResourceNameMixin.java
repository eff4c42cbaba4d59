/*
 * Gives Jackson annotations that expose the element list under the JSON property users.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface IdentityUsersResourceNameMixin {

	/**
	 * Without this annotation, Jackson would name the property elements, after the getter.
	 */
	@JsonProperty("users")
	public List<IdentityUserResource> getElements();
}
