/*
 * Turns a list of filesystem versions into a collection resource with its own collection links.
 * The public toResource derives the request parameters once from the query options and builds the
 * collection links. The private overload then converts each filesystem through
 * FilesystemResourceAssembler.toVersionResource, and ResourceUtility assembles the collection.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class FilesystemVersionsResourceAssembler {
    
	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private FilesystemResourceAssembler filesystemResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper;
   
	@Autowired
	private EMCVNXProviderCatalog emcvnxProviderCatalog;   
	
	/**
	 * The same requestParams string is used for the collection links and for every element's
	 * links.
	 */
	public FilesystemVersionsResource toResource(String emcvnxId, String fsId, List<EMCVNXFileSystem> fileSystems, BaseQueryOptions queryOptions) {
		String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		FilesystemVersionsResourceLinks links = new FilesystemVersionsResourceLinks(emcvnxId); 
		links.buildLinks(emcvnxId, fsId, requestParams);
		return toResource(emcvnxId, fileSystems, queryOptions, requestParams, links);
	}
	
	private FilesystemVersionsResource toResource(String emcvnxId, List<EMCVNXFileSystem> fileSystems,
			BaseQueryOptions queryOptions, String requestParams, FilesystemVersionsResourceLinks links) {
		List<FilesystemResource> resources = new ArrayList<>();

		// Elements keep the input order, and an empty list adds none. Each conversion also
		// rewrites that filesystem's primary key in place.
		for (EMCVNXFileSystem filesystem : fileSystems) {
			resources.add(filesystemResourceAssembler.toVersionResource(emcvnxId, filesystem, requestParams));
		}
		FilesystemVersionsResource resource = new FilesystemVersionsResource();
		resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
					EMCVNXController.class));
		return resource;
	}
}
