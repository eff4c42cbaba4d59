package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;

public class MDiskResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public MDiskResource toResource(IBMSVCMDisk mdisk, String ibmSvcId) {
		return build(new MDiskResource(), mdisk, ibmSvcId);
	}

	protected <R extends MDiskResource> R build(R resource, IBMSVCMDisk mdisk, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, mdisk);
		resource.setMdisk(mdisk);
		MDiskResourceLinks links = new MDiskResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, mdisk.getPrimaryKey(), mdisk.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
