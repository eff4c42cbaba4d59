package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/**
 * This is a generic wrapper for the properties of any class that returned from
 * VNX server.
 *
 * @param <T>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogPropertiesWrapper<T> {
	private String parentPk;
	private String pk;
	@JsonUnwrapped
	private T item;
	
	public String getParentPk() {
		return parentPk;
	}
	
	public void setParentPk(final String parentPk) {
		this.parentPk = parentPk;
	}
	
	public String getPk() {
		return pk;
	}
	
	public void setPk(final String pk) {
		this.pk = pk;
	}
	
	public T getItem() {
		return item;
	}
	
	public void setItem(final T item) {
		this.item = item;
	}
	
}
