package com.seldevel.ecx.api.storage.util;

/**
 * Value of a sub-preference of a list option: its default and the value set.
 */
public class SubPreferenceValue {
	private Object defaultValue;
	private String type;
	private String typeKey;
	private Object value;

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
