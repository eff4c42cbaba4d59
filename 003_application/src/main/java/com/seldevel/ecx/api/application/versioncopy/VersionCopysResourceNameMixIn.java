/*
 * Jackson mix-in that serializes a collection's getElements property under the JSON name "copies".
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionCopysResourceNameMixIn {

	@JsonProperty("copies")
	public List<Object> getElements();
}
