package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the host list for one instance, either for every host or only for the requested host ids.
 */
public class HostsResourceAssembler {
	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private HostResourceAssembler hostResourceAssembler;

	/**
	 * Builds the collection of host resources, optionally filtered by hostId
	 * 
	 * @param emcvnxId
	 * @param queryOptions
	 * @return HostsResource
	 */
	public HostsResource toResource(String emcvnxId, BaseQueryOptions queryOptions) {
		// Get emcvnx client details by passing the emcvnxId to Session Bean.
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		List<EMCVNXHost> hosts = null;
		Filters filters = queryOptions.getFilters();
		// When "hostId" filters exist, only their values are used and their operator is
		// ignored. Each value is fetched on its own, so a repeated id appears twice.
		List<FilterWithOp> filterList = filters != null ? filters.getFilterList("hostId") : null;
		if (filterList != null && !filterList.isEmpty()) {
			hosts = new ArrayList<EMCVNXHost>();
			for (FilterWithOp filter : filterList) {
				String hostId = filter.getValue();
				EMCVNXHost host = client.getEmcvnxProvider().getHost(client, hostId);
				hosts.add(host);
			}
		} else {
			// With no "hostId" filters, the provider's full host list is used.
			hosts = client.getEmcvnxProvider().getHosts(client);
		}

		// create host resource list
		List<HostResource> resources = new ArrayList<HostResource>();
		for (EMCVNXHost host : hosts) {
			resources.add(hostResourceAssembler.toResource(siteId, siteName, emcvnxId, host));
		}

		HostsResourceLinks links = new HostsResourceLinks(emcvnxId);
		
		links.buildLinks(siteId, siteName, emcvnxId);

		// replace the sort property with its fully qualified name.
		if (queryOptions.getSorters() != null) {
			Sorter[] sorters = queryOptions.getSorters().getSorters();
			for (Sorter sortItem : sorters) {
				sortItem.setProperty("host." + sortItem.getProperty());
			}
		}

		// The sorter rewrite above has to happen before this call, which receives the same query
		// options.
		HostsResource resource = new HostsResource(ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, EMCVNXHostController.class));

		return resource;
	}
}
