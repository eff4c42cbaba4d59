/*
 * Builds links for the resource summary collection: self is the controller base path plus
 * /resourcesummary, and up is the controller base path itself.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmSummarysResourceLinks extends BaseResourceLinks {

	/**
	 * Each call replaces any self and up links set before.
	 */
	public void buildLinks(String parentType, String parentId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = builder.slash("resourcesummary").withSelfRel();
		Link up = builder.withSelfRel();
		setUp(up);
		setSelf(self);
	}
}
