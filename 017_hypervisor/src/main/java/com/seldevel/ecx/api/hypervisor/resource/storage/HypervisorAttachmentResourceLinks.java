/*
 * Builds HATEOAS links for one attachment resource in three shapes: live (buildLinks), catalog
 * (buildCatalogLinks) and version (buildVersionLinks). Each starts from HypervisorController's
 * mapping through WebMvcLinkBuilder and fills related links in the fields declared here. Each also
 * sets up and self on the base class. Fields a builder does not touch stay null on a fresh
 * instance. The assembler creates a new instance and calls exactly one builder.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorAttachmentResourceLinks extends BaseResourceLinks {
	/**
	 * Related links beyond self and up. versions, copies, latestversion, protectionpoints and
	 * recoverypoint are filled only by buildCatalogLinks, while hypervisor, vm and storagevolume
	 * may be filled by any builder.
	 */
	private Link hypervisor;
	private Link vm;
	private Link storagevolume;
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
	
	public Link getStoragevolume() {
		return storagevolume;
	}

	public void setStoragevolume(Link storagevolume) {
		this.storagevolume = storagevolume;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public HypervisorAttachmentResourceLinks() {
		super();
	}

	public void buildLinks(String hypervisorId, String vmId, String id, String storageId, String serverId, String volumeId) {
		// slash returns a new builder each time, so the same base is reused for every link without
		// path segments accumulating.
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		//hypervisor
		hypervisor = builder.slash(hypervisorId).withRel("related");
		
		//vm related
		vm = builder.slash(hypervisorId).slash("vm").slash(vmId).withRel("related");
		Link up = builder.slash(hypervisorId).slash("vm").slash(vmId).withRel("up");
		// For example, hypervisorId "h1", vmId "v2" and id "a3" give a self href ending in
		// /h1/vm/v2/attachment/a3.
		Link self = builder.slash(hypervisorId).slash("vm").slash(vmId).slash("attachment").slash(id).withSelfRel();
		
		setUp(up);
		setSelf(self);

		// The storage volume link is built only when all three ids are non-null; otherwise
		// storagevolume keeps its prior value.
		if(storageId != null && serverId != null && volumeId != null){
			//storage volume, rebased from the hypervisor path onto the storage path
			storagevolume = builder.slash(storageId).slash("server").slash(serverId).slash("volume").slash(volumeId).withRel("related");
			String hrefVolume = storagevolume.getHref();
			// The href is first built under the hypervisor controller's path and then moved under
			// a storage path; String.replace swaps every occurrence of "/hypervisor", not only the
			// first.
			hrefVolume = hrefVolume.replace("/hypervisor", "/storage");
			storagevolume = Link.of(hrefVolume, storagevolume.getRel());
		}
	}

	public void buildCatalogLinks(String hypervisorId, String vmId, String volumeId, String id, String fromParam) {
		// In catalog links, fromParam is appended as the last path segment. The self, versions,
		// latestversion and copies links add the VM id to that segment; for example, fromParam "P"
		// and vmId "v2" end in "P&vmId=v2". Protectionpoints, recoverypoint and hypervisor use
		// fromParam alone.
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		//hypervisor
		hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		//vm
		if(vmId != null){
			// vm is set only for a non-null VM id; otherwise it stays as it was.
			vm = builder.slash(hypervisorId).slash("vm").slash(vmId).slash(fromParam).withRel("related");
		}
		
		// Here the volume link stays under the hypervisor path, with no rebasing onto storage.
		if(volumeId != null){
			//storage volume
			storagevolume = builder.slash(hypervisorId).slash("volume").slash(volumeId).slash(fromParam).withRel("related");
		}
		
		//up
		Link up = builder.slash(hypervisorId).slash("vm").slash(vmId).slash(fromParam).withRel("up");				
		
		//self
		Link self = builder.slash(hypervisorId).slash("attachment").slash(id).slash(fromParam + "&vmId=" + vmId).withSelfRel();

		//versions
		Link versionsLink = builder.slash(hypervisorId).slash("attachment").slash(id).slash("version").slash(fromParam + "&vmId=" + vmId).withRel("related");	
		
		//latest version
		Link latestversion = builder.slash(hypervisorId).slash("attachment").slash(id).slash("version").slash("latest").slash(fromParam + "&vmId=" + vmId).withRel("related");	
		
		//copies
		Link copiesLink = builder.slash(hypervisorId).slash("attachment").slash(id).slash("copy").slash(fromParam + "&vmId=" + vmId).withRel("related");	
		
		//protectionpoints
		protectionpoints = builder.slash(hypervisorId).slash("attachment").slash(id).slash("protectionpoint").slash(fromParam).withRel("related");							
		
		//recoverypoint
		recoverypoint = builder.slash(hypervisorId).slash("attachment").slash(id).slash("recoverypoint").slash(fromParam).withRel("related");					
		
		// Links built into locals are stored through setters, while the other links were assigned
		// to their fields directly above.
		setUp(up);
		setSelf(self);
		setVersions(versionsLink);
		setCopies(copiesLink);
		setLatestversion(latestversion);
	}
	
	/**
	 * Links for one backup version of an attachment. up points at the attachment's version list,
	 * self at this version, and vm at the matching VM version.
	 */
	public void buildVersionLinks(String hypervisorId, String vmId, String id, String sessionId, String storageId, String volumeId, String fromParam){
		// The version id joins the type, the attachment id and the session id with dots; for
		// example, id "a3" and sessionId "42" give "attachment.a3.42".
		String versionId = "attachment" + "." + id + "." + sessionId;
		
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		//hypervisor
		hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");

		//up
		Link up = builder.slash(hypervisorId).slash("attachment").slash(id).slash("version").slash(fromParam + "&vmId=" + vmId).withRel("up");
		
		//self
		Link self = builder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam + "&vmId=" + vmId).withSelfRel();
		
		//vm
		String vmVersionId = "vm" + "." + vmId + "." + sessionId;
		// The VM version id follows the same pattern, e.g. "vm.v2.42". Unlike the self link, this
		// link carries fromParam without the VM id suffix.
		vm = builder.slash(hypervisorId).slash("version").slash(vmVersionId).slash(fromParam).withRel("related");
		
		setUp(up);
		setSelf(self);		

		//storage volume, rebased from the hypervisor path onto the storage path
		if(storageId != null && volumeId != null){
			// The volume version id is "volume.<volumeId>.<sessionId>" under the storage id. It is
			// then rebased onto the storage path as in buildLinks, and only when both storageId
			// and volumeId are non-null.
			storagevolume = builder.slash(storageId).slash("version").slash("volume" + "." + volumeId + "." + sessionId).withRel("related");
			String hrefVolume = storagevolume.getHref();
			hrefVolume = hrefVolume.replace("/hypervisor", "/storage");		
			storagevolume = Link.of(hrefVolume, storagevolume.getRel());
		}		
	}


}
