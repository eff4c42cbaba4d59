/*
 * Adds an optional download link slot to the common certificate resource links; it stays null
 * unless the assembler grants view permission.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;

public class CertificateResourceLinks extends BaseResourceLinks {
	private Link download;

	public Link getDownload() {
		return this.download;
	}

	public void setDownload(Link download) {
		this.download = download;
	}
}
