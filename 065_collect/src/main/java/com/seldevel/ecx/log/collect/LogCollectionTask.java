/*
 * Contract for a log collection that can be started, checked, and awaited, with or without a
 * timeout.
 */
package com.seldevel.ecx.log.collect;

import java.util.concurrent.TimeUnit;

public interface LogCollectionTask {
	void start();
	void waitUntilComplete();
	void waitUntilComplete(long timeout, TimeUnit unit);
	boolean isStarted();
	boolean isComplete();
}
