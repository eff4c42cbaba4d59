/*
 * Builds the hypermedia links attached to a single hypervisor content item, which are kept in
 * fields and exposed through getters and setters for serialization. Three builders fill different
 * sets of links: buildLinks for controller paths, buildCatalogLinks for catalog paths under
 * HypervisorCatalogController, and buildVersionLinks for one version of an item. Each builder
 * starts from one base WebMvcLinkBuilder and branches several links off it. This works because
 * Spring HATEOAS slash returns a new builder and leaves the base untouched. Link fields that a
 * builder does not assign keep whatever value they already had, which is null on a fresh instance.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorContentResourceLinks extends CommonResourceLinks {

	private Link hypervisor;
	private Link vms;
	private Link volumes;
	private Link vdisks;
	private Link folders;
	private Link vmgroups;
	private Link hosts;
	private Link datacenters;
	private Link tagview;
	private Link vmview;
	private Link storageview;
	private Link hostview;
	private Link versions;
	private Link latestversion;
	private Link recoverypoint;
	private Link contents;
	private Link copies;
	/**
	 * Only buildCatalogLinks assigns this, and only when the resource type is "vm"; otherwise it
	 * stays as set through setTest.
	 */
	private Link test;

	public Link getTagview() {
		return tagview;
	}

	public Link getVmview() {
		return vmview;
	}

	public Link getStorageview() {
		return storageview;
	}

	public Link getHostview() {
		return hostview;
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

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getContents() {
		return contents;
	}

	public void setContents(Link contents) {
		this.contents = contents;
	}

	public Link getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getVdisks() {
		return vdisks;
	}

	public void setVdisks(Link vdisks) {
		this.vdisks = vdisks;
	}

	public Link getFolders() {
		return folders;
	}

	public void setFolders(Link folders) {
		this.folders = folders;
	}

	public Link getVmgroups() {
		return vmgroups;
	}

	public void setVmgroups(Link vmgroups) {
		this.vmgroups = vmgroups;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getDatacenters() {
		return datacenters;
	}

	public void setDatacenters(Link datacenters) {
		this.datacenters = datacenters;
	}

	public void setVmview(Link vmview) {
		this.vmview = vmview;
	}

	public void setStorageview(Link storageview) {
		this.storageview = storageview;
	}

	public void setHostview(Link hostview) {
		this.hostview = hostview;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	/**
	 * Self is hypervisorId/resType/id under the controller, and each view link appends its content
	 * kind to that same path. A view link is written only when its flag is true, so a false flag
	 * leaves that field unchanged rather than clearing it.
	 */
	void buildLinks(String hypervisorId, String resType, String id, boolean hasTagContent, boolean hasVmContent, boolean hasStorageContent, boolean hasHostContent) {
		Link link;
		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisorId).slash(resType).slash(id);
		link = controllerLinkBuilder.withSelfRel();
		setSelf(link);
		if (hasTagContent) {
			tagview = controllerLinkBuilder.slash("tagcontent").withRel("related");
		}
		if (hasVmContent) {
			vmview = controllerLinkBuilder.slash("vmcontent").withRel("related");
		}
		if (hasStorageContent) {
			storageview = controllerLinkBuilder.slash("storagecontent").withRel("related");
		}
		if (hasHostContent) {
			hostview = controllerLinkBuilder.slash("hostcontent").withRel("related");
		}
	}

	/**
	 * Links are built under the catalog controller path hypervisorId/resType/id.
	 */
	void buildCatalogLinks(String hypervisorId, String vmId, String resType, String id, boolean hasTagContent, boolean hasVmContent, boolean hasStorageContent,
			boolean hasHostContent, String from) {
		Link link;
		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class).slash(hypervisorId).slash(resType).slash(id);
		// If vmId is non-null it is appended to from, so from "F" and vmId "42" give "F&vmId=42".
		// Self, versions, latestversion and copies carry this combined suffix, while options,
		// recoverypoint and the view links use from alone.
		String tmpFrom = from;
		if (vmId != null) {
			tmpFrom += "&vmId=" + vmId;
		}
		link = controllerLinkBuilder.slash(tmpFrom).withSelfRel();
		Link action = controllerLinkBuilder.slash("options").slash(from).withRel("related");
		// The match ignores case, so "VM" also gets the test action link.
		if(resType.equalsIgnoreCase("vm")) {
			Link tlink = controllerLinkBuilder.slash("?action=test").withRel("action");
			setTest(tlink);
		}
		
		// These four links are assigned unconditionally, overwriting any earlier values on every
		// call, unlike the view links below, which depend on their flags.
		versions = controllerLinkBuilder.slash("version").slash(tmpFrom).withRel("related");
		latestversion = controllerLinkBuilder.slash("version").slash("latest").slash(tmpFrom).withRel("related");
		recoverypoint = controllerLinkBuilder.slash("recoverypoint").slash(from).withRel("related");
		copies = controllerLinkBuilder.slash("copy").slash(tmpFrom).withRel("related");
		setSelf(link);
		setOptions(action);
		if (hasTagContent) {
			tagview = controllerLinkBuilder.slash("tagcontent").slash(from).withRel("related");
		}
		if (hasVmContent) {
			vmview = controllerLinkBuilder.slash("vmcontent").slash(from).withRel("related");
		}
		if (hasStorageContent) {
			storageview = controllerLinkBuilder.slash("storagecontent").slash(from).withRel("related");
		}
		if (hasHostContent) {
			hostview = controllerLinkBuilder.slash("hostcontent").slash(from).withRel("related");
		}
	}

	/**
	 * The version id joins type, id and version number with dots, so "vm", "5" and "3" give
	 * "vm.5.3". That id then appears in the self link and in every child-collection link under
	 * hypervisorId/version.
	 */
	void buildVersionLinks(String hypervisorId, String vmId, String resType, String id, String versionNumber, String from) {
		String vid = resType + "." + id + "." + versionNumber;
		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// Points at the hypervisor itself, that is hypervisorId followed only by from.
		hypervisor = controllerLinkBuilder.slash(hypervisorId).slash(from).withRel("related");
				
		
		// Up leads back to the item's version list, resType/id/version, rather than to the
		// versioned id.
		Link up = controllerLinkBuilder.slash(hypervisorId).slash(resType).slash(id).slash("version").slash(from).withRel("up");
		String tmpFrom = from;
		if (vmId != null) {
			tmpFrom += "&vmId=" + vmId;
		}
		Link self = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash(tmpFrom).withSelfRel();
		volumes = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("volume").slash(from).withRel("related");
		vdisks = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("vdisk").slash(from).withRel("related");
		vms = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("vm").slash(from).withRel("related");
		hosts = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("host").slash(from).withRel("related");
		datacenters = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("datacenter").slash(from).withRel("related");
		folders = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("folder").slash(from).withRel("related");
		vmgroups = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("vmgroup").slash(from).withRel("related");
		// Only folder versions get a contents link, and the type match ignores case; for other
		// types the field keeps its previous value.
		if ("folder".equalsIgnoreCase(resType)) {
			contents = controllerLinkBuilder.slash(hypervisorId).slash("version").slash(vid).slash("content").slash(from).withRel("related");
		}
		setUp(up);
		setSelf(self);
	}

	public Link getTest() {
		return test;
	}

	public void setTest(Link test) {
		this.test = test;
	}

}
