/*
 * Builds the REST collection resource that lists the copy sites of a version. toResource fetches
 * the sites through applicationVersionCopy, builds links for the version id, and passes the sites
 * as an array to toSitesResource. toSitesResource converts each site with the single-site
 * assembler and wraps the list through ResourceUtility.buildCollectionResource, using
 * RecoveryPointController for the collection. The two toSitesResource overloads differ only in the
 * per-site conversion. Both assembler fields are autowired and must be injected before any method
 * is called.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.controller.RecoveryPointController;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopySitesResourceAssembler {

	@Autowired
	private VersionCopySiteResourceAssembler applicationCopyResourceAssembler;
	
	@Autowired
	ApplicationVersionCopy applicationVersionCopy;
	
	public VersionCopySitesResource toResource(String sessionId,String versionId, BaseQueryOptions queryOptions) {
		List<VersionCopySite> copieSites = applicationVersionCopy.getVersionCopySites(sessionId, null, versionId);
		VersionCopySitesResourceLinks links = new VersionCopySitesResourceLinks();
		links.buildLinks(versionId, queryOptions);
		// The list becomes an array so this path can reuse the shared toSitesResource overload.
		VersionCopySitesResource resource = toSitesResource(copieSites.toArray(new VersionCopySite[0]), links, queryOptions);
		return resource;
	}
	
	public VersionCopySitesResource toSitesResource(VersionCopySite[] sites,
			BaseResourceLinks links, BaseQueryOptions queryOptions){
		VersionCopySitesResource resource = new VersionCopySitesResource();		
		List<VersionCopySiteResource> resources = new ArrayList<>();
		// An empty array still yields a collection resource carrying the given links, with no
		// sites.
		for (VersionCopySite site : sites) {
			resources.add(applicationCopyResourceAssembler.toResource(site));
		}
		resource.setSites(ResourceUtility.buildCollectionResource(resources, links, queryOptions, RecoveryPointController.class));
		return resource;
	}
	
	public VersionCopySitesResource toSitesResource(VersionCopySite[] sites,
			BaseResourceLinks links, BaseQueryOptions queryOptions, Map<ApplicationAssociatedArgs, String> associateLinks,
			RestClient restClient, String sessionID){
		VersionCopySitesResource resource = new VersionCopySitesResource();		
		List<VersionCopySiteResource> resources = new ArrayList<>();
		for (VersionCopySite site : sites) {
			// The association links, REST client and session id are forwarded unchanged to each
			// per-site conversion.
			resources.add(applicationCopyResourceAssembler.toResource(site, associateLinks, restClient, sessionID));
		}
		resource.setSites(ResourceUtility.buildCollectionResource(resources, links, queryOptions, RecoveryPointController.class));
		return resource;
	}
}
