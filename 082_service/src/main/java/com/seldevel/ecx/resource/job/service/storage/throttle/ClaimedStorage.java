/*
 * Read-only view of a storage held by a job session at a site.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

public interface ClaimedStorage {
    String getId();
    long getJobSessionId();
    Storage getStorage();
    String getSiteId();
}
