/*
 * Fetches one mirror by id through the provider that ibmsvcUtils returns and wraps it in a
 * MirrorDetailResource. toResource does the lookup, and buildMirrorResource fills in the system
 * id, site info, mirror and links in that order.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class MirrorDetailResourceAssembler extends IBMSVCBaseResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;
	
	@Autowired
	private AuthorizationLib authorizationLib;

	public MirrorDetailResource toResource(IBMSVCClient client, String mirrorId, String ibmSvcId) {

		IBMSVCMirror mirror = ibmsvcUtils.getCliIbmsvcProvider().getMirror(client, mirrorId);

		MirrorDetailResource mirrorResource = buildMirrorResource(mirror, mirrorId, ibmSvcId);
		return mirrorResource;
	}

	private MirrorDetailResource buildMirrorResource(IBMSVCMirror mirror, String mirrorId, String ibmSvcId) {
		MirrorDetailResource mirrorResource = new MirrorDetailResource();
		mirrorResource.setIbmSvcId(ibmSvcId);
		// Site info is applied before the links are built, and the links then read the site name
		// back from this resource.
		setSiteInfo(ibmSvcId, mirrorResource, mirror);
		mirrorResource.setMirror(mirror);
		
		// The self link ends in the mirror's own primary key, not in the mirrorId that was
		// requested.
		String id = mirror.getPrimaryKey();
		MirrorResourceLinks links = new MirrorResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, id, mirrorResource.getMirror().getSiteId(), mirrorResource.getSiteName());
		mirrorResource.setLinks(links);
		return mirrorResource;
	}
}
