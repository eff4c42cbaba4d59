/*
 * Serialisable cluster resource that writes the cluster DTO's properties inline, through
 * JsonUnwrapped, next to the links inherited from BaseResourceSupport, plus a constant type
 * marker.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorClusterDTO.class,
		DTOProviderBaseIgnoreMixin.class })
public class HypervisorClusterResource extends BaseResourceSupport {
	@JsonUnwrapped
	private HypervisorClusterDTO cluster;

	// Always the string cluster. It has no setter, and its getter puts it in the output.
	private final String resourceType = "cluster";

	public HypervisorClusterDTO getCluster() {
		return cluster;
	}

	public void setCluster(HypervisorClusterDTO cluster) {
		this.cluster = cluster;
	}

	public String getResourceType() {
		return resourceType;
	}
}
