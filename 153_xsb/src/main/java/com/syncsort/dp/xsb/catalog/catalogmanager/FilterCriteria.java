package com.syncsort.dp.xsb.catalog.catalogmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters of a catalog operation: per property an operator and values, all of which must match,
 * and which collection (base objects, their versions, or both) is covered.
 */
public class FilterCriteria {

	/** Which objects of a collection an operation covers: the current objects, their older versions, or both. */
	public enum CollectionCriteria {
		BASEONLY, VERSIONONLY, BASEANDVERSION;

		/** The criteria named by the text (ignoring case), or null. */
		public static CollectionCriteria getEnum(String name) {
			if (name == null) {
				return null;
			}
			for (CollectionCriteria c : values()) {
				if (c.name().equalsIgnoreCase(name.trim())) {
					return c;
				}
			}
			return null;
		}
	}

	/** Filter operators with the text they carry in a JSON filter. */
	public enum FilterOp {
		EQUAL("="), NOT_EQUAL("<>"), GREATER_THAN(">"), GREATER_THAN_OR_EQUAL(">="), LESS_THAN("<"),
		LESS_THAN_OR_EQUAL("<="), IN("IN"), NOT_IN("NOT IN"), EXISTS("EXISTS"), NOT_EXISTS("NOT EXISTS"),
		REGEX("REGEX"), REGEXCASEINSENSITIVE("REGEXCASEINSENSITIVE");

		private final String name;

		FilterOp(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** The operator written as the text (ignoring case and blanks; "!=" is "<>", "NOTIN" is "NOT IN"), or null. */
		public static FilterOp getFilterOp(String text) {
			if (text == null) {
				return null;
			}
			String t = text.trim().toUpperCase().replaceAll("\\s+", " ");
			if ("!=".equals(t)) {
				t = "<>";
			} else if ("NOTIN".equals(t)) {
				t = "NOT IN";
			} else if ("NOTEXISTS".equals(t)) {
				t = "NOT EXISTS";
			}
			for (FilterOp op : values()) {
				if (op.name.equals(t) || op.name().equals(t)) {
					return op;
				}
			}
			return null;
		}
	}

	/** One filter: property, operator and its values. */
	public static class FilterValue {
		private final String property;
		private final FilterOp op;
		private final List<Object> values;

		public FilterValue(String property, FilterOp op, List<Object> values) {
			this.property = property;
			this.op = op;
			this.values = values;
		}

		public String getProperty() {
			return property;
		}

		public FilterOp getOp() {
			return op;
		}

		public List<Object> getValues() {
			return values;
		}
	}

	private final List<FilterValue> filters = new ArrayList<FilterValue>();

	private CollectionCriteria collectionCriteria = CollectionCriteria.BASEONLY;

	public void add(String property, FilterOp op, Object... values) {
		filters.add(new FilterValue(property, op, values == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(values))));
	}

	public boolean containsFilter(String property) {
		return !getFilterOpValues(property).isEmpty();
	}

	/** The filters on the property, in the order added. */
	public List<FilterValue> getFilterOpValues(String property) {
		List<FilterValue> out = new ArrayList<FilterValue>();
		for (FilterValue f : filters) {
			if (f.getProperty().equals(property)) {
				out.add(f);
			}
		}
		return out;
	}

	public List<FilterValue> getFilters() {
		return filters;
	}

	/** Null covers base objects and versions alike. */
	public CollectionCriteria getCollectionCriteria() {
		return collectionCriteria;
	}

	public void setCollectionCriteria(CollectionCriteria collectionCriteria) {
		this.collectionCriteria = collectionCriteria;
	}
}
