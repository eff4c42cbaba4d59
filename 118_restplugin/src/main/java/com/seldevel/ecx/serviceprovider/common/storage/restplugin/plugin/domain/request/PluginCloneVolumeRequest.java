/*
 * Carries a request to clone a volume from a snapshot, which Jackson serializes with null fields
 * left out. The snapshot can be set as a whole, or built up through setSnapshotId and
 * setSnapshotName. Those two methods create the nested Snapshot on first use, so later calls fill
 * in the same object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginCloneVolumeRequest {

	private Snapshot snapshot;
	private String name;
	private List<String> serverGroupKeys;
	/**
	 * This is a primitive, so it is never null and NON_NULL never drops it; an unset flag is
	 * written as false.
	 */
	private boolean instantSplit;

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * Marked ignored so Jackson does not bind a snapshotId property through this setter; it fills
	 * the nested snapshot instead.
	 */
	@JsonIgnore
	public void setSnapshotId(String id) {
		populateSnapshot();
		this.snapshot.setId(id);
	}

	/**
	 * Creates the nested snapshot only when it is absent. Calling setSnapshotId and then
	 * setSnapshotName therefore leaves both values on one object instead of replacing the first.
	 */
	private void populateSnapshot() {
		if (snapshot == null) {
			snapshot = new Snapshot();
		}
	}

	@JsonIgnore
	public void setSnapshotName(String name) {
		populateSnapshot();
		this.snapshot.setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getServerGroupKeys() {
		return serverGroupKeys;
	}

	public void setServerGroupKeys(List<String> serverGroupKeys) {
		this.serverGroupKeys = serverGroupKeys;
	}

	public boolean isInstantSplit() {
		return instantSplit;
	}

	public void setInstantSplit(boolean isInstantSplit) {
		this.instantSplit = isInstantSplit;
	}

	/**
	 * A null id or name is left out of the output through the older inclusion setting.
	 */
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Snapshot {

        private String id;

        private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
