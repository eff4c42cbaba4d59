package com.syncsort.dp.xsb.commons.schema;

import java.util.List;

/** One input a client is asked for (e.g. the parameter of a job action), as sent in JSON. */
public class SchemaItem {

	private String name;
	private String type;
	private String promptText;
	private Boolean required;
	private Boolean allowMultipleValue;
	private List<?> values;
	private Object defaultValue;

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

	public String getPromptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Boolean getAllowMultipleValue() {
		return allowMultipleValue;
	}

	public void setAllowMultipleValue(Boolean allowMultipleValue) {
		this.allowMultipleValue = allowMultipleValue;
	}

	/** The values to choose from (e.g. SchemaNameValue or Boolean). */
	public List<?> getValues() {
		return values;
	}

	public void setValues(List<?> values) {
		this.values = values;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
}
