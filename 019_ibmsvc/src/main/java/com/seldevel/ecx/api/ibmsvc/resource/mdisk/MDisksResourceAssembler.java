package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class MDisksResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private MDiskResourceAssembler mdiskResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "mdisks" and apply
	 * the base-type ignore mix-in to IBMSVCMDisk.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, MDisksResourceNameMixin.class);
		mapper.addMixIn(IBMSVCMDisk.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All MDisks of the server, or those of one MDisk group when mdiskGroupId is given. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, String mdiskGroupId, BaseQueryOptions queryOptions) {
		IBMSVCMDisk[] items = mdiskGroupId == null ? ibmsvcUtils.getCliIbmsvcProvider().getMDisks(client)
				: ibmsvcUtils.getCliIbmsvcProvider().getMDisks(client, mdiskGroupId);
		List<MDiskResource> resources = new ArrayList<MDiskResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCMDisk item : items) {
			if (item != null) {
				resources.add(mdiskResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		MDisksResourceLinks links = new MDisksResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<MDiskResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
