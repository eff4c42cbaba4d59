/*
 * Builds CIFS share resources and ACE list responses for one VNX system. Each public path resolves
 * the client for emcvnxId through the session and calls its provider to fetch, create or modify a
 * share. The result then goes through the four-argument toResource, which adds site data, links
 * and the RBAC path. The session and RBAC helper are field-injected, so they stay null unless
 * Spring creates the instance.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXFileShareController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.CommonListResource;
import com.seldevel.ecx.api.emcvnx.resource.CommonResource;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareACE;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CifsShareResourceAssembler {
	
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private EMCVNXRbac rbac;
	
	/**
	 * Looks up a single share by id through the provider, then hands it to the builder below with
	 * the client's site id and name.
	 */
	public CifsShareResource toResource(String emcvnxId, String shareId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		EMCVNXCifsShare share = client.getEmcvnxProvider().getCifsShare(client, shareId);
		
		return toResource(siteId, siteName, emcvnxId, share);
	}
	
	/**
	 * Every other builder here ends in this method. It changes the passed share by setting its
	 * site id, so the caller's object is modified too.
	 */
	public CifsShareResource toResource(String siteId, String siteName, String emcvnxId, EMCVNXCifsShare share) {
		
		CifsShareResource resource = new CifsShareResource();
		share.setSiteId(siteId);
		resource.setShare(share);
		resource.setEmcvnxId(emcvnxId);
		resource.setSiteName(siteName);
		
		CifsShareResourceLinks links = new CifsShareResourceLinks(emcvnxId);
		// The same primary key drives both the self link and the RBAC path, so the two always name
		// the same share.
		String pk = share.getPrimaryKey();
		links.buildLinks(siteId, siteName, emcvnxId, pk);
		
		ObjectReferenceWithId filesystem = share.getFilesystem();
		ObjectReferenceWithId snap = share.getSnap();
		// The filesystem and snapshot references are optional. A null reference passes a null id,
		// and buildExtLinks then leaves that link unset.
		links.buildExtLinks(
				emcvnxId, 
				filesystem == null ? null : filesystem.getId(), 
				snap == null ? null : snap.getId());
		
		resource.setLinks(links);
		
		// Example: if getRbacPath returns P and pk is abc, the path becomes P/emcvnxcifsshare:abc.
		resource.setRbacPath(MessageFormat.format("{0}/emcvnxcifsshare:{1}", rbac.getRbacPath(siteId, emcvnxId), pk));
		return resource;
		
	}

	/**
	 * Creates the share on the system first, then builds the resource from the share the provider
	 * returns.
	 */
	public CifsShareResource createResource(String emcvnxId, EMCVNXCifsShareCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		EMCVNXCifsShare share = client.getEmcvnxProvider().createCifsShare(client, params);
		
		return toResource(siteId, siteName, emcvnxId, share);
	}

	/**
	 * Sends the same parameter type as create, but applies it to the existing shareId.
	 */
	public CifsShareResource modifyResource(String emcvnxId, String shareId, EMCVNXCifsShareCreateParam params) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		EMCVNXCifsShare share = client.getEmcvnxProvider().modifyCifsShare(client, shareId, params);
		
		return toResource(siteId, siteName, emcvnxId, share);
	}

	/**
	 * Each ACE is wrapped as it is, with no links of its own. The list gets only a site link, and
	 * null query options are passed, so no paging or sorting is applied.
	 */
	public CommonListResource getCifsShareAces(String emcvnxId, String shareId) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		
		List<CommonResource> resources = new ArrayList<CommonResource>();
		
		List<EMCVNXCifsShareACE> aces = client.getEmcvnxProvider().getCifsShareACEs(client, shareId);
		for (EMCVNXCifsShareACE ace : aces) {
			resources.add(new CommonResource(ace, null, null));
		}
		
		EMCVNXBaseResourceLinks links = new EMCVNXBaseResourceLinks(emcvnxId);
		links.setSiteLink(siteId, siteName);
		
		CommonListResource resource = new CommonListResource(
				"cifsShareACEs", 
				ResourceUtility.buildCollectionResource(resources, links, null, EMCVNXFileShareController.class));
		
		return resource;
		
	}


}
