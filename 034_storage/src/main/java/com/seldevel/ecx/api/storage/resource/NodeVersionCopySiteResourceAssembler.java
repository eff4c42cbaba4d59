/*
 * Turns catalog VersionCopySite objects into NodeVersionCopySiteResource objects by copying
 * description, id, name and score, then attaching site links built from the id. The second
 * toResource also checks the site's associated arguments against a map from expected arguments to
 * their URLs. Each argument the site lacks is recorded as a missing resource, and its display name
 * is fetched over REST with the caller's client and session.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeVersionCopySiteResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(NodeVersionCopySiteResourceAssembler.class);
		
	/**
	 * @param versionCopySite VersionCopySite object
	 * 
	 * @return NodeVersionCopySiteResource
	 */
	public NodeVersionCopySiteResource toResource(VersionCopySite versionCopySite) {
		NodeVersionCopySiteResource resource = new NodeVersionCopySiteResource();

		resource.setDescription(versionCopySite.getDescription());
		// The numeric id becomes a string here, and buildLinks below uses that same string as the
		// site id in every link URL.
		resource.setId(String.valueOf(versionCopySite.getId()));
		resource.setName(versionCopySite.getName());
		resource.setScore(versionCopySite.getPercentObjs());

		// set links on the result
		NodeVersionCopySiteResourceLinks links = new NodeVersionCopySiteResourceLinks();
		links.buildLinks(resource.getId());
		resource.setLinks(links);

		return resource;
	}

	/**
	 * @param versionCopySite VersionCopySite object
	 * 
	 * @return NodeVersionCopySiteResource with side info about missing resources (i.e what it has in associatedArgLinkMap but it is NOT present in associateArgsInSite)
	 */
	public NodeVersionCopySiteResource toResource(VersionCopySite versionCopySite, Map<StorageAssociatedArgs, String> associatedArgLinkMap, RestClient restClient, String sessionId) {
		NodeVersionCopySiteResource resource = new NodeVersionCopySiteResource();

		resource.setDescription(versionCopySite.getDescription());
		resource.setId(String.valueOf(versionCopySite.getId()));
		resource.setName(versionCopySite.getName());
		resource.setScore(versionCopySite.getPercentObjs());

		List<NodeVersionCopySiteResource.MissingResource> missingResources = new ArrayList<>();
		NodeVersionCopySiteResource.AdditionalInfo additionalInfo = new NodeVersionCopySiteResource.AdditionalInfo();
		
		// Only map keys the site lacks are reported. For a map {A→urlA, B→urlB} and a site that
		// holds only A, one missing resource for B results. Order follows the map's key iteration,
		// and each missing entry costs one remote call.
		for(StorageAssociatedArgs associateArg : associatedArgLinkMap.keySet()) {
			 if(!versionCopySite.getAssociateArgsInSite().contains(associateArg)) {
				 	NodeVersionCopySiteResource.MissingResource missingResource = new NodeVersionCopySiteResource.MissingResource();
				 	missingResource.setResourceType(associateArg.getType().toString());
				 	missingResource.setUrl(associatedArgLinkMap.get(associateArg));
				 	// With "" as the fallback, a failed or nameless lookup leaves the name empty
				 	// rather than null.
				 	missingResource.setName(findResourceName(missingResource.getUrl(), "", restClient, sessionId));
				 	missingResources.add(missingResource);
			 }
		}

		additionalInfo.setMissingResources(missingResources);
		resource.setAdditionalInfo(additionalInfo);
		
		// set links on the result
		NodeVersionCopySiteResourceLinks links = new NodeVersionCopySiteResourceLinks();
		links.buildLinks(resource.getId());
		resource.setLinks(links);

		return resource;
	}
	
	/**
	 * Returns the remote resource's name field, or _name. path() yields a missing node whose
	 * textValue is null, so an absent or non-text name also falls back. Any exception is logged
	 * and swallowed, so one bad URL cannot stop the whole resource from being built.
	 */
	private static String findResourceName(String selfUrl, String _name, RestClient restClient, String sessionID) {
		try {
			JsonNode node = restClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class, sessionID);
			String name = node.path("name").textValue();
			if (name == null || name.isEmpty()) {
				return _name;
			}
			return name;
		} catch (Exception ex) {
			logger.error("Problem in finding name, url: " + selfUrl, ex);
			return _name;
		}
	}

}
