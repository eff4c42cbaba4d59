/*
 * Runs a Runnable or Callable on one private worker thread and reports how long it took,
 * optionally bounded by a timeout in seconds. Each execute method records the wall-clock time
 * before submitting the task, waits for it, and wraps the elapsed milliseconds and any return
 * value in a Result through toResult. Failures thrown by the task are unwrapped by
 * convertException, and a task that outlives its timeout surfaces as ExecutionTimeoutException.
 * Because the executor has a single thread, concurrent calls on one instance queue behind each
 * other, and the measured time includes that wait.
 */
package com.seldevel.ecx.log.collect.common.time;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutionTimer {

	/**
	 * The worker is a daemon thread, so a task still running or waiting does not keep the JVM
	 * alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = Executors.defaultThreadFactory().newThread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	public Result<Void> execute(Runnable runnable) throws InterruptedException {
		long start = System.currentTimeMillis();
		Future<?> future = executor.submit(runnable);

		try {
			future.get();
			long end = System.currentTimeMillis();

			return toResult(start, end, null);
		} catch (ExecutionException e) {
			throw convertException(e);
		}
	}

	public Result<Void> execute(Runnable runnable, long timeoutInSeconds) throws InterruptedException {
		long start = System.currentTimeMillis();
		Callable<Object> callable = Executors.callable(runnable);
		// invokeAll waits up to the timeout and cancels the task if it has not finished,
		// interrupting the worker; the get below then throws CancellationException, which becomes
		// ExecutionTimeoutException. With timeoutInSeconds of 5 and a task needing 8 s, the call
		// returns after about 5 s.
		List<Future<Object>> futures = executor.invokeAll(Arrays.asList(callable), timeoutInSeconds, TimeUnit.SECONDS);

		try {
			Future<?> future = futures.get(0);
			future.get();
			long end = System.currentTimeMillis();

			return toResult(start, end, null);
		} catch (IndexOutOfBoundsException e) {
			throw new NoResultException("Could not find the expected result from execution.", e);
		} catch (CancellationException e) {
			throw new ExecutionTimeoutException(e.getMessage(), e);
		} catch (ExecutionException e) {
			throw convertException(e);
		}
	}

	/**
	 * Example: start 1000 and end 3500 give a Duration of 2.5 seconds.
	 */
	private static <T> Result<T> toResult(long start, long end, T returnValue) {
		Duration duration = Duration.ofMillis(end - start);
		return new Result<>(duration, returnValue);
	}

	/**
	 * Unwraps the task's own failure: a RuntimeException is returned unchanged so the caller
	 * rethrows the original, while checked exceptions and errors are wrapped in a plain
	 * RuntimeException.
	 */
	private RuntimeException convertException(ExecutionException e) {
		Throwable t = e.getCause();
		if (t instanceof CancellationException) {
			throw new ExecutionTimeoutException(e.getMessage(), e);
		}
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		return new RuntimeException(t);
	}

	public <T> Result<T> execute(Callable<T> callable) throws InterruptedException {
		long start = System.currentTimeMillis();
		Future<T> future = executor.submit(callable);

		try {
			T returnValue = future.get();
			long end = System.currentTimeMillis();

			return toResult(start, end, returnValue);
		} catch (ExecutionException e) {
			throw convertException(e);
		}
	}

	public <T> Result<T> execute(Callable<T> callable, long timeoutInSeconds) throws InterruptedException {
		long start = System.currentTimeMillis();
		List<Future<T>> futures = executor.invokeAll(Arrays.asList(callable), timeoutInSeconds, TimeUnit.SECONDS);

		try {
			Future<T> future = futures.get(0);
			T returnValue = future.get();
			long end = System.currentTimeMillis();

			return toResult(start, end, returnValue);
		} catch (IndexOutOfBoundsException e) {
			throw new NoResultException("Could not find the expected result from execution.", e);
		} catch (CancellationException e) {
			throw new ExecutionTimeoutException(e.getMessage(), e);
		} catch (ExecutionException e) {
			throw convertException(e);
		}
	}

	public static class Result<T> {

		private static final TimeFormatter FORMATTER = new TimeFormatter();

		private final Duration duration;
		private final T returnValue;

		public Result(Duration duration, T returnValue) {
			this.duration = duration;
			this.returnValue = returnValue;
		}

		public Duration getDuration() {
			return duration;
		}

		public T getReturnValue() {
			return returnValue;
		}

		public String getFormattedDuration() {
			return FORMATTER.format(duration);
		}

	}

}
