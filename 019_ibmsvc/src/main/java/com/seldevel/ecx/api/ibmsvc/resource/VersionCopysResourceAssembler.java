/*
 * Lists the copies of one version from the catalog as a JSON tree. Each copy is built by
 * VersionCopyResourceAssembler with the same server, version and query options, so element links
 * match the single-copy view. The collection itself gets self at version/copy and up at the
 * version, both carrying the catalog parameters.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VersionCopysResourceAssembler {

	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	/**
	 * The copies of the version, read from the catalog through the client's catalog provider;
	 * providerNodeIds, when given, limits them to those nodes. Returned as JSON with the element
	 * list named "copies".
	 */
	public JsonNode toResource(IBMSVCClient client, String ibmSvcId, String versionId, BaseQueryOptions queryOptions,
			List<String> providerNodeIds) {
		List<VersionCopyResource> resources = new ArrayList<VersionCopyResource>();
		// providerNodeIds is passed through unchanged, and elements keep the order the provider
		// returns.
		for (VersionCopy versionCopy : client.getIbmsvcProviderCatalog().getVersionCopies(client, versionId, providerNodeIds)) {
			resources.add(versionCopyResourceAssembler.toResource(versionCopy, ibmSvcId, versionId, queryOptions));
		}
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		ControllerLinkBuilder version = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(ibmSvcId)
				.slash("version").slash(versionId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(version.slash("copy").slash(requestParams).withSelfRel());
		// Up leaves out "copy" and points at the version itself, e.g. 5/version/7/params.
		links.setUp(version.slash(requestParams).withRel("up"));
		// The name mix-in goes to the utility instead of a local mapper, and the result comes back
		// as a JsonNode.
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCCatalogController.class,
				VersionCopysResourceNameMixIn.class);
	}
}
