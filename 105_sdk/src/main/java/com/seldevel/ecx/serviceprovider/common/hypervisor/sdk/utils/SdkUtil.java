package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.utils;

public class SdkUtil {

	public static String getId(String id) {
		// A dot-separated id of exactly three parts yields its last part; anything else is returned unchanged
		if (id == null) {
			return id;
		}

		// For example, "a.b.c" gives "c" and "a..c" gives "c". "a.b" and "a.b.c.d" come back
		// unchanged, and so does "a.b.", because split drops trailing empty parts.
		String[] elements = id.split("\\.");
		if (elements != null && elements.length == 3) {
			return elements[2];
		}

		return id;
	}
}
