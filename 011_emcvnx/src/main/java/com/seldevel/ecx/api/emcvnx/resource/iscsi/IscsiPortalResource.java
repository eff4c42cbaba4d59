/*
 * Carries one iSCSI portal for JSON output. @JsonUnwrapped writes the portal's own fields directly
 * into this object, next to resourceType.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/* populate details of a specific iscsi portal */
public class IscsiPortalResource extends EMCVNXBaseResourceSupport {

	@JsonUnwrapped
	private EMCVNXIscsiPortal iscsiPortal;
	
	/**
	 * Fixed type tag, the same for every instance and exposed only through its getter.
	 */
	private final String resourceType = "iscsiPortal";

	public EMCVNXIscsiPortal getIscsiPortal() {
		return iscsiPortal;
	}

	public void setIscsiPortal(EMCVNXIscsiPortal iscsiPortal) {
		this.iscsiPortal = iscsiPortal;
	}

	public String getResourceType() {
		return this.resourceType;
	}
	
}
