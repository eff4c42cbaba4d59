/*
 * Builds the self and up links for the pool list of one EMCVNX under the pool controller. For id
 * "e1", self is .../e1/pool and up is .../e1.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXPoolController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PoolsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String POOL = "pool";

	public PoolsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}
	 
	/*
	 * build links
	 */
	void buildLinks(String emcvnxId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXPoolController.class);
		// No site link is set here, unlike in the single-pool links.
		Link self = controllerLink.slash(emcvnxId).slash(POOL).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).withRel("up");
		this.setSelf(self);
		this.setUp(up);
	}

}
