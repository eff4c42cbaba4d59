/*
 * Turns a mirror that has already been fetched into a MirrorResource, with no provider lookup.
 * MirrorsResourceAssembler calls it once for each list entry. The steps match the detail
 * assembler: set the system id, site info and mirror, then attach links keyed by the mirror's
 * primary key.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class MirrorResourceAssembler extends IBMSVCBaseResourceAssembler {

	@Autowired
	private AuthorizationLib authorizationLib;

	public MirrorResource toResource(IBMSVCClient client, IBMSVCMirror mirror, String ibmSvcId) {

		MirrorResource mirrorResource = new MirrorResource();
		mirrorResource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, mirrorResource, mirror);
		mirrorResource.setMirror(mirror);

		String id = mirror.getPrimaryKey();
		MirrorResourceLinks links = new MirrorResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, id, mirrorResource.getMirror().getSiteId(), mirrorResource.getSiteName());
		mirrorResource.setLinks(links);
		return mirrorResource;
	}
}
