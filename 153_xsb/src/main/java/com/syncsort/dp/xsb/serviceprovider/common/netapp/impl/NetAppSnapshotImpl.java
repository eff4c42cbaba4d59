/*
 * Read-only view over one provider snapshot, exposing its name and version UUID. NetAppVolumeImpl
 * builds these when it lists or creates snapshots, and getSnapshotByVersionId matches on
 * getVersionUuid.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;

/** A snapshot as the provider reported it. */
public class NetAppSnapshotImpl implements NetAppSnapshot {

	private final NetAppImpl netApp;
	private final String vserver;
	private final NetappSnapshot snapshot;

	public NetAppSnapshotImpl(NetAppImpl netApp, String vserver, NetappSnapshot snapshot) {
		this.netApp = netApp;
		this.vserver = vserver;
		this.snapshot = snapshot;
	}

	@Override
	public String getName() {
		return snapshot.getName();
	}

	@Override
	public String getVersionUuid() {
		// This is the value getSnapshotByVersionId compares against the requested UUID.
		return snapshot.getVersionUUID();
	}

	@Override
	public NetappSnapshot getSnapshot() {
		return snapshot;
	}
}
