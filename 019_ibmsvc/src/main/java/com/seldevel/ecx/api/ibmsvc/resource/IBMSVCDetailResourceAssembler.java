/*
 * Builds the detail resource for a stored server. It copies the domain fields, adds the RBAC path
 * for the id and resolves the site name through IBMSVCStore. It then builds the links from the id,
 * the site and two permission flags (edit and deregister) that IBMSVCRbac computes for this
 * server.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRbac;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCStore;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCSiteDoesNotExistException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the detail resource of a registered server.
 */
public class IBMSVCDetailResourceAssembler {

	@Autowired
	private IBMSVCStore ibmSvcStore;

	@Autowired
	private IBMSVCRbac rbac;

	public IBMSVCDetailResource toResource(IBMSVC ibmsvc) {
		IBMSVCDetailResource resource = new IBMSVCDetailResource();
		String ibmSvcId = ibmsvc.getId();
		resource.setId(ibmSvcId);
		resource.setName(ibmsvc.getName());
		resource.setHostAddress(ibmsvc.getHostAddress());
		resource.setUser(ibmsvc.getUser());
		resource.setComment(ibmsvc.getComment());
		// Boxes the domain's int into the resource's Integer, so an unset port shows as 0 here
		// rather than being omitted.
		resource.setPortNumber(ibmsvc.getPortNumber());
		resource.setSslConnection(ibmsvc.getSslConnection());
		resource.setUniqueId(ibmsvc.getUniqueId());
		resource.setProperties(ibmsvc.getProperties());
		// Always set, keyed by the server id.
		resource.setRbacPath(rbac.getRbacPath(ibmSvcId));
		// A site that cannot be found leaves the site name null; the links are then built without
		// a site title.
		if (ibmsvc.getSiteId() != null) {
			resource.setSiteId(ibmsvc.getSiteId());
			try {
				resource.setSiteName(ibmSvcStore.getSiteName(ibmsvc.getSiteId()));
			} catch (IBMSVCSiteDoesNotExistException e) {
			}
		}
		// Must come after the site lookup, because buildLinks reads the site id and name back from
		// the resource.
		IBMSVCResourceLinks links = new IBMSVCResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, resource.getSiteId(), resource.getSiteName(),
				rbac.hasPermission(ibmsvc, IBMSVCRbac.PERM_EDIT), rbac.hasPermission(ibmsvc, IBMSVCRbac.PERM_DEREGISTER));
		resource.setLinks(links);
		return resource;
	}
}
