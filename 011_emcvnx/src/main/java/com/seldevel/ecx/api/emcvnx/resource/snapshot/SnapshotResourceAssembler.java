/*
 * Turns one provider snapshot plus a storage-system id into a SnapshotResource. It has two link
 * styles: plain links, which first fill in site info, and catalog links, which carry request
 * parameters and skip site info. toResourceString also serializes the result with a private
 * mapper. init must therefore have run before that method is used, or the mapper is still null.
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotResourceAssembler extends EMCVNXBaseResourceAssembler {

	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private EMCVNXUtils emcvnxUtils;

	private ObjectMapper mapper;

	@PostConstruct
	private void init() {
		// Object mapper
		mapper = new ObjectMapper();
		// Registers the mixin on this mapper only, so toResourceString output follows its
		// annotations for snapshot fields without changing other mappers.
		mapper.addMixInAnnotations(EMCVNXSnapshot.class, DTOProviderBaseTypeIgnoreMixin.class);

	}

	/**
	 * Unlike toResource, this does not call setSiteInfo, so catalog resources carry no site name.
	 * Every link gets requestParams as an extra trailing path segment.
	 */
	public SnapshotResource toCatalogResource(String emcvnxId, EMCVNXSnapshot snapshot, String requestParams) {
		SnapshotResourceLinks links = new SnapshotResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId, snapshot, requestParams);
		return toResource(emcvnxId, snapshot, links);
	}

	private SnapshotResource toResource(String emcvnxId,EMCVNXSnapshot snapshot, SnapshotResourceLinks links) {
		SnapshotResource resource = new SnapshotResource();
		resource.setSnapshot(snapshot);
		resource.setLinks(links);
		resource.setEmcvnxId(emcvnxId);
		return resource;
	}

	public SnapshotResource toResource(String emcvnxId, EMCVNXSnapshot snapshot) {
		SnapshotResource resource = new SnapshotResource();
		resource.setEmcvnxId(emcvnxId);
		// Must run before buildLinks, because the links read the site name back from the resource.
		// Swapping the order would pass a null or stale site title.
		setSiteInfo(emcvnxId,resource,snapshot);
		resource.setSnapshot(snapshot);

		// add links
		SnapshotResourceLinks links = new SnapshotResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, snapshot, resource.getSiteName());
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Builds the same resource as toResource(String, EMCVNXSnapshot), then serializes it to a JSON
	 * string with the mapper prepared in init.
	 */
	public String toResourceString(String emcvnxId, EMCVNXSnapshot snapshot) {
		SnapshotResource resource = new SnapshotResource();
		resource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId,resource,snapshot);
		resource.setSnapshot(snapshot);

		// add links
		SnapshotResourceLinks links = new SnapshotResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, snapshot,resource.getSiteName());
		resource.setLinks(links);

		return EMCVNXUtil.jsonToString(mapper, resource);
	}

}
