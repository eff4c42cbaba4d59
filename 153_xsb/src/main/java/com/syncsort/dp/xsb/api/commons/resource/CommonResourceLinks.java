package com.syncsort.dp.xsb.api.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;

/** Resource links with the links common to the catalogued resources. */
public class CommonResourceLinks extends BaseResourceLinks {

	private Link options;

	public Link getOptions() {
		return options;
	}

	public void setOptions(Link options) {
		this.options = options;
	}
}
