/*
 * Wraps any object as a REST resource whose fields Jackson flattens into the output. A self link
 * of the form baseLink/id is added only when both id and baseLink are given; otherwise the
 * resource has no links set here.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

@ECDefaultVisibility
public class CommonResource extends BaseResourceSupport {

	@JsonUnwrapped
	private Object object;

	public CommonResource(Object object, String id, ControllerLinkBuilder baseLink) {
		this.object = object;
		if (id != null && baseLink != null) {
			BaseResourceLinks lks = new BaseResourceLinks();
			Link s = baseLink.slash(id).withSelfRel();
			lks.setSelf(s);
			setLinks(lks);
		}
	}

	public Object getObject() {
		return object;
	}

}
