package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;

public class VolumeGroupResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public VolumeGroupResource toResource(IBMSVCVolumeGroup volumeGroup, String ibmSvcId) {
		return build(new VolumeGroupResource(), volumeGroup, ibmSvcId);
	}

	protected <R extends VolumeGroupResource> R build(R resource, IBMSVCVolumeGroup volumeGroup, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, volumeGroup);
		resource.setVolumeGroup(volumeGroup);
		VolumeGroupResourceLinks links = new VolumeGroupResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, volumeGroup.getPrimaryKey(), volumeGroup.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
