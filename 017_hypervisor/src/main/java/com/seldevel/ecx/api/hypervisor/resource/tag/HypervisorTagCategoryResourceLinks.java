/*
 * Builds the hypermedia links of a tag category resource, with every URL starting from the base
 * path that HypervisorController maps, followed by the hypervisor id. One of three builders is
 * called per resource: buildLinks for plain links, buildCatalogLinks when a fromParam segment is
 * given, and buildVersionLinks for one backup session's copy of the category. Each builder fills
 * some Link fields of this class and passes its up and self links to the setters inherited from
 * CommonResourceLinks; the catalog builder also passes an extra link through setCreate. Calling a
 * second builder overwrites the fields it sets and leaves the rest as they were.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorTagCategoryResourceLinks  extends CommonResourceLinks{
	
	/**
	 * These fields stay null until a build method sets them: buildLinks and buildVersionLinks set
	 * only hypervisor and tags, while buildCatalogLinks fills all six.
	 */
	private Link hypervisor;
	private Link tags;
	private Link versions;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;
			
			
	public Link getHypervisor() {
		return hypervisor;
	}	
	
	
	public Link getTags() {
		return tags;
	}

	public void setTags(Link tags) {
		this.tags = tags;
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


	public Link getRecoverypoint() {
		return recoverypoint;
	}


	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}
	
	
	/**
	 * Plain links carry no trailing fromParam segment. With hypervisorId "h1" and id "c5", self is
	 * base/h1/tagcategory/c5, up is base/h1/tagcategory and tags is base/h1/tagcategory/c5/tag.
	 */
	public void buildLinks(String siteId, String hypervisorId,String id) {
		
		//related
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		this.hypervisor = linkBuilder.slash(hypervisorId).withRel("related");
		
		//up
		WebMvcLinkBuilder upLink = linkBuilder.slash(hypervisorId).slash("tagcategory");
		Link up = upLink.withRel("up");
				
		//self  		
		WebMvcLinkBuilder selfLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id);		
		Link self = selfLink.withSelfRel();
		
		//tag  		
		WebMvcLinkBuilder tagCategoryLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("tag");		
		this.tags = tagCategoryLink.withRel("related");
		
		//set
		this.setUp(up);			
		this.setSelf(self);		
		
	}
	
	/**
	 * fromParam is appended as the last segment of every link, after the path it qualifies. With
	 * "h1", "c5" and "x", up becomes base/h1/tagcategory/x, self becomes base/h1/tagcategory/c5/x
	 * and the latest version link becomes base/h1/tagcategory/c5/version/latest/x.
	 */
	public void buildCatalogLinks(String hypervisorId,String id,String fromParam) {
		//related
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		//up
		WebMvcLinkBuilder upLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(fromParam);
		Link up = upLink.withRel("up");
				
		//self  		
		WebMvcLinkBuilder selfLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash(fromParam);		
		Link self = selfLink.withSelfRel();
		
		//options  		
		 WebMvcLinkBuilder createLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("options").slash(fromParam);		
		 Link create = createLink.withRel("related");
		
		//tag  		
		WebMvcLinkBuilder tagCategoryLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("tag").slash(fromParam);		
		this.tags = tagCategoryLink.withRel("related");
		
		//version  		
		WebMvcLinkBuilder versionLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("version").slash(fromParam);		
		this.versions = versionLink.withRel("related");
		
		//latest version  		
		WebMvcLinkBuilder lVersionLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("version").slash("latest").slash(fromParam);		
		this.latestversion = lVersionLink.withRel("related");
		
		//protection point  		
		WebMvcLinkBuilder pPointsLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("protectionpoint").slash(fromParam);		
		this.protectionpoints = pPointsLink.withRel("related");
		
		//recovery point  		
		WebMvcLinkBuilder rPointsLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("recoverypoint").slash(fromParam);		
		this.recoverypoint = rPointsLink.withRel("related");
		
		//set
		this.setUp(up);			
		this.setSelf(self);		
		this.setCreate(create);		
		
	}
	

	/**
	 * Self points at the version resource rather than at the category. hypervisorId "h1", id "c5",
	 * backupSessionId "42" and fromParam "x" give backupId "tagcategory.c5.42" and self
	 * base/h1/version/tagcategory.c5.42/x, while up goes back to base/h1/tagcategory/c5/version/x.
	 */
	public void  buildVersionLinks(String hypervisorId,String id,String backupSessionId,String fromParam){
		
		String backupId = "tagcategory."+id+"."+backupSessionId;
		
		//related
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);
		this.hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");
		
		//up  		
		WebMvcLinkBuilder upLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("version").slash(fromParam);		
		Link up = upLink.withRel("up");
				
		//self  		
		WebMvcLinkBuilder selfLink = linkBuilder.slash(hypervisorId).slash("version").slash(backupId).slash(fromParam); 
		Link self = selfLink.withSelfRel();
		
		
		//tag  		
		WebMvcLinkBuilder tagLink = linkBuilder.slash(hypervisorId).slash("tagcategory").slash(id).slash("tag").slash(fromParam);		
		this.tags = tagLink.withRel("related");
		
		
		//set
		this.setUp(up);			
		this.setSelf(self);
		
		
	
	}
	

}
