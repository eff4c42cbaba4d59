/*
 * Jackson mixin that serializes a collection's getElements list under the name remotesystems.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface RemoteSystemsResourceNameMixin {
	@JsonProperty("remotesystems")
	public List<RemoteSystemResource> getElements();

}
