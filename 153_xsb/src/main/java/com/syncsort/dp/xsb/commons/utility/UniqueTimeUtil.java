package com.syncsort.dp.xsb.commons.utility;

import java.util.concurrent.atomic.AtomicLong;

/** Timestamps that are unique within this process. */
public final class UniqueTimeUtil {

	private static final AtomicLong LAST = new AtomicLong();

	private UniqueTimeUtil() {
	}

	/** Current time in milliseconds, raised past the previous value if needed so no two calls match. */
	public static long getUniqueTime() {
		return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}
}
