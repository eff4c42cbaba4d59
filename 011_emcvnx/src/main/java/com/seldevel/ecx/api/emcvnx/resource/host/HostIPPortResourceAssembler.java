/*
 * Turns host IP ports that are read, created or modified through the storage system's provider
 * into CommonResource objects. Each method first resolves the client for emcvnxId from the shared
 * EMCVNXSession and calls the provider with that client. It then links each port under
 * {storage-system controller}/{emcvnxId}/hostipport using the port's own id. The list method also
 * wraps its items in a collection named hostIPPorts.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostIPPortResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;
	
	/**
	 * Fetches one port by id. The resource id is read from the returned port, not taken from the
	 * portId argument.
	 */
	public CommonResource toResource(String emcvnxId, String portId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostIPPort port = client.getEmcvnxProvider().getHostIPPort(client, portId);
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostipport");
		return new CommonResource(port, port.getId(), baseLink);
	}
	
	/**
	 * Lists the ports of one host. The item links and the collection's self link share the base
	 * {controller}/{emcvnxId}/hostipport, while the collection is assembled against the host
	 * controller class. An empty provider list gives an empty collection that still has its self
	 * link.
	 */
	public CommonListResource toResource(String emcvnxId, String hostId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		List<EMCVNXHostIPPort> ports = client.getEmcvnxProvider().getHostIPPorts(client, hostId);
		
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostipport");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXHostIPPort port : ports) {
			CommonResource rs = new CommonResource(port, port.getId(), baseLink);
			resources.add(rs);
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = baseLink.withSelfRel();
		links.setSelf(self);
		CollectionResource<CommonResource> resource =ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXHostController.class);
		CommonListResource result = new CommonListResource("hostIPPorts", resource);
		return result;
	}

	/**
	 * Creates a port from the given parameters and links it by the id that the provider's returned
	 * port carries.
	 */
	public CommonResource createResource(String emcvnxId, EMCVNXHostIPPortCreateParam param) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostIPPort port = client.getEmcvnxProvider().createHostIPPort(client, param);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostipport");
		return new CommonResource(port, port.getId(), baseLink);
	}
	
	/**
	 * Applies the create-style parameters to an existing port. The link uses the id of the port
	 * the provider returns, not portId.
	 */
	public CommonResource modifyResource(String emcvnxId, String portId, EMCVNXHostIPPortCreateParam param) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostIPPort port = client.getEmcvnxProvider().modifyHostIPPort(client, portId, param);

		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostipport");
		return new CommonResource(port, port.getId(), baseLink);
	}	
}
