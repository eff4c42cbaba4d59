/*
 * Turns an array of application server volume records into a single collection resource. Each
 * record is converted by the injected single-volume assembler, and the resulting list is wrapped
 * with links and query options into an ApplicationVolumesResource. Both public entry points
 * replace null query options with empty ones, then funnel into the session-aware builder, where a
 * null session id selects the session-less conversion. A null server id switches the links from
 * per-server catalog links to volume search links.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerSearchResourceLinks;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationVolumesResourceAssembler {

	@Autowired
	private ApplicationVolumeResourceAssembler applicationVolumeResourceAssembler;

	/**
	 * This method is called when creating ApplicationVolumes resource from
	 * Application Server ID
	 * 
	 * @param appServerId
	 * @param volumes
	 * @param queryOptions
	 * @param requestParams
	 * @return
	 */
	public ApplicationVolumesResource toResource(String appServerId,
			ApplicationServerVolumeInfo[] volumes, BaseQueryOptions queryOptions,
			String requestParams) {
		// Missing options become an empty options map, so buildCollectionResource is never handed
		// null.
		if (queryOptions == null) {
			queryOptions = new BaseQueryOptions(new HashMap<>());
		}
		
		return buildVolumesResource(appServerId, volumes, queryOptions,
				requestParams);
	}

	/**
	 * This method is called when creating ApplicationVolumes resource from
	 * session ID and Application Server ID
	 * 
	 * @param sessionId
	 * @param appServerId
	 * @param volumes
	 * @param queryOptions
	 * @param requestParams
	 * @return
	 */
	public ApplicationVolumesResource toResource(String sessionId, String appServerId,
			ApplicationServerVolumeInfo[] volumes, BaseQueryOptions queryOptions,
			String requestParams) {
		if (queryOptions == null) {
			queryOptions = new BaseQueryOptions(new HashMap<>());
		}
		
		return buildVolumesResource(sessionId, appServerId, volumes, queryOptions,
				requestParams);
	}

	private ApplicationVolumesResource buildVolumesResource(String appServerId,
			ApplicationServerVolumeInfo[] volumes,
			BaseQueryOptions queryOptions, String requestParams) {
		// A null session id here selects the session-less toCatalogResource overload in the
		// builder below.
		return buildVolumesResource(null, appServerId, volumes, queryOptions,
				requestParams);
	}
	
	private ApplicationVolumesResource buildVolumesResource(String sessionId, String appServerId,
			ApplicationServerVolumeInfo[] volumes,
			BaseQueryOptions queryOptions, String requestParams) {
		List<ApplicationVolumeResource> resources = new ArrayList<ApplicationVolumeResource>();

		// A null volume array yields an empty collection that still carries links, rather than an
		// error.
		if (volumes != null) {
			// The session id picks one toCatalogResource overload for all volumes, and the list
			// keeps the input array's order.
			if (sessionId == null) {
				for (ApplicationServerVolumeInfo volume : volumes) {
					resources.add(applicationVolumeResourceAssembler
							.toCatalogResource(appServerId, volume, requestParams));
				}
			} else {
				for (ApplicationServerVolumeInfo volume : volumes) {
					resources.add(applicationVolumeResourceAssembler
							.toCatalogResource(sessionId, appServerId, volume, requestParams));
				}
			}
		}

		BaseResourceLinks links = null;
		// Without a server id the request is treated as a volume search, so links come only from
		// the request parameters and the "volume" type.
		if (appServerId == null) {
			ApplicationServerSearchResourceLinks searchLinks = new ApplicationServerSearchResourceLinks();
			searchLinks.buildLinks(requestParams, "volume");
			links = searchLinks;
		} else {
			ApplicationVolumesResourceLinks volumesLinks = new ApplicationVolumesResourceLinks();
			volumesLinks.buildCatalogLinks(appServerId, requestParams);
			links = volumesLinks;
		}

		ApplicationVolumesResource resource = new ApplicationVolumesResource(
				ResourceUtility.buildCollectionResource(resources, links,
						queryOptions, ApplicationServerController.class));
		return resource;
	}
}
