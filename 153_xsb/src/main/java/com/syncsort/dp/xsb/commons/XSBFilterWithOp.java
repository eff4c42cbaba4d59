package com.syncsort.dp.xsb.commons;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** One query filter: property, operator and value; a list of them travels as a JSON array. */
public class XSBFilterWithOp {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String property;
	private String op;
	private Object value;

	public XSBFilterWithOp() {
	}

	public XSBFilterWithOp(String property, String op, Object value) {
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

	public static String serialize(XSBFilterWithOp[] filters) {
		try {
			return MAPPER.writeValueAsString(filters);
		} catch (IOException e) {
			throw new XSBInvalidFilterException("Cannot serialize filters: " + e.getMessage());
		}
	}

	/**
	 * Also takes the lenient form some callers send: a list of maps as Java prints them, whose
	 * values carry their own quotes ({property="storageVendor", value="pure", op="="}).
	 */
	public static XSBFilterWithOp[] deSerialize(String filters) {
		try {
			return MAPPER.readValue(filters, XSBFilterWithOp[].class);
		} catch (IOException e) {
			try {
				return MAPPER.readValue(com.google.gson.JsonParser.parseString(filters).toString(), XSBFilterWithOp[].class);
			} catch (IOException | RuntimeException e2) {
				throw new XSBInvalidFilterException("Invalid filters: " + filters);
			}
		}
	}
}
