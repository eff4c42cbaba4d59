/*
 * Builds the JSON for a version's list of copies. The client overload reads the copies from the
 * catalog. The list overload turns each copy into a VersionCopyResource through the injected
 * single-copy assembler, adds collection links and wraps everything in a CollectionResource. That
 * collection becomes a JSON tree through a mapper whose mix-in renames the elements. init must run
 * before any toResource call, since only init sets the mapper.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopysResourceAssembler {
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	
	/**
	 * Built in init rather than injected, and null until init has run.
	 */
	private ObjectMapper mapper;
	
	@PostConstruct
	private void init(){
		 mapper = new ObjectMapper();
		 // The mix-in applies only to this mapper, so the list's elements are written under
		 // "copies" in this assembler's output.
		 mapper.addMixIn(CollectionResource.class, VersionCopysResourceNameMixIn.class);
	}
	
	 /**
	  * A null list gives an empty collection. Each copy gets the same emcvnxId, versionId and
	  * query options.
	  */
	 /**
	  * The copies of the version, read from the catalog through the client's catalog provider;
	  * providerNodeIds, when given, limits them to those nodes.
	  */
	 public JsonNode toResource(EMCVNXClient client, String emcvnxId, String versionId,
			BaseQueryOptions queryOptions, List<String> providerNodeIds) {
		return toResource(client.getEmcvnxProviderCatalog().getVersionCopies(client, versionId, providerNodeIds),
				emcvnxId, versionId, queryOptions);
	 }

	 public JsonNode toResource(List<VersionCopy> versioncopies,
			String emcvnxId, String versionId, BaseQueryOptions queryOptions) {
		List<VersionCopyResource> versionCopyResources = new ArrayList<>();
		if(versioncopies!=null){
			for(VersionCopy versioncopy:versioncopies){
				// Every element gets the same emcvnxId, versionId and time parameter as the
				// collection.
				versionCopyResources.add(versionCopyResourceAssembler.toResource(versioncopy, emcvnxId, versionId, queryOptions));
			}
		}
		VersionCopysResourceLinks links = new VersionCopysResourceLinks();
		links.buildLinks(emcvnxId,versionId,EMCVNXProviderHelper
				.getCatalogRelatedRequestParams(queryOptions));
		final CollectionResource<VersionCopyResource> genericCollectionResource = ResourceUtility
				.buildCollectionResource(versionCopyResources, links,
						queryOptions, EMCVNXCatalogController.class);
		// valueToTree serializes through the mix-in, so the returned tree holds "copies" in place
		// of "elements".
		return mapper.valueToTree(genericCollectionResource);
	}
}
