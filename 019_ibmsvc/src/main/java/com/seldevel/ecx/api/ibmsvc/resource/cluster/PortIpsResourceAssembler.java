package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class PortIpsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private PortIpResourceAssembler portIpResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "portips" and apply
	 * the base-type ignore mix-in to IBMSVCPortIp.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, PortIpsResourceNameMixin.class);
		mapper.addMixIn(IBMSVCPortIp.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All IP ports of the server. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, BaseQueryOptions queryOptions) {
		return toResource(client, ibmSvcId, null, queryOptions);
	}

	/**
	 * As above, narrowed to the port whose id (primary key) is portIpId when that is not null.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, String portIpId, BaseQueryOptions queryOptions) {
		IBMSVCPortIp[] items = ibmsvcUtils.getCliIbmsvcProvider().getPortIps(client);
		List<PortIpResource> resources = new ArrayList<PortIpResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCPortIp item : items) {
			if (item != null && (portIpId == null || portIpId.equals(item.getPrimaryKey()))) {
				resources.add(portIpResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		PortIpsResourceLinks links = new PortIpsResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<PortIpResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
