/*
 * Jackson-bound holder mapping a "children" JSON array to a list of StorageCatalogObjectWrapper
 * entries; subclasses below fix T for each catalog type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogObjectsWrapper<T> {

	/**
	 * Left null when the JSON carries no "children" key.
	 */
	private List<StorageCatalogObjectWrapper<T>> children;

	public List<StorageCatalogObjectWrapper<T>> getChildren() {
		return children;
	}

	public void setChildren(List<StorageCatalogObjectWrapper<T>> children) {
		this.children = children;
	}
	
	
	
}
