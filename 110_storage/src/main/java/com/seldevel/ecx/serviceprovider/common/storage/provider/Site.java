/*
 * Immutable site identifier, always stored as a string, so a numeric id such as 42 becomes "42".
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider;

public class Site {
	private final String id;

	public Site(String id) {
		this.id = id;
	}

	public Site(long id) {
		this.id = String.valueOf(id);
	}

	public String getId() {
		return id;
	}
}
