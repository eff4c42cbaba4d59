/*
 * Jackson-bound holder mapping a "contents" JSON array to a list of StorageCatalogObjectWrapper
 * entries typed by T.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageCatalogObjectVersionWrapper<T> {

	/**
	 * Stays null when the JSON has no "contents" key, so callers must check before iterating.
	 */
	private List<StorageCatalogObjectWrapper<T>> contents;

	public List<StorageCatalogObjectWrapper<T>> getContents() {
		return contents;
	}

	public void setContents(List<StorageCatalogObjectWrapper<T>> contents) {
		this.contents = contents;
	}
	
}
