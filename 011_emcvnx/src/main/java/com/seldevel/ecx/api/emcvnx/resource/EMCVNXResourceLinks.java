/*
 * Holds the HATEOAS links of one EMC VNX resource and builds them from the controller's base URI.
 * buildLinks fills the full set for a registered VNX: self, up, one related link per resource type
 * under the VNX id, a site link, a usedby link into the association API, and edit and delete links
 * gated by the caller's permission flags. buildCatalogLinks fills a smaller set in which self, up
 * and the lun and filesystem links carry the caller's request parameters. The fields declared here
 * that a builder does not set stay null on a freshly constructed object.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * EMCVNXResourceLinks
 *
 */
public class EMCVNXResourceLinks extends BaseResourceLinks {

	/**
	 * Related-resource links, each a path under the VNX id; only the two builders fill them, and
	 * buildCatalogLinks fills just luns, filesystems and site.
	 */
	private Link hosts;
	private Link hostContainers;
	private Link pools;
	private Link luns;
	private Link nasServers;
	private Link filesystems;
	private Link storageResources;
	private Link remoteSystems;
	private Link storageResourceReplications;
	private Link site;
	private Link usedby;

	// Resource names
	private static final String HOST = "host";
	/**
	 * Path segments appended after the VNX id, e.g. a VNX id of 7 gives the controller href
	 * followed by /7/lun for LUN.
	 */
	private static final String HOSTCONTAINER = "hostcontainer";
	private static final String POOL = "pool";
	private static final String LUN = "lun";
	private static final String NAS_SERVER = "nasserver";
	private static final String FILESYSTEM = "filesystem";
	private static final String STORAGERESOURCE = "storageresource";
	private static final String REMOTESYSTEM = "remotesystem";
	private static final String STORAGERESOURCEREPLICATION = "storageresourcereplication";

	public EMCVNXResourceLinks() {
		super();
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getHostContainers() {
		return hostContainers;
	}

	public void setHostContainers(Link hostContainers) {
		this.hostContainers = hostContainers;
	}

	public Link getPools() {
		return pools;
	}

	public void setPools(Link pools) {
		this.pools = pools;
	}

	public Link getLuns() {
		return luns;
	}

	public void setLuns(Link luns) {
		this.luns = luns;
	}

	public Link getNasServers() {
		return nasServers;
	}

	public void setNasServers(Link nasServers) {
		this.nasServers = nasServers;
	}

	public Link getFilesystems() {
		return filesystems;
	}

	public void setFilesystems(Link filesystems) {
		this.filesystems = filesystems;
	}

	public Link getStorageResources() {
		return storageResources;
	}

	public void setStorageResources(Link storageResources) {
		this.storageResources = storageResources;
	}

	public Link getRemoteSystems() {
		return remoteSystems;
	}

	public void setRemoteSystems(Link remoteSystems) {
		this.remoteSystems = remoteSystems;
	}

	public Link getStorageResourceReplications() {
		return storageResourceReplications;
	}

	public void setStorageResourceReplications(Link storageResourceReplications) {
		this.storageResourceReplications = storageResourceReplications;
	}

	public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    public Link getUsedby() {
        return usedby;
    }

    public void setUsedby(Link usedby) {
        this.usedby = usedby;
    }

    /**
     * Called with permission results computed by the caller; a null siteId leaves the site link
     * unset, and a null siteTitle gives a site link without a title.
     */
    void buildLinks(String emcvnxId, String siteId, String siteTitle, boolean editPermission, boolean deletePermission) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);

		// self link
		Link self = controllerLink.slash(emcvnxId).withSelfRel();
		// up link - list all emcvnxs
		Link up = controllerLink.withRel("up");

		// related info links
		Link hostsLink = controllerLink.slash(emcvnxId).slash(HOST).withRel("related");
		Link hostContainersLink = controllerLink.slash(emcvnxId).slash(HOSTCONTAINER).withRel("related");
		Link poolsLink = controllerLink.slash(emcvnxId).slash(POOL).withRel("related");
		Link lunsLink = controllerLink.slash(emcvnxId).slash(LUN).withRel("related");
		Link nasServerLink = controllerLink.slash(emcvnxId).slash(NAS_SERVER).withRel("related");
		Link filesystemsLink = controllerLink.slash(emcvnxId).slash(FILESYSTEM).withRel("related");
		Link storageResourcesLink = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).withRel("related");
		Link remoteSystemsLink = controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).withRel("related");
		Link storageResourceReplicationsLink = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).withRel("related");

		if (siteId != null) {
		    // The site href is derived from the up href by dropping its last segment, so this must
		    // come after up is built; e.g. an up href ending in /api/emcvnx becomes /api/site/42
		    // for siteId 42.
		    String siteHref = up.getHref();
		    Link site = new Link(siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId, "related");
		    if (siteTitle != null) {
		        site = site.withTitle(siteTitle);
		    }
		    setSite(site);
		}

		// related link(usedby)
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		// replacePath swaps the whole path but keeps the scheme, host and port taken from the
		// controller URI, so usedby points at the association API on the same server.
		ucb.replacePath("api/endeavour/association/resource/emcvnx");
		// The {emcvnxId} template variable is expanded with the id, so for id 7 the href ends in
		// /emcvnx/7?action=listUsingResources.
		String usedbyHref = ucb.path("/{emcvnxId}?action=listUsingResources").buildAndExpand(emcvnxId).toString();
		Link usedbyLink = new Link(usedbyHref, "related");

		setSelf(self);
		setUp(up);
		// Edit and delete reuse the self href under different rels and are set only when the
		// matching flag is true, so a caller without the permission gets no such link.
		if (editPermission) {
		    Link edit = controllerLink.slash(emcvnxId).withRel("update");
		    setEdit(edit);
		}
		if (deletePermission) {
		    Link delete = controllerLink.slash(emcvnxId).withRel("delete");
		    setDelete(delete);
		}
		setHosts(hostsLink);
		setHostContainers(hostContainersLink);
		setPools(poolsLink);
		setLuns(lunsLink);
		setNasServers(nasServerLink);
		setFilesystems(filesystemsLink);
		setStorageResources(storageResourcesLink);
		setRemoteSystems(remoteSystemsLink);
		setStorageResourceReplications(storageResourceReplicationsLink);
		setUsedby(usedbyLink);
	}

	/**
	 * Catalog variant: the request parameters are added through slash after the id or type segment
	 * of self, up and the lun and filesystem links, so each of those hrefs keeps them; no usedby,
	 * edit or delete link is set here.
	 */
	void buildCatalogLinks(String emcvnxId, String requestParams, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);

		// self link
		Link self = controllerLink.slash(emcvnxId).slash(requestParams).withSelfRel();

		// up link - list all emcvnxs
		Link up = controllerLink.slash(requestParams).withRel("up");

		// related info links
		controllerLink.slash(emcvnxId).slash(POOL).slash(requestParams).withRel("related");
		Link lunsLink = controllerLink.slash(emcvnxId).slash(LUN).slash(requestParams).withRel("related");
		Link filesystemsLink = controllerLink.slash(emcvnxId).slash(FILESYSTEM).slash(requestParams).withRel("related");

		// The up href ends with requestParams, so the site link is cut from the controller href
		// instead.
		if (siteId != null) {
		    String siteHref = controllerLink.withRel("up").getHref();
		    Link site = new Link(siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId, "related");
		    if (siteTitle != null) {
		        site = site.withTitle(siteTitle);
		    }
		    setSite(site);
		}

		setSelf(self);
		setUp(up);
		setLuns(lunsLink);
		setFilesystems(filesystemsLink);
	}
}
