package com.syncsort.dp.xsb.commons.utility;

/** Helpers for user references. */
public final class UserUtil {

	private UserUtil() {
	}

	/** The id at the end of a user href (".../user/42" gives "42"); null for a null href. */
	public static String extractUserIdFromHref(String href) {
		if (href == null) {
			return null;
		}
		String path = href.replaceAll("[?#].*$", "").replaceAll("/+$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
