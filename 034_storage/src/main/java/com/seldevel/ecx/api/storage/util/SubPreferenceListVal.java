/*
 * Plain holder for one option: besides the id, names and type keys it carries an option code, a
 * display name and its own SubPreferenceValue, so a preference nests two levels deep, from
 * PreferenceValue.values down to here.
 */
package com.seldevel.ecx.api.storage.util;

/**
 * One option of a list preference, with the sub-preference it carries (e.g. the stream limit).
 */
public class SubPreferenceListVal {
	private String id;
	private String name;
	private String nameKey;
	private String type;
	private String typeKey;
	/**
	 * Null until setValue is called; holds the sub-preference's default and set value as untyped
	 * Objects.
	 */
	private SubPreferenceValue value;
	/**
	 * option and optionName are separate Strings, with no link between them enforced here.
	 */
	private String option;
	private String optionName;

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

	public SubPreferenceValue getValue() {
		return value;
	}

	public void setValue(SubPreferenceValue value) {
		this.value = value;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
}
