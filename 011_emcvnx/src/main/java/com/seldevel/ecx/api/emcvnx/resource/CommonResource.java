/*
 * Wraps any object as a response resource whose fields Jackson inlines through @JsonUnwrapped,
 * optionally with a self link.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

@ECDefaultVisibility
public class CommonResource extends BaseResourceSupport

{

	@JsonUnwrapped
	private Object object;

	public CommonResource(Object object, String emcVNXId, ControllerLinkBuilder controllerLink) {
		super();
		this.object = object;
		// The self link is set only when both the id and the builder are given; for id 12 it ends
		// in /12. Otherwise the links are whatever the base class starts with.
		if (emcVNXId != null && controllerLink != null) {
			BaseResourceLinks resLinks = new BaseResourceLinks();
			Link selfLink = controllerLink.slash(emcVNXId).withSelfRel();
			resLinks.setSelf(selfLink);
			this.setLinks(resLinks);
		}
	}

	public Object getObject() {
		return object;
	}

}
