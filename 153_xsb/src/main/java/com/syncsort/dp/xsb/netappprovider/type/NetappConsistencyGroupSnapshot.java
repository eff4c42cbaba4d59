/*
 * Pairs the name of a consistency group snapshot with the per-volume snapshots that make it up.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/** A snapshot of a consistency group: one snapshot per member volume. */
public class NetappConsistencyGroupSnapshot extends DTOProviderBase {

	private String snapshotName;
	/**
	 * Holds one NetappSnapshot per member volume. The setter keeps the list it is given, and it
	 * stays null until set.
	 */
	private List<NetappSnapshot> snapshot;

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public List<NetappSnapshot> getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(List<NetappSnapshot> snapshot) {
		this.snapshot = snapshot;
	}
}
