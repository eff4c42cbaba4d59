/*
 * Contract for writing batches of collected logs to a bundle that can be closed without checked
 * exceptions.
 */
package com.seldevel.ecx.log.collect.bundle;

import com.seldevel.ecx.log.collect.step.CollectedLog;

import java.util.Collection;

public interface LogBundleWriter extends AutoCloseable {
	void write(Collection<CollectedLog> collectedLogs);

	@Override
	void close();
}
