/*
 * REST resource for one storage management disk. The wrapped disk's fields are flattened into the
 * JSON by @JsonUnwrapped, next to a fixed resource type and optional metadata fields. The classes
 * listed in @ECMixIn are applied as mix-ins to shape the output.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementDisk;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(
		classes = {StorageManagementDisk.class, DTOProviderBaseIgnoreMixin.class}
		)
public class StorageManagementDiskResource extends BaseResourceSupport {

	// Constant type tag returned by getResourceType, so every instance reports disk.
	private final String resourceType = "disk";
	
	@JsonUnwrapped
	private StorageManagementDisk storageDisk;
	
	// This field and the two below are set only through their setters and are marked to be left
	// out of the output when null.
	@ECJsonIgnoreNullValue
	private String originalPk;
	
	@ECJsonIgnoreNullValue
	private Long protectionTime;
	
	@ECJsonIgnoreNullValue
    private String sessionId;
	
	// Reads the name from the wrapped disk, so it throws NullPointerException if setStorageDisk
	// has not been called first.
	public String getName() {
        return storageDisk.getName();
	}
	
	public String getResourceType() {
		return this.resourceType;
	}

	public String getOriginalPk() {
		return originalPk;
	}

	public void setOriginalPk(String originalPk) {
		this.originalPk = originalPk;
	}
	
	public Long getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public StorageManagementDisk getStorageDisk() {
		return storageDisk;
	}

	public void setStorageDisk(StorageManagementDisk storageDisk) {
		this.storageDisk = storageDisk;
	}

}
