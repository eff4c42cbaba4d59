/*
 * Compares wall-clock milliseconds elapsed since construction against a fixed duration; reset
 * returns a new timer starting now.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public class Timer {
	private final long start = System.currentTimeMillis();
	private final long duration;
	
	public Timer(long duration) {
		this.duration = duration;
	}
	
	// True if has expired the duration
	public boolean isExpired() {
		long current = System.currentTimeMillis();
		return current - start >= duration;
	}
	
	public Timer reset() {
		return new Timer(this.duration);
	}
}
