package com.syncsort.dp.xsb.restclient.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Client-side filter (property, op, value); a set of them is sent as the JSON array of the
 * "filter" request parameter: [{"property":..,"op":..,"value":..}]. The value is text; a list of
 * values (for IN) is held comma-separated.
 */
public class FilterWithOp extends XSBFilterWithOp {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public FilterWithOp() {
	}

	public FilterWithOp(String property, String op, String value) {
		super(property, op, value);
	}

	@Override
	public String getValue() {
		Object value = super.getValue();
		return value == null ? null : value.toString();
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof Collection) {
			super.setValue(((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(",")));
		} else {
			super.setValue(value == null ? null : value.toString());
		}
	}

	/** The filter as JSON, so that a list of filters prints as the JSON array the catalogs read. */
	@Override
	public String toString() {
		try {
			return MAPPER.writeValueAsString(this);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Cannot serialize filter: " + e.getMessage());
		}
	}

	public static String toString(FilterWithOp[] filters) {
		try {
			return MAPPER.writeValueAsString(filters);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Cannot serialize filters: " + e.getMessage());
		}
	}

	public static String toString(List<? extends FilterWithOp> filters) {
		return toString(filters.toArray(new FilterWithOp[0]));
	}

	public static FilterWithOp[] deSerialize(String filters) {
		try {
			return MAPPER.readValue(filters, FilterWithOp[].class);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Invalid filters: " + filters);
		}
	}
}
