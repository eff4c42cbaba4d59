/*
 * Holds the hypermedia links of one host resource: self, up, site, and optional links to
 * initiators, IP ports, LUNs, the host container and storage resources. buildLinks fills self, up,
 * site and both initiator links in one call. The other links stay null until a caller sets them.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;

public class HostResourceLinks extends EMCVNXBaseResourceLinks {
	private Link hostContainer;
	private Link fcHostInitiators;
	private Link iscsiHostInitiators;
	private Link hostIPPorts;
	private Link hostLUNs;
	private Link storageResources;

	public Link getHostContainer() {
		return hostContainer;
	}

	public void setHostContainer(Link hostContainer) {
		this.hostContainer = hostContainer;
	}

	public HostResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public Link getFcHostInitiators() {
		return fcHostInitiators;
	}

	public void setFcHostInitiators(Link fcHostInitiators) {
		this.fcHostInitiators = fcHostInitiators;
	}

	public Link getIscsiHostInitiators() {
		return iscsiHostInitiators;
	}

	public void setIscsiHostInitiators(Link iscsiHostInitiators) {
		this.iscsiHostInitiators = iscsiHostInitiators;
	}

	public Link getHostIPPorts() {
		return hostIPPorts;
	}

	public void setHostIPPorts(Link hostIPPorts) {
		this.hostIPPorts = hostIPPorts;
	}

	public Link getHostLUNs() {
		return hostLUNs;
	}

	public void setHostLUNs(Link hostLUNs) {
		this.hostLUNs = hostLUNs;
	}

	public Link getStorageResources() {
		return storageResources;
	}

	public void setStorageResources(Link storageResources) {
		this.storageResources = storageResources;
	}

	public void buildLinks(final String emcvnxId, final String hostId, final String siteId, final String siteTitle) {
		// Self resolves to {emcvnxId}/host/{hostId} under the inherited controllerLink base. Up
		// drops the host id, so it points at the host collection of that instance.
		Link self = controllerLink.slash(emcvnxId).slash("host").slash(hostId).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash("host").withRel("up");

		// Both initiator sublinks are always set, even for a host with no initiators. The
		// assembler sets IP port and LUN sublinks only when the host has such entries.
		this.fcHostInitiators = this.buildSubLink(emcvnxId, "host", hostId, "fchostinitiator");
		this.iscsiHostInitiators = this.buildSubLink(emcvnxId, "host", hostId, "iscsihostinitiator");

		this.setSelf(self);
		this.setUp(up);
		this.setSiteLink(siteId, siteTitle);
	}
}
