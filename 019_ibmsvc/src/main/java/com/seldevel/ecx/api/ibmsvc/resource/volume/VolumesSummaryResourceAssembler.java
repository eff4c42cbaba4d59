/*
 * Renders the volumes of one IBM SVC system as a paged JSON collection string. The volume array
 * comes from VolumesResourceAssembler.getVolumes through the CLI provider, with the mdisk group
 * and mdisk ids passed on unchanged. Each non-null volume becomes a VolumeResource with its own
 * links, and the collection gets self, up and page links. The mapper from init must exist before
 * toResource runs, since the final step serializes with it.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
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

/**
 * The summary form of the volume list: the same volumes as VolumesResourceAssembler, each with its
 * own links but without the per-volume site lookup.
 */
public class VolumesSummaryResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * Built once in init; its mix-ins rename the element list to "volumes" and apply the base-type
	 * ignore mix-in to IBMSVCVolume.
	 */
	private ObjectMapper mapper;

	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VolumesResourceNameMixin.class);
		mapper.addMixIn(IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	public String toResource(IBMSVCClient client, String ibmSvcId, String mdiskGroupId, String mdiskId, BaseQueryOptions queryOptions) {
		IBMSVCVolume[] volumes = VolumesResourceAssembler.getVolumes(ibmsvcUtils.getCliIbmsvcProvider(), client, mdiskGroupId, mdiskId);
		List<VolumeResource> resources = new ArrayList<VolumeResource>();
		for (IBMSVCVolume volume : volumes) {
			// Null entries are skipped, so the total counts only real volumes: a 5-element array
			// with one null gives a total of 4.
			if (volume != null) {
				VolumeResource resource = new VolumeResource();
				resource.setIbmSvcId(ibmSvcId);
				resource.setVolume(volume);
				VolumeResourceLinks links = new VolumeResourceLinks(ibmSvcId);
				// Only the system id and the volume's primary key are given; the two trailing
				// arguments are left null.
				links.buildLinks(ibmSvcId, volume.getPrimaryKey(), null, null);
				resource.setLinks(links);
				resources.add(resource);
			}
		}
		VolumesResourceLinks links = new VolumesResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		// The page links go onto the same links object that buildCollectionResource then receives,
		// so they appear in the output.
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<VolumeResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
