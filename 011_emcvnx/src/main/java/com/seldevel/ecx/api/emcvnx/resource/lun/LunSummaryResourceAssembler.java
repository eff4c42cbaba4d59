/*
 * Turns one LUN into a summary resource that carries only its id, name, RBAC path and a self link.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class LunSummaryResourceAssembler {
	
	@Autowired
	private EMCVNXRbac rbac;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	public LunSummaryResource toResource(EMCVNXClient client, EMCVNXLun lun, String ibmSvcId) {
		LunSummaryResource resource = new LunSummaryResource();
		
		// Set the properties for this lun summary resource.
		String id = lun.getPrimaryKey();
		resource.setId(id);
		resource.setName(lun.getName());
		resource.setRbacPath(getRbacPath(ibmSvcId, lun.getPrimaryKey()));
		
		// Set the links.
		LunSummaryResourceLinks links = new LunSummaryResourceLinks();
		links.buildLinks(ibmSvcId, id);
		resource.setLinks(links);
		
		return resource;
	}

	/**
	 * Appends /emcvnxlun:{lunId} to the array's RBAC path taken from EMCVNXRbac. With array path P
	 * and LUN id 12 the result is P/emcvnxlun:12, and a null array path yields the literal prefix
	 * null.
	 */
	public String getRbacPath(String ibmsvcId, String lunId) {
		String rbacPath = rbac.getRbacPath(ibmsvcId);
		return rbacPath + "/emcvnxlun:" + lunId;
	}
}
