package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Links from a resource to its owning IBM SVC and that server's site.
 */
public class IBMSVCBaseResourceLinks extends BaseResourceLinks {

	private Link ibmsvc;
	private Link site;
	@JsonIgnore
	private String siteHref;

	public IBMSVCBaseResourceLinks(String ibmSvcId) {
		super();
		if (ibmSvcId != null) {
			ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
			setIbmsvc(controllerLink.slash(ibmSvcId).withRel("related"));
			siteHref = controllerLink.withRel("up").getHref();
		}
	}

	/**
	 * The last path segment of the controller's base is replaced by "site/<id>", e.g.
	 * .../api/ibmsvc with site 7 becomes .../api/site/7. No link without an IBM SVC id or site id.
	 */
	public void setSiteLink(String siteId, String siteTitle) {
		if (siteHref != null && siteId != null) {
			Link site = new Link(siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId, "related");
			if (siteTitle != null) {
				site = site.withTitle(siteTitle);
			}
			setSite(site);
		}
	}

	public Link getIbmsvc() {
		return ibmsvc;
	}

	public void setIbmsvc(Link ibmsvc) {
		this.ibmsvc = ibmsvc;
	}

	public Link getSite() {
		return site;
	}

	public void setSite(Link site) {
		this.site = site;
	}
}
