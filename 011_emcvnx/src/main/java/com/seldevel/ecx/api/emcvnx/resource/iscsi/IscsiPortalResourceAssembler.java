/*
 * Turns one provider portal into a list-item resource holding the array id, site info, the portal
 * and its self/up links. It also builds the portal's RBAC path.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class IscsiPortalResourceAssembler extends EMCVNXBaseResourceAssembler {

	@Autowired
	private EMCVNXRbac rbac;
	@Autowired
	private AuthorizationLib authorizationLib;

	public IscsiPortalResource toResource(EMCVNXClient client, EMCVNXIscsiPortal iscsiPortal, String emcvnxId) {
		IscsiPortalResource iscsiPortalResource = new IscsiPortalResource();
		iscsiPortalResource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId, iscsiPortalResource, iscsiPortal);
		iscsiPortalResource.setIscsiPortal(iscsiPortal);

		IscsiPortalResourceLinks links = new IscsiPortalResourceLinks(emcvnxId);
		// The portal must not be null, because its port id keys the self link.
		links.buildLinks(emcvnxId, iscsiPortal.getIscsiPortId());
		iscsiPortalResource.setLinks(links);


		return iscsiPortalResource;
	}
	
	/**
	 * Appends a portal segment to the array's RBAC path: base path P and portal id 5 give P +
	 * "/emcvnxiscsiportal:5".
	 */
	public String getRbacPath(String emcvnxId, String iscsiPortalId) {
		String rbacPath = rbac.getRbacPath(emcvnxId);
		rbacPath += "/emcvnxiscsiportal:" + iscsiPortalId;
		return rbacPath;
	}
}
