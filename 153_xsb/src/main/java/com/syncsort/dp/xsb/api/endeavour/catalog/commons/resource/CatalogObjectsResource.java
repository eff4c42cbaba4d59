/*
 * Holds one page of object resources together with the total match count; the total comes from a
 * separate count, so it can exceed the size of the list.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/** A page of catalog objects with the total count of matches. */
public class CatalogObjectsResource extends BaseResourceSupport {

	private List<CatalogObjectResource> catalogObjects;
	private Long total;

	public CatalogObjectsResource(List<CatalogObjectResource> catalogObjects, Long total) {
		this.catalogObjects = catalogObjects;
		this.total = total;
	}

	public List<CatalogObjectResource> getCatalogObjects() {
		return catalogObjects;
	}

	public void setCatalogObjects(List<CatalogObjectResource> catalogObjects) {
		this.catalogObjects = catalogObjects;
	}

	public Long getTotal() {
		return total;
	}
}
