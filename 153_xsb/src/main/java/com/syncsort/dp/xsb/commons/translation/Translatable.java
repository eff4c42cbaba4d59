package com.syncsort.dp.xsb.commons.translation;

/** Something that has a text in the message bundles, under its translation key. */
public interface Translatable {

	String getTranslationKey();

	static Translatable fromKey(String key) {
		return () -> key;
	}
}
