/*
 * Orders a list in place by a chain of sorters, each reading a bean property from both elements.
 * Later sorters break ties of earlier ones, and a descending sorter reverses its own comparison,
 * null handling included.
 */
package com.syncsort.dp.xsb.api.commons.util;

import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Comparator;
import java.util.List;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;

/** Sorts a list in place by the given sorters (bean property paths), text ignoring case. */
public class SortedList {

	public <T> void sortIgnoreCase(List<T> list, Sorters sorters) {
		// A null list, null sorters or a null sorter array leave the list untouched.
		if (list == null || sorters == null || sorters.getSorters() == null) {
			return;
		}
		Comparator<T> order = null;
		for (Sorter sorter : sorters.getSorters()) {
			if (sorter == null || sorter.getProperty() == null) {
				continue;
			}
			final String property = sorter.getProperty();
			Comparator<T> c = (a, b) -> compare(valueOf(a, property), valueOf(b, property));
			if (sorter.checkIfDesc()) {
				c = c.reversed();
			}
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) {
			list.sort(order);
		}
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		// Numbers compare by double value; everything else, dates included, compares as
		// case-insensitive text, and nulls come last.
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}

	private static Object valueOf(Object o, String property) {
		if (o == null) {
			return null;
		}
		try {
			return new BeanWrapperImpl(o).getPropertyValue(property);
		} catch (BeansException e) {
			// A property that cannot be read counts as null, so such elements sort last when
			// ascending.
			return null;
		}
	}
}
