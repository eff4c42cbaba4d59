/*
 * Read view of a snapshot: id, name, owning volume id, creation time and version id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Snapshot extends Verifiable {
	Long getSnapshotId();
	String getName();
	Long getVolumeId();
	String getCreationTime();
	String getVersionId();
}
