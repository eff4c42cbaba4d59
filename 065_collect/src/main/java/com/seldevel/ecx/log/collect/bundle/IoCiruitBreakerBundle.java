/*
 * Wraps another bundle so that, after the first IOException from an add, every later add is
 * skipped without writing or throwing. The failing call still rethrows its exception.
 */
package com.seldevel.ecx.log.collect.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IoCiruitBreakerBundle implements Bundle {
	private static final Logger logger = LoggerFactory.getLogger(IoCiruitBreakerBundle.class);
	private final Bundle wrapped;
	private final AtomicBoolean isClosed;

	public IoCiruitBreakerBundle(Bundle wrapped) {
		this.wrapped = Objects.requireNonNull(wrapped);
		// Starts true; add forwards to the wrapped bundle only while this flag is true.
		this.isClosed = new AtomicBoolean(true);
	}

	@Override
	public void add(InputStream is, Path destination) throws IOException {
		try {
			if (isClosed.get()) {
				wrapped.add(is, destination);
			}
		} catch (IOException e) {
			// Set false and never reset, so from here on add returns at once.
			isClosed.set(false);
			logger.warn("IOException while trying to write to bundle (" + e.getMessage()
					+ "). Circuit breaker is now open.");
			throw e;
		}
	}

	@Override
	public void close() throws IOException {
		// Forwards even after a failure, so the wrapped stream is still closed.
		wrapped.close();
	}

}
