/*
 * Plain holder for a preference as the REST layer returns it: setters fill it and getters expose
 * it. The value is a Jackson JsonNode, so it is passed through as whatever JSON tree was set, with
 * no typing or checks here.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

/**
 * REST view of one storage management preference; the value is kept as the raw JSON node.
 */
@ECDefaultVisibility
public class StorageManagementPreferenceResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String nameKey;
	private String type;
	private String typeKey;
	/**
	 * Can be any kind of JSON node (object, array, text, number), so callers must inspect it
	 * before reading it.
	 */
	private JsonNode value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameKey() {
		return nameKey;
	}

	public void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	public JsonNode getValue() {
		return value;
	}

	public void setValue(JsonNode value) {
		this.value = value;
	}
}
