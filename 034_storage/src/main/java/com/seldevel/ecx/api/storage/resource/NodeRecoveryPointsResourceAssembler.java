/*
 * Builds the response listing one object's recovery points on a storage. Link builders for the
 * storage and the object are derived from StorageCatalogController's base path. Each
 * StorageRecoveryPoint becomes a detail resource through the injected detail assembler. The list
 * is then wrapped with its links and the query options. The sort wrapper is set on
 * NodeRecoveryPointDetailResource as class-level state, so it reflects whichever call ran last.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * NodeRecoveryPointsResourceAssembler.java.
 */
public class NodeRecoveryPointsResourceAssembler {

	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;

	/**
	 * toResource method.
	 * @param storageId storageId
	 * @param objectType objectType
	 * @param objectId objectId
	 * @param recoveryPointArray recoveryPointArray
	 * @param baseQueryOptions baseQueryOptions
	 * @return NodeRecoveryPointsResource
	 */
	public NodeRecoveryPointsResource toResource(String storageId,
			String objectType, String objectId,
			StorageRecoveryPoint[] recoveryPointArray,
			BaseQueryOptions baseQueryOptions) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		WebMvcLinkBuilder storageIdLink = controllerLink.slash(storageId);
		// Object path is <controller>/<storageId>/<objectType>/<objectId>; the storage builder is
		// kept separately because the links object also needs the shorter path.
		WebMvcLinkBuilder objectIdLink = storageIdLink.slash(objectType).slash(objectId);

		// The same query-string fragment is appended to every detail and collection link, so
		// paging and filter options carry through navigation.
		String requestParams = StorageHelper
				.getCatalogRelatedRequestParams(baseQueryOptions);
		List<NodeRecoveryPointDetailResource> recoveryPoints = new ArrayList<>();
		// A null array yields an empty collection rather than an error.
		if (recoveryPointArray != null) {
			for (StorageRecoveryPoint rpInfo : recoveryPointArray) {
				recoveryPoints
						.add(nodeRecoveryPointDetailResourceAssembler.toResource(
								storageIdLink, objectIdLink, rpInfo, requestParams));
			}
		}

		// baseQueryOptions must not be null, since its sorters are read next and it is passed to
		// the collection builder.
		NodeRecoveryPointsResourceLinks links = new NodeRecoveryPointsResourceLinks();
		links.buildLinks(storageIdLink, objectIdLink, requestParams);

		// set sort wrapper of NodeRecoveryPointDetailResource
		NodeRecoveryPointDetailResource.setSortWrapper(baseQueryOptions
				.getSorters());

		// Collection building runs after the sort wrapper is set, so the detail resources are
		// ordered by the sorters from this request.
		NodeRecoveryPointsResource nodeRecoveryPoints = new NodeRecoveryPointsResource();
		nodeRecoveryPoints.setRecoverypoints(ResourceUtility
				.buildCollectionResource(
						recoveryPoints,
						links,
						baseQueryOptions,
						com.seldevel.ecx.api.storage.controller.StorageCatalogController.class));

		return nodeRecoveryPoints;
	}

}
