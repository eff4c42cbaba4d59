package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;

public class MDiskGroupResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public MDiskGroupResource toResource(IBMSVCMDiskGroup mdiskGroup, String ibmSvcId) {
		return build(new MDiskGroupResource(), mdiskGroup, ibmSvcId);
	}

	protected <R extends MDiskGroupResource> R build(R resource, IBMSVCMDiskGroup mdiskGroup, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, mdiskGroup);
		resource.setMdiskGroup(mdiskGroup);
		MDiskGroupResourceLinks links = new MDiskGroupResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, mdiskGroup.getPrimaryKey(), mdiskGroup.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
