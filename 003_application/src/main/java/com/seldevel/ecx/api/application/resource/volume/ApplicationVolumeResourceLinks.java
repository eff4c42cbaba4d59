/*
 * Holds the links of a single application volume: the inherited self link plus database and vm
 * links, all filled in by buildLinks. The self and database links sit under the controller's
 * version path. The vm link keeps the controller URI's scheme and host but moves to the hypervisor
 * API path.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationVolumeResourceLinks extends BaseResourceLinks {

	/**
	 * Separator joining the resource type, id and session id into one path segment.
	 */
	private static final char DOT = '.';
	private Link database;
	private Link vm;

	public Link getDatabase() {
		return database;
	}

	public void setDatabase(Link link) {
		this.database = link;
	}

	public Link getVm() {
		return vm;
	}

	public void setVm(Link link) {
		this.vm = link;
	}

	public void buildLinks(String instanceId, String dbId, String hypervisorId, String vmId, String diskId, String sessionId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		buildLinks(builder, instanceId, dbId, hypervisorId, vmId, diskId, sessionId);
	}

	public void buildLinks(WebMvcLinkBuilder builder, String instanceId, String dbId, String hypervisorId, String vmId, String diskId, String sessionId) {

		// Example: diskId "d1" and sessionId "1007" give ".../version/volume.d1.1007"; the
		// database link has the same form with dbId.
		Link self = builder.slash("version").slash("volume" + DOT + diskId + DOT + sessionId).withSelfRel();
		this.setSelf(self);
		this.database = builder.slash("version").slash("database" + DOT + dbId + DOT + sessionId).withRel("related");

		//build vm link on the hypervisor API path
		UriComponentsBuilder ucb =	UriComponentsBuilder.fromUri(builder.toUri());
		// replacePath drops the controller path, so the vm link lands under /api/hypervisor on the
		// same host.
		ucb.replacePath("/api/hypervisor");
		// Placeholders are filled in order, so hypervisorId "h1", vmId "v2" and sessionId "1007"
		// give "/api/hypervisor/h1/version/vm.v2.1007".
		String vmHref = ucb.path("/{hypervisorId}/version/vm.{vmId}.{sessionId}")
		.buildAndExpand(hypervisorId, vmId, sessionId).toString();
		this.vm = Link.of(vmHref, "related");
	}
}
