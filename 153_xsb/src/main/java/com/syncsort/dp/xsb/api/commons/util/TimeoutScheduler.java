package com.syncsort.dp.xsb.api.commons.util;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs calls on a pool of the given size with an optional time limit: without a timeout it waits
 * for the result; a call over its limit is cancelled and TimeoutException thrown.
 */
public class TimeoutScheduler {

	private final ExecutorService executor;

	public TimeoutScheduler(int poolSize) {
		executor = Executors.newFixedThreadPool(poolSize, r -> {
			Thread t = new Thread(r, "timeout-scheduler");
			t.setDaemon(true);
			return t;
		});
	}

	public <T> T withOptionalTimeout(Callable<T> call, Optional<Long> timeout, TimeUnit unit)
			throws ExecutionException, TimeoutException {
		Future<T> future = executor.submit(call);
		try {
			if (timeout == null || !timeout.isPresent()) {
				return future.get();
			}
			return future.get(timeout.get(), unit);
		} catch (TimeoutException e) {
			future.cancel(true);
			throw e;
		} catch (InterruptedException e) {
			future.cancel(true);
			Thread.currentThread().interrupt();
			throw new ExecutionException(e);
		}
	}
}
