package com.seldevel.ecx.api.storage.domain;

/**
 * Body of a consistency group create: its name and pool name.
 */
public class StorageCreateConsisencyGroupParam {

	private String name;
	private String poolName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
}
