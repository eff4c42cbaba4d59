package com.syncsort.dp.xsb.serviceprovider.commons;

/**
 * Whether SSH host keys are trusted on first use (TOFU). Set with the system property
 * "hostkey.trustOnFirstUse" (default true).
 */
public final class HostKeyUtils {

	private HostKeyUtils() {
	}

	public static boolean IsTrustOnFirstUseEnabled() {
		return Boolean.parseBoolean(System.getProperty("hostkey.trustOnFirstUse", "true"));
	}
}
