package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;

public class HostResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public HostResource toResource(IBMSVCHost host, String ibmSvcId) {
		return build(new HostResource(), host, ibmSvcId);
	}

	protected <R extends HostResource> R build(R resource, IBMSVCHost host, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, host);
		resource.setHost(host);
		HostResourceLinks links = new HostResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, host.getPrimaryKey(), host.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
}
