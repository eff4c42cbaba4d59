/*
 * Builds the paged list of CIFS shares for one VNX system, optionally limited to one filesystem.
 * It fetches shares through the provider and converts each one with CifsShareResourceAssembler, so
 * every element carries its own links and RBAC path. It then adds collection links and passes the
 * list and query options to ResourceUtility.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXFileShareController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CifsSharesResourceAssembler {
	
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private CifsShareResourceAssembler cifsShareResourceAssembler;
	
	public CifsSharesResource toResource(String emcvnxId, BaseQueryOptions queryOptions) {
		return this.toResource(emcvnxId, null, queryOptions);
	}
	
	/**
	 * A null fsId lists every share on the system; otherwise only shares on that filesystem are
	 * listed.
	 */
	public CifsSharesResource toResource(String emcvnxId, String fsId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		List<EMCVNXCifsShare> shares;
		
		if (fsId == null) {
			shares = client.getEmcvnxProvider().getCifsShares(client);
		} else {
			shares = client.getEmcvnxProvider().getCifsShares(client, fsId);
		}
		
		List<CifsShareResource> resources = new ArrayList<CifsShareResource>();
		
		for (EMCVNXCifsShare s : shares) {
			resources.add(cifsShareResourceAssembler.toResource(siteId, siteName, emcvnxId, s));
		}

		CifsSharesResourceLinks links = new CifsSharesResourceLinks(emcvnxId);
		links.buildLinks(siteId, siteName, emcvnxId);
		
		// Prefixes each sorter's property in place, for example name becomes cifsShare.name. This
		// changes the caller's query options object.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("cifsShare." + sortItem.getProperty());
			}
		}
		CifsSharesResource resource = new CifsSharesResource(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));
		
		return resource;
		
	}

}
