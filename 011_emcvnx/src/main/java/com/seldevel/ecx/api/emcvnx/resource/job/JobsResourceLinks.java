package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * The implementation class providing hypermedia links support for resources related with jobs resource list. 
 * This class generates the links associated with resources. 
 */
public class JobsResourceLinks extends EMCVNXBaseResourceLinks{
	
	private final static String JOB = "job";	
	
	public JobsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	void buildLinks(String emcvnxId) {

		final ControllerLinkBuilder b;
		b = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		// Self and create share the same collection URI and differ only in rel.
		Link selfLink = b.slash(emcvnxId).slash(JOB).withSelfRel();
		// Up points one level above the collection, at the VNX instance path itself.
		Link upLink = b.slash(emcvnxId).withRel("up");
		Link createLink = b.slash(emcvnxId).slash(JOB).withRel("create");
		/** Setting the resource links like self,up and create for generating Hyper media **/
		this.setSelf(selfLink);
		this.setUp(upLink);
		this.setCreate(createLink);
	}
	
}
