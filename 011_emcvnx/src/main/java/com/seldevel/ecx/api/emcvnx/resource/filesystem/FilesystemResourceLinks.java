/*
 * Holds the hypermedia links for a filesystem resource. It adds snapshot, share, recovery point,
 * version, copy and site links to the self, up and array links of the base class. Each of the
 * three builders serves one view (standard, catalog or version) and fills only its own subset,
 * leaving the rest null. All paths start from the inherited controllerLink builder.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FilesystemResourceLinks extends EMCVNXBaseResourceLinks {
	
	private Link snapshots;
	private Link recoverypoint;
	private Link versions;
	private Link latestversion;
	private Link copies;
	private Link sites;
	/**
	 * The share links have getters but no setters; only buildLinks assigns them.
	 */
	private Link cifsShares;
	private Link nfsShares;
	
	public Link getSnapshots() {
		return snapshots;
	}
	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}
	
	public Link getCifsShares() {
		return cifsShares;
	}
	public Link getNfsShares() {
		return nfsShares;
	}

	/**
	 * Passes the array id to the base links class.
	 */
	public FilesystemResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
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

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public Link getSites() {
		return sites;
	}

	public void setSites(Link sites) {
		this.sites = sites;
	}

	/**
	 * Standard view: self is <array>/filesystem/<fsId> and up is the filesystem list. The
	 * snapshots link targets the array's snapshot list filtered on filesystemId equal to fsId, and
	 * the site link is set through the base class.
	 */
	public void buildLinks(String siteId, String siteName, String emcvnxId, String fsId) {
		Link self = controllerLink.slash(emcvnxId).slash("filesystem").slash(fsId).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash("filesystem").withRel("up");

		/* Forming Snapshot Link using Filtering */
		FilterWithOp[] filterWithOps = new FilterWithOp[1];
		filterWithOps[0] = new FilterWithOp("filesystemId", "=", fsId);
		Link snapshotsLink = controllerLink.slash(emcvnxId).slash("snapshot")
				.slash("?filter=" + FilterWithOp.toString(filterWithOps)).withRel("related");

		cifsShares = controllerLink.slash(emcvnxId).slash("filesystem").slash(fsId).slash("cifsshare").withRel("related");
		nfsShares = controllerLink.slash(emcvnxId).slash("filesystem").slash(fsId).slash("nfsshare").withRel("related");
		setSelf(self);
		setUp(up);
		setSnapshots(snapshotsLink);
		setSiteLink(siteId, siteName);
	}

	/**
	 * Catalog view: requestParams is appended as the last segment of every link, so each link
	 * carries the same parameters. The share, copy and site links stay null.
	 */
	void buildCatalogLinks(String emcvnxId, String id, String requestParams) {
		Link self = controllerLink.slash(emcvnxId).slash("filesystem").slash(id).slash(requestParams).withSelfRel();

		Link up = controllerLink.slash(emcvnxId).slash("filesystem").slash(requestParams).withRel("up");

		Link snapshotsLink = controllerLink.slash(emcvnxId).slash("snapshot").slash(requestParams).withRel("related");
		Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
		Link recoveryPointLink = controllerLink.slash(emcvnxId).slash("filesystem").slash(id).slash("recoverypoint")
				.slash(requestParams).withRel("related");

		/* link to list of versions */
		Link versionsLink = controllerLink.slash(emcvnxId).slash("filesystem").slash(id).slash("version")
				.slash(requestParams).withRel("related");

		/* link to latest version */
		Link latestversion = controllerLink.slash(emcvnxId).slash("filesystem").slash(id).slash("version").slash("latest")
				.slash(requestParams).withRel("related");

		this.setSelf(self);
		this.setUp(up);
		this.setEmcvnx(emcvnxLink);
		this.setSnapshots(snapshotsLink);
		this.setRecoverypoint(recoveryPointLink);
		this.setVersions(versionsLink);
		this.setLatestversion(latestversion);
	}

	/**
	 * Version view: the version id is filesystem.<fsId>.<sessionId>, so fs7 with session 42 gives
	 * filesystem.fs7.42. That id forms the self, copy and site paths under <array>/version.
	 */
	void buildVersionLinks(String emcvnxId, String fsId, Long sessionId, String snapshotName, String recoveryPointId, String requestParams) {
		String fileSystemVersionId = "filesystem" + "." + fsId + "." + sessionId;
		// Of the links built here, only self omits requestParams.
		Link self = controllerLink.slash(emcvnxId).slash("version").slash(fileSystemVersionId).withSelfRel();

		// Up points at the array-wide version list, not at a list for this filesystem.
		Link up = controllerLink.slash(emcvnxId).slash("version").slash(requestParams).withRel("up");

		Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		/* link to list of copies */
		Link copiesLink = controllerLink.slash(emcvnxId).slash("version").slash(fileSystemVersionId).slash("copy")
				.slash(requestParams).withRel("related");

		this.setSelf(self);
		this.setUp(up);
		this.setEmcvnx(emcvnxLink);
		this.setCopies(copiesLink);
		
		Link sitesLink = controllerLink.slash(emcvnxId).slash("version").slash(fileSystemVersionId).slash("site").slash(requestParams).withRel("related");
		this.setSites(sitesLink);		
		// A recovery point link is added only when the protection info supplied an id; otherwise
		// the field stays null.
		if(recoveryPointId != null)
		{
			Link recoveryPointLink = controllerLink.slash(emcvnxId).slash("recoverypoint").slash(recoveryPointId).slash(requestParams).withRel("related");
			this.setRecoverypoint(recoveryPointLink);
		}
	}
}
