/*
 * Wraps one IBMSVCMirror for output. JsonUnwrapped puts the mirror's properties straight into the
 * resource's own JSON object, and the resource type is fixed to "mirror".
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class MirrorResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "mirror";
	@JsonUnwrapped
	private IBMSVCMirror mirror;

	public MirrorResource() {
		super();
	}

	/**
	 * Delegates to the wrapped mirror, so setMirror has to be called first.
	 */
	public String getName() {
		return mirror.getName();
	}

	public IBMSVCMirror getMirror() {
		return mirror;
	}

	public void setMirror(IBMSVCMirror mirror) {
		this.mirror = mirror;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}

}
