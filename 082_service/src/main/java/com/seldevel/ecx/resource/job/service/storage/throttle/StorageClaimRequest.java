/*
 * Immutable pair of a job session id and a storage id that names what to claim. Both values are
 * stored as given, without checks.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

public class StorageClaimRequest {
    private final long jobSessionId;
    private final String storageId;

    public StorageClaimRequest(long jobSessionId, String storageId) {
        this.jobSessionId = jobSessionId;
        this.storageId = storageId;
    }

    public long getJobSessionId() {
        return jobSessionId;
    }

    public String getStorageId() {
        return storageId;
    }
}
