/*
 * Builds hypermedia links for database listings under the application controller. A constructor
 * fixes the base builder in controllerLink. That base is either the bare controller path or that
 * path plus an application type. Each build method appends path segments to the base and stores
 * the result as the self link through setSelf. The catalog variants differ from their plain
 * counterparts by appending the from=recovery query marker.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationDatabasesResourceLinks extends BaseResourceLinks {
	
	/**
	 * Related link back to the owning instance; it stays null until buildLinks or
	 * buildCatalogLinks runs with a non-null instanceId.
	 */
	Link instance;

	public Link getInstance() {
		return instance;
	}

	public void setInstance(Link instance) {
		this.instance = instance;
	}
	
	/**
	 * Base builder shared by every build method; it is excluded from JSON so only the built links
	 * are serialized.
	 */
	@JsonIgnore
	protected WebMvcLinkBuilder controllerLink;	
	
	public ApplicationDatabasesResourceLinks(String applicationType) {
		this.controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(applicationType);
	}
	
	public ApplicationDatabasesResourceLinks() {
		this.controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
	}	

	public void buildLinks(String applicationType, String instanceId){
		// Segments go after whatever base the constructor set: type, instance id, then database.
		Link selfLink = controllerLink.slash(applicationType).slash(instanceId).slash("database").withSelfRel();
		setSelf(selfLink);
		
		if(null != instanceId){
			this.instance= controllerLink.slash(applicationType).slash(instanceId).withRel("related");
		}
	}
	
	public void buildCatalogLinks(String applicationType, String instanceId, boolean maskedonly){
		Link selfLink;
		WebMvcLinkBuilder selfLinkBuilder = controllerLink.slash(applicationType).slash(instanceId).slash("database").slash("?from=recovery");
		// With maskedonly, the masked-only marker is appended after the recovery marker; otherwise
		// the self link carries only the recovery marker.
		if(maskedonly) {
			selfLink = selfLinkBuilder.slash("?maskedonly=true").withSelfRel();
		} else {
			selfLink = selfLinkBuilder.withSelfRel();
		}
		setSelf(selfLink);
		
		if(null != instanceId){
			this.instance= controllerLink.slash(applicationType).slash(instanceId).slash("?from=recovery").withRel("related");
		}
	}
	
	public void buildGroupLinks(String groupId){
		Link selfLink = controllerLink.slash("databasegroup").slash(groupId).slash("database").withSelfRel();
		setSelf(selfLink);
	}
	
	public void buildFolderLinks(String instanceId, String folderId){
		Link selfLink = controllerLink.slash("instance").slash(instanceId).slash("folder").slash(folderId).slash("database").withSelfRel();
		setSelf(selfLink);
	}
	
	public void buildLabelLinks(String instanceId, String labelId){
		Link selfLink = controllerLink.slash("instance").slash(instanceId).slash("label").slash(labelId).slash("database").withSelfRel();
		setSelf(selfLink);
	}
	
	public void buildGroupCatalogLinks(String groupId){
		Link selfLink = controllerLink.slash("databasegroup").slash(groupId).slash("database").slash("?from=recovery").withSelfRel();
		setSelf(selfLink);
	}
	
	public void buildFolderCatalogLinks(String instanceId, String folderId){
		Link selfLink = controllerLink.slash("instance").slash(instanceId).slash("folder").slash(folderId).slash("database").slash("?from=recovery").withSelfRel();
		setSelf(selfLink);
	}
	
	public void buildLabelCatalogLinks(String instanceId, String labelId){
		Link selfLink = controllerLink.slash("instance").slash(instanceId).slash("label").slash(labelId).slash("database").slash("?from=recovery").withSelfRel();
		setSelf(selfLink);
	}
}
