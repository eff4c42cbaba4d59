/*
 * Wraps one EMCVNXNasServer for JSON output to clients, together with an RBAC path and the fixed
 * resource type "nasServer". Links and the array id come from the base class and are filled in by
 * NasServerResourceAssembler.
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * This class represents a Nas Server resource as it is presented to the client
 */
@ECDefaultVisibility
@ECMixIn(classes = {EMCVNXNasServer.class, DTOProviderBaseIgnoreMixin.class, EMCVNXPool.class,
		DTOProviderBaseIgnoreMixin.class})
public class NasServerResource extends EMCVNXBaseResourceSupport {

	// Jackson writes the server's properties directly at the top level of this resource's JSON
	// instead of under a "server" key.
	@JsonUnwrapped
	private EMCVNXNasServer server;

	private final String resourceType = "nasServer";
	
	// Set by the assembler from the array's RBAC path plus "/emcvnxnasserver:" and the server's
	// primary key.
	private String rbacPath;

	public EMCVNXNasServer getServer() {
		return server;
	}

	public void setServer(EMCVNXNasServer server) {
		this.server = server;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}

}
