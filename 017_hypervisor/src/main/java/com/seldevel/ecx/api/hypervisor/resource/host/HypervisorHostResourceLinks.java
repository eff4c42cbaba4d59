/*
 * Holds the HATEOAS links of one host resource and fills them from one of three builders, each
 * rooted at the HypervisorController mapping. buildLinks serves a live host, buildCatalogLinks a
 * catalog host read with a query string, and buildVersionLinks one stored version of a host. Each
 * builder sets its own subset of the link fields, leaves the others untouched, and ends by setting
 * the base class's up and self links. The host assembler calls exactly one builder on a fresh
 * instance.
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.UrlEncoder;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorHostResourceLinks extends BaseResourceLinks {
	private Link hypervisor;
	private Link networks;
	private Link livenetworks;
	private Link vms;
	private Link versions;
	private Link latestversion;
	private Link protectionpoints;
	private Link recoverypoint;
	private Link volumes;
	private Link livevolumes;

	public Link getHypervisor() {
		return hypervisor;
	}

	public Link getNetworks() {
		return networks;
	}

	public Link getLivenetworks() {
		return livenetworks;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getProtectionpoints() {
		return protectionpoints;
	}

	public void setProtectionpoints(Link protectionpoints) {
		this.protectionpoints = protectionpoints;
	}

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getLivevolumes() {
		return livevolumes;
	}

	/**
	 * For hypervisor h1 and host k1 this gives self .../h1/host/k1, up .../h1/host, the hypervisor
	 * at .../h1 and networks at .../h1/host/k1/network; no other link fields are set.
	 */
	public void buildLinks(final String hypervisorId, final String id) {
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);

		// Relationships
		hypervisor = linkBuilder.slash(hypervisorId).withRel("related");

		// Parent
		Link up = linkBuilder.slash(hypervisorId).slash("host").withRel("up");

		// Self
		Link self = linkBuilder.slash(hypervisorId).slash("host").slash(id).withSelfRel();

		// Child
		networks = linkBuilder.slash(hypervisorId).slash("host").slash(id)
				.slash("network").withRel("related");

		setUp(up);
		setSelf(self);
	}

	/**
	 * fromParam is appended as the last segment of each catalog link. The host filter below is
	 * joined to it with '&', so fromParam is expected to already hold a query string.
	 */
	public void buildCatalogLinks(final String hypervisorId, final String id, final String fromParam) {
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);

		// Relationships
		hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");

		// Parent
		Link up = linkBuilder.slash(hypervisorId).slash("host")
				.slash(fromParam).withRel("up");

		// Self
		Link self = linkBuilder.slash(hypervisorId).slash("host").slash(id).slash(fromParam)
				.withSelfRel();

		// Child
		networks = linkBuilder.slash(hypervisorId).slash("host").slash(id).slash("network")
				.slash(fromParam).withRel("related");

		// livenetworks leaves out fromParam, so it points at the same network path that the
		// live-host links use.
		livenetworks = linkBuilder.slash(hypervisorId).slash("host").slash(id).slash("network").withRel("related");

		// Related
		String hostFilterNoParam = "?filter=" + UrlEncoder.encode("[{\"property\":\"hypervisorHostKey\",\"op\":\"=\",\"value\":\""
				+ id + "\"}]");
		// The same filter opened with '&', for appending after the query already carried in
		// fromParam.
		String hostFilter = "&filter=" + UrlEncoder.encode("[{\"property\":\"hypervisorHostKey\",\"op\":\"=\",\"value\":\""
				+ id + "\"}]");
		// vms and volumes are lists at hypervisor level, narrowed to this host by the filter while
		// keeping the caller's catalog query.
		vms = linkBuilder.slash(hypervisorId).slash("vm").slash(fromParam + hostFilter)
				.withRel("related");

		volumes = linkBuilder.slash(hypervisorId).slash("volume").slash(fromParam + hostFilter)
				.withRel("related");

		// livevolumes drops fromParam and carries only the host filter.
		livevolumes = linkBuilder.slash(hypervisorId).slash("volume").slash(hostFilterNoParam)
				.withRel("related");

		versions = linkBuilder.slash(hypervisorId).slash("host").slash(id)
				.slash("version").slash(fromParam).withRel("related");

		// latestversion differs from versions only by the extra "latest" segment before fromParam.
		latestversion = linkBuilder.slash(hypervisorId).slash("host").slash(id)
				.slash("version").slash("latest").slash(fromParam).withRel("related");

		protectionpoints = linkBuilder.slash(hypervisorId).slash("host").slash(id)
				.slash("protectionpoint").slash(fromParam).withRel("related");

		recoverypoint = linkBuilder.slash(hypervisorId).slash("host").slash(id)
				.slash("recoverypoint").slash(fromParam).withRel("related");

		setUp(up);
		setSelf(self);
	}

	/**
	 * Links for one stored version. Unlike the catalog builder it sets no livenetworks,
	 * livevolumes, versions, latestversion, protectionpoints or recoverypoint. Its up link points
	 * at the host's version list rather than the host list.
	 */
	public void buildVersionLinks(String hypervisorId, String id, String sessionId, String fromParam) {
		// Joins type, host id and session id with dots: host k1 with session 42 gives host.k1.42.
		// That id is used as the segment under .../h1/version/ in the self link.
		String versionId = "host" + "." + id + "." + sessionId;

		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);

		// Relationships
		hypervisor = linkBuilder.slash(hypervisorId).slash(fromParam).withRel("related");

		// Parent
		Link up = linkBuilder.slash(hypervisorId).slash("host")
				.slash(id).slash("version").slash(fromParam).withRel("up");

		// Self
		Link self = linkBuilder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam)
				.withSelfRel();

		// Child
		networks = linkBuilder.slash(hypervisorId).slash("host").slash(id).slash("network")
				.slash(fromParam).withRel("related");

		// Related
		String hostFilter = "&filter=" + UrlEncoder.encode("[{\"property\":\"hypervisorHostKey\",\"op\":\"=\",\"value\":\""
				+ id + "\"}]");
		vms = linkBuilder.slash(hypervisorId).slash("vm").slash(fromParam + hostFilter)
				.withRel("related");

		volumes = linkBuilder.slash(hypervisorId).slash("volume").slash(fromParam + hostFilter)
				.withRel("related");

		setUp(up);
		setSelf(self);
	}
}
