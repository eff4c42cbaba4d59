package com.syncsort.dp.xsb.reports.dto;

import java.util.Map;

/**
 * A parameter of a report run: its name, the values it offers and those selected (value to display
 * text), and the default value used when nothing is selected.
 */
public class ReportParameter {

	private String name;
	private Map<Object, String> values;
	private Map<Object, String> selectedValues;
	private String defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<Object, String> getValues() {
		return values;
	}

	public void setValues(Map<Object, String> values) {
		this.values = values;
	}

	public Map<Object, String> getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(Map<Object, String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
