/*
 * Holds one partner record as a plain mutable bean: an id, an address and two timestamps, each
 * read and written through its paired getter and setter with no checks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.catalog;

public class StorageManagementPartner {
	String id;
	String address;
	/**
	 * Both timestamps are primitive longs, so an unset value reads as 0, not null.
	 */
	long time_created;
	long time_updated;

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public long getTime_created() {
		return time_created;
	}

	public long getTime_updated() {
		return time_updated;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTime_created(long time_created) {
		this.time_created = time_created;
	}

	public void setTime_updated(long time_updated) {
		this.time_updated = time_updated;
	}

}
