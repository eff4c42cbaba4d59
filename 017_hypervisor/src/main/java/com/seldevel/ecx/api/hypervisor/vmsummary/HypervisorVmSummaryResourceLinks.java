/*
 * Builds the links of a single resource summary: self is the controller base path plus
 * /resourcesummary/{id}, and up is the same path without the id.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmSummaryResourceLinks extends BaseResourceLinks {

	public void buildLinks(String vmsummaryId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = builder.slash("resourcesummary").slash(vmsummaryId).withSelfRel();
		Link up = builder.slash("resourcesummary").withSelfRel();
		setUp(up);
		setSelf(self);
	}
}
