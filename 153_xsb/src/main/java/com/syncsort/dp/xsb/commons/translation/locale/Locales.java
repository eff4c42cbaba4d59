package com.syncsort.dp.xsb.commons.translation.locale;

import java.util.Locale;

/** Locales in the form the translator takes: language tags such as "en-US". */
public final class Locales {

	private Locales() {
	}

	public static String format(Locale locale) {
		return locale == null ? null : locale.toLanguageTag();
	}

	/** Normalizes "en_us", "en-US", ... to a language tag; null stays null. */
	public static String format(String locale) {
		return locale == null ? null : Locale.forLanguageTag(locale.trim().replace('_', '-')).toLanguageTag();
	}
}
