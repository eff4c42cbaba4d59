/*
 * Holds a non-negative byte count: a null Long becomes zero, a negative value throws
 * IllegalArgumentException, and zero counts as none.
 */
package com.seldevel.ecx.vadp.common.domain;

public class Capacity {
	
	private final long bytes;
	
	public Capacity(Long bytes) {
		if (bytes == null) {
			this.bytes = 0;
		} else {
			if (bytes < 0) {
				throw new IllegalArgumentException("Capacity cannot be negative");
			}
			this.bytes = bytes;
		}		
	}

	public static Capacity none() {
		return new Capacity(0L);
	}

	public long inBytes() {
		return this.bytes;
	}

	public boolean isNone() {
		return this.bytes == 0L;
	}

}
