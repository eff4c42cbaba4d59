/*
 * Builds deferred notifications that pass a claimed storage to a claim or release listener when
 * they are handled later. Both arguments are checked for null up front, so a bad argument fails at
 * creation.
 */
package com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification;

import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageClaimListener;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageReleaseListener;

import java.util.Objects;

public class NotificationFactory {
    public Notification claimNotification(ClaimedStorage storage, OnStorageClaimListener listener) {
        Objects.requireNonNull(storage);
        Objects.requireNonNull(listener);
        // The listener is not called here; it runs only when the returned notification's handle()
        // is invoked.
        return () -> listener.onClaim(storage);
    }

    public Notification releaseNotification(ClaimedStorage storage, OnStorageReleaseListener listener) {
        Objects.requireNonNull(storage);
        Objects.requireNonNull(listener);
        return () -> listener.onRelease(storage);
    }
}
