/*
 * Carries one storage-system host for JSON output, with the host's properties flattened into the
 * resource and two extra fields: a fixed resource type and an optional rbacPath.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={EMCVNXHost.class,
		DTOProviderBaseIgnoreMixin.class,
		EMCVNXHostContainer.class,
		DTOProviderBaseIgnoreMixin.class
		})
public class HostResource extends EMCVNXBaseResourceSupport {

	// Jackson writes the host's properties at the top level of this resource instead of nesting
	// them under a host key.
	@JsonUnwrapped
	private EMCVNXHost host;
	private final String resourceType = "host";
	
	// Remains null until setRbacPath is called.
	private String rbacPath;
	
	public HostResource(EMCVNXHost host) {
		this.host = host;
	}
	
	public EMCVNXHost getHost() {
		return host;
	}

	public void setHost(EMCVNXHost host) {
		this.host = host;
	}

	public String getRbacPath() {
		return this.rbacPath;
	}
	
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceType() {
		return resourceType;
	}
}
