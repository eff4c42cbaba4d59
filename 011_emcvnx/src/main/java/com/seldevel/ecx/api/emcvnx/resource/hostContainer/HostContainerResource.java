/*
 * A response body for one host container. The provider's EMCVNXHostContainer is flattened into
 * this object's JSON beside a fixed resource type and an RBAC path, and
 * HostContainerResourceAssembler fills these in.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(
        classes = {
                EMCVNXHostContainer.class, DTOProviderBaseIgnoreMixin.class, EMCVNXHost.class, DTOProviderBaseIgnoreMixin.class
        })
public class HostContainerResource extends EMCVNXBaseResourceSupport {

	// Unwrapped, so the container's own properties appear at the top level of the JSON and not
	// under a hostContainer key.
	@JsonUnwrapped
	private EMCVNXHostContainer hostContainer;
	// Fixed for every instance; there is no setter.
	private final String resourceType = "hostContainer";
	private String rbacPath;
	
	public EMCVNXHostContainer getHostContainer() {
		return hostContainer;
	}


	public void setHostContainer(EMCVNXHostContainer hostContainer) {
		this.hostContainer = hostContainer;
	}


	public String getResourceType() {
		return resourceType;
	}


	public String getRbacPath() {
		return rbacPath;
	}


	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
