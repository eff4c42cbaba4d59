package com.syncsort.dp.xsb.commons.utility;

/** Comparison of dotted version strings. */
public final class VersionUtils {

	private VersionUtils() {
	}

	/**
	 * Compares vSnap versions part by part as numbers ("10.1.9" < "10.1.14"); missing parts count
	 * as 0, a null version is lowest. Negative, 0 or positive as v1 is lower, equal or higher.
	 */
	public static int vsnapVerCmpr(String v1, String v2) {
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		String[] a = v1.trim().split("[.\\-]");
		String[] b = v2.trim().split("[.\\-]");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? number(a[i]) : 0;
			long y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
