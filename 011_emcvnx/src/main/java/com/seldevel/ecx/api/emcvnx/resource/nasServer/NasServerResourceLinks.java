/*
 * Holds the hypermedia links of one NAS server. The links are built from the inherited
 * controllerLink in two calls. buildLinks sets self and up plus related links to the server's file
 * interfaces, CIFS server, NFS server and filesystems, all under {emcvnxId}/nasserver/{vnxId}.
 * buildExtLinks adds links to the home and current storage processors and to the optional pool.
 * The getters expose these links for serialization.
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;

public class NasServerResourceLinks extends EMCVNXBaseResourceLinks {
	private Link homeSP;
	private Link currentSP;
	private Link pool;
	private Link fileInterfaces;
	private Link cifsServer;
	private Link nfsServer;
	private Link filesystems;

	public Link getHomeSP() {
		return homeSP;
	}

	public Link getCurrentSP() {
		return currentSP;
	}

	public Link getPool() {
		return pool;
	}

	public Link getFileInterfaces() {
		return fileInterfaces;
	}

	public Link getCifsServer() {
		return cifsServer;
	}

	public Link getNfsServer() {
		return nfsServer;
	}

	public Link getFilesystems() {
		return filesystems;
	}

	public NasServerResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * vnxId is the NAS server's primary key. Each link is a path under the controller base. For
	 * example, the file interfaces link ends in /{emcvnxId}/nasserver/{vnxId}/fileinterface, and
	 * up ends in /{emcvnxId}/nasserver.
	 */
	public void buildLinks(String emcvnxId, String vnxId, String siteId, String siteTitle) {
		Link self = controllerLink.slash(emcvnxId).slash("nasserver").slash(vnxId).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash("nasserver").withRel("up");
		fileInterfaces = controllerLink.slash(emcvnxId).slash("nasserver").slash(vnxId).slash("fileinterface")
				.withRel("related");
		cifsServer = controllerLink.slash(emcvnxId).slash("nasserver").slash(vnxId).slash("cifsserver")
				.withRel("related");
		nfsServer = controllerLink.slash(emcvnxId).slash("nasserver").slash(vnxId).slash("nfsserver")
				.withRel("related");
		filesystems = controllerLink.slash(emcvnxId).slash("nasserver").slash(vnxId).slash("filesystem")
				.withRel("related");
		setSelf(self);
		setUp(up);
		setSiteLink(siteId, siteTitle);
	}

	/**
	 * The storage processor links are always built, even when an id is null.
	 */
	public void buildExtLinks(String emcvnxId, String homeSPId, String currentSPId, String poolId) {
		homeSP = controllerLink.slash(emcvnxId).slash("storageprocessor").slash(homeSPId).withRel("related");
		currentSP = controllerLink.slash(emcvnxId).slash("storageprocessor").slash(currentSPId).withRel("related");
		// With no pool id the pool field stays null.
		if (poolId != null) {
			pool = controllerLink.slash(emcvnxId).slash("pool").slash(poolId).withRel("related");
		}
	}
}
