package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

/**
 * Request to clone a volume from a cloud or archive partner snapshot: clone name, snapshot id,
 * the paths to restore and the retrieval tier.
 */
public class VsnapCloudCreateVolumeParam {
	String name;
	String snapshot_id;
	String[] paths;
	String retrieval_tier;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSnapshot_id() {
		return snapshot_id;
	}

	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public String[] getPaths() {
		return paths;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}

	public String getRetrieval_tier() {
		return retrieval_tier;
	}

	public void setRetrieval_tier(String retrieval_tier) {
		this.retrieval_tier = retrieval_tier;
	}
}
