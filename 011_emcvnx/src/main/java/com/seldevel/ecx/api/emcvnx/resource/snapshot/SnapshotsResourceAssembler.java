/*
 * Builds the snapshot collection response for one storage system. The plain path converts each
 * non-null snapshot through SnapshotResourceAssembler.toResource, adds collection and page links,
 * and returns JSON text from a mapper set up in init. The catalog path converts each non-null
 * snapshot through toCatalogResource. It builds links that carry request parameters taken from the
 * query options and returns a SnapshotsResource object rather than a string. Both paths share the
 * per-item assembler and the controller used as the link base.
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXSnapshotController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotsResourceAssembler {

	@Autowired
	private EMCVNXUtils emcvnxUtils;

	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;

	@Autowired
	private AuthorizationLib authorizationLib;


	private ObjectMapper mapper;
	@PostConstruct
	private void init() {
		// Object mapper
		mapper = new ObjectMapper();
		// Makes this mapper write the collection's element list under the name "snapshots".
		mapper.addMixInAnnotations(CollectionResource.class, com.seldevel.ecx.api.emcvnx.resource.snapshot.SnapshotsResourceNameMixin.class);
		mapper.addMixInAnnotations(EMCVNXSnapshot.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	public String toResource(String emcvnxId, EMCVNXSnapshot[] snapshots, BaseQueryOptions queryOptions) {
		CollectionResource<SnapshotResource> resource = buildSnapshotsResource(snapshots, emcvnxId, queryOptions);
		return EMCVNXUtil.jsonToString(mapper, resource);
	}

	private CollectionResource<SnapshotResource> buildSnapshotsResource(EMCVNXSnapshot[] snapshots, String emcvnxId, BaseQueryOptions queryOptions) {

		List<SnapshotResource> resources = new ArrayList<SnapshotResource>();

		// A null array throws NullPointerException here. Null entries are dropped, so the resource
		// list can be shorter than the input array.
		for (EMCVNXSnapshot snapshot : snapshots) {
			if(snapshot != null) {
			resources.add(snapshotResourceAssembler.toResource(emcvnxId, snapshot));
			}
		}

		SnapshotsResourceLinks links = new SnapshotsResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId);

		// The total passed is the count after nulls are skipped. For example, an array of three
		// with one null reports 2. Page links are added before the collection is built, so they
		// are part of the links it receives.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXSnapshotController.class, resources.size(), queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXSnapshotController.class);
	}

	public SnapshotsResource toCatalogResource(String emcvnxId, EMCVNXSnapshot[] snapshots, BaseQueryOptions queryOptions) {
		List<SnapshotResource> resources = new ArrayList<SnapshotResource>();

		// As in buildSnapshotsResource, null entries are skipped. Each other one goes to
		// toCatalogResource, whose link building calls methods on it.
		for (EMCVNXSnapshot snapshot : snapshots) {
			if(snapshot != null) {
			// The same request-parameter string, derived from queryOptions, goes to each item and
			// to the collection links, so all catalog links share one suffix.
			resources.add(snapshotResourceAssembler.toCatalogResource(emcvnxId, snapshot,
					EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions)));
			}
		}
		SnapshotsResourceLinks links = new SnapshotsResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId,
				EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions));

		// Unlike buildSnapshotsResource, this path adds no page links with a total. The collection
		// gets only the catalog self, up and provider links.
		return toResource(resources, queryOptions, links);
	}

	/**
	 * Wraps an already built list and link set in a SnapshotsResource. The collection is built
	 * against EMCVNXSnapshotController with the given query options.
	 */
	public SnapshotsResource toResource(List<SnapshotResource> resources, BaseQueryOptions queryOptions, BaseResourceLinks links) {
		SnapshotsResource resource = new SnapshotsResource();
		resource.setSnapshots(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXSnapshotController.class));
		return resource;
	}

}
