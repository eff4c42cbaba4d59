/*
 * Lists application server types, using the ApplicationServerTypeResource class from the common
 * serviceprovider package and not the one in this package. The constructor sets fixed links: self
 * points to the types endpoint and up to the controller root. The total is derived each time the
 * list is set.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationServerTypesResource extends BaseResourceSupport {
	private List<com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource> applicationServerTypes=null;
	private int total;
	public ApplicationServerTypesResource(){
		updateLinks();
	}
	public List<com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource> getApplicationServerTypes() {
		return applicationServerTypes;
	}
	public void setApplicationServerTypes(List<com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource> serverTypes) {
		this.applicationServerTypes = serverTypes;
		// A null list gives 0 and a list of three gives 3; adding to the list later does not
		// update total.
		this.total=(serverTypes==null)? 0 : serverTypes.size();
	}
	public int getTotal() {
		return total;
	}
	public void updateLinks() {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types").withSelfRel());
		links.setUp(WebMvcLinkBuilder.linkTo(ApplicationServerController.class).withRel("up"));
		setLinks(links);		
	}
}
