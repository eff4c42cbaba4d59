/*
 * Builds the collection of all host containers on one VNX. It fetches them through the session's
 * client and turns each into a resource with HostContainerResourceAssembler, so every item carries
 * the same links and RBAC path as a single fetch. It then adds collection links and passes the
 * list, links and query options to ResourceUtility.buildCollectionResource.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class HostContainersResourceAssembler {

	@Autowired private EMCVNXSession emcvnxSession;
	@Autowired private HostContainerResourceAssembler hostResourceAssembler;
	
	public HostContainersResource toResource(String emcvnxId, BaseQueryOptions queryOptions) {
		
    	EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
    	String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        List<EMCVNXHostContainer> hostContainers = client.getEmcvnxProvider().getHostContainers(client);
        List<HostContainerResource> resources = new ArrayList<>();
        for (EMCVNXHostContainer hostContainer: hostContainers) {
        	resources.add(hostResourceAssembler.toResource(siteId, siteName, emcvnxId, hostContainer));
        }
        HostContainersResourceLinks links = new HostContainersResourceLinks(emcvnxId);
        links.buildLinks(siteId, siteName, emcvnxId);
        // Sorter properties are rewritten in place with a hostContainer. prefix, so name becomes
        // hostContainer.name and points into the unwrapped container field of each element.
        // Passing the same queryOptions in again would add the prefix a second time, giving
        // hostContainer.hostContainer.name.
        if (queryOptions.getSorters() != null) {
	        for (Sorter sortItem: queryOptions.getSorters().getSorters()) {
	            sortItem.setProperty("hostContainer." + sortItem.getProperty());
	        }
        }
        HostContainersResource resource = new HostContainersResource(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXHostController.class));
    	return resource;
	}
}
