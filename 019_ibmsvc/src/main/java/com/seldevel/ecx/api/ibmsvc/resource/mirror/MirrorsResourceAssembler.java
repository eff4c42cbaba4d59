/*
 * Produces the JSON string for the list of mirrors on one system. toResource fetches every mirror
 * from the provider. buildMirrorsResource converts each non-null entry with
 * MirrorResourceAssembler and wraps the results in a CollectionResource that carries collection
 * and page links. The result is serialized with a private ObjectMapper that init sets up once
 * after injection, so the mapper exists before toResource runs.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class MirrorsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private MirrorResourceAssembler mirrorResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;
	private ObjectMapper mapper;

	/**
	 * The mix-ins rename the collection's elements to "mirrors" and apply
	 * DTOProviderBaseTypeIgnoreMixin to each serialized IBMSVCMirror.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixInAnnotations(CollectionResource.class, MirrorsResourceNameMixin.class);
		mapper.addMixInAnnotations(IBMSVCMirror.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	public String toResource(IBMSVCClient client, String ibmSvcId, BaseQueryOptions queryOptions) {
		IBMSVCMirror[] mirrors = null;
		mirrors = ibmsvcUtils.getCliIbmsvcProvider().getMirrors(client);
		CollectionResource<MirrorResource> mirrorsResource = buildMirrorsResource(client, mirrors, ibmSvcId,
				queryOptions);
		return IBMSVCUtil.jsonToString(mapper, mirrorsResource);
	}

	@SuppressWarnings("unchecked")
	private CollectionResource<MirrorResource> buildMirrorsResource(IBMSVCClient client, IBMSVCMirror[] mirrors,
			String ibmSvcId, BaseQueryOptions queryOptions) {
		List<MirrorResource> resources = new ArrayList<MirrorResource>();
		for (IBMSVCMirror mirror : mirrors) {
			// Null entries are skipped, so the list can be shorter than the array: three mirrors
			// with one null give two resources.
			if (mirror != null) {
				resources.add(mirrorResourceAssembler.toResource(client, mirror, ibmSvcId));
			}
		}

		MirrorsResourceLinks links = new MirrorsResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		// The total used for paging is the number of resources actually built, counted after null
		// entries were dropped.
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		// ResourceUtility applies the query options and builds the final collection with
		// IBMSVCController as the link base.
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCController.class);
	}
}
