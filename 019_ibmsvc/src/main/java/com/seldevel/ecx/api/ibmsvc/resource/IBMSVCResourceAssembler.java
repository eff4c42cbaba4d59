/*
 * Turns a catalog system-info entry into a server resource. It prefers the stored registration's
 * name and address and falls back to what the catalog recorded. The site comes from the catalog
 * entry in both cases. The links point at the catalog controller and carry the catalog request
 * parameters.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCDoesNotExistException;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRbac;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCStore;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCSiteDoesNotExistException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Builds the resource of a server node found in the catalog.
 */
public class IBMSVCResourceAssembler {

	@Autowired
	private IBMSVCStore ibmSvcStore;

	@Autowired
	private IBMSVCRbac rbac;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	/**
	 * Name and address come from the registration when the node is registered, else from what the
	 * catalog holds; the RBAC path only for a registered node. Every link carries the catalog
	 * request parameters.
	 */
	public IBMSVCResource toResource(IBMSVCSystemInfo systemInfo, BaseQueryOptions queryOptions) {
		IBMSVCResource resource = new IBMSVCResource();
		// The provider node id is used as the registration id for the store lookup and as the
		// resource id.
		String id = systemInfo.getProviderNodeId();
		try {
			// An unregistered node makes read throw IBMSVCDoesNotExistException. The catch then
			// switches to catalog values, and rbacPath stays null.
			IBMSVC ibmsvc = ibmSvcStore.read(id);
			resource.setName(ibmsvc.getName());
			resource.setHostAddress(ibmsvc.getHostAddress());
			resource.setRbacPath(rbac.getRbacPath(id));
		} catch (IBMSVCDoesNotExistException ex) {
			resource.setName(systemInfo.getName());
			resource.setHostAddress(systemInfo.getHost());
		}
		resource.setId(id);
		// Taken from the catalog entry, not from the registration. A site that cannot be found
		// leaves siteName unset.
		if (systemInfo.getSiteId() != null) {
			resource.setSiteId(systemInfo.getSiteId());
			try {
				resource.setSiteName(ibmSvcStore.getSiteName(systemInfo.getSiteId()));
			} catch (IBMSVCSiteDoesNotExistException ignoreEx) {
			}
		}
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class);
		// Passing null skips the constructor's server link and site href, so only self and up end
		// up set. A later setSiteLink call would add nothing.
		IBMSVCBaseResourceLinks links = new IBMSVCBaseResourceLinks(null);
		// self appends the node id and then the request params to the catalog controller path; up
		// appends only the params.
		links.setSelf(controllerLink.slash(id).slash(requestParams).withSelfRel());
		links.setUp(controllerLink.slash(requestParams).withRel("up"));
		resource.setLinks(links);
		return resource;
	}
}
