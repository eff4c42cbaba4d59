package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util;

/**
 * URL helpers for plugin hrefs.
 */
public final class Urls {

	private Urls() {
	}

	/** The href without its trailing slashes ("https://p/api/" gives "https://p/api"); null stays null. */
	public static String stripTrailingSlash(String href) {
		if (href == null) {
			return null;
		}
		String result = href;
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
}
