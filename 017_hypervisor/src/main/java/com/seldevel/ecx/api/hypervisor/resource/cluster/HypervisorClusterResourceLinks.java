/*
 * Holds the HATEOAS links of one cluster resource, all rooted at the HypervisorController base
 * path. buildLinks makes the live set: hypervisor, up, self and hosts. buildCatalogLinks makes the
 * catalog set, where fromParam becomes the last path segment and the host, network, volume and VM
 * links are filtered to this cluster. Fields that the chosen builder does not set stay null.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.UrlEncoder;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorClusterResourceLinks extends BaseResourceLinks {

	private Link hypervisor;
	private Link hosts;
	private Link volumes;
	private Link vms;
	private Link networks;

	public Link getHypervisor() {
		return hypervisor;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getNetworks() {
		return networks;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	/**
	 * Produces paths such as {hypervisorId}/cluster/{id} and leaves volumes, vms and networks
	 * unset. The hosts link gets the self relation here, not related.
	 */
	public void buildLinks(String hypervisorId, String id) {

		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);

		// Build Hypervisor link
		hypervisor = builder.slash(hypervisorId).withRel("related");

		// Build up link
		Link up = builder.slash(hypervisorId).slash("cluster").withRel("up");

		// Build self link
		Link self = builder.slash(hypervisorId).slash("cluster").slash(id)
				.withSelfRel();

		// Build host link
		Link hosts = builder.slash(hypervisorId).slash("cluster").slash(id)
				.slash("host").withSelfRel();

		setUp(up);
		setSelf(self);
		setHosts(hosts);
	}

	/**
	 * Unlike buildLinks, this appends fromParam after the last segment of each link and marks the
	 * hosts link as related. Each call replaces the links set earlier.
	 */
	public void buildCatalogLinks(String hypervisorId, String id,
			String fromParam) {

		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);

		// Build Hypervisor link
		hypervisor = builder.slash(hypervisorId).slash(fromParam)
				.withRel("related");

		// Build up link
		Link up = builder.slash(hypervisorId).slash("cluster").slash(fromParam)
				.withRel("up");

		// Build self link
		Link self = builder.slash(hypervisorId).slash("cluster").slash(id)
				.slash(fromParam).withSelfRel();

		// Begins with an ampersand so that it joins the parameters already in fromParam; for id c1
		// it URL-encodes [{"property":"cluster.key","op":"=","value":"c1"}].
		String clusterFilter = "&filter="
				+ UrlEncoder
						.encode("[{\"property\":\"cluster.key\",\"op\":\"=\",\"value\":\""
								+ id + "\"}]");

		// Build host link
		hosts = builder.slash(hypervisorId).slash("host")
				.slash(fromParam + clusterFilter).withRel("related");

		// Build networks link
		networks = builder.slash(hypervisorId).slash("network")
				.slash(fromParam + clusterFilter).withRel("related");

		// Build volumes link
		volumes = builder.slash(hypervisorId).slash("volume")
				.slash(fromParam + clusterFilter).withRel("related");

		// Build vms link
		vms = builder.slash(hypervisorId).slash("vm")
				.slash(fromParam + clusterFilter).withRel("related");

		// Set links
		setUp(up);
		setSelf(self);
	}
}
