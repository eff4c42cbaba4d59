/*
 * Builds version copy site REST resources from sites, copying the id as a string along with the
 * name, description and percent score, then adding self links built from that id. The second
 * overload also reports each associated resource the site lacks as a missing resource. It looks up
 * each missing resource's display name by fetching the resource URL through the caller's REST
 * client and session, and it falls back to an empty name when that lookup fails.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionCopySiteResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(VersionCopySiteResourceAssembler.class);
	/**
	 * Fills only the basic fields and links and leaves additional info unset, so callers that need
	 * missing resources must use the other overload.
	 */
	public VersionCopySiteResource toResource(VersionCopySite site) {
		VersionCopySiteResource resource = new VersionCopySiteResource();
		resource.setDescription(site.getDescription());
		resource.setId(String.valueOf(site.getId()));
		resource.setName(site.getName());
		resource.setScore(site.getPercentObjs());

		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks();
		links.buildLinks(resource.getId());
		resource.setLinks(links);
		return resource;
	}

	public VersionCopySiteResource toResource(VersionCopySite versionCopySite,
			Map<ApplicationAssociatedArgs, String> associateLinks, RestClient restClient,
			String sessionID) {
		VersionCopySiteResource resource = new VersionCopySiteResource();
		resource.setDescription(versionCopySite.getDescription());
		resource.setId(String.valueOf(versionCopySite.getId()));
		resource.setName(versionCopySite.getName());
		resource.setScore(versionCopySite.getPercentObjs());

		List<VersionCopySiteResource.MissingResource> missingResources = new ArrayList<>();

		VersionCopySiteResource.AdditionalInfo additionalInfo = new VersionCopySiteResource.AdditionalInfo();

		// Any associate arg that the site already contains is skipped, so only the links it lacks
		// become missing resources. An empty map still yields additional info, holding an empty
		// list.
		for (ApplicationAssociatedArgs associatedArg : associateLinks.keySet()) {
			if (versionCopySite.getAssociateArgsInSite().contains(associatedArg))
				continue;
			VersionCopySiteResource.MissingResource missingResource = new VersionCopySiteResource.MissingResource();
			missingResource.setResourceType(associatedArg.getType().toString());
			missingResource.setUrl(associateLinks.get(associatedArg));
			// Makes one remote call per missing resource. The empty fallback means a failed or
			// nameless lookup leaves the name as an empty string.
			missingResource.setName(
					findResourceName(missingResource.getUrl(), "", restClient, sessionID));
			missingResources.add(missingResource);
		}

		additionalInfo.setMissingResources(missingResources);
		resource.setAdditionalInfo(additionalInfo);
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks();
		links.buildLinks(resource.getId());
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Fetches the JSON behind the URL after HttpUtil switches https to http, and returns its name
	 * field. It returns the fallback when that field is absent, null or empty, or when the call
	 * throws; exceptions are logged and not rethrown.
	 */
	private static String findResourceName(final String selfUrl, final String _name, final RestClient restClient, final String sessionID){
		try{
		JsonNode node = restClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class, sessionID);
		// Jackson's path() yields a missing node instead of null, so textValue() returns null for
		// an absent or non-text name rather than throwing.
		String name  = node.path("name").textValue();
		 if(name == null || name.isEmpty())
			 return _name;
		 else 
			 return name;
		}catch(Exception e){
			logger.error("Problem in finding name, url: " + selfUrl, e);
		}
		return _name;
	}
}
