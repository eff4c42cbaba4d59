package com.syncsort.dp.xsb.api.commons.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A filter of the "filter" request parameter, bound from JSON: {"property":..,"value":..,"op":..}.
 * The value is a text, or a list of texts (for IN / NOT IN) given as a JSON array.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JsonFilterWithOp {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String property;
	private String op;
	private String value;
	private List<String> valueList;

	public JsonFilterWithOp() {
	}

	public JsonFilterWithOp(String property, String op, String value) {
		this.property = property;
		this.op = op;
		this.value = value;
	}

	public JsonFilterWithOp(String property, String op, List<String> valueList) {
		this.property = property;
		this.op = op;
		this.valueList = valueList;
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

	/** The single value; null when the value is a list. */
	@JsonIgnore
	public String getValue() {
		return value;
	}

	@JsonIgnore
	public void setValue(String value) {
		this.value = value;
		this.valueList = null;
	}

	/** The list value; null when the value is a single text. */
	@JsonIgnore
	public List<String> getValueList() {
		return valueList;
	}

	@JsonIgnore
	public void setValueList(List<String> valueList) {
		this.valueList = valueList;
		this.value = null;
	}

	public boolean valueIsList() {
		return valueList != null;
	}

	/** The value as written in JSON: the list, else the text. */
	@JsonProperty("value")
	public Object getJsonValue() {
		return valueList != null ? valueList : value;
	}

	@JsonProperty("value")
	public void setJsonValue(Object jsonValue) {
		if (jsonValue instanceof Collection) {
			List<String> list = new ArrayList<String>();
			for (Object o : (Collection<?>) jsonValue) {
				list.add(o == null ? null : o.toString());
			}
			setValueList(list);
		} else {
			setValue(jsonValue == null ? null : jsonValue.toString());
		}
	}

	public static String toString(JsonFilterWithOp[] filters) {
		try {
			return MAPPER.writeValueAsString(filters);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Cannot serialize filters: " + e.getMessage());
		}
	}

	public static String toString(List<? extends JsonFilterWithOp> filters) {
		return toString(filters.toArray(new JsonFilterWithOp[0]));
	}

	public static JsonFilterWithOp[] deSerialize(String filters) {
		try {
			return MAPPER.readValue(filters, JsonFilterWithOp[].class);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Invalid filters: " + filters);
		}
	}

	public static ListBuilder buildList() {
		return new ListBuilder();
	}

	/** Collects filters in order: buildList().add(p, op, v).add(...).build(). */
	public static class ListBuilder {
		private final List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();

		public ListBuilder add(String property, String op, String value) {
			filters.add(new JsonFilterWithOp(property, op, value));
			return this;
		}

		public List<JsonFilterWithOp> build() {
			return filters;
		}
	}
}
