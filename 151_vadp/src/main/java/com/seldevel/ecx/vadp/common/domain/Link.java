/*
 * Shared by the links blocks of Configuration and Tasks. Both fields stay null when the reply
 * omits them, and any other link fields are ignored.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A link in a VADP proxy's REST reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

	private String rel;
	private String href;

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
