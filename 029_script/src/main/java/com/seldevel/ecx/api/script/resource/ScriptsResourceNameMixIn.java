/*
 * Jackson mix-in whose annotation gives the getElements() list the JSON property name scripts.
 */
package com.seldevel.ecx.api.script.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class ScriptsResourceNameMixIn {
	@JsonProperty("scripts")
	abstract List<ScriptResource> getElements();
}
