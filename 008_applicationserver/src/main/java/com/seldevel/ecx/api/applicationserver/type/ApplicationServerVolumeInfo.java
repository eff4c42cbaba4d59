/*
 * Adds a vsphereId and a virtualDiskPk string to the inherited VolumeInfo state. Both stay null
 * until their setters are called.
 */
package com.seldevel.ecx.api.applicationserver.type;

import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;

public class ApplicationServerVolumeInfo extends VolumeInfo {
	
	private String vsphereId;
	private String virtualDiskPk;
	
	public String getVsphereId() {
		return vsphereId;
	}
	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public String getVirtualDiskPk() {
		return virtualDiskPk;
	}
	public void setVirtualDiskPk(String virtualDiskPk) {
		this.virtualDiskPk = virtualDiskPk;
	}

}
