/*
 * Renders all volume mappings of one host as a JSON collection. It reads the mappings from the CLI
 * provider, wraps each non-null one through HostVolumeMapDetailResourceAssembler.build, adds list
 * and page links, and serialises the collection with its own mapper set up in init.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class HostVolumeMapsResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private HostVolumeMapDetailResourceAssembler hostVolumeMapDetailResourceAssembler;

	private ObjectMapper mapper;

	/**
	 * Runs once after injection, and toResource needs mapper to be set; the mix-ins name the
	 * element list "hostvolumemaps" and apply the base-type ignore mix-in to each mapping.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, HostVolumeMapsResourceNameMixin.class);
		mapper.addMixIn(IBMSVCHostVolumeMap.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * All volume mappings of one host, returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String hostId, String ibmSvcId, BaseQueryOptions queryOptions) {
		IBMSVCHostVolumeMap[] maps = ibmsvcUtils.getCliIbmsvcProvider().getHostVolumeMaps(client, hostId);
		List<HostVolumeMapResource> resources = new ArrayList<HostVolumeMapResource>();
		for (IBMSVCHostVolumeMap map : maps) {
			if (map != null) {
				// A plain HostVolumeMapResource is used, not the detail type, so list entries lack
				// the detail class's annotations; null mappings are skipped, so the total can be
				// below the array length.
				resources.add(hostVolumeMapDetailResourceAssembler.build(new HostVolumeMapResource(), map, hostId, ibmSvcId));
			}
		}
		HostVolumeMapResourceLinks links = new HostVolumeMapResourceLinks(ibmSvcId);
		// A null volume selects the list form: self is the host's mapping list and up is the host.
		links.buildLinks(ibmSvcId, hostId, null);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<HostVolumeMapResource> resource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}
}
