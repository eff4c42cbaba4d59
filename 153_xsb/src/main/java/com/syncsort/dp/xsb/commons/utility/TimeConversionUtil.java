package com.syncsort.dp.xsb.commons.utility;

/** Durations for display. */
public final class TimeConversionUtil {

	private TimeConversionUtil() {
	}

	/** Milliseconds as hours:minutes:seconds. */
	public static String convertTime(long millis) {
		return ByteConversionUtil.formatDuration(millis);
	}
}
