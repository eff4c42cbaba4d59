/*
 * Produces the JSON string for the LUN summaries of one storage pool. toResource asks the provider
 * for the pool's LUNs, buildLunsSummaryResource turns each non-null LUN into a summary through
 * LunSummaryResourceAssembler and adds self and paging links, and the collection is then
 * serialized with a mapper whose mix-in renames the elements to "luns". init must run before
 * toResource, because the mapper is only created there.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class LunsSummaryResourceAssembler {

	@Autowired
	private EMCVNXUtils emcvnxUtils;
	@Autowired 
	private LunSummaryResourceAssembler lunSummaryResourceAssembler; 
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private EMCVNXProviderHelper emcvnxProviderHelper;
	private ObjectMapper mapper;
	
	/**
	 * Runs once after injection; after that the mapper is only read, so concurrent toResource
	 * calls share one configured ObjectMapper.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixInAnnotations(CollectionResource.class, LunsSummaryResourceNameMixin.class);
	}

	public String toResource(EMCVNXClient client, String emcvnxId, String poolId, BaseQueryOptions queryOptions) {
		EMCVNXLun[] luns = emcvnxUtils.getImplEmcvnxProvider().getLuns(client, poolId);

		CollectionResource<LunSummaryResource> resource = 
				buildLunsSummaryResource(client, luns, emcvnxId, queryOptions);
		return EMCVNXUtil.jsonToString(mapper, resource);
	}

	/**
	 * Null entries in the provider array are skipped, so the total given to the page links counts
	 * only real LUNs: an array of 5 with one null gives 4 resources and a total of 4.
	 */
	private CollectionResource<LunSummaryResource> buildLunsSummaryResource(EMCVNXClient client, EMCVNXLun[] luns, String emcvnxId, BaseQueryOptions queryOptions) {
		List<LunSummaryResource> resources = new ArrayList<LunSummaryResource>();
		for (EMCVNXLun lun : luns) {
			if (lun != null) {
				resources.add(lunSummaryResourceAssembler.toResource(client, lun, emcvnxId));
			}
		}
		LunsSummaryResourceLinks links = new LunsSummaryResourceLinks();
		links.buildLinks(emcvnxId);

		// Page links are built against EMCVNXController with that total, and ResourceUtility then
		// builds the collection from the same list, links and queryOptions.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXController.class, resources.size(), queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXController.class);
	}

}
