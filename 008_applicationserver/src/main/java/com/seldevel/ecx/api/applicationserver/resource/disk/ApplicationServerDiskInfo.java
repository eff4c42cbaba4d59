/*
 * Holds one disk from an application server: the inherited DiskInfo data plus two string
 * identifiers, vsphereId and virtualDiskPk, read and written through plain accessors. Both stay
 * null after the no-argument constructor until they are set.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiskInfo;

/**
 * DTO for a disk from an application server.
 */
public class ApplicationServerDiskInfo extends DiskInfo {

	private String vsphereId;
	private String virtualDiskPk;
	
	/**
	 * Default constructor
	 */
	public ApplicationServerDiskInfo() {
		/* do nothing */
	}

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
