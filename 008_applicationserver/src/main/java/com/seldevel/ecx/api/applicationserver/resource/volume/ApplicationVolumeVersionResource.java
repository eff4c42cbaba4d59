/*
 * Extends the volume resource with a version id, optional security scan details and a protection
 * time taken from the volume's protection info; under NON_NULL inclusion, any of these left null
 * is omitted from the JSON.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.commons.SecurityScanInfo;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationVolumeVersionResource extends
		ApplicationVolumeResource {

	private String id;
	
	//id of the protection version
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	private SecurityScanInfo securityScanInfo;

	public SecurityScanInfo getSecurityScanInfo() {
		return securityScanInfo;
	}
	public void setSecurityScanInfo(SecurityScanInfo securityScanInfo){
		this.securityScanInfo = securityScanInfo;
	}
	
	
	/**
	 * Returns null instead of failing when the volume or its protection info is absent, so the
	 * field then drops out of the serialized output.
	 */
	public Long getProtectionTime () {
		if (getVolume() == null || getVolume().getProtectionInfo() == null)
			return null;
		else
			return getVolume().getProtectionInfo().getProtectionTime();
	}
	
}
