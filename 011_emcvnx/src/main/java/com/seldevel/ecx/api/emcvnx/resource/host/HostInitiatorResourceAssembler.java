/*
 * Turns host initiators that are read, created or modified through the storage system's provider
 * into CommonResource objects. Each method resolves the client for emcvnxId from the shared
 * EMCVNXSession, calls the provider with it, and links each initiator under {storage-system
 * controller}/{emcvnxId}/hostinitiator by the initiator's own id. The list method also filters by
 * initiator type and wraps the items in a collection named hostInitiators.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostInitiatorResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;

	/**
	 * Fetches a single initiator. The resource id is taken from the returned initiator rather than
	 * from the hostInitiatorId argument.
	 */
	public CommonResource toResource(String emcvnxId, String hostInitiatorId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostInitiator hostInitiator = client.getEmcvnxProvider().getHostInitiator(client, hostInitiatorId);
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostinitiator");
		return new CommonResource(hostInitiator, hostInitiator.getId(), baseLink);
	}
	
	/**
	 * Lists one host's initiators, with the type filter handed straight to the provider. The item
	 * links and the collection's self link share the base {controller}/{emcvnxId}/hostinitiator,
	 * and the collection is assembled against the host controller class. If the provider returns
	 * no initiators, the collection is empty but keeps its self link.
	 */
	public CommonListResource toResource(String emcvnxId, String hostId, EMCVNXHostInitiator.HostInitiatorTypeEnum type, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		List<EMCVNXHostInitiator> hostInitiators = client.getEmcvnxProvider().getHostInitiators(client, hostId, type);
		
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		ControllerLinkBuilder base = controllerLink.slash(emcvnxId).slash("hostinitiator");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXHostInitiator hostInitiator : hostInitiators) {
			CommonResource rs = new CommonResource(hostInitiator, hostInitiator.getId(), base);
			resources.add(rs);
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = base.withSelfRel();
		links.setSelf(self);
		CollectionResource<CommonResource> resource =ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXHostController.class);
		CommonListResource result = new CommonListResource("hostInitiators", resource);
		return result;
	}
	
	/**
	 * Creates an initiator from the given parameters and links it by the id carried on the
	 * initiator the provider returns.
	 */
	public CommonResource createResource(String emcvnxId, EMCVNXHostInitiatorCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostInitiator hostInitiator = client.getEmcvnxProvider().createHostInitiator(client, params);
		
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostinitiator");
		return new CommonResource(hostInitiator, hostInitiator.getId(), baseLink);
	}
	
	/**
	 * Applies the create-style parameters to an existing initiator. The returned resource is
	 * linked by the id of the initiator the provider hands back, not by hostInitiatorId.
	 */
	public CommonResource modifyResource(String emcvnxId, String hostInitiatorId, EMCVNXHostInitiatorCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostInitiator initiator = client.getEmcvnxProvider().modifyHostInitiator(client, hostInitiatorId, params);
		
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostinitiator");
		return new CommonResource(initiator, initiator.getId(), baseLink);
	}
}
