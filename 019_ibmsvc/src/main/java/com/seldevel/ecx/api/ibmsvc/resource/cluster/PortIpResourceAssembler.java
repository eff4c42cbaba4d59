package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;

public class PortIpResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public PortIpResource toResource(IBMSVCPortIp portIp, String ibmSvcId) {
		return build(new PortIpResource(), portIp, ibmSvcId);
	}

	protected <R extends PortIpResource> R build(R resource, IBMSVCPortIp portIp, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, portIp);
		resource.setPortIp(portIp);
		PortIpResourceLinks links = new PortIpResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, portIp.getPrimaryKey(), portIp.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
