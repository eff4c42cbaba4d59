/*
 * Holds a collection of ScriptResource items for JSON, where @JsonUnwrapped places the
 * collection's properties at this object's top level instead of under a scripts key.
 */
package com.seldevel.ecx.api.script.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * ScriptsResourceNameMixIn is listed here so its annotation, naming the element list scripts,
 * applies to this output.
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ScriptsResourceNameMixIn.class })
public class ScriptsResource {

	@JsonUnwrapped
	private CollectionResource<ScriptResource> scripts;

	public ScriptsResource() {

	}

	public CollectionResource<ScriptResource> getScripts() {
		return scripts;
	}

	public void setScripts(CollectionResource<ScriptResource> scripts) {
		this.scripts = scripts;
	}
}
