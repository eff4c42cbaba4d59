/*
 * Plain holder whose value and default are untyped Objects, so any JSON value type can land in
 * them and callers must check the runtime type before using them.
 */
package com.seldevel.ecx.api.storage.util;

import java.util.List;

/**
 * Value of a preference: the default, the value set and, for a list preference, its options.
 */
public class PreferenceValue {
	private Object defaultValue;
	private String type;
	private String typeKey;
	private Object value;
	/**
	 * Each entry is a SubPreferenceListVal option; stays null when never set, since no empty list
	 * is created.
	 */
	private List<SubPreferenceListVal> values;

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

	public List<SubPreferenceListVal> getValues() {
		return values;
	}

	public void setValues(List<SubPreferenceListVal> values) {
		this.values = values;
	}
}
