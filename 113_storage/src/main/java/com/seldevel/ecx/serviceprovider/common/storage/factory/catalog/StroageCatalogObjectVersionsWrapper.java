/*
 * Jackson-bound holder mapping a "contents" JSON array to StorageCatalogObjectWrapper entries
 * typed by T, with the same shape as StorageCatalogObjectVersionWrapper.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StroageCatalogObjectVersionsWrapper<T> {

	/**
	 * Null if the JSON lacks a "contents" key.
	 */
	private List<StorageCatalogObjectWrapper<T>> contents;

	public List<StorageCatalogObjectWrapper<T>> getContents() {
		return contents;
	}

	public void setContents(List<StorageCatalogObjectWrapper<T>> contents) {
		this.contents = contents;
	}

}
