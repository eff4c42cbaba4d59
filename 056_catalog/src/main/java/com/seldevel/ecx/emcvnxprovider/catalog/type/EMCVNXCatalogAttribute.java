/*
 * Derives from one catalog type name the relative URL strings used to query the recovery catalog:
 * base, full listing, filtered listing, lookup by pk and version list by pk. Templates with %s are
 * meant to be filled in by the caller with String.format.
 */
package com.seldevel.ecx.emcvnxprovider.catalog.type;

/**
 * Contains attributes of catalog path
 *
 */

public class EMCVNXCatalogAttribute {
	private final String type;
	
	private final String basePath;
	
	private final String urlPath;
	
	private final String urlFiltersPath;
	
	private final String urlPkPath;
	
	private final String urlPkVersionPath;
	
	/**
	 * This instance field is initialised before the constructor body runs, so basePath can already
	 * use it.
	 */
	private final String CATALOG_PATH = "recovery";

	public EMCVNXCatalogAttribute(String type) {
		this.basePath = CATALOG_PATH + "/" + type;
		this.type = type;
		this.urlPath = this.basePath + "?embed=(children(properties))&include=(properties)";
		// The filter text is placed into %s as given; no URL encoding happens here.
		this.urlFiltersPath = this.basePath + "?filter=%s&embed=(children(properties))&include=(properties)";
		// For type "lun", this gives "recovery/lun/pk.%s", and formatting it with "42" yields
		// "recovery/lun/pk.42".
		this.urlPkPath = this.basePath + "/pk.%s";
		this.urlPkVersionPath = this.basePath + "/pk.%s/versions";
	}

	public String getType() {
		return type;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public String getUrlFiltersPath() {
		return urlFiltersPath;
	}
	
	public String getUrlPkPath() {
		return urlPkPath;
	}

	public String getUrlPkVersionPath() {
		return urlPkVersionPath;
	}	
	
}
