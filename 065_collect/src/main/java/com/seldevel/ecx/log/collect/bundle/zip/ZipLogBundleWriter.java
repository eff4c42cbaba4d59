/*
 * Turns collected logs into zip entries. The zip bundle is wrapped in the circuit breaker, so
 * after one write failure the rest of the batch is skipped. Errors are logged rather than thrown,
 * and close must run to finish the archive.
 */
package com.seldevel.ecx.log.collect.bundle.zip;

import com.seldevel.ecx.log.collect.bundle.Bundle;
import com.seldevel.ecx.log.collect.bundle.IoCiruitBreakerBundle;
import com.seldevel.ecx.log.collect.bundle.LogBundleWriter;
import com.seldevel.ecx.log.collect.step.CollectedLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipLogBundleWriter implements LogBundleWriter {
	private static final Logger logger = LoggerFactory.getLogger(ZipLogBundleWriter.class);
	private final Bundle bundle;

	public ZipLogBundleWriter(OutputStream os, RootDirectoryGenerator generator) throws IOException {
		this.bundle = createBundle(os, generator);
	}

	private static Bundle createBundle(OutputStream os, RootDirectoryGenerator generator) throws IOException {
		ZipBundle zipBundle = new ZipBundle(os, generator);
		// The breaker wraps the zip bundle, so its flag gates every entry written.
		return new IoCiruitBreakerBundle(zipBundle);
	}

	public ZipLogBundleWriter(OutputStream os) throws IOException {
		// Uses the host-and-timestamp root directory.
		this(os, new DefaultRootDirectoryGenerator());
	}

	@Override
	public void write(Collection<CollectedLog> collectedLogs) {
		// A null collection writes nothing.
		if (collectedLogs != null) {
			collectedLogs.forEach(this::write);
		}
	}
	
	private void write(CollectedLog log) {
		try {
			bundle.add(log.getInputStream(), log.getDestination());
		} catch (IOException e) {
			// The loop continues, but the breaker now skips the remaining logs silently.
			logger.error("Failed to write collected log.", e);
		}
	}

	@Override
	public void close() {
		try {
			bundle.close();
		} catch (IOException e) {
			// A zip stream that is not closed normally may lack its final directory.
			logger.error("Failed to close .zip log bundle. Bundle may be unreadable.", e);
		}
	}

}
