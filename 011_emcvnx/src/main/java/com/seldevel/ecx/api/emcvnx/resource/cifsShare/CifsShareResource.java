/*
 * Wraps one CIFS share for the REST response, with the share's own fields flattened into the
 * resource JSON, plus a fixed type tag and an RBAC path that the assembler fills in.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXCifsShare.class,
		DTOProviderBaseIgnoreMixin.class })
public class CifsShareResource extends EMCVNXBaseResourceSupport {

	// Unwrapped so the share's properties appear at the top level of the JSON instead of under a
	// nested share key.
	@JsonUnwrapped
	private EMCVNXCifsShare share;

	private final String resourceType = "cifsShare";
	
	private String rbacPath;

	public EMCVNXCifsShare getShare() {
		return share;
	}

	public void setShare(EMCVNXCifsShare share) {
		this.share = share;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String fsRbacPath) {
		this.rbacPath = fsRbacPath;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}

}
