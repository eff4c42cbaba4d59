/*
 * An application template, used both as the body of the application requests and as the value kept
 * in the template store. It holds an id, a name, type and subtype, a description and a free-form
 * spec.
 */
package com.seldevel.ecx.api.spec.domain;

import java.util.Map;

/**
 * An application template: the body of the /application requests and the value kept by
 * ApplicationTemplateStore.
 */
public class ApplicationTemplate {

	/**
	 * A string id, so it is not limited to numbers.
	 */
	private String id;
	private String name;
	private String type;
	private String subType;
	private String description;
	/**
	 * Free-form JSON: Jackson fills an untyped map with nested maps, lists, strings, numbers and
	 * booleans, so readers must cast each value.
	 */
	private Map<String, Object> spec;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, Object> getSpec() {
		return spec;
	}

	public void setSpec(Map<String, Object> spec) {
		this.spec = spec;
	}
}
