/*
 * Builds the remote-system list for one array in two ways. The live path asks the provider for all
 * remote systems of a client, converts each through RemoteSystemResourceAssembler, adds self, up
 * and paging links, and returns the collection already serialized to a JSON string with this
 * class's own ObjectMapper. The catalog path takes remote systems supplied by the caller, builds
 * catalog links carrying request parameters and returns an unserialized RemoteSystemsResource.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXRemoteSystemController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class RemoteSystemsResourceAssembler {
	@Autowired
	private EMCVNXUtils emcvnxUtils;	
	@Autowired
	private RemoteSystemResourceAssembler remoteSystemResourceAssembler;	
	@Autowired
	private AuthorizationLib authorizationLib;

	private ObjectMapper mapper;

	/**
	 * Runs once after injection, and toResource relies on mapper being set here. The mixins rename
	 * the collection's elements property to remotesystems and apply DTOProviderBaseIgnoreMixin to
	 * every serialized remote system.
	 */
	@PostConstruct
	private void init(){
		mapper=new ObjectMapper();
		mapper.addMixInAnnotations(CollectionResource.class, RemoteSystemsResourceNameMixin.class);
		mapper.addMixInAnnotations(EMCVNXRemoteSystem.class, DTOProviderBaseIgnoreMixin.class);
	}

	public String toResource(EMCVNXClient client, String emcvnxId,BaseQueryOptions queryOptions){
		EMCVNXRemoteSystem[] remoteSystems= emcvnxUtils.getImplEmcvnxProvider().getRemoteSystems(client);
		CollectionResource<RemoteSystemResource> resource=buildRemoteSystemsResource(client,
				remoteSystems, 
				emcvnxId,
				queryOptions);
		return EMCVNXUtil.jsonToString(mapper, resource);
	}

	private CollectionResource<RemoteSystemResource> buildRemoteSystemsResource(EMCVNXClient client, EMCVNXRemoteSystem[] remoteSystems,String emcvnxId, BaseQueryOptions queryOptions){
		List<RemoteSystemResource> resources=new ArrayList<RemoteSystemResource>();
		// Null entries from the provider are skipped, so the size given to the page links counts
		// only the converted systems. A null array itself would throw NullPointerException in this
		// loop.
		for(EMCVNXRemoteSystem remoteSystem:remoteSystems){
			if(remoteSystem!=null){					
				resources.add(remoteSystemResourceAssembler.toResource(client,remoteSystem,emcvnxId));
			}
		}
		
		RemoteSystemsResourceLinks links=new RemoteSystemsResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId);
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXRemoteSystemController.class,resources.size(),queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXRemoteSystemController.class);
	}

	public RemoteSystemsResource toCatalogResource(String emcvnxId,EMCVNXRemoteSystem[] remoteSystems, BaseQueryOptions queryOptions) {
		String requestParams=EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<RemoteSystemResource> resources= new ArrayList<RemoteSystemResource>();
		// Unlike the live path, entries are not null-checked here; each one is passed on and has
		// its primary key read.
		for(EMCVNXRemoteSystem remoteSystem:remoteSystems){					
			resources.add(remoteSystemResourceAssembler.toCatalogResource(emcvnxId, remoteSystem,requestParams));
		}
		RemoteSystemsResourceLinks links= new RemoteSystemsResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId, requestParams);
		// addPageLinksWithTotal is not called on this path; only the catalog self, up and related
		// links are set before the collection is built.
		return toResource(emcvnxId, resources, queryOptions, links);
	}
	
	private RemoteSystemsResource toResource(String emcvnxId, List<RemoteSystemResource> resources, BaseQueryOptions queryOptions, RemoteSystemsResourceLinks links) {
		// create resource
		RemoteSystemsResource resource= new RemoteSystemsResource();
		resource.setRemoteSystems(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXRemoteSystemController.class));
		return resource;
	}
}
