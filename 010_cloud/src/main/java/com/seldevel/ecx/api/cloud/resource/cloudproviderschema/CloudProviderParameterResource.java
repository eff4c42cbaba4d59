/*
 * Seven fields with plain getters and setters and no logic. It matches CloudProviderParameter
 * field for field, except that promptText holds text to show where the domain class holds a key.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import java.util.List;

/**
 * One parameter of a cloud provider's schema as the API shows it, with the prompt translated.
 */
public class CloudProviderParameterResource {
	private String name;
	private String type;
	/**
	 * Boxed, so a parameter without a required flag keeps null; this class sets no NON_NULL rule,
	 * so the null is handled by the mapper's own defaults.
	 */
	private Boolean required;
	private Boolean allowMultipleValues;
	private Object defaultValue;
	private List<Object> values;
	/**
	 * Filled in by whoever builds the resource; this class does no translation itself.
	 */
	private String promptText;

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

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Boolean getAllowMultipleValues() {
		return allowMultipleValues;
	}

	public void setAllowMultipleValues(Boolean allowMultipleValues) {
		this.allowMultipleValues = allowMultipleValues;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

	public String getPromptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}
}
