/*
 * Sleeps the current thread; the static form sets the interrupt flag again if the sleep is
 * interrupted, and the instance form runs a handler the caller supplies.
 */
package com.seldevel.ecx.vadp.util;

public class TimeUtility {

	public static void sleepFor(long delay) {
		sleepFor(delay, () -> Thread.currentThread().interrupt());
	}

	private static void sleepFor(final long delay,
			final Runnable onInterruption) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			onInterruption.run();
		}
	}

	public void sleep(long delay, Runnable onInterruption) {
		sleepFor(delay, onInterruption);
	}
}
