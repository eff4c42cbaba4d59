package com.syncsort.dp.xsb.commons.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Human-readable sizes and durations. */
public final class ByteConversionUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	private ByteConversionUtil() {
	}

	/** Size in the largest binary unit that keeps the value at least 1, with the given decimals, e.g. "1.50 GB". */
	public static String byteToSize(long bytes, int decimals) {
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString() + " "
				+ UNITS[unit];
	}

	public static double convertBytesToGB(long bytes) {
		return bytes / (1024.0 * 1024.0 * 1024.0);
	}

	/** Milliseconds as whole seconds. */
	public static long getSeconds(long millis) {
		return millis / 1000;
	}

	/** Milliseconds as hours:minutes:seconds, e.g. "01:02:03". */
	public static String formatDuration(long millis) {
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}
}
