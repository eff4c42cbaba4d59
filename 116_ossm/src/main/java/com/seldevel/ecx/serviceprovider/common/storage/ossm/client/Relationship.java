/*
 * Read view of a relationship that pairs a local volume within a volume group with a remote volume
 * at a remote address, plus its last successful snapshot and timestamps.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Relationship extends Verifiable {
    Long getRelationshipId();
    Long getVolumeGroupId();
    Long getVolumeId();
    String getVolumeName();
    String getRemoteAddress();
    Long getRemoteVolumeId();
    Long getLastSuccessSnapshotId();
    String getTimeCreated();
    String getTimeUpdated();
}
