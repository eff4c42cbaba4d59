package com.syncsort.dp.xsb.commons.utility;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Helpers for asynchronous work. */
public final class ExecutorServiceUtil {

	private ExecutorServiceUtil() {
	}

	/** Completes the future exceptionally with a TimeoutException if it is not done within the timeout. */
	public static <T> CompletableFuture<T> orTimeout(CompletableFuture<T> future, long timeout, TimeUnit unit) {
		return future.orTimeout(timeout, unit);
	}
}
