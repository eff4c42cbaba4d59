/*
 * Builds the hypermedia links of a tag resource, all under the base path of HypervisorController
 * and the hypervisor id. HypervisorTagResourceAssembler calls one of three builders: buildLinks
 * when there is no fromParam, buildCatalogLinks when there is a fromParam and possibly a parent,
 * and buildVersionLinks for a backup session's copy of the tag. Each builder writes some of the
 * ten Link fields, which otherwise stay null. Each also hands its up and self links, plus an
 * options link in the catalog case, to the setters inherited from CommonResourceLinks. The
 * tagcontent path is kept in the tagview field.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorTagResourceLinks  extends CommonResourceLinks {

	private Link hypervisor;
	private Link vms;
	private Link folders;
	private Link datacenters;
	private Link versions;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;
	private Link tagcategory;
	private Link tagview;
			
			
	public Link getHypervisor() {
		return hypervisor;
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


	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}


	public Link getVms() {
		return vms;
	}


	public void setVms(Link vms) {
		this.vms = vms;
	}


	public Link getFolders() {
		return folders;
	}


	public void setFolders(Link folders) {
		this.folders = folders;
	}


	public Link getDatacenters() {
		return datacenters;
	}


	public void setDatacenters(Link datacenters) {
		this.datacenters = datacenters;
	}


	public Link getRecoverypoint() {
		return recoverypoint;
	}


	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}
	

	public Link getTagcategory() {
		return tagcategory;
	}

	public void setTagcategory(Link tagcategory) {
		this.tagcategory = tagcategory;
	}
	

	public Link getTagview() {
		return tagview;
	}

	public void setTagview(Link tagview) {
		this.tagview = tagview;
	}

	/**
	 * With hypervisorId "h1", tagCategoryId "c5" and id "t9", self is base/h1/tag/t9, and the vm,
	 * folder and datacenter links each add one segment to it. The tagcategory link is
	 * base/h1/tagcategory/c5. No version, point or tagview links are set.
	 */
	public void buildLinks(String siteId, String hypervisorId,String tagCategoryId, String id) {
		
		//related  
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		this.hypervisor = linkBuilder.slash(hypervisorId).withRel("related");
		
		//up  
		WebMvcLinkBuilder upLink = linkBuilder.slash(hypervisorId).slash("tag");
		Link up = upLink.withRel("up");
						
		//self  		
		WebMvcLinkBuilder selfLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id);		
		Link self = selfLink.withSelfRel();
		
		//vms  		
		WebMvcLinkBuilder vmsLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("vm");		
		this.vms = vmsLink.withRel("related");
		
		//folders  		
		WebMvcLinkBuilder foldersLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("folder");		
		this.folders = foldersLink.withRel("related");
		
		//datacenters  		
		WebMvcLinkBuilder datacenterLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("datacenter");		
		this.datacenters = datacenterLink.withRel("related");
		
		//tagcategory  		
		WebMvcLinkBuilder tagLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(tagCategoryId);		
		this.tagcategory = tagLink.withRel("related");
		
		//set
		this.setUp(up);			
		this.setSelf(self);
		
	}
	
	/**
	 * Every link ends with the fromParam segment. The tag links nest under whatever prefix the
	 * branch below leaves in linkBuilder, so a parent changes both the tagcategory link and all
	 * later paths.
	 */
	public void buildCatalogLinks(String hypervisorId,String parentType,String parentId,String tagCategoryId,String id,String fromParam) {
		//related
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		// The hypervisor link must be built before linkBuilder is reassigned, since the reassigned
		// builder already contains the hypervisor id and would repeat it.
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		// With parentType "tagcategory", parentId "c5", id "t9" and fromParam "x", linkBuilder
		// becomes base/h1/tagcategory/c5, tagcategory becomes base/h1/tagcategory/c5/x and the vm
		// link becomes base/h1/tagcategory/c5/tag/t9/vm/x. Both values must be non-null; if either
		// is null, the else branch runs.
		if(parentType != null && parentId != null) {
		    linkBuilder = linkBuilder.slash(hypervisorId).slash(parentType).slash(parentId);
            WebMvcLinkBuilder tagCategoryLink = linkBuilder.slash(fromParam);
            this.tagcategory = tagCategoryLink.withRel("related");
		} else {
		    // Without a parent the prefix is base/h1. The same call with tagCategoryId "c5" then
		    // gives tagcategory base/h1/tagcategory/c5/x and vm base/h1/tag/t9/vm/x.
		    linkBuilder = linkBuilder.slash(hypervisorId); 		
	        WebMvcLinkBuilder tagCategoryLink = linkBuilder.slash("tagcategory").slash(tagCategoryId).slash(fromParam);       
	        this.tagcategory = tagCategoryLink.withRel("related");
		}
		
		//up
		WebMvcLinkBuilder upLink = linkBuilder.slash("tag").slash(fromParam);		
		// Up is the tag collection under the prefix and self is the tag itself, each with
		// fromParam as the last segment.
		WebMvcLinkBuilder updateLink = linkBuilder.slash("tag").slash(id).slash(fromParam);		
		Link up = upLink.withRel("up");
		Link self = updateLink.withSelfRel();
		
		// The options path of the tag is passed on through setOptions below rather than stored in
		// a field.
		WebMvcLinkBuilder createLink = linkBuilder.slash("tag").slash(id).slash("options").slash(fromParam);		
		Link options = createLink.withRel("related");
		
		
		//VM  
		WebMvcLinkBuilder vmLink = linkBuilder.slash("tag").slash(id).slash("vm").slash(fromParam);
		this.vms = vmLink.withRel("related");
		
		//FOLDER
		WebMvcLinkBuilder folderLink = linkBuilder.slash("tag").slash(id).slash("folder").slash(fromParam);
		this.folders = folderLink.withRel("related");
		
		//DATACENTER
		WebMvcLinkBuilder datacenterLink = linkBuilder.slash("tag").slash(id).slash("datacenter").slash(fromParam);
		this.datacenters = datacenterLink.withRel("related");
		
		//version  		
		WebMvcLinkBuilder versionLink = linkBuilder.slash("tag").slash(id).slash("version").slash(fromParam);
		this.versions = versionLink.withRel("related");
		
		//latest version  		
		WebMvcLinkBuilder lVersionLink = linkBuilder.slash("tag").slash(id).slash("version").slash("latest").slash(fromParam);
		this.latestversion = lVersionLink.withRel("related");
		
		//protection point  		
		WebMvcLinkBuilder pPointsLink = linkBuilder.slash("tag").slash(id).slash("protectionpoint").slash(fromParam);
		this.protectionpoints = pPointsLink.withRel("related");
		
		//recovery point  		
		WebMvcLinkBuilder rPointsLink = linkBuilder.slash("tag").slash(id).slash("recoverypoint").slash(fromParam);		
		this.recoverypoint = rPointsLink.withRel("related");
		
		//tagcontent
		WebMvcLinkBuilder tagcontentLink = linkBuilder.slash("tag").slash(id).slash("tagcontent").slash(fromParam);       
        this.tagview = tagcontentLink.withRel("related");
		
		//set
		this.setUp(up);			
		this.setSelf(self);
		this.setOptions(options);
		
		
	}
	
	/**
	 * Self and tagcategory point into the version resource named by backupId, while up and the vm,
	 * folder, datacenter and tagcontent links use the live tag path. With hypervisorId "h1", id
	 * "t9", backupSessionId "42" and fromParam "x", backupId is "tag.t9.42", self is
	 * base/h1/version/tag.t9.42/x and tagcategory is base/h1/version/tag.t9.42/tagcategory/x.
	 */
	public void  buildVersionLinks(String hypervisorId,String id,String backupSessionId,String fromParam){
		
		String backupId = "tag."+id+"."+backupSessionId;
				
		//related
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		//up  		
		WebMvcLinkBuilder upLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("version").slash(fromParam);		
		Link up = upLink.withRel("up");
				
		//self  		
		WebMvcLinkBuilder selfLink = linkBuilder.slash(hypervisorId).slash("version").slash(backupId).slash(fromParam); 
		Link self = selfLink.withSelfRel();
		
		
		//vms
		WebMvcLinkBuilder vmLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("vm").slash(fromParam);		
		this.vms = vmLink.withRel("related");
		
		
		//folders
		WebMvcLinkBuilder folderLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("folder").slash(fromParam);		
		this.folders = folderLink.withRel("related");
		
		
		//Datacenters
		WebMvcLinkBuilder datacenterLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("datacenter").slash(fromParam);		
		this.datacenters = datacenterLink.withRel("related");
		
		
		//tagcategory
		WebMvcLinkBuilder tagLink = linkBuilder.slash(hypervisorId).slash("version").slash(backupId).slash("tagcategory").slash(fromParam);		
		this.tagcategory = tagLink.withRel("related");
		
		//tagcontent
		WebMvcLinkBuilder tagcontentLink = linkBuilder.slash(hypervisorId).slash("tag").slash(id).slash("tagcontent").slash(fromParam);       
        this.tagview = tagcontentLink.withRel("related");
		
		//set
		this.setUp(up);			
		this.setSelf(self);
	
	}
	

}
