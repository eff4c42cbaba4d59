/*
 * Wraps one ResourceSummaryDTO as a linked REST resource. The DTO's properties are flattened into
 * the resource's own JSON beside the links inherited from BaseResourceSupport, and a fixed type
 * string is exposed. HypervisorVmSummaryResourceAssembler fills in the DTO and the links.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

@ECDefaultVisibility
@ECMixIn(classes = { ResourceSummaryDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorResourceSummaryResource extends BaseResourceSupport {

	// @JsonUnwrapped writes the DTO's fields at the top level of the resource JSON, not under a
	// nested property.
	@JsonUnwrapped
	private ResourceSummaryDTO resourcesummary;
	private final String resourceType = "resourcesummary";

	public ResourceSummaryDTO getResourceSummary() {
		return this.resourcesummary;
	}

	public String getResourceType() {
		return this.resourceType;
	}	

	public void setResourceSummary(ResourceSummaryDTO resourceSummary) {
		this.resourcesummary = resourceSummary;
	}	
}
