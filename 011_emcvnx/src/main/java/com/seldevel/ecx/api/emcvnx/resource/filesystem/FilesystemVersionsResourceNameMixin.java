/*
 * Mix-in that gives a collection's getElements list the JSON name versions.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface FilesystemVersionsResourceNameMixin {
	@JsonProperty("versions")
	public List<FilesystemResource> getElements();
}
