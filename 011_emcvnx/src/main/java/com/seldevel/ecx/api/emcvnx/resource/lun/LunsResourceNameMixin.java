/*
 * Jackson mix-in that serializes getElements() under the JSON key "luns".
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface LunsResourceNameMixin {
	@JsonProperty("luns")
	public abstract List<LunResource> getElements();
}
