/*
 * Carries one NFS share as a serialisable resource. @JsonUnwrapped lifts the share's own
 * properties to the top level of the JSON, next to a fixed type tag and an RBAC path that the
 * caller fills in.
 */
package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXNfsShare.class, DTOProviderBaseIgnoreMixin.class,EMCVNXHost.class, DTOProviderBaseIgnoreMixin.class })
public class NfsShareResource extends EMCVNXBaseResourceSupport {

	@JsonUnwrapped
	private EMCVNXNfsShare share;
	// Final and without a setter, so every instance reports "nfsShare" as its type.
	private final String resourceType = "nfsShare";
	// Stays null until setRbacPath is called.
	private String rbacPath;

	public EMCVNXNfsShare getShare() {
		return share;
	}

	public void setShare(EMCVNXNfsShare share) {
		this.share = share;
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
