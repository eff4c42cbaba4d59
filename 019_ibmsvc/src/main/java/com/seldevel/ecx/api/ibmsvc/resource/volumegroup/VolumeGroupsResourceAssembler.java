package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumeGroupsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private VolumeGroupResourceAssembler volumeGroupResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "volumegroups" and apply
	 * the base-type ignore mix-in to IBMSVCVolumeGroup.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VolumeGroupsResourceNameMixin.class);
		mapper.addMixIn(IBMSVCVolumeGroup.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All volume groups of the server. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, BaseQueryOptions queryOptions) {
		IBMSVCVolumeGroup[] items = ibmsvcUtils.getCliIbmsvcProvider().getVolumeGroups(client);
		List<VolumeGroupResource> resources = new ArrayList<VolumeGroupResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCVolumeGroup item : items) {
			if (item != null) {
				resources.add(volumeGroupResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		VolumeGroupsResourceLinks links = new VolumeGroupsResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<VolumeGroupResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
