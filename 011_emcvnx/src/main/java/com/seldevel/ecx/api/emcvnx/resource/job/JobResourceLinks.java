package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 *  The implementation class providing hypermedia links support for resources related with jobs resource. 
 *  This class generates the links associated with resources. 
 */
public class JobResourceLinks extends EMCVNXBaseResourceLinks{
	
	private final static String JOB = "job";	
	
	private Link cancel;


	public Link getCancel() {
		return cancel;
	}

	public void setCancel(Link cancel) {
		this.cancel = cancel;
	}
	
	public JobResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * Self, delete and cancel all target the single job path. Up targets the job collection.
	 */
	void buildLinks(String emcvnxId,String id,String siteId,String siteTitle) {

		final ControllerLinkBuilder b;
		b = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		
	
		Link selfLink = b.slash(emcvnxId).slash(JOB).slash(id).withSelfRel();
		Link upLink = b.slash(emcvnxId).slash(JOB).withRel("up");
		Link deleteLink = b.slash(emcvnxId).slash(JOB).slash(id).withRel("delete");
		// The query string is appended to the id segment. For example, id "42" yields
		// ".../{emcvnxId}/job/42?action=cancel" with rel "action".
		Link cancelLink = b.slash(emcvnxId).slash(JOB).slash(id+"?action=cancel").withRel("action");
		/** Setting the site, self, up, delete and cancel links of Hypermedia **/
		this.setSiteLink(siteId, siteTitle);
		this.setSelf(selfLink);
		this.setUp(upLink);
		this.setDelete(deleteLink);
		this.setCancel(cancelLink);
	}
	
}
