/*
 * Maps WMI instances, given as maps of property name to value, onto plain classes with public
 * fields. toObject creates the object through its no-argument constructor and, for each public
 * field whose name is a key, stores convert's result. convert recurses for arrays, collections and
 * nested maps, and parses any other value from its text form.
 */
package com.seldevel.dp.xsb.cim;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joou.UByte;
import org.joou.UInteger;
import org.joou.ULong;
import org.joou.UShort;

/**
 * Fills the public fields of a WMI class (named as the WMI properties) from an instance's property map:
 * texts are converted to the field's type (numbers, unsigned numbers, booleans, CIM datetimes, arrays,
 * embedded objects given as maps); properties without a field are left out.
 */
public final class CimMapper {

	private CimMapper() {
	}

	public static <T> T toObject(Class<T> type, Map<String, Object> properties) {
		if (properties == null) {
			return null;
		}
		try {
			T object = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getFields()) {
				// Static fields are skipped, and a field with no matching key keeps its default
				// value.
				if (Modifier.isStatic(field.getModifiers()) || !properties.containsKey(field.getName())) {
					continue;
				}
				field.set(object, convert(field.getType(), properties.get(field.getName())));
			}
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot map WMI class " + type.getSimpleName(), e);
		}
	}

	/**
	 * A null collection gives an empty list; each map goes through toObject, so a null map becomes
	 * a null entry.
	 */
	public static <T> List<T> toList(Class<T> type, Collection<Map<String, Object>> instances) {
		List<T> list = new ArrayList<>();
		if (instances != null) {
			for (Map<String, Object> instance : instances) {
				list.add(toObject(type, instance));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	static Object convert(Class<?> type, Object value) {
		if (value == null) {
			return null;
		}
		if (type.isArray()) {
			// A single value given for an array field becomes a one-element array, e.g. one path
			// for a String[] field gives an array of length 1.
			Collection<Object> values = value instanceof Collection ? (Collection<Object>) value : List.of(value);
			Object array = Array.newInstance(type.getComponentType(), values.size());
			int i = 0;
			for (Object element : values) {
				Array.set(array, i++, convert(type.getComponentType(), element));
			}
			return array;
		}
		if (value instanceof Collection) {
			// a WMI array read into a single-valued field gives its first element
			Collection<Object> values = (Collection<Object>) value;
			return values.isEmpty() ? null : convert(type, values.iterator().next());
		}
		if (value instanceof Map) {
			return toObject(type, (Map<String, Object>) value);
		}
		// Every other value goes through its text, so e.g. the number 5 given for a Long field
		// becomes "5" and then Long 5.
		String text = value.toString();
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (type == Boolean.class || type == boolean.class) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text gives
			// false.
			return Boolean.valueOf(text);
		}
		if (type == Integer.class || type == int.class) {
			// Number parsing throws NumberFormatException on text that is not a whole number, e.g.
			// "3.5".
			return Integer.valueOf(text);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		}
		if (type == Short.class || type == short.class) {
			return Short.valueOf(text);
		}
		if (type == UByte.class) {
			return UByte.valueOf(text);
		}
		if (type == UShort.class) {
			return UShort.valueOf(text);
		}
		if (type == UInteger.class) {
			return UInteger.valueOf(text);
		}
		if (type == ULong.class) {
			return ULong.valueOf(text);
		}
		if (type == CimDateTime.class) {
			return new CimDateTime(text);
		}
		// Field types not handled above, e.g. Double, are rejected.
		throw new IllegalArgumentException("No conversion of WMI values to " + type.getName());
	}
}
