package com.syncsort.dp.xsb.commons.context.support;

import java.util.Arrays;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

/**
 * The message source bean: looks keys up in the application context's message bundles
 * (spring.messages.basename). Also serves the static LogUtil through {@link #resolve}.
 */
@Component
public class EnumResourceBundleMessageSource implements EnumMessageSource, MessageSourceAware {

	private static volatile MessageSource bundles;

	@Override
	public void setMessageSource(MessageSource applicationMessages) {
		bundles = applicationMessages;
	}

	@Override
	public String getMessage(Locale locale, Enum<?> key, Object... args) {
		return resolve(locale, key == null ? null : key.name(), args);
	}

	@Override
	public String getMessage(Locale locale, String key, Object... args) {
		return resolve(locale, key, args);
	}

	/** Text of key with args from the bundles; the key and its arguments when no bundle holds it. */
	public static String resolve(Locale locale, String key, Object... args) {
		String text = null;
		MessageSource source = bundles;
		if (source != null && key != null) {
			try {
				text = source.getMessage(key, args, null, locale != null ? locale : Locale.getDefault());
			} catch (IllegalStateException e) {
				// the context is not (or no longer) running: no bundles to look in
			}
		}
		if (text != null) {
			return text;
		}
		if (args == null || args.length == 0) {
			return key;
		}
		return key + " " + Arrays.toString(args);
	}
}
