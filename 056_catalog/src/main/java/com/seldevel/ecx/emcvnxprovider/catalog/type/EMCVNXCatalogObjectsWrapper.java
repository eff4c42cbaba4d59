package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * This class is generic wrapper to do the conversion of the data returned by 
 * VNX Server. This class is used as <b>List of EMCVNXCatalogObjectWrapper</b> generic wrapper.
 * This can be used for all the classes.
 * 
 * @param <T>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXCatalogObjectsWrapper<T> {
	/**
	 * Maps the "children" array that the embed=(children(properties)) URL option asks for. It is
	 * null when the response has no children field.
	 */
	private List<EMCVNXCatalogObjectWrapper<T>> children;

	public List<EMCVNXCatalogObjectWrapper<T>> getChildren() {
		return children;
	}

	public void setChildren(final List<EMCVNXCatalogObjectWrapper<T>> children) {
		this.children = children;
	}
	
}
