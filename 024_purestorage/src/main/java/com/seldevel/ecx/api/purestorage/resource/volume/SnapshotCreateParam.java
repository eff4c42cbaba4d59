package com.seldevel.ecx.api.purestorage.resource.volume;


import java.util.List;

/**
 * Snapshots the named volumes at once; suffix is added to each snapshot's name.
 */
public class SnapshotCreateParam {
	private List<String> volumes;
	private String suffix;

	public List<String> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<String> volumes) {
		this.volumes = volumes;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
