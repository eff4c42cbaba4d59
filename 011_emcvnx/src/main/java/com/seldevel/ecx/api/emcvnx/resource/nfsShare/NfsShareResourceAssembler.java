package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource Assembler class for EMCVNX NFS shares.
 */
public class NfsShareResourceAssembler {
	
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private EMCVNXRbac rbac;
	
	/**
	 * Create a Resource for a share, retrieving the share information (through EMCVNX
	 * provider) only.
	 * 
	 * @param emcvnxId the EMCVNX id
	 * @param shareId the share to retrieve
	 * @return a NfsShareResource object
	 */
	public NfsShareResource toResource(String emcvnxId, String shareId) {
		// The client supplies the site id and name that the built resource carries.
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		EMCVNXNfsShare share = client.getEmcvnxProvider().getNfsShare(client, shareId);
		return toResource(siteId, siteName, emcvnxId, share);
	}
	
	/**
	 * Create a Resource from a share DTO object.
	 * 
	 * @param share the EMCVNXNfsShare object
	 * @param siteId the site id
	 * @param emcvnxId the EMCVNX Id
	 * @return a NfsShareResource object
	 */
	public NfsShareResource toResource(String siteId, String siteName, String emcvnxId, EMCVNXNfsShare share) {
		NfsShareResource resource = new NfsShareResource();
		// Stamps the site id onto the caller's share object itself, so the passed DTO is changed
		// too.
		share.setSiteId(siteId);
		resource.setShare(share);
		resource.setEmcvnxId(emcvnxId);
		resource.setSiteName(siteName);
		NfsShareResourceLinks links = new NfsShareResourceLinks(emcvnxId);
		// The links and the RBAC path use the share's own primary key, not any id from the
		// request.
		String shareId = share.getPrimaryKey();
		links.buildLinks(siteId, siteName, emcvnxId, shareId);
		ObjectReferenceWithId filesystem = share.getFilesystem();
		ObjectReferenceWithId snap = share.getSnap();
		// A share may have no filesystem or snapshot. A null id leaves that link unset rather than
		// failing.
		links.buildExtLinks(emcvnxId,
			filesystem == null ? null : filesystem.getId(),
			snap == null ? null : snap.getId());
		resource.setLinks(links);
		// A base RBAC path P and share id s1 give "P/emcvnxnfsshare:s1".
		resource.setRbacPath(MessageFormat.format("{0}/emcvnxnfsshare:{1}",
			rbac.getRbacPath(siteId, emcvnxId), shareId));
		return resource;
	}
	
	/**
	 * Create a Resource from a share DTO object.
	 * 
	 * @param emcvnxId the EMCVNX id
	 * @param createParam the DTO create param
	 * @return a NfsShareResource object
	 */
	public NfsShareResource createResource(String emcvnxId, EMCVNXNfsShareCreateParam createParam) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		// The provider creates the share on the array. The share it returns, not createParam, is
		// what gets wrapped.
		EMCVNXNfsShare share = client.getEmcvnxProvider().createNfsShare(client, createParam);
		return toResource(siteId, siteName, emcvnxId, share);
	}

	/**
	 * Modify a Resource from a share DTO object.
	 * 
	 * @param emcvnxId the EMCVNX id
	 * @param param the DTO param
	 * @return a NfsShareResource object
	 */
	public NfsShareResource modifyResource(String emcvnxId, String nfsShareId, EMCVNXNfsShareCreateParam param) {
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();
		// Changes are described with the create-param type. The resource reflects the share as the
		// provider returns it after modification.
		EMCVNXNfsShare share = client.getEmcvnxProvider().modifyNfsShare(client, nfsShareId, param);
		return toResource(siteId, siteName, emcvnxId, share);
	}

}
