/*
 * Holds the links for one storage pool: self, up, site, and a related link to the LUNs of the
 * pool. buildLinks fills all of them in one call.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXPoolController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PoolResourceLinks extends EMCVNXBaseResourceLinks {

	private Link luns;

	private static final String POOL = "pool";
	private static final String LUN = "lun";

	public PoolResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * 
	 * @return the luns link
	 */
	public Link getLuns() {
		return luns;
	}

	/**
	 * Set the luns link
	 * 
	 * @param luns the luns link
	 */
	public void setLuns(Link luns) {
		this.luns = luns;
	}


	void buildLinks(String emcvnxId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXPoolController.class);
		Link self = controllerLink.slash(emcvnxId).slash(POOL).slash(id).withSelfRel();
		
		Link up = controllerLink.slash(emcvnxId).slash(POOL).withRel("up");
		// The query string rides inside the last segment. For emcvnxId "e1" and pool "p7" this
		// yields .../e1/lun?pool=p7, passing the pool id as the pool parameter.
		Link lunsLink = controllerLink.slash(emcvnxId).slash(LUN + "?pool="+ id).withRel("related");
		
		super.setSiteLink(siteId, siteTitle);
		this.setSelf(self);
		this.setUp(up);
		this.setLuns(lunsLink);
	}
}
