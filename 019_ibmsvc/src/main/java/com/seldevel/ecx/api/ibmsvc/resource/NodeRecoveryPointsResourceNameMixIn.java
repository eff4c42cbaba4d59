/*
 * Jackson mix-in that renames a collection's element list to "recoverypoints" when serialised to
 * JSON.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeRecoveryPointsResourceNameMixIn {
	@JsonProperty("recoverypoints")
	public List<NodeRecoveryPointDetailResource> getElements();
}
