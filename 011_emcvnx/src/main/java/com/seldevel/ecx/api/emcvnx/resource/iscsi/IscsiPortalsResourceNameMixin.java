/*
 * Jackson mix-in that serializes a collection's elements as iscsiPortals.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface IscsiPortalsResourceNameMixin {

	@JsonProperty(value = "iscsiPortals")
	public List<IscsiPortalResource> getElements();
}
