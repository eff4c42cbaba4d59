/*
 * Builds a VersionCopySiteResource from a VersionCopySite, mapping the site's percentObjs to the
 * score and its numeric id to a string. When a map of associated arguments to URLs is supplied,
 * every argument the site does not contain becomes a MissingResource. Each one carries its type,
 * its URL and a name fetched from the catalog. findResourceName does that fetch over plain http
 * and reads the JSON "name" field. Any failure there is logged and yields null, so a single
 * unreachable URL does not stop the resource from being built.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.applicationserver.domain.ApplicationCatalogRestClient;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource.AdditionalInfo;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource.MissingResource;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopySiteResourceAssembler {
	
	/**
	 * Used only by findResourceName to fetch the remote JSON for each missing resource.
	 */
	@Autowired
	ApplicationCatalogRestClient applicationCatalogRestClient;
	
	private static final Logger logger = LoggerFactory.getLogger(VersionCopySiteResourceAssembler.class);
	
	public VersionCopySiteResourceAssembler() {
	}
	
	public VersionCopySiteResource toResource(VersionCopySite site, Map<ApplicationAssociatedArgs, String> associateLinks) {

		VersionCopySiteResource resource = new VersionCopySiteResource();
		
		resource.setDescription(site.getDescription());
		// The string form is reused below as the id for building the site links.
		resource.setId(String.valueOf(site.getId()));
		resource.setName(site.getName());
		resource.setScore(site.getPercentObjs());

		// A null map leaves additionalInfo unset, while an empty map yields additionalInfo with an
		// empty missing list.
		if (associateLinks != null) {
			
			List<MissingResource> missingResources = new ArrayList<MissingResource>();
			AdditionalInfo additionalInfo = new AdditionalInfo();
			
			for (ApplicationAssociatedArgs associatedArg : associateLinks.keySet()) {
				// Membership depends on ApplicationAssociatedArgs equality. If the map has two
				// args and the site contains one, exactly one MissingResource is added.
				if (!site.getAssociateArgsInSite().contains(associatedArg)) {
					MissingResource missingResource = new MissingResource();
					missingResource.setResourceType(associatedArg.getType().toString());
					missingResource.setUrl(associateLinks.get(associatedArg));
					//Get resource name from catalog if available
					missingResource.setName(findResourceName(missingResource.getUrl()));
					missingResources.add(missingResource);
				}
			}
			
			additionalInfo.setMissingResources(missingResources);
			resource.setAdditionalInfo(additionalInfo);
		}
		
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks();
		links.buildLinks(resource.getId());
		resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * find the resource name by visiting url to receive resourceInfo object.
	 * @param selfUrl
	 * @return the name, or null if it is not available.
	 */
	private String findResourceName(String selfUrl) {
		//receive resource object, then create a node to receive json property;
		try {
			// The URL's https scheme is replaced with http before the call.
			JsonNode node = applicationCatalogRestClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class);
			// path() returns a missing node rather than null when "name" is absent, and
			// textValue() is then null. Both cases, along with an empty name, return null.
			String name = node.path("name").textValue();
			if (name == null || name.isEmpty()) {
				return null;
			}
			return name;
		} catch (Exception e) {
			// Any exception is caught and logged at info level, and the method falls through to
			// return null.
			logger.info("Failed to get the missing resource name. url: " + selfUrl, e);
		}
		return null;
	}
}
