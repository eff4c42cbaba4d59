/*
 * Callback that receives a claimed storage when notified of a claim.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

@FunctionalInterface
public interface OnStorageClaimListener {
    void onClaim(ClaimedStorage claimedStorage);
}
