/*
 * Wraps one hypervisor host DTO as an API resource whose JSON shows the DTO's properties flattened
 * at top level. It adds a fixed resource type of "host", and an id taken from the DTO's primary
 * key.
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={HypervisorHostDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorHostResource extends BaseResourceSupport {
	@JsonUnwrapped
	private HypervisorHostDTO host;

	private final String resourceType = "host";

	public HypervisorHostDTO getHost() {
		return host;
	}

	public void setHost(HypervisorHostDTO host) {
		this.host = host;
	}

	public String getResourceType() {
		return resourceType;
	}

	// Needs setHost to have been called first; while host is null this throws a
	// NullPointerException.
	public String getId() {
		return host.getPrimaryKey();
	}
}
