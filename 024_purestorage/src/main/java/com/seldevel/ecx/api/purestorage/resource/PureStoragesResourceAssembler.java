/*
 * Builds the JSON collection for the array list endpoint. It reads a site filter from the query
 * options, lists the matching arrays through the registrar and wraps each one with
 * PureStorageResourceAssembler. It then hands the resources, the collection links and the query
 * options to ResourceUtility together with PureStoragesResourceNameMixin.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.seldevel.ecx.api.purestorage.domain.PureStorageRegistar;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PureStoragesResourceAssembler {

	@Autowired
	private PureStorageRegistar pureStorageRegistar;

	@Autowired
	private PureStorageResourceAssembler pureStorageResourceAssembler;

	public JsonNode toResource(BaseQueryOptions queryOptions) {

		String siteId = PureStorageProviderHelper.getSiteIdFromQueryOptions(queryOptions.getFilters());

		List<PureStorage> pures = pureStorageRegistar.listAll(siteId);
		List<PureStorageResource> resources = new ArrayList<PureStorageResource>();

		for (PureStorage pure : pures) {
			resources.add(pureStorageResourceAssembler.toResource(pure));
		}

		PureStoragesResourceLinks links = new PureStoragesResourceLinks();
		links.buildLinks();

		// Prefixes each sort property with pure. so it addresses the field inside
		// PureStorageResource's pure member; for example, name becomes pure.name. This runs after
		// listing, so it affects only the collection build.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("pure." + sortItem.getProperty());
			}
		}

		JsonNode resource = ResourceUtility.buildCollectionResource(resources, links, null, queryOptions,
				PureStorageController.class, PureStoragesResourceNameMixin.class);

		return resource;

	}

}
