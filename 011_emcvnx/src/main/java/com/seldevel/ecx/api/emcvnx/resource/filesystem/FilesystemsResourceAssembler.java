/*
 * Builds filesystem collection resources for one storage system, either read live from its
 * provider or taken from a list passed in for catalog requests. The injected
 * FilesystemResourceAssembler turns each filesystem into one resource. FilesystemsResourceLinks
 * supplies the collection links. ResourceUtility then combines the elements, links and query
 * options into the collection that FilesystemsResource wraps.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXFileShareController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class FilesystemsResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;
	@Autowired
	private FilesystemResourceAssembler filesystemResourceAssembler;
	
	/**
	 * Passes a null NAS server id, which selects the unfiltered provider call and lists every
	 * filesystem.
	 */
	public FilesystemsResource toResource(String emcvnxId, BaseQueryOptions queryOptions, boolean summary) {
		return toResource(emcvnxId, null, queryOptions, summary);
	}
	
	public FilesystemsResource toResource(String emcvnxId, String nasServerId, BaseQueryOptions queryOptions, boolean summary) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		List<EMCVNXFileSystem> fses;
		// A null nasServerId fetches all filesystems. Otherwise only that NAS server's filesystems
		// are requested. The summary flag is passed through in both cases.
		if (nasServerId == null) {
			fses = client.getEmcvnxProvider().getFileSystems(client, summary);
		} else {
			fses = client.getEmcvnxProvider().getFileSystems(client, nasServerId, summary);
		}
		
		List<FilesystemResource> resources = new ArrayList<FilesystemResource>();
		// The summary flag also picks the per-item conversion, so a summary listing yields summary
		// resources rather than full ones.
		if (summary) {
			for (EMCVNXFileSystem fs : fses) {
				resources.add(filesystemResourceAssembler.toSummaryResource(siteId, siteName, emcvnxId, fs));
			}
		} else {
			for (EMCVNXFileSystem fs : fses) {
				resources.add(filesystemResourceAssembler.toResource(siteId, siteName, emcvnxId, fs));
			}
		}
		
		FilesystemsResourceLinks links = new FilesystemsResourceLinks(emcvnxId);
		links.buildLinks(siteId, siteName, emcvnxId);
		
		//change the sorters to specific value
		if (queryOptions.getSorters() != null) {
			for( Sorter sortItem : queryOptions.getSorters().getSorters() ){
				sortItem.setProperty("filesystem." + sortItem.getProperty());
			}
		}
		
		FilesystemsResource resource = new FilesystemsResource(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));
		return resource;
	}

	public FilesystemsResource toCatalogResource(String emcvnxId, List<EMCVNXFileSystem> fileSystems,	BaseQueryOptions queryOptions) {
		// The catalog request parameters are derived once and reused for every item and for the
		// collection links, so all of them carry the same parameters.
		String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		
		List<FilesystemResource> resources = new ArrayList<FilesystemResource>();
		for (EMCVNXFileSystem fileSystem : fileSystems) {
			resources.add(filesystemResourceAssembler.toCatalogResource(emcvnxId, fileSystem, requestParams));
		}
		
		FilesystemsResourceLinks links = new FilesystemsResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId, requestParams);
		FilesystemsResource resource = new FilesystemsResource(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXCatalogController.class));
		return resource;
	}
	
	
}
