package com.syncsort.dp.xsb.catalog.catalogmanager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts of a catalog: per object kind, its current objects and its versions. */
public class CatalogStats {

	private String catalogName;
	private Map<String, Long> baseCounts = new LinkedHashMap<String, Long>();
	private Map<String, Long> versionCounts = new LinkedHashMap<String, Long>();

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public Map<String, Long> getBaseCounts() {
		return baseCounts;
	}

	public Map<String, Long> getVersionCounts() {
		return versionCounts;
	}
}
