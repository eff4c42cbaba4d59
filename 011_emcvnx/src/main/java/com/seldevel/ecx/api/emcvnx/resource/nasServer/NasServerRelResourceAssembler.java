/*
 * Turns objects returned by the EMCVNX provider into hypermedia resources for storage processors,
 * CIFS servers, IP ports, file interfaces and NFS servers. Each public method gets an EMCVNXClient
 * for emcvnxId from the injected session and calls one provider operation on that client. It then
 * wraps each returned object in a CommonResource whose links hang off <EMCVNXController
 * base>/{emcvnxId}/{kind}. List methods also add site and self links and prefix the caller's sort
 * properties with a model name. They have ResourceUtility page and sort the result, then wrap it
 * in a named CommonListResource.
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXFileShareController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterfaceCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIpPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageProcessor;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NasServerRelResourceAssembler {

	/**
	 * Every method starts by asking the session for a client, so all provider calls go to
	 * whichever client it holds for emcvnxId.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;

	/**
	 * The client supplies the site id and name for the site link, and the provider supplies the
	 * list. Each item becomes a CommonResource under /{emcvnxId}/storageprocessor, and
	 * queryOptions then drives sorting and paging in ResourceUtility.
	 */
	public CommonListResource toSPResource(String emcvnxId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String siteId = client.getSiteId();
		String siteName = client.getSiteName();	
		List<EMCVNXStorageProcessor> sps = client.getEmcvnxProvider().getStorageProcessors(client);

		// The same builder serves as the base of every item link (CommonResource receives it
		// together with the item id) and as the collection's self link.
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("storageprocessor");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXStorageProcessor sp : sps) {
			resources.add(new CommonResource(sp, sp.getId(), baseLink));
		}

		// The site link is built from the id and name read from the client before the provider
		// call.
		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);    	
		links.setSelf(baseLink.withSelfRel());

		// hack the sort field to match the model names before passing to response builder
		if (queryOptions.getSorters() != null) {
			// The sorters are changed in place on the caller's queryOptions, so a sort on "name"
			// reaches ResourceUtility as "storageProcessor.name". Passing the same options to a
			// second call adds the prefix again: "storageProcessor.storageProcessor.name".
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("storageProcessor."+sortItem.getProperty());
			}	
		}
		
		// ResourceUtility is given EMCVNXFileShareController as its controller class, while the
		// item and self links above come from EMCVNXController.
		CommonListResource resource = new CommonListResource("storageProcessors", 
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));

		return resource;
	}

	/**
	 * Fetches one processor by spId and links it under the same /storageprocessor base as the
	 * list, using the id the provider returns.
	 */
	public CommonResource toSPResource(String emcvnxId, String spId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXStorageProcessor sp = client.getEmcvnxProvider().getStorageProcessor(client, spId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("storageprocessor");
		return new CommonResource(sp, sp.getId(), baseLink);
	}

	/**
	 * Same flow as the storage processor list, with the path segment cifsserver, the sort prefix
	 * "cifsServer." and the collection name "cifsServers".
	 */
	public CommonListResource toCifsServerResource(String emcvnxId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String siteId = client.getSiteId();
		String siteName = client.getSiteName();	
		List<EMCVNXCifsServer> servers = client.getEmcvnxProvider().getCifsServers(client);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("cifsserver");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXCifsServer server : servers) {
			resources.add(new CommonResource(server, server.getId(), baseLink));
		}

		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);    	
		links.setSelf(baseLink.withSelfRel());

		// hack the sort field to match the model names before passing to response builder
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// For example, a sort on "id" becomes "cifsServer.id"; the caller's options keep
				// that change after return.
				sortItem.setProperty("cifsServer."+sortItem.getProperty());
			}	
		}
		
		CommonListResource resource = new CommonListResource("cifsServers", 
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));

		return resource;
	}

	/**
	 * Single CIFS server by serverId, linked as /{emcvnxId}/cifsserver/{id of the returned
	 * server}.
	 */
	public CommonResource toCifsServerResource(String emcvnxId, String serverId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXCifsServer server = client.getEmcvnxProvider().getCifsServer(client, serverId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("cifsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	/**
	 * The provider creates the server from params, and the link uses the id of the server it
	 * returns, not any value read from params.
	 */
	public CommonResource createCifsServerResource(String emcvnxId, EMCVNXCifsServerCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXCifsServer server = client.getEmcvnxProvider().createCifsServer(client, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("cifsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	/**
	 * Applies params to serverId through the provider and returns the modified server as returned,
	 * linked by its own id.
	 */
	public CommonResource modifyCifsServerResource(String emcvnxId, String serverId, EMCVNXCifsServerModifyParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXCifsServer server = client.getEmcvnxProvider().modifyCifsServer(client, serverId, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("cifsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	
	/**
	 * Looks the CIFS server up by the id of its NAS server rather than its own id, yet the link
	 * still uses the CIFS server's id under /cifsserver.
	 */
	public CommonResource toCifsServerResourceByNasServer(String emcvnxId, String nasServerId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXCifsServer server = client.getEmcvnxProvider().getCifsServerByNasServer(client, nasServerId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("cifsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}
	
	/**
	 * IP port list: same flow with the segment ipport, the sort prefix "ipPort." and the
	 * collection name "ipPorts".
	 */
	public CommonListResource toIpPortResource(String emcvnxId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String siteId = client.getSiteId();
		String siteName = client.getSiteName();	
		List<EMCVNXIpPort> ports = client.getEmcvnxProvider().getIpPorts(client);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("ipport");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXIpPort port : ports) {
			resources.add(new CommonResource(port, port.getId(), baseLink));
		}

		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);    	
		links.setSelf(baseLink.withSelfRel());

		// hack the sort field to match the model names before passing to response builder
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// For example, "name" becomes "ipPort.name" on the caller's sorter.
				sortItem.setProperty("ipPort."+sortItem.getProperty());
			}	
		}
		
		CommonListResource resource = new CommonListResource("ipPorts", 
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));

		return resource;
	}

	/**
	 * Single IP port by ipPortId, linked under /{emcvnxId}/ipport with the returned port's id.
	 */
	public CommonResource toIpPortResource(String emcvnxId, String ipPortId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXIpPort port = client.getEmcvnxProvider().getIpPort(client, ipPortId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("ipport");
		return new CommonResource(port, port.getId(), baseLink);
	}

	/**
	 * The only list that takes a NAS server id: the provider filters the interfaces by it, but the
	 * item and self links stay at /{emcvnxId}/fileinterface with no NAS server segment.
	 */
	public CommonListResource toFileInterfaceResource(String emcvnxId, String nasServerId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String siteId = client.getSiteId();
		String siteName = client.getSiteName();	
		List<EMCVNXFileInterface> fInts = client.getEmcvnxProvider().getFileInterfaces(client, nasServerId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("fileinterface");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXFileInterface fInt : fInts) {
			resources.add(new CommonResource(fInt, fInt.getId(), baseLink));
		}

		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);    	
		links.setSelf(baseLink.withSelfRel());

		// hack the sort field to match the model names before passing to response builder
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// For example, "name" becomes "fileInterface.name" before ResourceUtility sorts.
				sortItem.setProperty("fileInterface."+sortItem.getProperty());
			}	
		}
		
		CommonListResource resource = new CommonListResource("fileInterfaces", 
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));

		return resource;
	}

	/**
	 * Single file interface by intId, linked under /{emcvnxId}/fileinterface.
	 */
	public CommonResource toFileInterfaceResource(String emcvnxId, String intId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXFileInterface fInt = client.getEmcvnxProvider().getFileInterface(client, intId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("fileinterface");
		return new CommonResource(fInt, fInt.getId(), baseLink);
	}

	/**
	 * Creates through the provider from params; the link id comes from the interface the provider
	 * returns.
	 */
	public CommonResource createFileInterfaceResource(String emcvnxId, EMCVNXFileInterfaceCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXFileInterface fInt = client.getEmcvnxProvider().createFileInterface(client, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("fileinterface");
		return new CommonResource(fInt, fInt.getId(), baseLink);
	}

	/**
	 * The change set is passed as an EMCVNXFileInterfaceCreateParam together with fileIntId, and
	 * the result is linked by its returned id.
	 */
	public CommonResource modifyFileInterfaceResource(String emcvnxId, String fileIntId, EMCVNXFileInterfaceCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXFileInterface fInt = client.getEmcvnxProvider().modifyFileInterface(client, fileIntId, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("fileinterface");
		return new CommonResource(fInt, fInt.getId(), baseLink);
	}

	/**
	 * NFS server list: same flow with the segment nfsserver, the sort prefix "nfsServer." and the
	 * collection name "nfsServers".
	 */
	public CommonListResource toNfsServerResource(String emcvnxId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		String siteId = client.getSiteId();
		String siteName = client.getSiteName();	
		List<EMCVNXNfsServer> servers = client.getEmcvnxProvider().getNfsServers(client);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("nfsserver");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXNfsServer server : servers) {
			resources.add(new CommonResource(server, server.getId(), baseLink));
		}

		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);    	
		links.setSelf(baseLink.withSelfRel());

		// hack the sort field to match the model names before passing to response builder
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// For example, "id" becomes "nfsServer.id" on the caller's sorter.
				sortItem.setProperty("nfsServer."+sortItem.getProperty());
			}	
		}
		
		CommonListResource resource = new CommonListResource("nfsServers", 
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXFileShareController.class));

		return resource;
	}

	/**
	 * Single NFS server by serverId, linked under /{emcvnxId}/nfsserver with the returned id.
	 */
	public CommonResource toNfsServerResource(String emcvnxId, String serverId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXNfsServer server = client.getEmcvnxProvider().getNfsServer(client, serverId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("nfsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	/**
	 * Creates through the provider from params and links the server it returns.
	 */
	public CommonResource createNfsServerResource(String emcvnxId, EMCVNXNfsServerCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXNfsServer server = client.getEmcvnxProvider().createNfsServer(client, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("nfsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	/**
	 * The changes arrive as an EMCVNXNfsServerCreateParam applied to serverId, and the returned
	 * server is linked by its own id.
	 */
	public CommonResource modifyNfsServerResource(String emcvnxId, String serverId, EMCVNXNfsServerCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXNfsServer server = client.getEmcvnxProvider().modifyNfsServer(client, serverId, params);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("nfsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}

	
	/**
	 * Finds the NFS server that belongs to nasServerId; the link uses the NFS server's id under
	 * /nfsserver, not the NAS server id.
	 */
	public CommonResource toNfsServerResourceByNasServer(String emcvnxId, String nasServerId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXNfsServer server = client.getEmcvnxProvider().getNfsServerByNasServer(client, nasServerId);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("nfsserver");
		return new CommonResource(server, server.getId(), baseLink);
	}
}
