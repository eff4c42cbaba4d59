/*
 * Holds a pool update request in which each field uses a wrapper type, so null can mark a value
 * not given, apart from false or zero.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.util;

public class UpdatePoolParam {
	String name;
	Boolean compression;
	Boolean deduplication;
	Integer maxStreams;
	
	public String getName() {
		return name;
	}

	/**
	 * Returns a Boolean that may be null, so testing it directly in a condition throws
	 * NullPointerException when unset.
	 */
	public Boolean isCompression() {
		return compression;
	}

	public Boolean isDeduplication() {
		return deduplication;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompression(Boolean compression) {
		this.compression = compression;
	}

	public void setDeduplication(Boolean deduplication) {
		this.deduplication = deduplication;
	}

	public Integer getMaxStreams() {
		return maxStreams;
	}

	public void setMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
	}
}
