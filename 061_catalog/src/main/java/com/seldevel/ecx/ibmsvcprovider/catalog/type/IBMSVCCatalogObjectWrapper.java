/*
 * Generic Jackson shape for one catalog entry, shared by every list wrapper. The entry's
 * "properties" object supplies pk and parentPk directly. Through @JsonUnwrapped, the remaining
 * properties of that same object fill the fields of T, so the item has no nested object of its
 * own. Unknown fields are ignored at both levels.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/**
 * One catalog entry: its properties hold the catalog keys and, unwrapped, the object itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMSVCCatalogObjectWrapper<T> {
	private Properties<T> properties;

	public Properties<T> getProperties() {
		return properties;
	}

	public void setProperties(Properties<T> properties) {
		this.properties = properties;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties<T> {
		private String pk;
		private String parentPk;
		@JsonUnwrapped
		private T item;

		public String getPk() {
			return pk;
		}

		public void setPk(String pk) {
			this.pk = pk;
		}

		public String getParentPk() {
			return parentPk;
		}

		public void setParentPk(String parentPk) {
			this.parentPk = parentPk;
		}

		public T getItem() {
			return item;
		}

		public void setItem(T item) {
			this.item = item;
		}
	}
}
