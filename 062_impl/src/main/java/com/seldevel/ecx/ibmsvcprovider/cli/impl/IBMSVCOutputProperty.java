package com.seldevel.ecx.ibmsvcprovider.cli.impl;

/**
 * One name/value pair of CLI output: a column of a concise (-delim) row, or a line of a detailed
 * view.
 */
public class IBMSVCOutputProperty {
	private final String name;
	private final String value;

	public IBMSVCOutputProperty(String name, String value) {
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
