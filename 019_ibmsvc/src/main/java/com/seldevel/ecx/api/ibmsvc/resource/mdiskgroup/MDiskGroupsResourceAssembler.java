package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class MDiskGroupsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private MDiskGroupResourceAssembler mdiskGroupResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "mdiskgroups" and apply
	 * the base-type ignore mix-in to IBMSVCMDiskGroup.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, MDiskGroupsResourceNameMixin.class);
		mapper.addMixIn(IBMSVCMDiskGroup.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All MDisk groups (pools) of the server. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, BaseQueryOptions queryOptions) {
		IBMSVCMDiskGroup[] items = ibmsvcUtils.getCliIbmsvcProvider().getMDiskGroups(client);
		List<MDiskGroupResource> resources = new ArrayList<MDiskGroupResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCMDiskGroup item : items) {
			if (item != null) {
				resources.add(mdiskGroupResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		MDiskGroupsResourceLinks links = new MDiskGroupsResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<MDiskGroupResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
