/*
 * Instance resource that also carries catalog protection details, and surfaces their protection
 * time directly as its own getter.
 */
package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

public class InstanceCatalogResource extends InstanceResource {
	
    private ProtectionInfo protectionInfo;
    
    /**
	 * Get the protection time from protectionInfo.
	 */
    public Long getProtectionTime() {
		// Without ProtectionInfo the time is null rather than an exception, so unprotected
		// instances still serialize.
		if (protectionInfo != null) {
			return protectionInfo.getProtectionTime();
		}
		
		return null;
    }
	
	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}
    
    public void setProtectionInfo(ProtectionInfo protectionInfo) {
        this.protectionInfo = protectionInfo;
    }
	
}
