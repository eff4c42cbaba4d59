package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class VolumeResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "volume";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCVolume volume;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return volume.getName();
	}

	public IBMSVCVolume getVolume() {
		return volume;
	}

	public void setVolume(IBMSVCVolume volume) {
		this.volume = volume;
	}

	/**
	 * The job session that wrote this version of the volume, as text; not written out.
	 */
	@JsonIgnore
	public String getSessionId() {
		return String.valueOf(volume.getSessionId());
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
