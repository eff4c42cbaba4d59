/*
 * Resource for one summary. @JsonUnwrapped flattens the wrapped DTO's properties into this
 * object's JSON, next to a constant resourceType and the links that SummaryResourceAssembler
 * attaches.
 */
package com.seldevel.ecx.api.progress.summary;

import com.seldevel.ecx.api.progress.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.progress.resource.ProgressConstants;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

/**
 * Mapping {@link ResourceSummaryDTO} to {@link ResourceSummaryResource},
 * with the DTO's properties unwrapped into this resource.
 */

@ECDefaultVisibility
@ECMixIn(classes = { ResourceSummaryDTO.class, DTOProviderBaseIgnoreMixin.class })
public class ResourceSummaryResource extends BaseResourceSupport { 
	@JsonUnwrapped     
	private ResourceSummaryDTO resourcesummary;
	
	// Always "resourcesummary", taken from ProgressConstants.VMSUMMARY; there is no setter, so
	// every instance reports the same type.
	private final String resourceType = ProgressConstants.VMSUMMARY;

	/**
	 * @return the resource summary
	 */
	public ResourceSummaryDTO getResourceSummary() {
		return resourcesummary;
	}

	public String getResourceType() {
		return this.resourceType;
	}

	/**
	 * @param vmSummary
	 *            the resource summary to set
	 */
	public void setResourceSummary(ResourceSummaryDTO vmSummary) {
		this.resourcesummary = vmSummary;
	}

	// Reads through to the wrapped DTO and returns null while no DTO has been set.
	public String getSummaryStatus() {
		if (resourcesummary != null) {
			return resourcesummary.getSummaryStatus();
		} else {
			return null;
		}
	}

	// Writes through to the wrapped DTO and silently does nothing when none is set, so call
	// setResourceSummary first or the status is lost.
	public void setSummaryStatus(String status) {
		if (resourcesummary != null) {
			resourcesummary.setSummaryStatus(status);
		} 
	}


	// Like getSummaryStatus, this returns null until a DTO is set.
	public String getResourceName() {
		if (resourcesummary != null) {
			return resourcesummary.getResourceName();
		} else {
			return null;
		}
	}

}
