/*
 * Holds the HATEOAS links for one VM group and builds them in three shapes, all rooted at the
 * hypervisor controller's path. Base links use plain paths. Catalog links append fromParam as the
 * last segment. Version links address a group version by a dotted composite id. Each build method
 * sets only the fields it needs, and every other field keeps its earlier value, which is null on a
 * fresh instance. Up and self are set through inherited setters, and only the catalog form also
 * sets an options link.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmGroupResourceLinks extends CommonResourceLinks {
	/**
	 * Named relations beyond the inherited up, self and options links. Each stays null unless a
	 * build method or setter assigns it.
	 */
	private Link hypervisor;
	private Link vms;
	private Link contents;
	private Link snapshots;
	private Link versions;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;

	public Link getHypervisor() {
		return hypervisor;
	}

	public Link getVms() {
		return vms;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public Link getContents() {
		return contents;
	}

	public void setContents(Link contents) {
		this.contents = contents;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getProtectionpoints() {
		return protectionpoints;
	}

	public void setProtectionpoints(Link protectionpoints) {
		this.protectionpoints = protectionpoints;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	/**
	 * Base form, for example with hypervisor h1 and group g7: self is .../h1/vmgroup/g7, up is
	 * .../h1/vmgroup, snapshots is .../h1/vmgroup/g7/snapshot, vms is .../h1/vmgroup/g7/vm and
	 * hypervisor is .../h1.
	 */
	public void buildLinks(String hypervisorId, String id) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// Each chain starts again from linkBuilder. Spring HATEOAS slash returns a new builder, so
		// segments from one link do not leak into the next.
		hypervisor = linkBuilder.slash(hypervisorId).withRel("related");
		Link up = linkBuilder.slash(hypervisorId).slash("vmgroup").withRel("up");
		Link self = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).withSelfRel();

		snapshots = linkBuilder.slash(hypervisorId).slash("vmgroup")
				.slash(id).slash("snapshot").withRel("related");
		vms = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id)
				.slash("vm").withRel("related");

		setUp(up);
		setSelf(self);
	}

	/**
	 * Catalog form: every link ends with fromParam, so self is .../h1/vmgroup/g7/f. It also fills
	 * versions, latestversion, protectionpoints, recoverypoint and options, but leaves vms and
	 * contents untouched.
	 */
	public void buildCatalogLinks(String hypervisorId, String id, String fromParam) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		Link up = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(fromParam).withRel("up");
		Link self = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash(fromParam).withSelfRel();
		snapshots = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("snapshot").slash(fromParam).withRel("related");
		Link options = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("options").slash(fromParam).withRel("related");
		versions = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("version").slash(fromParam).withRel("related");
		// The literal segment "latest" sits between "version" and fromParam, for example
		// .../h1/vmgroup/g7/version/latest/f.
		latestversion = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("version").slash("latest").slash(fromParam).withRel("related");
		protectionpoints = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("protectionpoint").slash(fromParam).withRel("related");
		recoverypoint = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("recoverypoint").slash(fromParam).withRel("related");
		setUp(up);
		setSelf(self);
		setOptions(options);
	}

	/**
	 * Version form: self, vms and contents hang off the hypervisor's version path instead of the
	 * group path, while up points back to the group's version list.
	 */
	public void buildVersionLinks(String hypervisorId, String id, String sessionId , String fromParam) {
		// The id joins the group id and session id with dots, so g7 and session 42 give
		// vmgroup.g7.42 and self becomes .../h1/version/vmgroup.g7.42/f.
		String versionId = "vmgroup." + id + "." + sessionId;
		
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		Link up = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(id).slash("version").slash(fromParam).withRel("up");
		Link self = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();
		vms = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash("vm").slash(fromParam).withRel("related");
		contents = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash("subentity").slash(fromParam).withRel("related");
		setUp(up);
		setSelf(self);
	}
}
