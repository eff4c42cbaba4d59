package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * One partition of a partitioned instance, as the agent reports it.
 */
public class PartitionInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
