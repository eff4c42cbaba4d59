/*
 * Holds the links of one host container resource: self, up, site, and an optional related link to
 * the hosts it contains.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class HostContainerResourceLinks extends EMCVNXBaseResourceLinks {

	private Link hosts;

	public Link getHosts() {
		return hosts;
	}
	
	public HostContainerResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}
	
	
	public void buildLinks(String emcvnxId, String vnxId, String siteId, String siteTitle) {
		// The vnxId parameter receives the container key, so self is emcvnxId/hostcontainer/key
		// and up is the same path without the key.
		ControllerLinkBuilder self = controllerLink.slash(emcvnxId).slash("hostcontainer").slash(vnxId);
		ControllerLinkBuilder up = controllerLink.slash(emcvnxId).slash("hostcontainer");
	 	setSelf(self.withSelfRel());
	 	setUp(up.withRel("up"));
	 	this.setSiteLink(siteId, siteTitle);
	}
	
	public void buildHostLinks(String emcvnxId, String filter) {
  		ControllerLinkBuilder hostsLB =  controllerLink.slash(emcvnxId).slash("host");
 		UriComponentsBuilder uriBuilder =  UriComponentsBuilder.fromUri(hostsLB.toUri());
   		uriBuilder.queryParam("filter", filter);
   		// The URI is encoded after the filter is added, so the query value is escaped in the final
   		// URI string.
   		this.hosts = new Link(uriBuilder.build().encode().toUriString(),"related");
	}
}
