/*
 * Every typed getter goes through getOptionX, which applies the missing-or-default rule. It then
 * converts the result: Strings via toString, Numbers via their own conversion, and other values by
 * parsing their text. Missing required options raise XSBInvalidParameterException, and parse
 * failures surface as the JDK's NumberFormatException.
 */
package com.syncsort.dp.xsb.commons.utility;

import java.util.Map;

import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

/**
 * Reads typed values from option maps. An option that is not optional must be there; an optional
 * one that is missing gives the default.
 */
public final class OptionsUtil {

	private OptionsUtil() {
	}

	public static Object getOptionX(Map<String, ?> options, String key, boolean optional, Object defaultValue) {
		// A null options map is treated the same as a missing key.
		Object value = options == null ? null : options.get(key);
		// A key that is present but mapped to null also counts as missing.
		if (value == null) {
			if (!optional) {
				throw new XSBInvalidParameterException("Missing option: " + key);
			}
			// The default may itself be null, as in getOption without a default.
			return defaultValue;
		}
		return value;
	}

	public static String getOption(Map<String, ?> options, String key, boolean optional) {
		return getOption(options, key, optional, null);
	}

	public static String getOption(Map<String, ?> options, String key, boolean optional, String defaultValue) {
		Object value = getOptionX(options, key, optional, defaultValue);
		return value == null ? null : value.toString();
	}

	public static boolean getBooleanOption(Map<String, ?> options, String key, boolean optional, boolean defaultValue) {
		// The boxed default goes through toString as well. Only "true" in any case parses as true,
		// so "yes" or "1" gives false.
		return Boolean.parseBoolean(getOptionX(options, key, optional, defaultValue).toString());
	}

	public static boolean getBooleanObjectPassedAsBoolean(Map<String, ?> options, String key, boolean optional,
			boolean defaultValue) {
		Object value = getOptionX(options, key, optional, defaultValue);
		// A Boolean is returned as it is, and anything else is parsed from its text.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	public static int getIntOption(Map<String, ?> options, String key, boolean optional, int defaultValue) {
		// The text is trimmed, so " 42 " parses. A Double 3.0 becomes the text "3.0" and throws
		// NumberFormatException.
		return Integer.parseInt(getOptionX(options, key, optional, defaultValue).toString().trim());
	}

	public static int getIntOptionObjectPassedAsInt(Map<String, ?> options, String key, boolean optional,
			int defaultValue) {
		Object value = getOptionX(options, key, optional, defaultValue);
		// A Number is truncated by intValue, so 3.9 gives 3, while strings are parsed after
		// trimming.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	public static long getLongOption(Map<String, ?> options, String key, boolean optional, long defaultValue) {
		Object value = getOptionX(options, key, optional, defaultValue);
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	/** Entry field of the map held by option key, e.g. the href of the "user" option. */
	public static Object getMapObject(Map<String, ?> options, String key, String field, boolean optional,
			Object defaultValue) {
		// The outer lookup passes a null default, so a missing optional map falls through to the
		// field check and returns defaultValue there.
		Object map = getOptionX(options, key, optional, null);
		// A value that is not a Map is treated the same as a missing field.
		Object value = map instanceof Map ? ((Map<?, ?>) map).get(field) : null;
		if (value == null) {
			if (!optional) {
				// The message names both parts, for example "user.href".
				throw new XSBInvalidParameterException("Missing option: " + key + "." + field);
			}
			return defaultValue;
		}
		return value;
	}
}
