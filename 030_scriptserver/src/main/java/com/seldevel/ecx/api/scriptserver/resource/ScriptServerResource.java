/*
 * Response wrapper for one script server. Its fields are unwrapped into the JSON object beside a
 * fixed resource type of scriptserver and the RBAC path. Null fields are left out of the output.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.seldevel.ecx.api.scriptserver.domain.ScriptServer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ScriptServerResource extends BaseResourcesSupport {


	@JsonUnwrapped
	ScriptServer server;
	
	private final String resourceType = "scriptserver";

	private String rbacPath;

	public ScriptServer getServer() {
		return server;
	}

	public void setServer(ScriptServer server) {
		this.server = server;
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
