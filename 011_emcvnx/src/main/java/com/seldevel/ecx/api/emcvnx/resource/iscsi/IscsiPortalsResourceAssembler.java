/*
 * Produces JSON text for the list of iSCSI portals of one array. toResource fetches every portal
 * through the provider. buildIscsiPortalsResource converts each non-null portal with the
 * single-portal assembler and adds collection and paging links. The result is serialized with a
 * private ObjectMapper. init must run first because it creates that mapper and registers its
 * mix-ins, and Spring calls it after injection.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class IscsiPortalsResourceAssembler {

	/**
	 * Created in init rather than injected, so it is null until init has run.
	 */
	private ObjectMapper mapper;
	
	@Autowired
	private EMCVNXUtils emcvnxUtils;
	@Autowired
	private IscsiPortalResourceAssembler iscsiPortalResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		// Renames the collection's elements to iscsiPortals in the output. The next line applies
		// the ignore rules of DTOProviderBaseIgnoreMixin to each portal.
		mapper.addMixInAnnotations(CollectionResource.class, IscsiPortalsResourceNameMixin.class);
		mapper.addMixInAnnotations(EMCVNXIscsiPortal.class, DTOProviderBaseIgnoreMixin.class);
	}
	
	public String toResource(EMCVNXClient client, String emcvnxId, BaseQueryOptions queryOptions) {
		List<EMCVNXIscsiPortal> iscsiPortals = emcvnxUtils.getImplEmcvnxProvider().getIscsiPortals(client);
		CollectionResource<IscsiPortalResource> iscsiPortalsResource = buildIscsiPortalsResource(client, iscsiPortals, emcvnxId, queryOptions);
		return EMCVNXUtil.jsonToString(mapper, iscsiPortalsResource);
		
	}

	private CollectionResource<IscsiPortalResource> buildIscsiPortalsResource(EMCVNXClient client, List<EMCVNXIscsiPortal> iscsiPortals, 
			String emcvnxId, BaseQueryOptions queryOptions) {

		List<IscsiPortalResource> iscsiPortalResources = new ArrayList<>();
		
		for(EMCVNXIscsiPortal iscsiPortal : iscsiPortals) {
			// Null entries from the provider are skipped, so they produce no resource and are not
			// counted.
			if(iscsiPortal == null) {
				continue;
			}
			iscsiPortalResources.add(iscsiPortalResourceAssembler.toResource(client, iscsiPortal, emcvnxId));
		}
		IscsiPortalsResourceLinks links = new IscsiPortalsResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId);
		// The paging total is the count after nulls are skipped: 5 portals with one null give a
		// total of 4.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXController.class, iscsiPortalResources.size(), queryOptions);
		CollectionResource<IscsiPortalResource> collResource;
		collResource = ResourceUtility.buildCollectionResource(iscsiPortalResources, links, queryOptions, EMCVNXController.class);
		return collResource;
	}

}
