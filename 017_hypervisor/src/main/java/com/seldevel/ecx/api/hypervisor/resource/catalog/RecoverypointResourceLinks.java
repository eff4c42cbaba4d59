/*
 * Links for a single recovery point: the inherited hypervisor link, a self link, an optional up
 * link built from a caller-supplied object link, and five snapshot links copied as given from the
 * domain object.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RecoverypointResourceLinks extends HypervisorCatalogBaseResourceLinks {

	/**
	 * Each snapshot link is set only by buildLinks, directly from the value the assembler passes
	 * in.
	 */
	Link netappSnapshots;
	Link ibmFlashCopies;
	Link vmSnapshots;
	Link cloudSnapshots;
	Link storageSnapshots;

	public RecoverypointResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public Link getNetappSnapshots() {
		return netappSnapshots;
	}

	public void setNetappSnapshots(Link netappSnapshots) {
		this.netappSnapshots = netappSnapshots;
	}

	public Link getVmSnapshots() {
		return vmSnapshots;
	}

	public void setVmSnapshots(Link vmSnapshots) {
		this.vmSnapshots = vmSnapshots;
	}
	
	public Link getIbmFlashCopies() {
		return ibmFlashCopies;
	}

	public void setIbmFlashCopies(Link ibmFlashCopies) {
		this.ibmFlashCopies = ibmFlashCopies;
	}
	
	public Link getCloudSnapshots() {
		return cloudSnapshots;
	}

	public void setCloudSnapshots(Link cloudSnapshots) {
		this.cloudSnapshots = cloudSnapshots;
	}
	
	public Link getStorageSnapshots() {
		return storageSnapshots;
	}

	public void setStorageSnapshots(Link storageSnapshots) {
		this.storageSnapshots = storageSnapshots;
	}

	/**
	 * Package-private and called after construction. The snapshot arguments are plain Objects that
	 * are cast to Link, so a value of any other non-null type throws ClassCastException.
	 */
	void buildLinks(String hyperId, String recoveryPointid, WebMvcLinkBuilder objectIdLink, String from,  Object netappSnapshotsLink, Object vmSnapshotsLink, Object ibmFlashCopiessLink, Object cloudSnapshotsLink, Object storageSnapshotsLink){

		WebMvcLinkBuilder base = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// Self and the up link both carry the from segment.
		Link self = base.slash(hyperId).slash("recoverypoint").slash(recoveryPointid).slash(from).withSelfRel();
		Link up = null;
		if(objectIdLink != null) {
	    		// Up appends recoverypoint/from to the caller's object link, so base/hyperId/vm/42
	    		// becomes base/hyperId/vm/42/recoverypoint/from.
	    		up = objectIdLink.slash("recoverypoint").slash(from).withRel("up");
			setUp(up);
		}
		
		setSelf(self);
		// Casting null succeeds, so a missing snapshot link simply stays null.
		setNetappSnapshots((Link)netappSnapshotsLink);
		setIbmFlashCopies((Link)ibmFlashCopiessLink);
		setVmSnapshots((Link)vmSnapshotsLink);
		setCloudSnapshots((Link)cloudSnapshotsLink);
		setStorageSnapshots((Link)storageSnapshotsLink);
	}

}
