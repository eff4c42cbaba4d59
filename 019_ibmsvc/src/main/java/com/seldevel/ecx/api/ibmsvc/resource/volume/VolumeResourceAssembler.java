package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

public class VolumeResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public VolumeResource toResource(IBMSVCVolume volume, String ibmSvcId) {
		return build(new VolumeResource(), volume, ibmSvcId);
	}

	protected <R extends VolumeResource> R build(R resource, IBMSVCVolume volume, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, volume);
		resource.setVolume(volume);
		VolumeResourceLinks links = new VolumeResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, volume.getPrimaryKey(), volume.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
