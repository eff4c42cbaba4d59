/*
 * Gives a contents collection a single self link pointing at the hypervisor's contents of one
 * type.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorContentsResourceLinks extends BaseResourceLinks {

	public void buildLinks(String hypervisorId, String resType, String resId, String contentType, String fromParam) {
		Link link;

		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisorId);
		// The type and id segments are added only when both are non-null. For example, "h1", "vm",
		// "7" and "vdisk" give .../h1/vm/7/vdisk, and a null resType gives .../h1/vdisk.
		if (resType != null  && resId != null) {
			controllerLinkBuilder = controllerLinkBuilder.slash(resType).slash(resId);
		}
		link = controllerLinkBuilder.slash(contentType).slash(fromParam).withSelfRel();
		setSelf(link);
	}
}
