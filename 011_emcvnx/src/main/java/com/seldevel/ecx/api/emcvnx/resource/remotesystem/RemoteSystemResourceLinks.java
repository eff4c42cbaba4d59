/*
 * Builds the hypermedia links for a single remote system, either plain links under the
 * controller's base path or catalog links with request parameters appended as the last path
 * segment.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXRemoteSystemController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class RemoteSystemResourceLinks extends EMCVNXBaseResourceLinks {
	private static final String REMOTESYSTEM="remotesystem";

	public RemoteSystemResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public Link getSites() {
		return sites;
	}

	public void setSites(Link sites) {
		this.sites = sites;
	}

	private Link sites;

	/**
	 * For emcvnxId 3 and id 9, self is <controller base>/3/remotesystem/9 and up is <controller
	 * base>/3/remotesystem; the site link is delegated to setSiteLink.
	 */
	void buildLinks(String emcvnxId, String id,String siteId, String siteTitle){
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXRemoteSystemController.class);
		Link self= (controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).slash(id)).withSelfRel() ;
		Link up= controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).withRel("up");
		
		setSiteLink(siteId,siteTitle);
		
		setSelf(self);
		setUp(up);
	}

	/**
	 * Same shape as buildLinks with requestParams added last, plus a related link to the array
	 * itself; no site link is set.
	 */
	void buildCatalogLinks(String emcvnxId, String id, String requestParams) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXRemoteSystemController.class);

		Link self= (controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).slash(id).slash(requestParams)).withSelfRel() ;
		Link up= controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).slash(requestParams).withRel("up");
		Link emcvnxLink=controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setEmcvnx(emcvnxLink);
	}

	

}
