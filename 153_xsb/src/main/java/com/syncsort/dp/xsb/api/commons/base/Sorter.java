/*
 * One sort key, a Jackson bean with property and direction. Direction is free text, read only by
 * checkIfDesc, and checkIfAsc is its negation.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

import java.io.IOException;

/** One sort key of the "sort" request parameter: {"property":..,"direction":"ASC"|"DESC"}. */
public class Sorter {

	/**
	 * Shared by all calls; a configured ObjectMapper can be used from several threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String property;
	private String direction;

	public Sorter() {
	}

	public Sorter(String property, String direction) {
		this.property = property;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/** Ascending unless the direction says DESC. */
	@JsonIgnore
	public boolean checkIfAsc() {
		return !checkIfDesc();
	}

	@JsonIgnore
	public boolean checkIfDesc() {
		// Trimmed, upper-cased prefix test: "desc" and " Descending" count as descending; null,
		// "ASC" or any other text count as ascending.
		return direction != null && direction.trim().toUpperCase().startsWith("DESC");
	}

	public static String toString(Sorter[] sorters) {
		try {
			// A null array is written as "null".
			return MAPPER.writeValueAsString(sorters);
		} catch (IOException e) {
			throw new XSBInvalidParameterException("Cannot serialize sorters: " + e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Built by concatenation: Sorter("name", "DESC") gives
		// {"property":"name","direction":"DESC"}; a null direction shows as "null" in quotes.
		return "{\"property\":\"" + property + "\",\"direction\":\"" + direction + "\"}";
	}
}
