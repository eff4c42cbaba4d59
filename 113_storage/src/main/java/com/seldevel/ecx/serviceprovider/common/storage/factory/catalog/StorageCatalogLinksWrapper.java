package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import org.springframework.hateoas.Link;

/**
 * Binds the links of a catalog object, by link name. Unknown response fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageCatalogLinksWrapper {

	private Map<String, Link> links;

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(Map<String, Link> links) {
		this.links = links;
	}

}
