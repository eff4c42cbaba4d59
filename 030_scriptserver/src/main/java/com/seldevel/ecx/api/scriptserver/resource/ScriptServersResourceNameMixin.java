package com.seldevel.ecx.api.scriptserver.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This interface acts as a Mixin for CollectionsResource class and ScriptServersResource class
 * and provides in the naming required in the JSON output.
 */
public interface ScriptServersResourceNameMixin {

	/**
	 * Renames getElements to "appservers" in the JSON output.
	 */
	@JsonProperty("appservers")
	List<ScriptServerResource> getElements();
}
