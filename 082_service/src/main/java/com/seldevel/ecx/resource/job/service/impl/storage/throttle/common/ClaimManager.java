/*
 * Keeps active storage claims in memory and fans out claim and release events to registered
 * listeners through a notification queue. Claims and both listener lists are copy-on-write lists,
 * so lookups and iteration see a snapshot and can run while other threads add or remove entries.
 * Adding a claim enqueues one notification per claim listener registered at that moment; removing
 * enqueues one per release listener, and only if the claim was still held. start and stop begin
 * and end processing of the queue.
 */
package com.seldevel.ecx.resource.job.service.impl.storage.throttle.common;

import com.seldevel.ecx.resource.job.service.impl.storage.throttle.DefaultStorageClaim;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification.Notification;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification.NotificationFactory;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.notification.NotificationQueue;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageClaimListener;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageReleaseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Helper component for managing storage claims.
 */
@Component
public class ClaimManager {

    private static final Logger logger = LoggerFactory.getLogger(ClaimManager.class);

    /**
     * Removal relies on equals, which DefaultStorageClaim does not override, so a claim is found
     * only by the same object instance.
     */
    private final List<DefaultStorageClaim> claims;
    private final List<OnStorageClaimListener> claimListeners;
    private final List<OnStorageReleaseListener> releaseListeners;
    private final NotificationQueue notificationQueue;
    private final NotificationFactory notificationFactory;

    /**
     * Create a new claim manager.
     */
    public ClaimManager() {
        claims = new CopyOnWriteArrayList<>();
        claimListeners = new CopyOnWriteArrayList<>();
        releaseListeners = new CopyOnWriteArrayList<>();
        notificationQueue = new NotificationQueue();
        notificationFactory = new NotificationFactory();
    }

    public void start() {
        notificationQueue.startProcessing();
    }

    public void stop() {
        notificationQueue.shutdownProcessing();
    }

    public void addClaim(DefaultStorageClaim claim) {
        claims.add(claim);
        logger.info("Claimed added: [ID = " + claim.getId() + ", job session ID = " + claim.getJobSessionId() + ", storage ID = " + claim.getStorage().getId() + "]");
        notifyClaimListeners(claim);
    }

    private void notifyClaimListeners(DefaultStorageClaim claim) {
        // Iterates a snapshot, so a listener registered after this claim is added receives no
        // notification for it.
        for (OnStorageClaimListener listener : claimListeners) {
            Notification notification = notificationFactory.claimNotification(claim, listener);
            notificationQueue.enqueue(notification);
        }
    }

    public void removeClaim(DefaultStorageClaim claim) {
        // remove returns false for a claim that was never added or was already released, which
        // suppresses a second log line and duplicate release notifications.
        boolean wasRemoved = claims.remove(claim);
        if (wasRemoved) {
            logger.info("Released claim: [ID = " + claim.getId() + "]");
            notifyReleaseListeners(claim);
        }
    }

    private void notifyReleaseListeners(DefaultStorageClaim claim) {
        for (OnStorageReleaseListener listener : releaseListeners) {
            Notification notification = notificationFactory.releaseNotification(claim, listener);
            notificationQueue.enqueue(notification);
        }
    }

    public Stream<DefaultStorageClaim> findClaims(Predicate<DefaultStorageClaim> filter) {
        // The stream runs over the list as it was when stream() was called; later adds and removes
        // do not appear in it.
        return claims.stream().filter(filter);
    }

    public void addClaimListener(OnStorageClaimListener listener) {
        claimListeners.add(listener);
    }

    public void addReleaseListener(OnStorageReleaseListener listener) {
        releaseListeners.add(listener);
    }

    public List<DefaultStorageClaim> findAllClaims() {
        // Returns the live list, not a copy, so changing it alters the tracked claims without any
        // log entry or listener notification.
        return claims;
    }

}
