/*
 * Collection form of attachment resources: it takes over the elements, links, page and total of a
 * generic CollectionResource and serializes the element list under the key "attachments".
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {HypervisorAttachmentDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorAttachmentsResource extends CollectionResource<HypervisorAttachmentResource> {

	public HypervisorAttachmentsResource(CollectionResource<HypervisorAttachmentResource> cRes) {
		super();
		
		// Values are taken from cRes through the inherited setters, so the assembler can build
		// with ResourceUtility and then wrap the result here.
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage( cRes.getPage());
		setTotal(cRes.getTotal());
	}

	// Overridden only to attach @JsonProperty, which renames the element list in JSON to
	// "attachments".
	@Override
	@JsonProperty("attachments")
	public List<HypervisorAttachmentResource> getElements() {
		return super.getElements();
	}

}
