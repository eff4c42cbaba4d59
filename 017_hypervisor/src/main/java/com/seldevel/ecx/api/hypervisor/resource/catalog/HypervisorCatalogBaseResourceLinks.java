/*
 * Holds an optional related link to the hypervisor, built from the catalog controller's base path;
 * each subclass calls this constructor first and then adds its own self, up and related links.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorCatalogBaseResourceLinks extends BaseResourceLinks {

	private Link hypervisor;

	public HypervisorCatalogBaseResourceLinks(String hypervisorId, String fromParam) {
		WebMvcLinkBuilder base = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		
		//hypervisor
		if(hypervisorId != null){
			// The path is base/hypervisorId/fromParam, and with a null hypervisorId the hypervisor
			// link stays null.
			Link hypervisor = base.slash(hypervisorId).slash(fromParam).withRel("related");
			setHypervisor(hypervisor);
		}
	}

	public Link getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

}
