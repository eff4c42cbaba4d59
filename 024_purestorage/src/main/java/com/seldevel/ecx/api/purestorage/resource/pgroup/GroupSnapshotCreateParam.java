package com.seldevel.ecx.api.purestorage.resource.pgroup;


import java.util.List;

/**
 * Snapshots the named protection groups at once; suffix is added to each snapshot's name.
 */
public class GroupSnapshotCreateParam {
	private List<String> groups;
	private String suffix;

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
