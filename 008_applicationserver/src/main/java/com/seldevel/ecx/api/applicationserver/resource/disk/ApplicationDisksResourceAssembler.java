/*
 * Turns an array of application server disk infos into one collection resource. Each disk becomes
 * a catalog resource through the injected single-disk assembler. The list is then wrapped with
 * links and query options by ResourceUtility.buildCollectionResource. The links are per-server
 * disk links when a server id is given and search links otherwise. toResource only fills in
 * default options before handing off to the private builder.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerSearchResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationDisksResourceAssembler {

	/**
	 * Called once per disk in buildVolumesResource, so it must be injected before toResource runs.
	 */
	@Autowired private ApplicationDiskResourceAssembler applicationDiskResourceAssembler;
	
	/**
	 * creates a disks resource from an array of ApplicationServerDiskInfo objects
	 * @param appServerId application server id, or null for a search
	 * @param disks disk infos
	 * @param queryOptions query options, or null for defaults
	 * @param requestParams request parameters appended to the links
	 * @return disks resource
	 */
	public ApplicationDisksResource toResource(final String appServerId, final ApplicationServerDiskInfo[] disks, 
			final BaseQueryOptions queryOptions,
			final String requestParams) {
		
		BaseQueryOptions options = queryOptions;
		// A null argument is replaced with options built from an empty map, so
		// buildCollectionResource always receives non-null query options.
		if(options == null) {
			options = new BaseQueryOptions(new HashMap<String, Object>());
		}
		ApplicationDisksResource resource = buildVolumesResource(appServerId, disks, 
				options,
				requestParams);
			
		return resource;
	}

	private ApplicationDisksResource buildVolumesResource(final String appServerId, final ApplicationServerDiskInfo[] disks, 
			final BaseQueryOptions queryOptions,
			final String requestParams) {
		
		List<ApplicationDiskResource> resources = new ArrayList<>();
		
		// A null disks array gives an empty element list rather than an error, and the collection
		// and its links are still built.
		if (disks != null){
			for (ApplicationServerDiskInfo disk: disks) {
				resources.add(applicationDiskResourceAssembler.toCatalogResource(appServerId, disk, requestParams));
			}
		}

		BaseResourceLinks links = null;
		
		// A non-null appServerId selects catalog links for that server's disks. A null id means a
		// search across servers, whose links are built for the "disk" path instead.
		if(appServerId != null) {
			ApplicationDisksResourceLinks disksLinks = new ApplicationDisksResourceLinks();
			disksLinks.buildCatalogLinks(appServerId, requestParams);
			links = disksLinks;
		} else {
			ApplicationServerSearchResourceLinks searchLinks = new ApplicationServerSearchResourceLinks();
			String path = "disk";
			searchLinks.buildLinks(requestParams, path);
			links = searchLinks;
		}
		
		ApplicationDisksResource resource = new ApplicationDisksResource(
				ResourceUtility.buildCollectionResource(
						resources, links, queryOptions,
						ApplicationServerController.class));
		
		return resource;
	}
	
}
