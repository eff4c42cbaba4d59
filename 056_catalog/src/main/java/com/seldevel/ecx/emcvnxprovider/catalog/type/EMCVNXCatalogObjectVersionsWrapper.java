package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Contains generic class to parse the versions object of catalog items such as snapshots.
 *
 * @param <T>
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogObjectVersionsWrapper<T> {
	/**
	 * Same JSON shape as EMCVNXCatalogObjectVersionWrapper. Snapshot version wrappers extend this
	 * class.
	 */
	private List<EMCVNXCatalogObjectWrapper<T>> contents;

	public List<EMCVNXCatalogObjectWrapper<T>> getContents() {
		return contents;
	}

	public void setContents(final List<EMCVNXCatalogObjectWrapper<T>> contents) {
		this.contents = contents;
	}
	
}
