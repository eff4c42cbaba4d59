/*
 * Builds lists of FilterOperation values: in pairs a property with Operator.IN and a list of
 * values, and exactly pairs it with Operator.EQUALS and a single value.
 */
package com.seldevel.ecx.resource.association.query.common;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterOperations {

	private FilterOperations() {
		// hidden constructor
	}
	
	public static List<FilterOperation> of(final FilterOperation... ops) {
		// Arrays.asList is copied into an ArrayList so callers get a list that can grow or shrink.
		return new ArrayList<>(Arrays.asList(ops));
	}
	
	public static FilterOperation in(final String property, final List<?> values) {
		return new FilterOperation(property, Operator.IN, values);
	}
	
	public static FilterOperation exactly(final String property, final Object value) {
		return new FilterOperation(property, Operator.EQUALS, value);
	}
}
