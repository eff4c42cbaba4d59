package com.seldevel.ecx.ibmsvcprovider.catalog.type;

/**
 * Catalog REST paths of one IBM SVC object type (e.g. "ibmnode", "ibmflashcopy"), relative to the
 * catalog client's base URL.
 */
public class IBMSVCCatalogAttribute {
	private static final String CATALOG_PATH = "recovery";

	private final String type;
	private final String basePath;
	private final String urlPath;
	private final String urlFiltersPath;
	private final String urlPkPath;
	private final String urlPkVersionPath;

	public IBMSVCCatalogAttribute(String type) {
		this.type = type;
		this.basePath = CATALOG_PATH + "/" + type;
		this.urlPath = this.basePath + "?embed=(children(properties))&include=(properties)";
		// %s takes the URL-encoded filter.
		this.urlFiltersPath = this.basePath + "?filter=%s&embed=(children(properties))&include=(properties)";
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
