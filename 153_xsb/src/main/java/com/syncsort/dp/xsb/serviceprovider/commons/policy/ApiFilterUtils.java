package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds the filter parameter of the REST and catalog queries: a JSON array of
 * {"property":…,"op":…,"value":…} entries, all of which must match.
 */
public final class ApiFilterUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private ApiFilterUtils() {
	}

	/** One condition of a filter: property, operator (=, IN, NOT IN, <, EXISTS, REGEX …) and value. */
	public static class FilterSpec {
		private String property;
		private String op;
		private Object value;

		public FilterSpec() {
		}

		public FilterSpec(String property, String op, Object value) {
			this.property = property;
			this.op = op;
			this.value = value;
		}

		public String getProperty() {
			return property;
		}

		public void setProperty(String property) {
			this.property = property;
		}

		public String getOp() {
			return op;
		}

		public void setOp(String op) {
			this.op = op;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	public static List<FilterSpec> getFilterSpec(String property, String op, Object value) {
		return addFilterSpec(null, property, op, value);
	}

	/** A filter on a session id: a numeric text value is passed as a number. */
	public static List<FilterSpec> getFilterSpecWithSessionId(String property, String op, Object value) {
		if (value instanceof String && ((String) value).matches("\\d+")) {
			value = Long.valueOf((String) value);
		}
		return getFilterSpec(property, op, value);
	}

	public static List<FilterSpec> addFilterSpec(List<FilterSpec> filterSpecs, String property, String op, Object value) {
		if (filterSpecs == null) {
			filterSpecs = new ArrayList<FilterSpec>();
		}
		filterSpecs.add(new FilterSpec(property, op, value));
		return filterSpecs;
	}

	public static String getFilterString(List<FilterSpec> filterSpecs) {
		try {
			return MAPPER.writeValueAsString(filterSpecs == null ? new ArrayList<FilterSpec>() : filterSpecs);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Cannot write filter", e);
		}
	}
}
