package com.seldevel.ecx.serviceprovider.catalog.storage.generic.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.serviceprovider.commons.SourceNode;

/**
 * The storage node the generic catalog job reads from its node URI: the source node fields plus
 * the storage type the provider looks the storage up by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageProviderNode extends SourceNode {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
