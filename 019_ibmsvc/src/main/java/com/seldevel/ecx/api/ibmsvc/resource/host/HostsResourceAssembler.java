package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class HostsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private HostResourceAssembler hostResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "hosts" and apply
	 * the base-type ignore mix-in to IBMSVCHost.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, HostsResourceNameMixin.class);
		mapper.addMixIn(IBMSVCHost.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All hosts defined on the server. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, BaseQueryOptions queryOptions, Boolean summary) {
		IBMSVCHost[] items = ibmsvcUtils.getCliIbmsvcProvider().getHosts(client);
		List<HostResource> resources = new ArrayList<HostResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCHost item : items) {
			if (item != null) {
				resources.add(hostResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		HostsResourceLinks links = new HostsResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<HostResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
