package com.syncsort.dp.xsb.commons.context;

import java.util.Locale;

/**
 * Resolves message enums (their name is the key) to text from the message bundles. A key that no
 * bundle holds yields the key followed by its arguments.
 */
public interface EnumMessageSource {

	String getMessage(Locale locale, Enum<?> key, Object... args);

	/** The same for a key built at run time (e.g. an enum name with a suffix). */
	String getMessage(Locale locale, String key, Object... args);
}
