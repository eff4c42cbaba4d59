package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXFileShareController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource assembler class to build NFS shares collection resources.
 */
public class NfsSharesResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private NfsShareResourceAssembler nfsShareResourceAssembler;

	/**
	 * Build an NFS shares resource.
	 * 
	 * @param emcvnxId EMCVNX Id
	 * @param queryOptions the request queryOptions
	 * @return a NfsSharesResource object
	 */
	public NfsSharesResource toResource(String emcvnxId, BaseQueryOptions queryOptions) {
		return toResource(emcvnxId, null, queryOptions);
	}

	/**
	 * Build an NFS shares resource, optionally limited to the shares of the specified filesystem.
	 * 
	 * @param emcvnxId EMCVNX Id
	 * @param fsId filesystem Id, or null for all shares
	 * @param queryOptions the request queryOptions
	 * @return a NfsSharesResource object
	 */
	public NfsSharesResource toResource(String emcvnxId, String fsId, BaseQueryOptions queryOptions) {
		// The site id and name are read from the client once and shared by every element.
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		List<EMCVNXNfsShare> shares = null;
		
		// Retrieve the NFS shares from EMCVNX
		if (fsId == null) {
			// Without fsId, every share on the array is listed. With fsId, only that filesystem's
			// shares are listed.
			shares = client.getEmcvnxProvider().getNfsShares(client);
		} else {
			shares = client.getEmcvnxProvider().getNfsShares(client, fsId);
		}

		List<NfsShareResource> resources = new ArrayList<NfsShareResource>();
		for (EMCVNXNfsShare fs : shares) {
			
			// Each element goes through the single-share assembler, so each one gets its own links
			// and RBAC path.
			resources.add(nfsShareResourceAssembler.toResource(siteId, siteName, emcvnxId, fs ));			
		}

		// Construct the NfsShares Resource Links
		NfsSharesResourceLinks links = new NfsSharesResourceLinks(emcvnxId);
		links.buildLinks(siteId, siteName, emcvnxId);

		// Sort properties refer to the unwrapped share
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// Changes the caller's sorters in place, so "name" becomes "nfsShare.name". A
				// second pass over the same options would add the prefix again.
				sortItem.setProperty("nfsShare." + sortItem.getProperty());
			}
		}

		// Construct the Collection Resource
		NfsSharesResource resource = new NfsSharesResource(ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, EMCVNXFileShareController.class));
		return resource;
	}


}
