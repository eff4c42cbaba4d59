/*
 * Builds the self link of an attachment collection under /{hypervisorId}/vm/{vmId}/attachment
 * relative to HypervisorController's mapping. The catalog variant appends the given parameter
 * string as one more path segment. Only self is set; any other links are left as the base class
 * has them.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorAttachmentsResourceLinks extends BaseResourceLinks {

	public HypervisorAttachmentsResourceLinks() {
		super();
	}

	public void buildLinks(String hypervisorId, String vmId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		//self
		Link self = builder.slash(hypervisorId).slash("vm").slash(vmId).slash("attachment").withSelfRel();
		
		// For example, "h1" and "v2" give an href ending in /h1/vm/v2/attachment.
		setSelf(self);
	}

	public void buildCatalogLinks(String hypervisorId, String vmId, String fromParam) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		//self
		Link self = builder.slash(hypervisorId).slash("vm").slash(vmId).slash("attachment").slash(fromParam).withSelfRel();
		
		// The parameter string is added with slash, so it becomes a final path segment after
		// "attachment".
		setSelf(self);
	}

}
