/*
 * Holds only a snapshot name, which is null until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapSnapshotCreateParams {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
