/*
 * Carries the related links for volume resources on top of the base self and up links. Each build
 * method fills a different subset of fields for the plain, catalog, version-list and
 * single-version views, and fields a method does not set stay null. Links are rooted at
 * ApplicationController's mapping, and some are moved to other API roots by rewriting the path
 * through a UriComponentsBuilder.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationVolumeInfoResourceLinks extends BaseResourceLinks {
	
	private Link storagevolume;
	private Link virtualdisk;
	private Link versions;
	private Link copies;
	private Link recoverypoint;
	private Link disks;
	
	public Link getStoragevolume() {
		return storagevolume;
	}

	public void setStoragevolume(Link link) {
		this.storagevolume = link;
	}

	public Link getVirtualdisk() {
		return virtualdisk;
	}

	public void setVirtualdisk(Link link) {
		this.virtualdisk = link;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link link) {
		this.versions = link;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link link) {
		this.copies = link;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link link) {
		this.recoverypoint = link;
	}

	public Link getDisks() {
		return disks;
	}

	public void setDisks(Link disks) {
		this.disks = disks;
	}

	/**
	 * self is volume/<id>/<fromParam> and up is volume/<fromParam>. The disks link targets
	 * disk/<fromParam> with a filter query of pk IN the comma-joined disk ids, so ids ["d1","d2"]
	 * give the value "d1,d2", and the URI is encoded after building.
	 */
	public void buildLinks(String id, List<String> diskIds, String fromParam) {
		WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		Link self = clb.slash("volume").
				slash(id).
				slash(fromParam).
				withSelfRel();
		Link up = clb.slash("volume").
				slash(fromParam).
				withRel("up");
		this.setSelf(self);
		this.setUp(up);
		FilterWithOp[] ops = new FilterWithOp[1];
		FilterWithOp op = new FilterWithOp();
		op.setProperty("pk");
		op.setValue(StringUtils.collectionToCommaDelimitedString(diskIds));
		op.setOp("IN");
		ops[0] = op;
		Link disks = Link.of(clb.slash("disk").
				slash(fromParam).toUriComponentsBuilder().
				queryParam("filter", FilterWithOp.toString(ops)).build().encode().toUriString(), "related");
		this.setDisks(disks);
	}
	
	/**
	 * The self and copies links carry "?from=recovery" as a slash segment. A virtualdisk link is
	 * added only for a non-null virtualDiskPk, with nodeId and that pk expanded into the
	 * hypervisor template.
	 */
	public void buildCatalogLinks(String id, String nodeId, String[] protectedVolumePks, String virtualDiskPk) {
		WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		Link self = clb.slash("volume").
				slash(id).
				slash("?from=recovery").
				withSelfRel();
		this.setSelf(self);
		// Taken from the controller base so replacePath can later swap the whole path for the
		// hypervisor root.
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		this.versions = clb.slash("volume").
				slash(id).
				slash("version").
				withRel("related");
		this.copies = clb.slash("volume").
				slash(id).
				slash("copy").
				slash("?from=recovery").
				withRel("related");
		if (virtualDiskPk != null) {
			ucb.replacePath("/api/hypervisor");
			String href = ucb.path("/{hypervisorId}/vdisk/{vdiskId}?from=recovery").buildAndExpand(nodeId, virtualDiskPk).toString();
			this.virtualdisk = Link.of(href, "related");
		}
	}
	
	/**
	 * Only the self link is set; LinkUtility adds the given params to the version-list path.
	 */
	public void buildVersionsLinks(String diskId, Map<String, Object> params) {
		WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationController.class).
				slash("volume").
				slash(diskId).
				slash("version");
		Link self = LinkUtility.createParamsLink(clb.toUriComponentsBuilder(), "self", params);
		this.setSelf(self);
	}

	/**
	 * The self, copies and recoverypoint links are always built, and the storagevolume link is
	 * null when there are no protected volume pks. With a non-null virtualDiskPk, the copies link
	 * is overwritten to point at the hypervisor copy URL for that vdisk and session.
	 */
	public void buildVersionLinks(String id, long sessionId, String nodeId, String[] protectedVolumePks, String virtualDiskPk, String rpId) {
		WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		Link self = clb.slash("version").
				slash(id).
				withSelfRel();
		this.setSelf(self);
		this.copies = clb.slash("version").
				slash(id).
				slash("copy").
				slash("?from=recovery").
				withRel("related");
		this.recoverypoint = clb.slash("recoverypoint").
				slash(rpId).
				withRel("related");
		// The same builder is passed to getStorageVolumeLink, which rewrites its path to the
		// catalog root, so the hypervisor branch must replace the path again before appending.
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		this.storagevolume = getStorageVolumeLink(ucb, protectedVolumePks, sessionId);
		if (virtualDiskPk != null) {
			ucb.replacePath("/api/hypervisor");
			String href = ucb.path("/{hypervisorId}/version/vdisk.{vdiskId}.{sessionId}?from=recovery").buildAndExpand(nodeId, virtualDiskPk, sessionId).toString();
			this.virtualdisk = Link.of(href, "related");
			// path() appends to the current path, so without this reset the copy URL would be
			// added after the previous vdisk path.
			ucb.replacePath("/api/hypervisor");
			href = ucb.path("/{hypervisorId}/version/vdisk.{vdiskId}.{sessionId}/copy?from=recovery").buildAndExpand(nodeId, virtualDiskPk, sessionId).toString();
			this.copies = Link.of(href, "related");
		}
	}

	private Link getStorageVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId) {
		return getVolumeLink(ucb, protectedVolumePks, sessionId, "storagevolume");
	}
	
	/**
	 * Returns null when there are no pks. Otherwise it builds a JSON filter by hand: pks ["a","b"]
	 * with session 7 give
	 * [{"property":"pk","op":"IN","value":["a","b"]},{"property":"sessionId","op":"=","value":7}],
	 * which is URL-encoded and appended after the catalog recovery path and volumeType, with fixed
	 * embed and pageSize=16000 parameters.
	 */
	private Link getVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId, String volumeType) {
		if (protectedVolumePks == null) {
			return null;
		} else {
			String[] quotedPks = new String[protectedVolumePks.length];
			for (int i=0; i<protectedVolumePks.length; i++) {
				quotedPks[i] = '"'+protectedVolumePks[i]+'"';
			}
			String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":[" +
					StringUtils.arrayToCommaDelimitedString(quotedPks) +
					"]},{\"property\":\"sessionId\",\"op\":\"=\",\"value\":" +
					sessionId +
					"}]";
			// The Java platform requires UTF-8 support, so this exception is not raised for this
			// charset name.
			try {
				filter = URLEncoder.encode(filter, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			// replacePath changes the caller's builder as well as producing this href.
			String href = ucb.replacePath("/api/endeavour/catalog/recovery/").
					build().toString() +
					volumeType +
					"?filter=" + filter + "&embed=(children(properties))&pageSize=16000";
			return Link.of(href, "related");
		}
	}
	
}
