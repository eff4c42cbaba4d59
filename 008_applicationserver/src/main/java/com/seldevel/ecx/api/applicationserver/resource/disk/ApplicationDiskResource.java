/*
 * Wraps one ApplicationServerDiskInfo as a REST resource. The disk's own fields are flattened into
 * the JSON through @JsonUnwrapped, and null fields are left out. The resource adds a fixed type
 * "disk" and an RBAC path. Id, uuid, primary key and name all read through to the wrapped disk, so
 * setDisk must be called before any of them.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ECMixIn(classes = { ApplicationServerDiskInfo.class, DTOProviderBaseIgnoreMixin.class})
@ECDefaultVisibility
public class ApplicationDiskResource extends BaseResourceSupport {
	private final String resourceType = "disk";
	
	@JsonUnwrapped
	private ApplicationServerDiskInfo disk;
	
	private String rbacPath;
		
	public ApplicationServerDiskInfo getDisk() {
		return disk;
	}
	
	public void setDisk(ApplicationServerDiskInfo disk) {
		this.disk = disk;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}

	// Id and uuid return the same disk uuid; with no disk set, either call throws
	// NullPointerException.
	public String getId() {
		return disk.getUuid();
	}
	
	public String getUuid() {
		return disk.getUuid();
	}
	
	public String getPrimaryKey() {
		return disk.getPrimaryKey();
	}
	
	public String getName() {
		return disk.getName();
	}
}
