/*
 * Wraps one Script for JSON output, with @JsonUnwrapped lifting the script's properties to this
 * object's top level beside an RBAC path and a fixed resource type. Most getters read through to
 * the wrapped script, so setScript must be called first or they throw NullPointerException.
 */
package com.seldevel.ecx.api.script.resource;

import com.seldevel.ecx.api.script.domain.Script;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class ScriptResource extends BaseResourceSupport {

	/**
	 * Fixed at "script" for every instance; it has a getter but no setter.
	 */
	private final String resourceType = "script";

	@JsonUnwrapped
	private Script script;

	private String rbacPath;

	public ScriptResource() {
	}

	public String getId() {
		return script.getId();
	}

	public String getType() {
		return script.getType();
	}

	public String getName() {
		return script.getName();
	}

	public String getComment() {
		return script.getComment();
	}

	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public Long getLastUpdated() {
		return script.getLastUpdated();
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceType() {
		return resourceType;
	}
}
