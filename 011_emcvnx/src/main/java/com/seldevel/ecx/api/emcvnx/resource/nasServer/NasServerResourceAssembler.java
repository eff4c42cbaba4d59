/*
 * Turns NAS servers read, created or modified through an array's provider into NasServerResource
 * objects with links and an RBAC path. Each public method first resolves an EMCVNXClient from the
 * session by array id, and the client supplies the site id, site name and provider. The
 * four-argument toResource does the actual assembly, and NasServersResourceAssembler also calls it
 * for every server in a list.
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServerCreateParams;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assemble Nas Server to Resource with relevant attributes and links.
 * 
 */
public class NasServerResourceAssembler {
	
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private EMCVNXRbac rbac;
	
	/**
	 * Fetches one server by id through the provider and passes it, with the client's site id and
	 * name, to the four-argument overload.
	 */
	public NasServerResource toResource(String emcvnxId, String nasServerId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		EMCVNXNasServer server = client.getEmcvnxProvider().getNasServer(client, nasServerId);
		return toResource(siteId, siteName, emcvnxId, server);
	}

	public NasServerResource toResource(String siteId, String siteName, String emcvnxId, EMCVNXNasServer server) {
		NasServerResource resource = new NasServerResource();
		resource.setServer(server);
		resource.setEmcvnxId(emcvnxId);
		resource.setSiteName(siteName);
		// Writes the site id into the passed-in server object itself, so the caller's instance
		// changes as well.
		server.setSiteId(siteId);
		NasServerResourceLinks links = new NasServerResourceLinks(emcvnxId);
		String serverId = server.getPrimaryKey();
		links.buildLinks(emcvnxId, serverId, siteId, siteName);
		ObjectReferenceWithId pool = server.getPool();
		// The home and current SP references are read without a null check, but the pool may be
		// absent; a null pool id leaves the pool link unset.
		links.buildExtLinks(emcvnxId, server.getHomeSP().getId(), server.getCurrentSP().getId(), pool == null ? null :pool.getId());
		links.setSiteLink(siteId, siteName);
		resource.setLinks(links);
		// For example, if the array's RBAC path is "P" and the primary key is "7", the result is
		// "P/emcvnxnasserver:7".
		resource.setRbacPath(MessageFormat.format("{0}/emcvnxnasserver:{1}", rbac.getRbacPath(siteId, emcvnxId), serverId));
		return resource;
	}
	
	/**
	 * Create NAS server
	 * 
	 * @param emcvnxId
	 * @param params
	 * @return the created NAS server resource
	 */
	public NasServerResource createResource(String emcvnxId, EMCVNXNasServerCreateParams params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		// The provider returns the created server, and it is assembled like one that was fetched.
		EMCVNXNasServer server = client.getEmcvnxProvider().createNasServer(client, params);
		return toResource(siteId, siteName, emcvnxId, server);
	}
	
	/**
	 * Modify NAS server
	 * 
	 * @param emcvnxId
	 * @param servserId
	 * @param params
	 */
	public NasServerResource modifyResource(String emcvnxId, String servserId, EMCVNXNasServerCreateParams params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		// The same params type as create is used, and the returned server is assembled with the
		// client's site details.
		EMCVNXNasServer server = client.getEmcvnxProvider().modifyNasServer(client, servserId, params);
		return toResource(siteId, siteName, emcvnxId, server);
	}
	
	/**
	 * Delete NAS server
	 * 
	 * @param emcvnxId
	 * @param servserId
	 */
	public void deleteResource(String emcvnxId, String servserId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Returns nothing, so no resource or links are built for a deleted server.
		client.getEmcvnxProvider().deleteNasServer(client, servserId);
	}
}
