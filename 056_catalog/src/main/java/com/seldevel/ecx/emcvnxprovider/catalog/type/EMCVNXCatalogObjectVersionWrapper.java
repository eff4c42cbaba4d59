package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * This class is used as generic wrapper to get the information returned by VNX server. 
 *
 * @param <T>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogObjectVersionWrapper<T> {
	/**
	 * Maps the JSON "contents" array. Jackson calls the setter only when the field is present, so
	 * this stays null if the response lacks it.
	 */
	private List<EMCVNXCatalogObjectWrapper<T>> contents;

	public List<EMCVNXCatalogObjectWrapper<T>> getContents() {
		return contents;
	}

	public void setContents(final List<EMCVNXCatalogObjectWrapper<T>> contents) {
		this.contents = contents;
	}
	
}
