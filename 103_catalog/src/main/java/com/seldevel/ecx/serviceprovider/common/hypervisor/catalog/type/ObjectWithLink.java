package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.Map;

/**
 * An object as the REST API returns it, read for its "properties" map (which holds, among others,
 * its "protectionInfo").
 */
public class ObjectWithLink {

	private Map<String, Object> properties;

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
