package com.syncsort.dp.xsb.commons.utility;

/** Builds URLs. */
public final class UrlGeneratorUtils {

	private UrlGeneratorUtils() {
	}

	/** Joins a base URL and a path with exactly one slash between them. */
	public static String join(String base, String path) {
		if (path == null || path.isEmpty()) {
			return base;
		}
		if (base == null || base.isEmpty()) {
			return path;
		}
		return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
	}
}
