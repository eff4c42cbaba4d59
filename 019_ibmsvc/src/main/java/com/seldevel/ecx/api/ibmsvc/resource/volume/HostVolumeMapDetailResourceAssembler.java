/*
 * Turns host-to-volume mappings read from the provider into resources with links. toResource looks
 * up one mapping and passes it to build, which HostVolumeMapsResourceAssembler also calls for each
 * list entry with a plain HostVolumeMapResource.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;

import org.springframework.beans.factory.annotation.Autowired;

public class HostVolumeMapDetailResourceAssembler extends IBMSVCBaseResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	/**
	 * The mapping of one volume to the host; the lookup result is used without a null check.
	 */
	public HostVolumeMapDetailResource toResource(IBMSVCClient client, String hostId, String volume, String ibmSvcId) {
		IBMSVCHostVolumeMap map = ibmsvcUtils.getCliIbmsvcProvider().getHostVolumeMap(client, hostId, volume);
		return build(new HostVolumeMapDetailResource(), map, hostId, ibmSvcId);
	}

	<R extends HostVolumeMapResource> R build(R resource, IBMSVCHostVolumeMap map, String hostId, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		// Site info is set before the links, since the site link below reads getSiteName(); map
		// must be non-null here.
		setSiteInfo(ibmSvcId, resource, map);
		resource.setHostVolumeMap(map);
		HostVolumeMapResourceLinks links = new HostVolumeMapResourceLinks(ibmSvcId);
		// Passing the volume name selects the single-mapping form of the links; a null name would
		// give the host's list links instead.
		links.buildLinks(ibmSvcId, hostId, map.getVolumeName());
		links.setSiteLink(map.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
