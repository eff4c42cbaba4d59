/*
 * Builds the detail view of one iSCSI portal. The first toResource fetches the portal by id
 * through the provider for the given client. The second wraps that portal with the array id, site
 * info and self/up links.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXIscsiPortalNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class IscsiPortalDetailResourceAssembler extends EMCVNXBaseResourceAssembler {

	@Autowired
	private EMCVNXUtils emcvnxUtils;
	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private IscsiPortalResourceAssembler iscsiPortalResourceAssembler;

	public IscsiPortalDetailResource toResource(EMCVNXClient client, String iscsiPortalId, String emcvnxId) {
		//Get the iscsi portal
		EMCVNXIscsiPortal iscsiPortal = emcvnxUtils.getImplEmcvnxProvider().getIscsiPortal(client, iscsiPortalId);
		// A null from the provider means no portal has that id, so the call throws a not-found
		// exception instead of returning an empty resource.
		if(iscsiPortal == null) {
			throw new EMCVNXIscsiPortalNotFoundException(iscsiPortalId);
		}

		return toResource(iscsiPortal, emcvnxId);
	}

	public IscsiPortalDetailResource toResource(EMCVNXIscsiPortal iscsiPortal, String emcvnxId) {
		IscsiPortalDetailResource iscsiPortalLunResource = new IscsiPortalDetailResource();
		iscsiPortalLunResource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId, iscsiPortalLunResource, iscsiPortal);
		iscsiPortalLunResource.setIscsiPortal(iscsiPortal);

		IscsiPortalResourceLinks links = new IscsiPortalResourceLinks(emcvnxId);
		// The self link uses the port id read from the fetched portal, not the id the caller
		// passed in.
		links.buildLinks(emcvnxId, iscsiPortal.getIscsiPortId());
		iscsiPortalLunResource.setLinks(links);

		return iscsiPortalLunResource;
	}
}
