/*
 * JSON resource for one application server: @JsonUnwrapped writes the server's own properties at
 * the top level beside the links, NON_NULL drops unset fields such as a missing rbacPath, and
 * resourceType always reports "appserver".
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationServerResource extends BaseResourceSupport {
	@JsonUnwrapped
	ApplicationServer server;
	private final String resourceType = "appserver";
	private String rbacPath;
	
	public ApplicationServer getServer() {
		return server;
	}
	public void setServer(ApplicationServer server) {
		this.server = server;
	}
	
	public String getRbacPath() {
		return rbacPath;
	}
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
	public String getResourceType(){
		return this.resourceType;
	}
	

}
