/*
 * JSON view of a certificate resource, reduced to its download link. getDownloadHref returns that
 * link's href, or null when the links block or its download entry is absent.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.cloud;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Certificate {
	@JsonProperty
	private Links links;

	public String getDownloadHref() {
		return ((links != null) && (links.download != null)) ? links.download.getHref() : null;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Catalog.Link download;
	}
}
