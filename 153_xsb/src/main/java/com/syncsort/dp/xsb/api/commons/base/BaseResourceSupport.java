package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Base of the API resources: a representation with its "links" (a BaseResourceLinks, a LinkHash or
 * a map of named links).
 */
public class BaseResourceSupport {

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Object links;

	public Object getLinks() {
		return links;
	}

	public void setLinks(Object links) {
		this.links = links;
	}

	/** The type of the resource, where a subclass names one. */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getResourceType() {
		return null;
	}
}
