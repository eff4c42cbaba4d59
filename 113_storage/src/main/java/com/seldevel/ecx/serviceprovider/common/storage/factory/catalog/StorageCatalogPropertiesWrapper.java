/*
 * Jackson-bound record holding the pk and parentPk strings together with an item of type T.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageCatalogPropertiesWrapper<T> {

	private String parentPk;
	private String pk;
	@JsonUnwrapped
	private T item;

	public String getParentPk() {
		return parentPk;
	}

	public void setParentPk(String parentPk) {
		this.parentPk = parentPk;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public T getItem() {
		return item;
	}

	public void setItem(T item) {
		this.item = item;
	}

}
