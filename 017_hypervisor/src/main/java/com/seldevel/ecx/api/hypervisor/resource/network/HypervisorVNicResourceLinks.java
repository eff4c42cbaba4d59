/*
 * Holds the HATEOAS links attached to one virtual NIC response and builds them by appending path
 * segments to the hypervisor controller's base link. Each build method starts from that same
 * controller link, stores related links in the fields, and passes the up and self links to
 * inherited setters. buildLinks covers the live per-VM view, buildCatalogLinks the catalog view
 * with a trailing query fragment, and buildVersionLinks a single NIC version. Callers can use the
 * setters to replace any link after a build.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVNicResourceLinks extends BaseResourceLinks {
	private Link hypervisor;
	private Link vm;
	private Link versions;
	private Link networks;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;

	public HypervisorVNicResourceLinks() {
	}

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

	public Link getNetworks() {
		return networks;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	/**
	 * Live-view links: the hypervisor link always, the VM link only when vmId is given, and up at
	 * the VM's vnic listing; for example, hypervisorId h1 and vmId v2 give up as
	 * base/h1/vm/v2/vnic.
	 */
	public void buildLinks(String hypervisorId, String vmId, String id) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// hypervisor link
		this.hypervisor = linkBuilder.slash(hypervisorId).withRel("related");

		// vm link
		if (vmId != null) {
			this.vm = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).withRel("related");
		}

		// up
		Link up = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").withRel("up");
		setUp(up);
	}

	/**
	 * Catalog-view links: fromParam is the last segment of every link, so the catalog query
	 * context carries over when a link is followed. With a null vmId, up falls back to the
	 * hypervisor-wide vnic listing, and self, versions, protection points and recovery point are
	 * all keyed by the NIC id under hypervisorId/vnic.
	 */
	public void buildCatalogLinks(String hypervisorId, String vmId, String networkId, String id, String fromParam) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// hypervisor link
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");

		// vm link
		Link up = null;
		if (vmId != null) {
			this.vm = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash(fromParam).withRel("related");
			up = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").slash(fromParam).withRel("up");
		} else {
			up = linkBuilder.slash(hypervisorId).slash("vnic").slash(fromParam).withRel("up");
		}

		// self
		Link self = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash(fromParam).withSelfRel();

		// Network Link
		this.networks = linkBuilder.slash(hypervisorId).slash("network").slash(networkId).slash(fromParam)
				.withRel("related");

		// Versions Link
		this.versions = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash("version").slash(fromParam)
				.withRel("related");
		// Differs from versions only by the literal latest segment, giving
		// base/h1/vnic/n7/version/latest followed by fromParam.
		this.latestversion = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash("version").slash("latest")
				.slash(fromParam).withRel("related");

		// protectionpoint link
		this.protectionpoints = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash("protectionpoint")
				.slash(fromParam).withRel("related");

		this.recoverypoint = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash("recoverypoint")
				.slash(fromParam).withRel("related");

		setUp(up);
		setSelf(self);
	}

	/**
	 * versionId joins the literal vnic, the NIC id and the session id with dots, so id n7 and
	 * sessionId s3 give vnic.n7.s3.
	 */
	public void buildVersionLinks(String hypervisorId, String id, String sessionId, String fromParam) {
		String versionId = "vnic" + "." + id + "." + sessionId;
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// hypervisor link
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");

		// up goes back to the NIC's version list, while self and the network link sit under
		// hypervisorId/version/versionId rather than under the NIC path.
		Link up = linkBuilder.slash(hypervisorId).slash("vnic").slash(id).slash("version").slash(fromParam)
				.withRel("up");
		Link self = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();

		// Network Link
		this.networks = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash("network")
				.slash(fromParam).withRel("related");

		setUp(up);
		setSelf(self);
	}
}
