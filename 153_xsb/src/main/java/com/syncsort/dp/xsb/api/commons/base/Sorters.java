/*
 * Holds the sort keys parsed from the "sort" parameter's JSON array. Construction turns a null
 * array into an empty one, so getSorter and copy can iterate without checks; setSorters stores
 * what it gets.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

import java.io.IOException;

/** The sort keys of the "sort" request parameter, bound from its JSON array. */
public class Sorters {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Sorter[] sorters;

	public Sorters() {
		this(new Sorter[0]);
	}

	public Sorters(Sorter[] sorters) {
		// Example: fromString("null") parses to a null array, which becomes empty here.
		this.sorters = sorters == null ? new Sorter[0] : sorters;
	}

	public Sorter[] getSorters() {
		return sorters;
	}

	public void setSorters(Sorter[] sorters) {
		this.sorters = sorters;
	}

	/** First sorter on the property, or null. */
	public Sorter getSorter(String property) {
		// First match in array order wins.
		for (Sorter sorter : sorters) {
			if (sorter != null && property != null && property.equals(sorter.getProperty())) {
				return sorter;
			}
		}
		return null;
	}

	public Sorters copy() {
		Sorter[] copies = new Sorter[sorters.length];
		for (int i = 0; i < sorters.length; i++) {
			// New Sorter objects, so changing the copy leaves these sorters as they were.
			copies[i] = sorters[i] == null ? null : new Sorter(sorters[i].getProperty(), sorters[i].getDirection());
		}
		return new Sorters(copies);
	}

	public static Sorters fromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			// Blank text gives empty Sorters, not null.
			return new Sorters();
		}
		try {
			// Input like [{"property":"name","direction":"DESC"}]; by Jackson's defaults unknown
			// fields or a non-array also fail and end below.
			return new Sorters(MAPPER.readValue(text, Sorter[].class));
		} catch (IOException e) {
			// The parser's message is dropped; only the input text is reported.
			throw new XSBInvalidParameterException("Invalid sort: " + text);
		}
	}

	@Override
	public String toString() {
		return Sorter.toString(sorters);
	}
}
