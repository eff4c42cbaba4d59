/*
 * Turns LUNs attached to a host, as read through the storage system's provider, into
 * CommonResource objects. Both methods resolve the client for emcvnxId from the shared
 * EMCVNXSession and link each LUN under {storage-system controller}/{emcvnxId}/hostlun by the
 * LUN's own id. The list method additionally wraps its items in a collection named hostLUNs.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXHostController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostLunResourceAssembler {

	@Autowired
	private EMCVNXSession emcvnxSession;
	
	/**
	 * Fetches one LUN. The resource id is read from the returned LUN, not from the lunId argument.
	 */
	public CommonResource toResource(String emcvnxId, String lunId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXHostLUN lun = client.getEmcvnxProvider().getHostLUN(client, lunId);
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostlun"); 
		return new CommonResource(lun, lun.getId(), baseLink);
	}
	
	/**
	 * Lists the LUNs of one host. The item links and the collection's self link share the base
	 * {controller}/{emcvnxId}/hostlun, while the collection is built against the host controller
	 * class. An empty provider result still yields a collection with its self link.
	 */
	public CommonListResource toResource(String emcvnxId, String hostId, BaseQueryOptions queryOptions) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		List<EMCVNXHostLUN> luns = client.getEmcvnxProvider().getHostLUNs(client, hostId);
		
		ControllerLinkBuilder baseLink = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("hostlun");
		List<CommonResource> resources = new ArrayList<CommonResource>();
		for (EMCVNXHostLUN lun : luns) {
			CommonResource rs = new CommonResource(lun, lun.getId(), baseLink);
			resources.add(rs);
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = baseLink.withSelfRel();
		links.setSelf(self);
		CollectionResource<CommonResource> resource =ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXHostController.class);
		CommonListResource result = new CommonListResource("hostLUNs", resource);
		return result;
	}	
}
