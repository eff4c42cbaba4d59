/*
 * Wraps a list of SSH keys, stored as given. The no-argument constructor leaves the list null
 * rather than empty.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public class StorageSshKeys {
	
	private List<StorageSshKey> keys;
	
	public StorageSshKeys() {
		this.keys = null;
	}
	
	public StorageSshKeys(List<StorageSshKey> keys) {
		this.keys = keys;
	}

	public List<StorageSshKey> getKeys() {
		return this.keys;
	}

	public void setKeys(List<StorageSshKey> keys) {
		this.keys = keys;
	}
}
