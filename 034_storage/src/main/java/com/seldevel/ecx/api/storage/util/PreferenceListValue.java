/*
 * Plain holder with no Jackson annotations whose value is the typed PreferenceValue rather than
 * raw JSON; getters and setters are its only behaviour.
 */
package com.seldevel.ecx.api.storage.util;

/**
 * A storage preference as the preference API shows it: id, names, type and its value.
 */
public class PreferenceListValue {
	private String id;
	private String name;
	private String nameKey;
	private String type;
	private String typeKey;
	/**
	 * Holds the default, the set value and any list options; null until setValue is called.
	 */
	private PreferenceValue value;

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

	public PreferenceValue getValue() {
		return value;
	}

	public void setValue(PreferenceValue value) {
		this.value = value;
	}
}
