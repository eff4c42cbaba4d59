/*
 * Builds the host list of one array as a collection resource. It fetches all hosts through the
 * array's client and keeps only those that match the primary-key filters in the query options.
 * Each remaining host becomes a host resource carrying the array's site id and name. Collection
 * links are attached, sort keys are rewritten, and the shared builder assembles the result, which
 * HostsResource then exposes under "hosts".
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class HostsResourceAssembler {
	
    @Autowired
    private PureStorageSession pureStorageSession;
	
    @Autowired
    private HostResourceAssembler hostResourceAssembler;

    public HostsResource toResource(String pureId,
            BaseQueryOptions queryOptions) {
    	
        PureClient client = pureStorageSession.getClient(pureId);
        // The site id and name are read once here and shared by every host resource and by the
        // collection's site link.
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        
        List<PureHost> hosts = client.getPureStorageProvider().getHosts(client);
        
        Filters filters = queryOptions.getFilters();
        // Filtering comes before any resource is built, so only matching hosts get resources and
        // links.
        List<PureHost> filteredHosts = PureStorageProviderHelper.filterByPkList(hosts, filters);

        List<HostResource> resources = new ArrayList<HostResource>();
        
        for (PureHost host : filteredHosts) {
            HostResource resource = hostResourceAssembler.toResource(siteId, siteName, pureId, host);
            
            resources.add(resource);
        }
        
        // Set collection links.
        HostsResourceLinks links = new HostsResourceLinks();
        links.buildLinks(pureId, siteId, siteName);
        
        // Prefix sort properties with the host object.
        if (queryOptions.getSorters() != null) {
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                // Changes the sorters inside the caller's queryOptions, e.g. "name" becomes
                // "host.name"; running this twice on the same options would add the prefix again.
                sortItem.setProperty("host." + sortItem.getProperty());
            }
        }
        
        CollectionResource<HostResource> resource = ResourceUtility.buildCollectionResource(
                resources, links, queryOptions, PureStorageController.class);

        return new HostsResource(resource);
    }

}
