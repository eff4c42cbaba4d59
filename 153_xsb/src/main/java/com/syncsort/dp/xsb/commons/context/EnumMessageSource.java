package com.syncsort.dp.xsb.commons.context;

import java.util.Locale;

/**
 * Resolves message enums (their name is the key) to text from the message bundles. A key that no
 * bundle holds yields the key followed by its arguments.
 */
public interface EnumMessageSource {

	String getMessage(Locale locale, Enum<?> key, Object... args);
}
