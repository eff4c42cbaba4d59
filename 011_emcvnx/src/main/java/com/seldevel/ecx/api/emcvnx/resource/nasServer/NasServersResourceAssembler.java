/*
 * Builds the NAS server list of one array. It fetches all servers through the array's provider and
 * turns each into a NasServerResource with NasServerResourceAssembler. It then adds collection
 * links, prefixes the sort properties, and hands everything to ResourceUtility, whose result is
 * wrapped so the JSON key becomes "nasServers".
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assemble NasServersResource with relevant attributes and links.
 * 
 */
public class NasServersResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private NasServerResourceAssembler nasServerResourceAssembler;
	/**
	 * @param emcvnxId
	 * @param queryOptions
	 * 
	 * @return NasServersResource
	 */
	public NasServersResource toResource(String emcvnxId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		// Every server of the array is loaded and assembled before the query options are applied
		// in ResourceUtility.
		List<EMCVNXNasServer> servers = client.getEmcvnxProvider().getNasServers(client);
		List<NasServerResource> resources = new ArrayList<NasServerResource>();
		for (EMCVNXNasServer server : servers) {
			resources.add(nasServerResourceAssembler.toResource(siteId, siteName, emcvnxId, server));
		}
		NasServersResourceLinks links = new NasServersResourceLinks(emcvnxId);
		links.buildLinks(siteId, siteName, emcvnxId);
		// A Sorter property such as "name" becomes "nasserver.name". The Sorter objects in the
		// caller's queryOptions are changed in place, so passing the same options a second time
		// would add the prefix again.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("nasserver." + sortItem.getProperty());
			}
		}
		// The host controller class is passed to ResourceUtility along with the assembled list,
		// links and options.
		NasServersResource resource = new NasServersResource(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXHostController.class));
		return resource;
	}

}
