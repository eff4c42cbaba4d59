package com.syncsort.dp.xsb.api.commons.base;

/**
 * The "embed" request parameter, e.g. "(children(properties))": which related objects to embed in
 * the answer. Kept as given and passed on as text.
 */
public class Embed {

	private String value;

	public Embed() {
	}

	public Embed(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static Embed fromString(String text) {
		return new Embed(text);
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
