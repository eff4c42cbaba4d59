/*
 * Adapts one storage snapshot entry from protection info into a Catalog.Volume, so snapshot data
 * can stand where a catalog volume is expected. The factory picks the entry, and the getters read
 * its volume ID, storage ID and type.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class ProtectionInfoCatalogVolume implements Catalog.Volume {
	private final Catalog.ProtectionInfo.StorageSnapshotInfo storageSnapshotInfo;

	/**
	 * Gives null for a missing or empty snapshot list. Without a destination volume ID only a
	 * single snapshot is accepted; otherwise it picks the first whose volume ID matches exactly.
	 */
	public static Catalog.Volume create(Catalog.ProtectionInfo pi, String destStorageVolumeId) {
		if (pi == null || pi.getStorageSnapshots() == null || pi.getStorageSnapshots().isEmpty())
			return null;
		Catalog.ProtectionInfo.StorageSnapshotInfo storageSnapshotInfo = null;
		if (destStorageVolumeId == null) {
			if (pi.getStorageSnapshots().size() > 1)
				return null;
			storageSnapshotInfo = pi.getStorageSnapshots().get(0);
		} else {
			storageSnapshotInfo = pi.getStorageSnapshots().stream()
					.filter(snapshot -> snapshot.getStorageVolumeId().equals(destStorageVolumeId)).findFirst()
					.orElse(null);
		}
		if (storageSnapshotInfo == null)
			return null;

		return new ProtectionInfoCatalogVolume(storageSnapshotInfo);
	}

	private ProtectionInfoCatalogVolume(Catalog.ProtectionInfo.StorageSnapshotInfo storageSnapshotInfo) {
		this.storageSnapshotInfo = storageSnapshotInfo;
	}

	public String getName() {
		return this.storageSnapshotInfo.getStorageVolumeId();
	}

	/**
	 * Three dot-separated parts give the third ("a.b.c" gives "c"), no dot gives the whole ID, and
	 * any other count gives an empty string.
	 */
	public String getId() {
		String[] segments = this.storageSnapshotInfo.getStorageVolumeId().split("\\.");
		if (segments.length == 3)
			return segments[2];
		if (segments.length == 1) {
			return segments[0];
		}
		return "";
	}

	public String getStorageType() {
		return this.storageSnapshotInfo.getStorageType();
	}

	public String getStorageId() {
		return this.storageSnapshotInfo.getStorageId();
	}

	public String getStorageServerId() {
		return this.storageSnapshotInfo.getStorageId();
	}

	public String getStorageVolumeType() {
		return null;
	}

	public String getCloudPartnerId() {
		return null;
	}

	public String getPk() {
		return this.storageSnapshotInfo.getStorageVolumeId();
	}
}
