/*
 * Jackson mix-in that puts a collection's getElements result under the key "mirrors".
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface MirrorsResourceNameMixin {
	@JsonProperty("mirrors")
	public List<MirrorResource> getElements();
}
