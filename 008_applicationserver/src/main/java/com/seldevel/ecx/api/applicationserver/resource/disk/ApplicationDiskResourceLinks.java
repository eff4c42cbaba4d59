/*
 * Builds HATEOAS links for a single application disk and for one of its versions, mostly rooted at
 * ApplicationServerCatalogController. Each build method fills only some of the Link fields, so
 * what a resource carries depends on which builder ran. Catalog links set self, up, appserver,
 * versions, latest and protection point, plus the two volume links when volume keys exist. Version
 * links set self, copies, recovery point and the volume links, and also the vSphere links when a
 * virtual disk key is given. Volume links point to a catalog recovery search filtered by key and
 * session.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationDiskResourceLinks extends BaseResourceLinks {
	private Link appserver;
	private Link ibmvolume;
	private Link storagevolume;
	private Link virtualdisk;
	private Link versions;
	private Link latestversion;
	private Link copies;
	private Link recoverypoint;
	private Link protectionpoint;
	
	private static final String DISK = "disk";
	private static final String VERSION = "version";
	private static final String LATEST = "latest";
	private static final String RECOVERY_POINT = "recoverypoint";
	private static final String COPY = "copy";
	private static final String PROTECTIONPOINT = "protectionpoint";
	private static final String TIME = "?time=0";
	private static final String API_VSPHERE = "/api/vsphere";
		
	/* 
	 * the collection of resources i.e. appservers/{myapp}/disk is the superset for href:appservers/{myapp}/disk/{myid}
	 * appserver link is for the Application server for this disk
	 */
	public Link getAppserver() {
		return appserver;
	}

	public void setAppserver(Link appserver) {
		this.appserver = appserver;
	}

	public Link getIbmvolume() {
		return ibmvolume;
	}

	public void setIbmvolume(Link ibmvolume) {
		this.ibmvolume = ibmvolume;
	}

	public Link getStoragevolume() {
		return storagevolume;
	}

	public void setStoragevolume(Link storagevolume) {
		this.storagevolume = storagevolume;
	}

	public Link getVirtualdisk() {
		return virtualdisk;
	}

	public void setVirtualdisk(Link virtualdisk) {
		this.virtualdisk = virtualdisk;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}
	
	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}
	
	public Link getProtectionpoint() {
		return protectionpoint;
	}

	public void setProtectionpoint(Link protectionpoint) {
		this.protectionpoint = protectionpoint;
	}

	/**
	 * Reads the server id, disk uuid and session id from the disk itself, then hands the plain
	 * links to the three-argument overload.
	 */
	public void buildCatalogLinks(ApplicationServerDiskInfo disk, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
		// One builder is shared by both volume links; each call replaces its path before building,
		// so they do not disturb each other.
		UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
		String appServerId = disk.getProviderNodeId();
		String diskId = disk.getUuid();
		long sessionId = disk.getSessionId();
		String[] volumePks = null;
		if(disk.getProtectionInfo() != null)
			volumePks = disk.getProtectionInfo().getProtectedVolumePks();
		
		//disk href:appservers/{myapp}/disk/{myid}
		buildCatalogLinks(appServerId, diskId, requestParams);
		// build out all the physical volumes that back this virtual volume/disk
		if(volumePks != null) {
			Link ibmvolume = getIbmVolumeLink(ucb, volumePks, sessionId);
			Link storagevolume = getStorageVolumeLink(ucb, volumePks, sessionId);
			setIbmvolume(ibmvolume);
			setStoragevolume(storagevolume);				
		}
	}
	
	public void buildCatalogLinks(String appServerId, String diskId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
		// requestParams is the last segment of the self, up and appserver links only; the version,
		// latest and protection point links never carry it.
		Link self = controllerLink.slash(appServerId).slash(DISK).slash(diskId).slash(requestParams).withRel("self");
		Link up = controllerLink.slash(appServerId).slash(DISK).slash(requestParams).withRel("up");
		Link appserver = controllerLink.slash(appServerId).slash(requestParams).withRel("related");
		Link version = controllerLink.slash(appServerId)
				.slash(DISK)
				.slash(diskId)
				.slash(VERSION).withRel("related");
		protectionpoint = controllerLink.slash(appServerId)
		        .slash(DISK)
		        .slash(diskId)
		        .slash(PROTECTIONPOINT).withRel("related");
		// Example: server "s1" and disk "d1" give a path ending in /s1/disk/d1/version/latest.
		Link latest = controllerLink.slash(appServerId)
				.slash(DISK)
				.slash(diskId)
				.slash(VERSION).slash(LATEST).withRel("related");
		setSelf(self);
		setUp(up);
		setAppserver(appserver);
		setVersions(version);
		setLatestversion(latest);
	}
	
	// self link of the versions collection, with the given query params
	public void buildVersionsLinks(String appServerId, String diskId, Map<String,Object> params) {
		WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class)
				.slash(appServerId)
				.slash(DISK)
				.slash(diskId)
				.slash(VERSION);
		
		Link self = LinkUtility.createParamsLink(clb.toUriComponentsBuilder(),"self",params);
		setSelf(self);
	}
	
	// virtual disk links are built only when virtualDiskPk is set
	public void buildVersionLinks(String appServerId, String id, long sessionId, String nodeId, 
			String[] protectedVolumePks,String virtualDiskPk, String rpId) {
		// build the links about itself - self, copy, recoverypoint, volumes
		WebMvcLinkBuilder clb;
		// With no app server id, the version links hang directly off the controller base instead
		// of under a server.
		if(appServerId == null)
			clb = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
		else
			clb = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class).slash(appServerId);
		Link self = clb.slash("version").slash(id).withSelfRel();
		setSelf(self);
		copies = clb.slash("version").slash(id).slash("copy").slash(TIME).withRel("related");
		// rpId comes from the disk's protection info and is null when the disk has none.
		recoverypoint = clb.slash(RECOVERY_POINT).slash(rpId).withRel("related");
		// build out all the physical volumes that back this virtual volume/disk
		
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		ibmvolume = getIbmVolumeLink(ucb, protectedVolumePks,sessionId);
		storagevolume = getStorageVolumeLink(ucb, protectedVolumePks,sessionId);
		
		// virtualdisk and virtualdisk copies
		if(virtualDiskPk != null) {
			ucb.replacePath(API_VSPHERE);
			// Example: nodeId "v1", virtualDiskPk "7" and session 42 give a path
			// /api/vsphere/v1/version/vdisk.7.42?time=0, keeping the controller link's scheme and
			// host.
			String href = ucb.path("/{vsphereId}/version/vdisk.{vdiskId}.{sessionId}" + TIME).buildAndExpand(nodeId,virtualDiskPk,sessionId).toString();
			Link virtualdisk = Link.of(href, "related");
			this.virtualdisk = virtualdisk;
			
			// The path is reset first because path() appends to whatever the previous template
			// left.
			ucb.replacePath(API_VSPHERE);
			href = ucb.path("/{vsphereId}/version/vdisk.{vdiskId}.{sessionId}/copy" + TIME).buildAndExpand(nodeId,virtualDiskPk,sessionId).toString();
			copies = Link.of(href, "related");
		}
	}
	
	private Link getIbmVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId) {
		return getVolumeLink(ucb, protectedVolumePks, sessionId, "ibmvolume");
	}
	
	private Link getStorageVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId) {
		return getVolumeLink(ucb, protectedVolumePks, sessionId, "storagevolume");
	}
	
	/**
	 * Returns null when there are no keys. Otherwise it builds a JSON filter matching records
	 * whose pk is any given key and whose sessionId equals the session, then URL-encodes it.
	 * Example: keys a and b with session 42 give
	 * [{"property":"pk","op":"IN","value":["a","b"]},{"property":"sessionId","op":"=","value":42}].
	 */
	private Link getVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId, String volumeType) {
		if(protectedVolumePks == null)
			return null;
		String[] quotedPks = new String[protectedVolumePks.length];
		for(int i =0; i < protectedVolumePks.length;i++)
			quotedPks[i] = "\"" + protectedVolumePks[i] + "\"";
		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":["+StringUtils.arrayToCommaDelimitedString(quotedPks)+"]},{\"property\":\"sessionId\",\"op\":\"=\",\"value\":"+sessionId+"}]";
		try {
			// The JVM always supports UTF-8, so the catch is not reached in practice.
			filter = URLEncoder.encode(filter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// nothing need be done, ignore
		}
		// replacePath drops the controller path but keeps the scheme and host; volumeType then
		// ends the path, e.g. .../recovery/ibmvolume?filter=....
		String href = ucb.replacePath("/api/endeavour/catalog/recovery/").build().toString() + volumeType + "?filter="+filter+"&embed=(children(properties))&pageSize=16000";
		return Link.of(href, "related");
	}
}
