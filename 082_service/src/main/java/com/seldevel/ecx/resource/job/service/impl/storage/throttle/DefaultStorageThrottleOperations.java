/*
 * Turns claim requests into tracked storage claims and exposes lookups and listener registration,
 * with all state kept in one shared ClaimManager. Each claim gets a random UUID, the storage
 * fetched by ID from the repository, and a release callback that removes it from the manager, so
 * releasing or closing a claim routes back through this class. Building the object starts the
 * manager's notification processing, so claim and release notifications enqueued through this
 * instance are handled from then on.
 */
package com.seldevel.ecx.resource.job.service.impl.storage.throttle;

import com.seldevel.ecx.resource.job.service.impl.storage.throttle.common.ClaimManager;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.common.ReleaseCallback;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.common.RequestValidator;
import com.seldevel.ecx.resource.job.service.impl.storage.throttle.common.StorageRepository;
import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageClaimListener;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageReleaseListener;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaim;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaimRequest;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageThrottleOperations;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Default implementation of the storage throttle operations.
 */
@Component
public class DefaultStorageThrottleOperations implements StorageThrottleOperations {

    private final StorageRepository storageRepository;
    private final ClaimManager claimManager;
    private final RequestValidator validator;

    /**
     * Create a new default storage throttle operations.
     *
     * @param storageRepository the repository for storages
     * @param claimManager the claim manager
     * @throws NullPointerException if the storage repository or claim manager is null
     */
    public DefaultStorageThrottleOperations(StorageRepository storageRepository, ClaimManager claimManager) {
        this.storageRepository = Objects.requireNonNull(storageRepository);
        this.claimManager = Objects.requireNonNull(claimManager);
        validator = new RequestValidator();
        // Started here, but nothing in this class calls stop, so notification processing keeps
        // running for the life of the manager.
        claimManager.start();
    }

    @Override
    public StorageClaim claim(StorageClaimRequest request) {
        // Validation and the storage lookup both run before the claim is added, so a rejected
        // request or a ClaimedStorageNotFoundException leaves the manager unchanged and notifies
        // no listener.
        DefaultStorageClaim claim = toClaim(request);
        claimManager.addClaim(claim);
        return claim;
    }

    private DefaultStorageClaim toClaim(StorageClaimRequest request) {
        validator.validate(request);
        ReleaseCallback callback = new DefaultStorageReleaseCallback();
        // A fresh random UUID per call means two requests for the same job session and storage
        // still produce two separate claims.
        String id = UUID.randomUUID().toString();
        Storage storage = storageRepository.findById(request.getStorageId());
        return new DefaultStorageClaim(id, callback, request.getJobSessionId(), storage);
    }

    /**
     * A non-static inner class, so each callback reaches this instance's claimManager without
     * holding its own reference.
     */
    private final class DefaultStorageReleaseCallback implements ReleaseCallback {

        @Override
        public void release(DefaultStorageClaim claim) {
            // removeClaim ignores a claim that is no longer held, so calling release and then
            // close on one claim notifies release listeners only once.
            claimManager.removeClaim(claim);
        }

    }

    @Override
    public List<ClaimedStorage> findClaimedBySiteId(String siteId) {
        // hasSiteId returns false when the storage has no site ID, so such claims never match, not
        // even a null siteId argument; the result is a new list, detached from later claims.
        return claimManager.findClaims(claim -> claim.hasSiteId(siteId)).collect(Collectors.toList());
    }

    @Override
    public StorageThrottleOperations onClaim(OnStorageClaimListener listener) {
        // Returning this lets callers chain onClaim and onRelease registrations.
        Objects.requireNonNull(listener, "The supplied listener must not be null.");
        claimManager.addClaimListener(listener);
        return this;
    }

    @Override
    public StorageThrottleOperations onRelease(OnStorageReleaseListener listener) {
        Objects.requireNonNull(listener, "The supplied listener must not be null.");
        claimManager.addReleaseListener(listener);
        return this;
    }

}
