/*
 * Holds a product's name, version and update level as three plain strings that Jackson fills from
 * JSON. The class annotation makes deserialization skip any other keys instead of failing on them.
 */
package com.seldevel.ecx.catalogmanager.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The product name, version and update level, as the server reports them (names a catalog backup).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductInfo {

	/**
	 * The property names come from the setters, so the JSON keys must be all lowercase, as in
	 * productname.
	 */
	private String productname;
	private String productversion;
	private String productupdatelevel;

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductversion() {
		return productversion;
	}

	public void setProductversion(String productversion) {
		this.productversion = productversion;
	}

	public String getProductupdatelevel() {
		return productupdatelevel;
	}

	public void setProductupdatelevel(String productupdatelevel) {
		this.productupdatelevel = productupdatelevel;
	}
}
