/*
 * Builds LunResource objects in three shapes. Plain ones carry site info and standard links and
 * are built from an id or from a given LUN. Catalog ones carry catalog links. Version ones carry
 * version links, protection fields and a rewritten primary key. The catalog and version paths
 * share toResource(emcvnxId, lun, links), which sets an RBAC path but no site info.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class LunResourceAssembler extends EMCVNXBaseResourceAssembler{
	
	@Autowired
	private EMCVNXUtils emcvnxUtils;

	@Autowired 
	private EMCVNXRbac rbac;

	@Autowired
	private AuthorizationLib  authorizationLib;

	/**
	 * Create a LunResource with {@link LunResourceLinks} as links.
	 */
	public LunResource toResource(EMCVNXClient client,EMCVNXLun lun,String emcvnxId) {
		LunResource lunResource = new LunResource();

		lunResource.setEmcvnxId(emcvnxId);
		
		setSiteInfo(emcvnxId, lunResource, lun);
		lunResource.setLun(lun);

		LunResourceLinks links = new LunResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, lun,lunResource.getSiteName());
		lunResource.setLinks(links);
		
		return lunResource;
	}

	public LunResource toCatalogResource(String emcvnxId, EMCVNXLun lun,String requestParams) {
		LunResourceLinks links = new LunResourceLinks(emcvnxId);
		
		links.buildCatalogLinks(emcvnxId, lun.getPrimaryKey(),requestParams);

		return toResource(emcvnxId, lun, links);

	}

	public String getRbacPath(String emcvnxId,String lunId){
		String resPath =  rbac.getRbacPath(emcvnxId); 
		// Appends the LUN key to the path EMCVNXRbac gives for the emcvnxId. For example, base
		// path P and key 17 give P/emcvnxlun:17.
		resPath = resPath+"/emcvnxlun:"+lunId;
		return resPath;
	}

	public LunResource toResource(EMCVNXClient client, String lunId,String emcvnxId) {
		
		EMCVNXLun emcvnxLun = emcvnxUtils.getImplEmcvnxProvider().getLun(client, lunId);
		// A missing LUN raises EMCVNXLunNotFoundException instead of yielding a null resource.
		if(emcvnxLun == null){
			throw new EMCVNXLunNotFoundException(lunId);
		}
		
		return toResource(emcvnxLun,emcvnxId);
	}

	public LunResource toResource(EMCVNXLun emcvnxLun, String emcvnxId) {
		LunResource lunResource = new LunResource();

		lunResource.setEmcvnxId(emcvnxId);
		// Site info goes in first because buildLinks takes the site name from the resource.
		setSiteInfo(emcvnxId, lunResource, emcvnxLun);
		lunResource.setLun(emcvnxLun);

		LunResourceLinks links = new LunResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, emcvnxLun,lunResource.getSiteName());
		lunResource.setLinks(links);
		
		return lunResource;
	}
	/**
	 * Takes links already built and sets no site info.
	 */
	public LunResource toResource(String emcvnxId, EMCVNXLun lun , LunResourceLinks links) {
		LunResource lunResource = new LunResource();
		lunResource.setLun(lun);
		lunResource.setEmcvnxId(emcvnxId);
		lunResource.setRbacPath(getRbacPath(emcvnxId, lun.getPrimaryKey()));
		lunResource.setLinks(links);
		
		return lunResource;
	}

	public LunResource toVersionResource(String emcvnxId, EMCVNXLun lun, String requestParams) {
		LunResourceLinks links = new LunResourceLinks(emcvnxId);
		// When the LUN has no protection info, the recovery point and the snapshot name both fall
		// back to null and are passed to the version links as null.
		String rpId = (lun.getProtectionInfo() != null) ? lun.getProtectionInfo().getRecoveryPoint() : null;
		String tagName = (lun.getProtectionInfo() != null) ? lun.getProtectionInfo().getSnapShotName() : null;
		links.buildVersionLinks(emcvnxId, lun.getPrimaryKey(), lun.getSessionId(), tagName,rpId,requestParams);
		
		LunResource lunResource = toResource(emcvnxId, lun, links);
		if(lun.getProtectionInfo() != null){
			if(lun.getProtectionInfo().getProtectionTime() != null){
				lunResource.setProtectionTime(lun.getProtectionInfo().getProtectionTime().toString());
			}
		}
		if(lun.getSessionId() != null){
			lunResource.setSessionId(lun.getSessionId().toString());
		}
		// originalPk must be captured before the rewrite below. The resource holds this same
		// EMCVNXLun object, so the caller's LUN gets the new key too. For example, key 17 with
		// session 5 becomes lun.17.5, and a null session id gives lun.17.null.
		lunResource.setOriginalPk(lun.getPrimaryKey());
		// version primary key: "lun.<original key>.<session id>"
		lunResource.getLun().setPrimaryKey("lun."+lunResource.getLun().getPrimaryKey() + "." + lun.getSessionId());
		
		return lunResource;

	}
	
}
