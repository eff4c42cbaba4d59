/*
 * Wraps one HypervisorAttachmentDTO as a REST resource whose links are set by the assembler. The
 * DTO's fields appear directly in the resource JSON, and the resource reports the fixed type
 * "attachment".
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {HypervisorAttachmentDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorAttachmentResource extends BaseResourceSupport {

	// @JsonUnwrapped writes the DTO's properties at the top level of the resource JSON instead of
	// under an "attachment" key.
	@JsonUnwrapped
	private HypervisorAttachmentDTO attachment;

	// Constant set on every instance; there is no setter, so getResourceType always returns
	// "attachment".
	private final String resourceType = "attachment";

	/**
	 * @return the attachment
	 */
	public HypervisorAttachmentDTO getAttachment() {
		return attachment;
	}


	/**
	 * @param attachment the attachment to set
	 */
	public void setAttachment(HypervisorAttachmentDTO attachment) {
		this.attachment = attachment;
	}


	public String getResourceType() {
		return resourceType;
	}



}
