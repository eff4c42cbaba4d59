package com.syncsort.dp.xsb.service.preference.util;

import com.syncsort.dp.xsb.service.preference.PreferenceService;

/**
 * Static access to the preferences, for code that is not a bean.
 */
public final class PreferenceUtil {

	private static volatile PreferenceService preferenceService;

	private PreferenceUtil() {
	}

	public static void setPreferenceService(PreferenceService service) {
		preferenceService = service;
	}

	/**
	 * @return the value of the preference, or null when there is none (or no service yet)
	 */
	public static Object getValue(String nameKey) {
		PreferenceService service = preferenceService;
		return service == null ? null : service.getValue(nameKey);
	}
}
