/*
 * Gives the collection's getElements list the JSON name "diffs" through Jackson's JsonProperty.
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface ProfilesDiffResourceNameMixin {

	@JsonProperty("diffs")
	List<ProfilesDiffResource> getElements();
	
}
