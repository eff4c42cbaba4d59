package com.syncsort.dp.xsb.serviceprovider.protection.common;

/** String helpers of the protection jobs. */
public class StringUtils {

	/**
	 * A volume name as shown in messages: trimmed, without trailing path separators ("C:\" gives
	 * "C:", "/data/" gives "/data"; "/" stays); null stays null.
	 */
	public static String normalizeVolumeName(String volumeName) {
		if (volumeName == null) {
			return null;
		}
		String name = volumeName.trim();
		while (name.length() > 1 && (name.endsWith("\\") || name.endsWith("/"))) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}
}
