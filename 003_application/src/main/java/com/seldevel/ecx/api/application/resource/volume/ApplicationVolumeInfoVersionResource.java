/*
 * Version view of a volume that adds protection info, from which the protection time is read.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

public class ApplicationVolumeInfoVersionResource extends ApplicationVolumeInfoResource {

	ProtectionInfo protectionInfo;

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}
	
	/**
	 * Returns null when no protection info is set, so the time can be absent.
	 */
	public Long getProtectionTime() {
		Long protectionTime = null;
		if (protectionInfo != null) {
			protectionTime = protectionInfo.getProtectionTime();
		}
		return protectionTime;
	}

}
