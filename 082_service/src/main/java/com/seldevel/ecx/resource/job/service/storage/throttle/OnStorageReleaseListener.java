/*
 * Callback that receives a claimed storage when notified of a release.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

@FunctionalInterface
public interface OnStorageReleaseListener {
    void onRelease(ClaimedStorage claimedStorage);
}
