/*
 * Jackson mix-in that puts a collection's getElements result under the JSON key "mdiskgroups".
 */
package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface MDiskGroupsResourceNameMixin {
	@JsonProperty("mdiskgroups")
	public List<MDiskGroupResource> getElements();
}
