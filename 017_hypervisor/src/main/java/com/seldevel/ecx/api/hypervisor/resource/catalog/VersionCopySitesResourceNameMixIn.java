/*
 * Jackson mix-in that renders a collection's getElements list under the JSON name "sites".
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionCopySitesResourceNameMixIn {
	
	@JsonProperty("sites")
	public List<Object> getElements();

}
