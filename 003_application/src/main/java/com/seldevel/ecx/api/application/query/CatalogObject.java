package com.seldevel.ecx.api.application.query;

import java.util.Map;

/**
 * A catalog object found for a query arg: its id (the version's primary key), the key of the object
 * it is a version of (objectPk) and its properties as a map. A placeholder for an object not found
 * carries only the objectPk.
 */
public class CatalogObject {

	private String id;
	private String objectPk;
	private Map<String, Object> properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectPk() {
		return objectPk;
	}

	public void setObjectPk(String objectPk) {
		this.objectPk = objectPk;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * The session the object was catalogued in, as text, read from its properties; null for a
	 * placeholder.
	 */
	public String getSessionId() {
		if (properties == null || properties.get("sessionId") == null) {
			return null;
		}
		return String.valueOf(properties.get("sessionId"));
	}
}
