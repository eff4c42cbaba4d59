package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.Map;

/**
 * A catalog object by its primary key and its stored properties, as the copy-site count reads them.
 */
public class HypervisorCatalogObject {

	private String id;
	private Map<String, Object> properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
