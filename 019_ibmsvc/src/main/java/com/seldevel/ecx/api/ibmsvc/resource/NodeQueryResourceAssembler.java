/*
 * Builds the response for a catalog query from the request's query parameters. toResource first
 * parses every associated href into an IBMSVCAssociatedArgs through parseAssocLink, so a malformed
 * href throws even when the resource type needs no data. It then builds self and up links on the
 * catalog controller. Only for the "site" type does it ask the provider catalog for copy sites,
 * using the session id and node site map, and page the resulting site resources through
 * ResourceUtility.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCQueryParams;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProviderCatalog;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCAssociatedArgs;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Builds the response for a catalog query. Only the "site" resource type fetches data: the sites
 * holding copies of the associated volumes. Every other type gets a resource that carries links
 * only.
 */
public class NodeQueryResourceAssembler {

	/**
	 * Marker that every associated href must contain, or parseAssocLink throws.
	 */
	private static final String FIND_PATTERN = "/api/ibmsvc/";

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private IBMSVCProviderCatalog ibmsvcProviderCatalog;

	public NodeQueryResource toResource(IBMSVCQueryParams queryParams, BaseQueryOptions queryOptions, Map<String, String> nodeSiteMap) {
		List<String> assocLinks = queryParams.getAssociatedWith();
		// args is kept parallel to assocLinks by index, so a missing arg can be reported back as
		// the exact href the caller sent.
		IBMSVCAssociatedArgs[] args = new IBMSVCAssociatedArgs[assocLinks.size()];
		for (int ii = 0; ii < args.length; ii++) {
			args[ii] = parseAssocLink(assocLinks.get(ii));
		}
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(controllerLink.slash("query").withSelfRel());
		links.setUp(controllerLink.withRel("up"));
		// Non-site types return here, before any provider call, with links and no data.
		if (!"site".equalsIgnoreCase(queryParams.getResourceType())) {
			NodeQueryResource resource = new NodeQueryResource();
			resource.setLinks(links);
			return resource;
		}
		List<VersionCopySite> sites = ibmsvcProviderCatalog.getCopySitesAssociated(securityHelper.getSessionId(), args, nodeSiteMap);
		List<NodeVersionCopySiteResource> siteResources = new ArrayList<NodeVersionCopySiteResource>();
		for (VersionCopySite site : sites) {
			NodeVersionCopySiteResource siteResource = new NodeVersionCopySiteResource();
			siteResource.setId(site.getId());
			siteResource.setName(site.getName());
			// The score is the site's percentage of objects as the provider reports it.
			siteResource.setScore(site.getPercentObjs());
			// An asked link counts as missing when the site holds no copy of its object.
			List<String> missing = new ArrayList<String>();
			for (int ii = 0; ii < args.length; ii++) {
				// List.contains matches through equals on IBMSVCAssociatedArgs, so both id and
				// session id, as set by parseAssocLink, decide whether a site holds the object; a
				// null list marks every link missing.
				if (site.getAssociateArgsInSite() == null || !site.getAssociateArgsInSite().contains(args[ii])) {
					missing.add(assocLinks.get(ii));
				}
			}
			siteResource.setMissingResources(missing);
			siteResources.add(siteResource);
		}
		NodeVersionCopySitesResource resource = new NodeVersionCopySitesResource();
		// The same links serve the paged collection and the outer resource.
		resource.setSites(ResourceUtility.buildCollectionResource(siteResources, links, queryOptions, IBMSVCCatalogController.class));
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Turns an associated href into an object id and, for a version link
	 * (".../version/volume.<id>.<session>"), its job session id. Any href without "/api/ibmsvc/"
	 * is rejected.
	 */
	private IBMSVCAssociatedArgs parseAssocLink(String link) {
		if (link.indexOf(FIND_PATTERN) == -1) {
			throw new XSBException("Wrong href link");
		}
		IBMSVCAssociatedArgs arg = new IBMSVCAssociatedArgs();
		// The query string is cut off first so that a "?time=0" suffix never ends up in the id.
		int query = link.indexOf('?');
		String path = query == -1 ? link : link.substring(0, query);
		String last = path.substring(path.lastIndexOf('/') + 1);
		// For ".../version/volume.12.34?time=0" the last segment is "volume.12.34", which gives id
		// "12" and session "34", and "volume.1.2.34" gives id "1.2". A segment with fewer than two
		// dots, such as ".../volume/5", keeps the whole segment ("5") as the id.
		if (path.contains("/version/") && last.indexOf('.') != last.lastIndexOf('.')) {
			arg.setId(last.substring(last.indexOf('.') + 1, last.lastIndexOf('.')));
			arg.setSessionId(last.substring(last.lastIndexOf('.') + 1));
		} else {
			arg.setId(last);
		}
		return arg;
	}
}
