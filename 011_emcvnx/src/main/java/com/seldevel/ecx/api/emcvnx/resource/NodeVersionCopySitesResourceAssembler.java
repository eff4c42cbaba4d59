package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Wraps arrays of sites in a collection resource for the storage catalog controller.
 */
public class NodeVersionCopySitesResourceAssembler {

	/**
	 * Only set when Spring creates this assembler. With a plain new it stays null, and any
	 * non-empty array throws.
	 */
	@Autowired
	private NodeVersionCopySiteResourceAssembler versionCopyResourceAssembler;

	/**
	 * Translate a VersionCopySite array to a CollectionResource
	 */
	public NodeVersionCopySitesResource toResource(final VersionCopySite[] versionCopySite, final BaseResourceLinks link,
			final BaseQueryOptions queryOptions) {

		// build the resource object
		NodeVersionCopySitesResource resource = new NodeVersionCopySitesResource();
		List<NodeVersionCopySiteResource> siteResourceList = new ArrayList<NodeVersionCopySiteResource>();

		// process the incoming pojo arrays and build the resources
		if (versionCopySite != null) {
			// A null array gives an empty collection, not an error. Elements keep array order.
			for (VersionCopySite site : versionCopySite) {
				NodeVersionCopySiteResource siteResource = versionCopyResourceAssembler.toResource(site);
				siteResourceList.add(siteResource);
			}
		}

		// put the resources into the collection resource wrapper
		resource.setSites(ResourceUtility.buildCollectionResource(siteResourceList, link, queryOptions,
				EMCVNXCatalogController.class));

		// and build the resource links
		resource.setLinks(link);
		// The same link object serves both the collection build and the top-level links.
		return resource;
	}
	
	/**
	 * Translate a VersionCopySite array to a CollectionResource adding to each site the info about which info is missing in it - comparing with associatedArgLinkMap
	 */
	public NodeQueryResource toResource(final VersionCopySite[] versionCopySite, final NodeQueryResourceLinks link,
			final BaseQueryOptions queryOptions, Map<EMCVNXAssociatedArgs, String> associatedArgLinkMap, RestClient restClient, String sessionId) {

		// build the resource object
		NodeVersionCopySitesResource resource = new NodeVersionCopySitesResource();
		List<NodeVersionCopySiteResource> siteResourceList = new ArrayList<NodeVersionCopySiteResource>();

		// process the incoming pojo arrays and build the resources
		if (versionCopySite != null) {
			for (VersionCopySite site : versionCopySite) {
				// Remote name lookups run one after another: for example, 10 sites each missing 3
				// keys make 30 calls.
				NodeVersionCopySiteResource siteResource = versionCopyResourceAssembler.toResource(site, associatedArgLinkMap, restClient, sessionId);
				siteResourceList.add(siteResource);
			}
		}

		// put the resources into the collection resource wrapper
		resource.setSites(ResourceUtility.buildCollectionResource(siteResourceList, link, queryOptions,
				EMCVNXCatalogController.class));

		// and build the resource links
		resource.setLinks(link);
		// Declared as NodeQueryResource, but always a NodeVersionCopySitesResource.
		return resource;
	}

}
