package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links for one SCSI disk. Adds a "related" link to the hypervisor root alongside the up and self
 * links kept by the base class.
 */
public class HypervisorSDiskResourceLinks extends BaseResourceLinks {
	
	private Link hypervisor;
	
	public Link getHypervisor() {
		return hypervisor;
	}

	/**
	 * Builds links for Hypervisor Scsi Disk
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param id Scsi Disk Id
	 */
	public void buildLinks(String hypervisorId, String id) {
		
		/* Related Link to hypervisor root, up link to list of scsi disks and self link for specific scsi disk */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// slash() returns a new builder, so hypervisorLinkBuilder stays at the controller root and
		// can be reused for each link below.
		hypervisor = hypervisorLinkBuilder.slash(hypervisorId).withRel("related");
		
		Link up = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").withRel("up");
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").slash(id).withSelfRel();
	
		setUp(up);
		setSelf(self);
	}
	
	/**
	 * Builds catalog links for Hypervisor Scsi Disk
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param id Scsi Disk Id
	 * @param fromParam Query string appended to each link
	 */
	public void buildCatalogLinks(String hypervisorId, String id, String fromParam) {
		
		/* Related Link to hypervisor root, up link to list of scsi disks and self link for specific scsi disk */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// fromParam is added as the last segment of every link, so related, up and self all carry
		// the same query string.
		hypervisor = hypervisorLinkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		Link up = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").slash(fromParam).withRel("up");
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("sdisk").slash(id).slash(fromParam).withSelfRel();
	
		setUp(up);
		setSelf(self);
	}
}
