/*
 * Response body holding the stored versions of one object, each as a catalog object resource.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/** The older versions of a catalog object. */
public class VersionsResource extends BaseResourceSupport {

	private final List<CatalogObjectResource> versions;

	public VersionsResource(List<CatalogObjectResource> versions) {
		this.versions = versions;
	}

	public List<CatalogObjectResource> getVersions() {
		return versions;
	}
}
