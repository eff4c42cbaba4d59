/*
 * Immutable record of one hypervisor's id, type and protected VM count;
 * HypervisorUtilizationService creates one only when that count is above zero.
 */
package com.seldevel.ecx.api.resourceutilization.resource.hypervisor;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class HypervisorUtilizationResource extends BaseResourceSupport {
	private String id;
	private String type;
	private Long protectedVms;
	
	public HypervisorUtilizationResource(String id, String type,Long protectedVms) {
		this.id=id;
		this.type=type;
		this.protectedVms=protectedVms;		
	}
	
	public Long getProtectedVms() {
		return protectedVms;
	}
	public String getType() {
		return type;
	}
	public String getId() {
		return id;
	}	
}
