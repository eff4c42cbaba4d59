package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "mdisks" in JSON.
 */
public interface MDisksResourceNameMixin {
	@JsonProperty("mdisks")
	public List<MDiskResource> getElements();
}
