/*
 * Adds protection details to a disk resource and exposes their protection time as a property of
 * the disk itself.
 */
package com.seldevel.ecx.api.application.resource.disk;

import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

public class ApplicationDiskVersionResource extends
		ApplicationDiskResource {
	
	ProtectionInfo protectionInfo;

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public Long getProtectionTime() {
		// With no protection info set, the time is null rather than a dereference failure.
		if(protectionInfo!=null) {
			return protectionInfo.getProtectionTime();
		} else {
			return null;
		}
	}
}
