package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links for one virtual disk. Which optional links are filled depends on the build method called,
 * and any link not set stays null.
 */
public class HypervisorVDiskResourceLinks extends BaseResourceLinks {
	
	private Link hypervisor;
	private Link vm;
	private Link volume;
	private Link versions;
	private Link copies;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;
	
	public Link getHypervisor() {
		return hypervisor;
	}

	public Link getVm() {
		return vm;
	}
	
	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getProtectionpoints() {
		return protectionpoints;
	}

	public void setProtectionpoints(Link protectionpoints) {
		this.protectionpoints = protectionpoints;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

	public void setVm(Link vm) {
		this.vm = vm;
	}

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	/**
	 * Builds links for Hypervisor Virtual Disk
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param vmId Virtual Machine Id
	 * @param id Virtual Disk Id
	 */
	@SuppressWarnings("unchecked")
	public void buildLinks(String hypervisorId, String vmId, String id) {
		
		/* Related Link to hypervisor root, related link to VM where this Disk belongs, up link to the VM and self link for specific disk */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		hypervisor = hypervisorLinkBuilder.slash(hypervisorId).withRel("related");
		
		// The vm link is added only when vmId is known, but the up link below is built either way.
		if (vmId != null) {
			vm = hypervisorLinkBuilder.slash(hypervisorId).slash("vm").slash(vmId).withRel("related");
		}
		
		Link up = hypervisorLinkBuilder.slash(hypervisorId).slash("vm").slash(vmId).withRel("up");
		
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).withSelfRel();
	
		setUp(up);
		setSelf(self);
	}
	
	/**
	 * Builds catalog links for Hypervisor Virtual Disk
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param vmId Virtual Machine Id
	 * @param volumeId Volume Id
	 * @param id Virtual Disk Id
	 * @param fromParam Query string appended to each link
	 */
	@SuppressWarnings("unchecked")
	public void buildCatalogLinks(String hypervisorId, String vmId, String volumeId, String id, String fromParam) {
		
		/* Related Link to hypervisor root, related links to VM and volume where this Disk belongs, up link to the VM and self link for specific disk */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// Every catalog link ends with fromParam as its last segment so that the query string is
		// carried forward.
		hypervisor = hypervisorLinkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		if (vmId != null) {
			vm = hypervisorLinkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash(fromParam).withRel("related");
		}
		
		// The volume link exists only in catalog links, and only when the DTO has a volume id.
		if (volumeId != null) {
			volume = hypervisorLinkBuilder.slash(hypervisorId).slash("volume").slash(volumeId).slash(fromParam).withRel("related");
		}
		
		Link up = hypervisorLinkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash(fromParam).withRel("up");
		
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash(fromParam).withSelfRel();
		
		// Versions, latest version, copies, protection points and recovery point are catalog-only
		// links. buildLinks never sets them.
		Link versionsLink = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("version").slash(fromParam).withRel("related");
		
		// "latest" is a literal segment after "version", e.g. <hv>/vdisk/<id>/version/latest.
		Link latestversion = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("version").slash("latest").slash(fromParam).withRel("related");
		
		Link copiesLink = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("copy").slash(fromParam).withRel("related");
		
		// protectionpoints and recoverypoint are assigned directly while the others go through
		// setters. Both ways only store the field.
		protectionpoints = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("protectionpoint").slash(fromParam).withRel("related");
		
		recoverypoint = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("recoverypoint").slash(fromParam).withRel("related");
	
		setUp(up);
		setSelf(self);
		
		setVersions(versionsLink);
		setCopies(copiesLink);
		setLatestversion(latestversion);
	}
	
	/**
	 * Builds links for a Hypervisor Virtual Disk version
	 * 
	 * @param hypervisorId Hypervisor Id
	 * @param id Virtual Disk Id
	 * @param sessionId Session Id of the version
	 * @param fromParam Query string appended to each link
	 */
	public void buildVersionLinks(String hypervisorId, String id, String sessionId, String fromParam) {
		
		// The composite version id joins id and session id, e.g. id "42" and session "7" give
		// "vdisk.42.7". The self, vm and volume links all use it.
		String versionId = "vdisk" + "." + id + "." + sessionId;
		
		/* Related Link to hypervisor root, up link to list of disk versions, self link for the version and related links to its VM and volume */
		
		WebMvcLinkBuilder hypervisorLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		hypervisor = hypervisorLinkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		// Up points to the disk's version list, not to its VM.
		Link up = hypervisorLinkBuilder.slash(hypervisorId).slash("vdisk").slash(id).slash("version").slash(fromParam).withRel("up");
		Link self = hypervisorLinkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();
		
		// The vm and volume links are always set here, hanging off the version rather than the
		// disk's current VM or volume.
		vm = hypervisorLinkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash("vm").slash(fromParam).withRel("related");
		volume = hypervisorLinkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash("volume").slash(fromParam).withRel("related");
	
		setUp(up);
		setSelf(self);
	}
}
