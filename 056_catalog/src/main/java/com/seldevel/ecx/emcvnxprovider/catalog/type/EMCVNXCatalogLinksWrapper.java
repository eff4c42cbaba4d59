package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import org.springframework.hateoas.Link;

/**
 * Holds the links of a catalog object, by link name.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogLinksWrapper {

	private Map<String, Link> links;

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(final Map<String, Link> links) {
		this.links = links;
	}

}
