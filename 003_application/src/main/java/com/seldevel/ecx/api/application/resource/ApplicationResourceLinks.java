/*
 * Holds the navigation links of one application type: self, up, instances, application view,
 * database groups, database group view and label view. Both build methods choose a base, either
 * the ApplicationController mapping or a caller-supplied parent URL, and derive every link from
 * it. The catalog variant also appends the request parameters to each link.
 */
package com.seldevel.ecx.api.application.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.UriLinkBuilder;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationResourceLinks extends BaseResourceLinks {
	private Link instances;
	private Link applicationview;
	private Link databasegroups;
	private Link databasegroupview;
	private Link labelview;

	public Link getInstances() {
		return instances;
	}

	public void setInstances(Link instances) {
		this.instances = instances;
	}

	public Link getApplicationview() {
		return applicationview;
	}

	public void setApplicationview(Link applicationview) {
		this.applicationview = applicationview;
	}

	public Link getDatabasegroups() {
		return databasegroups;
	}

	public void setDatabasegroups(Link databasegroups) {
		this.databasegroups = databasegroups;
	}

	public Link getDatabasegroupview() {
		return databasegroupview;
	}

	public void setDatabasegroupview(Link databasegroupview) {
		this.databasegroupview = databasegroupview;
	}

	public void buildLinks(String parentUrl,String type) {
		LinkBuilder controllerLink = null;
		
		// A null or empty parentUrl falls back to the controller's own mapping. Otherwise links
		// are rooted at the given URL, which lets a forwarding caller keep its own address in the
		// links.
		if(parentUrl == null || parentUrl.isEmpty()){
			controllerLink = linkTo(ApplicationController.class);
		}else{
			controllerLink = new UriLinkBuilder(UriComponentsBuilder.fromUriString(parentUrl));
		}
		
		Link self = controllerLink.slash(type).withSelfRel();
		// The up link points at the base itself, one level above the type.
		Link up = controllerLink.withRel("up");

		setSelf(self);
		setUp(up);

		// The instances, applicationview and labelview links all get the same href,
		// base/type/instance. Example: type "sql" gives base/sql/instance for all three and
		// base/sql/databasegroup for the database groups.
		instances = controllerLink.slash(type).slash("instance").withRel("related");
		applicationview = controllerLink.slash(type).slash("instance").withRel("related");
		databasegroups = controllerLink.slash(type).slash("databasegroup").withRel("related");
		// Shares the same Link object as databasegroups, so both always carry an identical href
		// after a build.
		databasegroupview = databasegroups;
		labelview = controllerLink.slash(type).slash("instance").withRel("related");
	}
	
	public void buildCatalogLinks(String parentUrl, String type, String requestParams) {
		
		LinkBuilder controllerLink = null;
		if(parentUrl == null || parentUrl.isEmpty()){
			controllerLink = linkTo(ApplicationController.class);
		}else{
			controllerLink = new UriLinkBuilder(UriComponentsBuilder.fromUriString(parentUrl));
		}
		
		Link self = controllerLink.slash(type).slash(requestParams).withSelfRel();
		// The parameters are appended straight to the base. Example: parameters "p" give self
		// base/type/p and up base/p.
		Link up = controllerLink.slash(requestParams).withRel("up");

		setSelf(self);
		setUp(up);
		
		// Each related link gets the parameters as its last segment, for example
		// base/type/instance/p.
		instances = controllerLink.slash(type).slash("instance").slash(requestParams).withRel("related");
		applicationview = controllerLink.slash(type).slash("instance").slash(requestParams).withRel("related");
		databasegroups = controllerLink.slash(type).slash("databasegroup").slash(requestParams).withRel("related");
		databasegroupview = databasegroups;
		labelview = controllerLink.slash(type).slash("instance").slash(requestParams).withRel("related");
		
	}

	public Link getLabelview() {
		return labelview;
	}

	public void setLabelview(Link labelview) {
		this.labelview = labelview;
	}
}
