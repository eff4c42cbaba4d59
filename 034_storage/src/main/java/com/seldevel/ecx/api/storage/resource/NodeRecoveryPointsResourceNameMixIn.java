/*
 * Jackson annotation that serializes the getElements list under the key "recoverypoints".
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeRecoveryPointsResourceNameMixIn {
	
	@JsonProperty("recoverypoints")
	public List<NodeRecoveryPointDetailResource> getElements();
}
