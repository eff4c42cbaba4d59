package com.syncsort.dp.xsb.commons.schema;

/** A choice offered by a schema item: the name shown and the value sent. */
public class SchemaNameValue {

	private final String name;
	private final String value;

	public SchemaNameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
