package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumesResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private VolumeResourceAssembler volumeResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "volumes" and apply
	 * the base-type ignore mix-in to IBMSVCVolume.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VolumesResourceNameMixin.class);
		mapper.addMixIn(IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * The volumes of the server: those depending on one MDisk when mdiskId is given, else those of one MDisk group
	 * when mdiskGroupId is given, else all. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, String mdiskGroupId, String mdiskId, BaseQueryOptions queryOptions) {
		IBMSVCVolume[] items = getVolumes(ibmsvcUtils.getCliIbmsvcProvider(), client, mdiskGroupId, mdiskId);
		List<VolumeResource> resources = new ArrayList<VolumeResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCVolume item : items) {
			if (item != null) {
				resources.add(volumeResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		VolumesResourceLinks links = new VolumesResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<VolumeResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}

	static IBMSVCVolume[] getVolumes(IBMSVCProvider provider, IBMSVCClient client, String mdiskGroupId, String mdiskId) {
		if (mdiskId != null) {
			return provider.getDependentVolumes(client, mdiskId);
		}
		if (mdiskGroupId != null) {
			return provider.getVolumes(client, mdiskGroupId, 0);
		}
		return provider.getVolumes(client, 0);
	}
}
