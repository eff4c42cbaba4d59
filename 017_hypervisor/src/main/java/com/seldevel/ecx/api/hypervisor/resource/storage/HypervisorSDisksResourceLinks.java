package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Collection links for SCSI disks. Only a self link is set, pointing at <hypervisor>/sdisk.
 */
public class HypervisorSDisksResourceLinks extends BaseResourceLinks {
	
	/**
	 * Builds links for Hypervisor Scsi Disk collection
	 * 
	 * @param hypervisorId Hypervisor Id
	 */
	public void buildLinks(String hypervisorId) {
		
		/* Add self link */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").withSelfRel();
	
		setSelf(self);
	}
	
	/**
	 * Builds catalog links for Hypervisor Scsi Disk collection
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param fromParam Query string appended to the link
	 */
	public void buildCatalogLinks(String hypervisorId, String fromParam) {
		
		/* Add self link */
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// fromParam becomes one more path segment after "sdisk".
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").slash(fromParam).withSelfRel();
	
		setSelf(self);
	}
}
