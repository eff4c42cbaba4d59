/*
 * Builds the catalog REST paths for one object type under the fixed "recovery" root; every value
 * is computed once in the constructor and never changes. For type "vm", basePath is "recovery/vm"
 * and urlPkPath is "recovery/vm/pk.%s".
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

public class StorageCatalogAttribute {

	private final String type;
	private final String basePath;
	private final String urlPath;
	private final String urlFiltersPath;
	private final String urlPkPath;
	private final String urlPkVersionPath;
	
	private final String CATALOG_PATH="recovery";
	
	public StorageCatalogAttribute (String type) {
		this.basePath= CATALOG_PATH + "/" + type;
		this.type = type;
		this.urlPath = basePath + "?embed=(children(properties))&include=(properties)";
		// The %s placeholders here and below are filled by callers with String.format, using an
		// already encoded filter or primary key.
		this.urlFiltersPath = basePath + "?filter=%s&embed=(children(properties))&include=(properties)";
		this.urlPkPath = basePath + "/pk.%s";
		this.urlPkVersionPath = basePath + "/pk.%s/versions";
	}

	public String getType() {
		return type;
	}
	
	public String getBasePath() {
		return this.basePath;
	}
	
	public String getUrlPath() {
		return this.urlPath;
	}
	
	public String getUrlFiltersPath() {
		return this.urlFiltersPath;
	}
	
	public String getUrlPkPath() {
		return this.urlPkPath;
	}
	
	public String getUrlPkVersionPath() {
		return this.urlPkVersionPath;
	}
	
}
