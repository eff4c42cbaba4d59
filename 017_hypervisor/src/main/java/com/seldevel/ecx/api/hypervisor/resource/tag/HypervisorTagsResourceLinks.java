/*
 * Builds the self link for a tag collection under the hypervisor controller's base path. There is
 * a plain form, and a catalog form that adds one more trailing segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorTagsResourceLinks extends BaseResourceLinks {
    public void buildLinks(String hypervisorId, String parentType, String parentId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;

		// Parent segments are used only when both parent type and id are non-null. For example,
		// type "vm" and id "42" on hypervisor "7" give .../7/vm/42/tag; otherwise the link is
		// .../7/tag.
		if(parentType != null && parentId != null) {
			self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("tag").withSelfRel();
		}
		else {
			self = builder.slash(hypervisorId).slash("tag").withSelfRel();
		}
		
		setSelf(self);
    }

	/**
	 * Appends fromParam as a final path segment after "tag"; the collection assembler passes the
	 * query string without its pagination parameters.
	 */
	public void buildCatalogLinks(String hypervisorId, String parentType, String parentId, String fromParam) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;

		if(parentType != null && parentId != null) {
			self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("tag").slash(fromParam).withSelfRel();
		}
		else {
			self = builder.slash(hypervisorId).slash("tag").slash(fromParam).withSelfRel();
		}
		
		setSelf(self);
    }

}
