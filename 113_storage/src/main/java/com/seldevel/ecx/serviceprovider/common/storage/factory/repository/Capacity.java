package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

/**
 * Free and total space of a storage, summed over its pools. Stored as JSON in the storage's
 * "capacity" property.
 */
public class Capacity {
	long free;
	long total;

	public long getFree() {
		return free;
	}

	public long getTotal() {
		return total;
	}
}
