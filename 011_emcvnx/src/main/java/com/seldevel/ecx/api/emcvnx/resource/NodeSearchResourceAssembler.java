/*
 * Runs a catalog search for filesystems or LUNs. Every non-null search parameter becomes a regex
 * filter, and the catalog provider is queried with a client carrying the caller's session id. Each
 * hit is turned into a catalog resource by its type's assembler and wrapped in a collection with
 * the search links. Resource types are matched case-insensitively; any other type returns an empty
 * collection holding only the links.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResource;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemsResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResource;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunsResource;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Node search resource assembler.
 * 
 */
public class NodeSearchResourceAssembler {
	
	/**
	 * Query suffix passed to the catalog resource assembler for every result.
	 */
	private static final String TIME_0 = "?time=0"; //$NON-NLS-1$
	
	@Autowired
	private EMCVNXUtils emcvnxUtils;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private FilesystemResourceAssembler filesystemResourceAssembler;
	
	@Autowired
	private LunResourceAssembler lunResourceAssembler;
	
	/**
	 * Return the resource object.
	 * 
	 * @param resourceType
	 * @param caseSensitive
	 * @param searchParams
	 * @param queryOptions
	 * @return resource object
	 */
	public BaseResourcesSupport toResource(final String resourceType, 
			boolean caseSensitive,
			final Map<String,String> searchParams,
			final BaseQueryOptions queryOptions) {
		
		EMCVNXProvider provider = emcvnxUtils.getCatalogEmcvnxProvider();
		// The client only carries the session id from the security helper; it is built with a null
		// argument.
		EMCVNXClient client = new EMCVNXClient(null);
		client.setSessionId(securityHelper.getSessionId());
		
		NodeSearchResourceLinks links = new NodeSearchResourceLinks();
		links.buildLinks();
			
		List<FilterWithOp> filterList = new ArrayList<>();
		// Null values are skipped. For example, {name: vol.*, pool: null} with caseSensitive false
		// yields one filter: name REGEXCASEINSENSITIVE vol.*.
		for (Map.Entry<String, String> entry: searchParams.entrySet()){
			if(entry.getValue() == null)
				continue;
			filterList.add(new FilterWithOp(entry.getKey(), 
								(caseSensitive) ? "REGEX" : "REGEXCASEINSENSITIVE", 
										entry.getValue()));
		}
		
		// Only the type names filesystem and lun lead to a provider query.
		if (resourceType.equalsIgnoreCase("filesystem")) {
			final List<FilesystemResource> resources = new ArrayList<>();			
			final List<EMCVNXFileSystem> fses = provider.getFileSystems(client, filterList);
			
			for (EMCVNXFileSystem fs : fses) {
				// Each filesystem is assembled against its own provider node id, not a node taken
				// from the request.
				resources.add(filesystemResourceAssembler.toCatalogResource(fs.getProviderNodeId(), fs, TIME_0));
			}
			
			final CollectionResource<FilesystemResource> cRes = ResourceUtility.buildCollectionResource(resources, 
					links, queryOptions, EMCVNXCatalogController.class);
			
			return new FilesystemsResource(cRes);	
		} else if (resourceType.equalsIgnoreCase("lun")) {
			final List<LunResource> resources = new ArrayList<>();			
			final EMCVNXLun[] luns = provider.getLuns(client, filterList);
			// A null LUN array is treated as no results.
			if (luns != null) {
				for (EMCVNXLun lun : luns) {
					resources.add(lunResourceAssembler.toCatalogResource(lun.getProviderNodeId(), lun, TIME_0));
				}
			}
			final CollectionResource<LunResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXCatalogController.class);
			
			return new LunsResource(cRes);
		} else {
			/* Unknown resource for catalog. */
			final CollectionResource<BaseResourceSupport> cRes = new CollectionResource<> ();
			cRes.setLinks(links);
			return cRes;
		}
	}
}
