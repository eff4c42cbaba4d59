/*
 * Link set for one array resource. buildLinks fills in sub-collection links under the controller
 * path, a site link and a used-by link, and adds edit and delete links only when they are
 * permitted. pods is assigned only by buildLinks, since it has no setter.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class PureStorageResourceLinks extends BaseResourceLinks {

	private Link site;
	private Link volumes;
	private Link snapshots;
	private Link hosts;
	private Link hostgroups;
	private Link pods;
	private Link usedby;
	private Link offloadtargets;

	public Link getOffloadtargets() {
		return offloadtargets;
	}

	public void setOffloadtargets(Link offloadtargets) {
		this.offloadtargets = offloadtargets;
	}

	public Link getSite() {
		return site;
	}

	public void setSite(Link site) {
		this.site = site;
	}

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getHostgroups() {
		return hostgroups;
	}

	public void setHostgroups(Link hostgroups) {
		this.hostgroups = hostgroups;
	}

	public Link getPods() {
		return pods;
	}

	public Link getUsedby() {
		return usedby;
	}

	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}

	/**
	 * Every related link is the controller base plus the id and a segment; for id 42 the volumes
	 * link is base/42/volume. A fresh instance has null links until this runs.
	 */
	public void buildLinks(String siteId, String siteName, String id, boolean editPermission, boolean deletePermission) {

		ControllerLinkBuilder clb = ControllerLinkBuilder.linkTo(PureStorageController.class);
		Link self = clb.slash(id).withSelfRel();
		volumes = clb.slash(id).slash(APIConstants.VOLUME).withRel("related");
		snapshots = clb.slash(id).slash(APIConstants.SNAPSHOT).withRel("related");
		hosts = clb.slash(id).slash(APIConstants.HOST).withRel("related");
		hostgroups = clb.slash(id).slash(APIConstants.HGROUP).withRel("related");
		offloadtargets = clb.slash(id).slash(APIConstants.OFFLOAD).withRel("related");
		pods = clb.slash(id).slash(APIConstants.POD).withRel("related");

		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		// Replaces the whole path but keeps the scheme and host of the controller link, so siteId
		// 7 gives a site link ending in /api/site/7.
		ucb.replacePath("/api/site");
		String siteHref = ucb.path("/{siteId}").buildAndExpand(siteId).toString();
		// This local variable hides the site field until setSite at the end; a null siteName
		// leaves the link untitled.
		Link site = new Link(siteHref, "related");
		if (siteName != null) {
			site = site.withTitle(siteName);
		}

		UriComponentsBuilder ucb2 = clb.toUriComponentsBuilder();
		ucb2.replacePath("api/endeavour/association/resource/purestorage");
		// Points at the association listing of the resources that use this array, with the id
		// filled into the template.
		String usedbyHref = ucb2.path("/{id}?action=listUsingResources").buildAndExpand(id).toString();
		Link usedbyLink = new Link(usedbyHref, "related");

		setSelf(self);
		if (editPermission) {
			Link edit = clb.slash(id).withRel("update");
			setEdit(edit);
		}
		if (deletePermission) {
			Link delete = clb.slash(id).withRel("delete");
			setDelete(delete);
		}
		setSite(site);
		setUsedby(usedbyLink);
	}

}
