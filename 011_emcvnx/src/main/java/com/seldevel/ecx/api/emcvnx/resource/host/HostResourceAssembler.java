package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

/**
 * Builds host resources for one EMCVNX instance. Every public entry point ends in the
 * four-argument toResource, so links and the RBAC path are always built the same way.
 */
public class HostResourceAssembler {

    @Autowired
    private EMCVNXSession emcvnxSession;
    @Autowired
    private EMCVNXRbac rbac;

    
	/**
	 * emcvnxId key value to emcvnx instance and Id as hostId
	 * 
	 * @param emcvnxId
	 * @param hostId
	 * @return HostResource
	 */
	public HostResource toResource(String emcvnxId, String hostId) {
		// Get emcvnx client details for the instance.
		EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		EMCVNXHost host = client.getEmcvnxProvider().getHost(client, hostId);
		// Get HostResource
		HostResource hostResource = toResource(siteId, siteName, emcvnxId, host);

		return hostResource;

	}

	/**
	 * Builds the host resource with its links and rbac path
	 * 
	 * @param siteId
	 * @param siteName
	 * @param emcvnxId
	 * @param host
	 * @return HostResource
	 */
	public HostResource toResource(String siteId, String siteName, String emcvnxId, EMCVNXHost host) {
		HostResource resource = new HostResource(host);
		resource.setEmcvnxId(emcvnxId);
		resource.setSiteName(siteName);
		// This sets the site id on the provider host object itself, so the caller's instance is
		// changed as well.
		host.setSiteId(siteId);

		// build the links
		HostResourceLinks links = new HostResourceLinks(emcvnxId);
		String hostId = host.getPrimaryKey();

		links.buildLinks(emcvnxId, hostId, siteId, siteName);

		EMCVNXHostContainer hc = host.getHostContainer();
		// The host container link is only set when the host has a container. Otherwise it stays
		// null.
		if (hc != null) {
			Link hcLink = links.buildRefLink(emcvnxId, "hostcontainer", hc.getPrimaryKey());
			links.setHostContainer(hcLink);
		}

		List<EMCVNXHostIPPort> ports = host.getHostIPPorts();
		// Null and empty port lists both leave the sub-link unset. It is only added when there is
		// at least one port.
		if (ports != null && ports.size() > 0) {
			Link link = links.buildSubLink(emcvnxId, "host", hostId, "hostipport");
			links.setHostIPPorts(link);
		}

		List<EMCVNXHostLUN> luns = host.getHostLUNs();
		// This follows the same rule as the ports: the LUN sub-link is only added when the list is
		// non-empty.
		if (luns != null && luns.size() > 0) {
			Link link = links.buildSubLink(emcvnxId, "host", hostId, "hostlun");
			links.setHostLUNs(link);
		}

		List<EMCVNXStorageResource> srs = host.getStorageResources();
		// One reference link carries all storage resource ids in list order. Duplicate ids are
		// passed through unchanged.
		if (srs != null && srs.size() > 0) {
			List<String> ids = new ArrayList<String>();
			for (EMCVNXStorageResource sr : srs) {
				ids.add(sr.getStorageResourceId());
			}
			Link link = links.buildRefLink(emcvnxId, "storageresource", ids);
			links.setStorageResources(link);
		}

		links.setSiteLink(siteId, siteName);

		resource.setLinks(links);

		// The arguments are Strings, so MessageFormat inserts them without number formatting. If
		// getRbacPath returns "P" and the key is "h1", the path is "P/emcvnxhost:h1".
		resource.setRbacPath(
				MessageFormat.format("{0}/emcvnxhost:{1}", rbac.getRbacPath(siteId, emcvnxId), host.getPrimaryKey()));

		return resource;
	}

	/**
	 * create Host
	 * @param emcvnxId - EMCVNX Instance ID
	 * @param requestParams parameters for creating the host
	 * @return HostResource
	 */
	public HostResource createResource(String emcvnxId, EMCVNXHostCreateParam requestParams) {
		// Get emcvnx client details for the instance.
		EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		// A created host gets the same links and RBAC path as one that is read.
		EMCVNXHost host = client.getEmcvnxProvider().createHost(client, requestParams);

		// Get HostResource
		HostResource hostResource = toResource(siteId, siteName, emcvnxId, host);
		return hostResource;
	}
	
	/**
	 * Modify an existing host
	 * @param emcvnxId
	 * @param hostId
	 * @param requestParams
	 * @return HostResource
	 */
	public HostResource modifyResource(String emcvnxId, String hostId, EMCVNXHostCreateParam requestParams) {
		// Get emcvnx client details for the instance.
		EMCVNXClient client = this.emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		// A modified host is returned in the same shape as the single-host read.
		EMCVNXHost host = client.getEmcvnxProvider().modifyHost(client, hostId, requestParams);

		// Get HostResource
		HostResource hostResource = toResource(siteId, siteName, emcvnxId, host);
		return hostResource;
	}
}
