/*
 * Jackson annotations here expose the getElements list under the JSON name "copies".
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionCopysResourceNameMixIn {
	@JsonProperty("copies")
	List<Object> getElements();
}
