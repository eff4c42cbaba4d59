package com.syncsort.dp.xsb.api.commons.base;

/**
 * The "exclude" request parameter: properties to leave out of the answer. Kept as given and passed
 * on as text.
 */
public class Exclude {

	private String value;

	public Exclude() {
	}

	public Exclude(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static Exclude fromString(String text) {
		return new Exclude(text);
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
