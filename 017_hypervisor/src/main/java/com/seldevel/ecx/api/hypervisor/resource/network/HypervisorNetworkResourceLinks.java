package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Link set for a single network resource: the related hypervisor link here, up and self through the
 * base class. A host id scopes the live and catalog links to that host's network list.
 */
public class HypervisorNetworkResourceLinks extends BaseResourceLinks {
	private Link hypervisor;

	public Link getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

	/**
	 * Live links; the hostuser query is added to self only when both hostId and hostUser are given.
	 */
	public void buildLinks(String hypervisorId, String id, String hostId, String hostUser) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		hypervisor = builder.slash(hypervisorId).withRel("related");
		Link up;
		Link self;
		if (hostId != null) {
			up = builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").withRel("up");
			if (hostUser != null) {
				self = builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").slash(id)
						.slash("?hostuser=" + hostUser).withSelfRel();
			} else {
				self = builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").slash(id).withSelfRel();
			}
		} else {
			up = builder.slash(hypervisorId).withRel("up");
			self = builder.slash(hypervisorId).slash("network").slash(id).withSelfRel();
		}
		setUp(up);
		setSelf(self);
	}

	/**
	 * Catalog links: every link ends with fromParam as its last segment.
	 */
	public void buildCatalogLinks(String hypervisorId, String id, String hostId, String fromParam) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
		Link up;
		Link self;
		if (hostId != null) {
			up = builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").slash(fromParam).withRel("up");
			self = builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").slash(id).slash(fromParam)
					.withSelfRel();
		} else {
			up = builder.slash(hypervisorId).slash("network").slash(fromParam).withRel("up");
			self = builder.slash(hypervisorId).slash("network").slash(id).slash(fromParam).withSelfRel();
		}
		setUp(up);
		setSelf(self);
	}

	/**
	 * The version is addressed under /version/ by "network.<id>.<sessionId>".
	 */
	public void buildVersionLinks(String hypervisorId, String id, String sessionId, String fromParam) {
		String versionId = "network" + "." + id + "." + sessionId;
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
		Link up = builder.slash(hypervisorId).slash("network").slash(id).slash("version").slash(fromParam).withRel("up");
		Link self = builder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();
		setUp(up);
		setSelf(self);
	}
}
