package com.syncsort.dp.xsb.association;

/**
 * One RBAC metadata path (e.g. "hypervisor:h:::dc:::v") and the id it was registered under.
 */
public class PathToID {

	private Long pathID;
	private String path;

	public PathToID(Long pathID, String path) {
		this.pathID = pathID;
		this.path = path;
	}

	public Long getPathID() {
		return pathID;
	}

	public String getPath() {
		return path;
	}
}
