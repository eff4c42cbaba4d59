/*
 * Produces the JSON text for the list of storage pools on one EMCVNX. toResource fetches the pool
 * array from the provider. buildPoolsResource then turns each non-null pool into a PoolResource
 * and wraps the results with collection and paging links. A private ObjectMapper, prepared in
 * init, serialises the result, so init must have run before toResource is called.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXPoolController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class PoolsResourceAssembler {

	@Autowired
	private EMCVNXUtils emcvnxUtils;
	
	@Autowired
	private PoolResourceAssembler poolResourceAssembler;

	@Autowired
	private AuthorizationLib authorizationLib;	
	
	/**
	 * Created fresh in init, so the mixins added there affect only this assembler's output.
	 */
	private ObjectMapper mapper;

	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		// Renames the collection's elements to "pools" in the output and applies the ignore mixin
		// to each wrapped pool.
		mapper.addMixInAnnotations(CollectionResource.class, PoolsResourceNameMixin.class);
		mapper.addMixInAnnotations(EMCVNXPool.class, DTOProviderBaseTypeIgnoreMixin.class);
	}
	
	public String toResource(EMCVNXClient client, String emcvnxId, BaseQueryOptions queryOptions) {

        EMCVNXPool[] pools = emcvnxUtils.getImplEmcvnxProvider().getPools(client);
		CollectionResource<PoolResource> resource = buildPoolsResource(client, pools, emcvnxId, queryOptions);
		return EMCVNXUtil.jsonToString(mapper, resource);
	}


	/**
	 * Construct the Pools Resource
	 * 
	 * @param client the EMCVNX client
	 * @param pools the pool array from EMCVNX
	 * @param emcvnxId the EMCVNX Id
	 * @param queryOptions the request queryOptions
	 * @return the pools collection resource
	 */
	private CollectionResource<PoolResource> buildPoolsResource(EMCVNXClient client, EMCVNXPool[] pools, String emcvnxId,BaseQueryOptions queryOptions ) {

		// Build the resources.
		List<PoolResource> resources = new ArrayList<PoolResource>();

		// Null entries in the provider's array are skipped, so the resource list and its size can
		// be shorter than the array.
		for (EMCVNXPool pool : pools) {

			if (pool != null) {
				resources.add(poolResourceAssembler.toResource(client, pool, emcvnxId));
			}

		}

		// Construct the PoolsResource
		PoolsResourceLinks links = new PoolsResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId);
		// The paging links receive the count of built resources, not the raw array length.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXPoolController.class, resources.size(), queryOptions);

		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXPoolController.class);
	}
}
