package com.syncsort.dp.xsb.commons.translation;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;

/**
 * Texts for users from the message bundles: in the locale of the current request unless one is
 * given (as a language tag such as "en-US"). A key no bundle holds gives the key and its arguments.
 */
@Component
public class Translator {

	public String translate(Translatable key, Object... args) {
		return translateByKey(key.getTranslationKey(), args);
	}

	public String translate(String key, Object... args) {
		return translateByKey(key, args);
	}

	/** Any other value (e.g. a state enum) is translated under its name. */
	public String translate(Object key, Object... args) {
		if (key instanceof Translatable) {
			return translate((Translatable) key, args);
		}
		return translateByKey(key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key), args);
	}

	public String translateByLocale(Translatable key, String locale, Object... args) {
		return translateByKeyAndLocale(key.getTranslationKey(), locale, args);
	}

	public String translateByKey(String key, Object... args) {
		return EnumResourceBundleMessageSource.resolve(LocaleContextHolder.getLocale(), key, args);
	}

	public String translateByKeyAndLocale(String key, String locale, Object... args) {
		Locale loc = locale == null || locale.isEmpty() ? LocaleContextHolder.getLocale()
				: Locale.forLanguageTag(locale.replace('_', '-'));
		return EnumResourceBundleMessageSource.resolve(loc, key, args);
	}
}
