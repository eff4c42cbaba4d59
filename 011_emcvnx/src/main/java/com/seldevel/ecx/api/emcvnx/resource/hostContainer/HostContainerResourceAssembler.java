/*
 * Turns host containers that are fetched, created or modified through a VNX client into
 * HostContainerResource objects. Each public operation gets the client for the given VNX id from
 * the session and reads its site id and name. It then calls the matching provider method and
 * passes the result to the four-argument toResource, which adds the links and the RBAC path.
 * Deletion is the one operation that returns nothing.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerCreateParam;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class HostContainerResourceAssembler {

	@Autowired private EMCVNXSession emcvnxSession;
	
	@Autowired private EMCVNXRbac rbac;
	
    /**
     * Fetches one container by its id before building the resource.
     */
    public HostContainerResource toResource(String emcvnxId, String hostContainerId) {

        EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        EMCVNXHostContainer hostContainer = client.getEmcvnxProvider().getHostContainer(client, hostContainerId);
        return toResource(siteId, siteName,  emcvnxId, hostContainer);
    }
    
    /**
     * Every operation here uses this builder, and so does the collection assembler for each
     * element. A null hostContainer throws NullPointerException at setSiteId.
     */
    public HostContainerResource  toResource(String siteId, String siteName, String emcvnxId, EMCVNXHostContainer hostContainer ) {
    	
    	HostContainerResource resource = new HostContainerResource();
    	resource.setHostContainer(hostContainer);
    	resource.setEmcvnxId(emcvnxId);
    	resource.setSiteName(siteName);
    	// Writes the site id into the provider object itself, so the caller's container is changed
    	// as well.
    	hostContainer.setSiteId(siteId);
    	
    	HostContainerResourceLinks links = new  HostContainerResourceLinks(emcvnxId);
    	String hostContainerId = hostContainer.getPrimaryKey();
        links.buildLinks(emcvnxId, hostContainerId, siteId, siteName);
        links.setSiteLink(siteId, siteName);
        
        List<EMCVNXHost> hosts = hostContainer.getHosts();
        // If the host list is null or empty, no hosts link is built and getHosts on the links
        // stays null.
        if (hosts != null && hosts.size() > 0) {
        	List<FilterWithOp> filterOps = new ArrayList<>();
        	for (EMCVNXHost host: hosts) {
        		FilterWithOp filter = new FilterWithOp();
        		filter.setProperty("hostId");
        		filter.setValue(host.getPrimaryKey());
        		filterOps.add(filter);
        	}
        	// One hostId filter is made per host, and FilterWithOp.toString joins them into the
        	// single filter query value of the hosts link.
        	String filter = FilterWithOp.toString(filterOps.toArray(new FilterWithOp[0]));
        	links.buildHostLinks(emcvnxId, filter);
        }
    	
        resource.setLinks(links);
        // For example, an RBAC base of R and a container key of 7 give R/emcvnxhostcontainer:7.
        resource.setRbacPath(MessageFormat.format("{0}/emcvnxhostcontainer:{1}", rbac.getRbacPath(siteId, emcvnxId), hostContainerId));
    	
    	return resource;
    }
    
    public HostContainerResource createResource(String emcvnxId, EMCVNXHostContainerCreateParam requestParams) {
    	
    	EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
    	String siteId = client.getSiteId();
        String siteName = client.getSiteName();
    	EMCVNXHostContainer hostContainer = client.getEmcvnxProvider().createHostContainer(client, requestParams);
    	return toResource(siteId, siteName,  emcvnxId, hostContainer);
    }
    
    
    public HostContainerResource modifyResource(String emcvnxId, String hostContainerId, EMCVNXHostContainerCreateParam requestParams) {
    	EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
    	String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        EMCVNXHostContainer hostContainer = client.getEmcvnxProvider().modifyHostContainer(client, hostContainerId, requestParams);
        return toResource(siteId, siteName,  emcvnxId, hostContainer);
    	
    }
    
    /**
     * Only the provider call is made; no resource is built or returned.
     */
    public void deleteResource(String emcvnxId, String hostContainerId) {
    	
    	EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
    	client.getEmcvnxProvider().deleteHostContainer(client, hostContainerId);
    }
}
