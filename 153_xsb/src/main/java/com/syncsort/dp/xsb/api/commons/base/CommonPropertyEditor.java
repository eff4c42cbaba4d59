/*
 * Converts request text to its target type by calling the type's public static fromString(String)
 * through reflection. Empty or null text binds null, not the type's own empty value.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a request parameter to one of the query types (Filters, JsonFilters, Sorters, Embed,
 * Exclude) through the type's static fromString(String).
 */
public class CommonPropertyEditor extends PropertyEditorSupport {

	private final Class<?> type;

	public CommonPropertyEditor(Class<?> type) {
		this.type = type;
	}

	@Override
	public void setAsText(String text) {
		if (text == null || text.isEmpty()) {
			setValue(null);
			return;
		}
		try {
			// getMethod finds public methods only; without a public fromString(String) this ends
			// in the IllegalArgumentException below.
			Method fromString = type.getMethod("fromString", String.class);
			setValue(fromString.invoke(null, text));
		} catch (InvocationTargetException e) {
			// Unwrapping lets a runtime exception from fromString, e.g. Sorters'
			// XSBInvalidParameterException, reach the handlers with its own type.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new XSBInvalidParameterException("Invalid " + type.getSimpleName() + ": " + text);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot bind " + type.getName(), e);
		}
	}

	@Override
	public String getAsText() {
		Object value = getValue();
		// A null value shows as "".
		return value == null ? "" : value.toString();
	}
}
