/*
 * Carries only a Jackson annotation for CollectionResource's element list, and has no effect
 * unless registered as its mix-in.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Renames CollectionResource.getElements() to "sites" in JSON.
 */
public abstract class NodeVersionCopySitesResourceNameMixIn {
	@JsonProperty("sites")
	abstract List<NodeVersionCopySiteResource> getElements();
}
